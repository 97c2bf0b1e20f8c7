/*
 * Performs one framed request/reply exchange over a TCP socket to the local proxy port reported by
 * SPLibBridge. pingPongMsg opens a connection, sends one frame with sendAndRecv, closes the
 * connection and returns the reply text, turning any failure into a JSON error string that
 * GatewayBroker can parse. A request frame is the tag PMSG, a 4-byte big-endian length and the
 * payload msgid,json. The reply is a 4-byte big-endian length followed by that many bytes of JSON.
 */
package com.garvira.sportal.gateway;

import com.garvira.sportal.jni.SPLibBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Socket连接管理
 */
public class GatewayBrokerConn {
    /**
     * This timeout applies to connect and to each read.
     */
    public static final int TIMEOUT = 60000;
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    public static String pingPongMsg(String msgid, String json) {
        try
        {
            GatewayBrokerConn conn = new GatewayBrokerConn();
            String rsp =  conn.sendAndRecv(msgid, json);
            conn.close();
            return rsp;
        } catch (Exception e) {
            // Reached when the constructor's connect fails or another exception escapes; 268435455
            // equals GatewayBroker.SP_ERR_NETWORK, and since it is not -1, GatewayBroker reports
            // it as a reply with this errmsg rather than its own connection-failure text.
            return "{\"errcode\":\"268435455\",\"errmsg\":\"未知错误\",\"data\":{}}";
        }
    }

    private GatewayBrokerConn() throws IOException {
        socket = new Socket();
        // The read timeout makes each blocked read in sendAndRecv fail after 60 s, which
        // sendAndRecv turns into an errcode -1 reply.
        socket.setSoTimeout(TIMEOUT);
        socket.connect(new InetSocketAddress("127.0.0.1", SPLibBridge.getProxyPort()), TIMEOUT);

        input = socket.getInputStream();
        output = socket.getOutputStream();
    }

    public String sendAndRecv(String msgid, String json) {
        json.getBytes();
        try {
            // The payload is the message id, a comma and the JSON in the platform default charset;
            // for example, id sac_auth with {} gives 11 bytes and a 19-byte frame after the 8-byte
            // header.
            byte[] json_utf8 = (msgid +"," + json).getBytes();
            ByteBuffer pingpong = ByteBuffer.allocate(json_utf8.length + 8).order(ByteOrder.BIG_ENDIAN);
            pingpong.put("PMSG".getBytes()).putInt(json_utf8.length).put(json_utf8);
            write(pingpong.array(), 0, pingpong.array().length);

            byte[] buff = new byte[2048];

            // The first 4 reply bytes are the big-endian payload length; the frame buffer is
            // cleared and reused to decode them.
            read(buff, 0, 4);
            pingpong.clear();
            pingpong.put(buff, 0, 4).rewind();
            int g_len = pingpong.getInt();

            ByteArrayOutputStream baos = new ByteArrayOutputStream(g_len);

            // Counting starts at 4 to include the header, so the loop stops after g_len payload
            // bytes, reading at most 2048 per call.
            int read_amont = 4;
            while (read_amont < 4 + g_len) {
                int read_len = read(buff, 0, Math.min(4 + g_len - read_amont, buff.length));
                if (read_len <= 0) {
                    break; //连接断开
                }
                baos.write(buff, 0, read_len);
                read_amont += read_len;
            }
            // A peer that closes before the full length arrives produces an errcode -1 reply
            // through the catch below.
            if (read_amont < 4 + g_len) {
                throw new Exception("网络错误");
            }
            return new String(baos.toString());

        }  catch (Exception e) {
            // The error text uses errcode "-1" so that GatewayBroker treats the attempt as a
            // network error.
            return "{\"errcode\":\"-1\",\"errmsg\":\"" + e.getMessage() + "\",\"data\":{}}";
        }
    }


    public void write(byte[] data, int index, int count) throws IOException {
        output.write(data, index, count);
        output.flush();
    }

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public int read(byte[] buffer, int index, int count) throws IOException {
        return input.read(buffer, index, count);
    }

    /**
     * Closes each stream and the socket separately, ignoring errors, and nulls them so that a
     * second close does nothing.
     */
    public void close() {

        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
            }
            input = null;
        }

        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
            }
            output = null;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
            }
            socket = null;
        }
    }
}
