package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.jni.SPLibBridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

/**
 * 到网关的一条数据链路。经本地代理(native库)建立：向代理发送 CONNECT host:port，
 * 代理负责SSL(双向认证/国密)并转发，之后的网关消息直接在该链路上收发
 */
public class GatewayLink {
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    public static final int TIMEOUT = 30000;

    private Socket mSocket;
    private InputStream mInput;
    private OutputStream mOutput;

    public GatewayLink() {
    }

    /**
     * 使用已连接到本地代理的socket
     */
    public GatewayLink(Socket socket) throws IOException {
        attach(socket);
    }

    /**
     * 国密版本：密码套件含SM4为4，含SM1为1，其他为0(非国密)
     */
    public static int getSSLSMXVersion(String cipher) {
        String name = SPStringUtil.opt(cipher).toUpperCase(Locale.ENGLISH);
        // SM4 is checked first, so a name that contains both gives SM4; uppercasing makes the
        // match ignore case.
        return name.contains("SM4") ? SPLibBridge.SSL_FLAG_SMX_SM4
                : name.contains("SM1") ? SPLibBridge.SSL_FLAG_SMX_SM1 : 0;
    }

    /**
     * @param sni TLS-SNI，为空时使用host
     * @param sslsmxAuth 国密认证数据，不需要时为null
     * @return 代理应答"200"时为true
     */
    public boolean open(String host, int port, String sni, boolean twoway, int smx, byte[] sslsmxAuth) {
        close();
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress("127.0.0.1", SPLibBridge.getProxyPort()), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            attach(socket);
            if (twoway || smx > 0) {
                // Options are registered against this socket's local port before the CONNECT
                // request goes out, and only the low four bits of smx are kept alongside the
                // two-way flag.
                SPLibBridge.setTunnelOptions(SPLibBridge.MODE_RELAY, socket.getLocalPort(),
                        (twoway ? SPLibBridge.SSL_FLAG_TWOWAY : 0) | (smx & 0xF), sslsmxAuth);
            }
            String request = "CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: "
                    + (TextUtils.isEmpty(sni) ? host : sni) + "\r\n\r\n";
            byte[] bytes = request.getBytes("UTF-8");
            write(bytes, 0, bytes.length);

            // 逐字节读到应答头结束，不多读链路上的数据
            StringBuilder reply = new StringBuilder();
            int c;
            // Also stops at 1024 characters or at end of stream, so a reply without a blank line
            // cannot keep the loop running.
            while (!reply.toString().endsWith("\r\n\r\n") && reply.length() < 1024 && (c = mInput.read()) != -1) {
                reply.append((char) c);
            }
            // Only an HTTP/1.1 200 status line counts; any other reply, or any exception, falls
            // through to close and returns false.
            if (reply.toString().startsWith("HTTP/1.1 200")) {
                return true;
            }
        } catch (Exception ignore) {
        }
        close();
        return false;
    }

    private void attach(Socket socket) throws IOException {
        mSocket = socket;
        mInput = socket.getInputStream();
        mOutput = socket.getOutputStream();
    }

    public void write(byte[] data, int offset, int count) throws IOException {
        mOutput.write(data, offset, count);
        mOutput.flush();
    }

    /**
     * 读满count字节或到连接结束；连接已结束且未读到数据时为-1
     */
    public int read(byte[] buffer, int offset, int count) throws IOException {
        // Loops because one stream read may return fewer bytes than asked; asking for 10 when only
        // 6 arrive before the stream ends returns 6.
        int total = 0;
        while (total < count) {
            int n = mInput.read(buffer, offset + total, count - total);
            if (n < 0) {
                return total > 0 ? total : -1;
            }
            total += n;
        }
        return total;
    }

    public void close() {
        // Can be called more than once or before open; a failing close is ignored, and the fields
        // are cleared anyway.
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (Exception ignore) {
        }
        mSocket = null;
        mInput = null;
        mOutput = null;
    }
}
