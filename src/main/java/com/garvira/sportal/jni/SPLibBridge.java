/*
 * Turns session, tunnel, SSL, file-crypto and VSpace settings into JSON commands for
 * LibSecurePortal.nativeExeCmd, and reads any JSON reply from a byte buffer the caller supplies.
 * initLibrary starts a background thread that loads extra libraries, sends device info with
 * "sys_set_info", sets the log level from the native debug flag and registers SSL fingerprints
 * read from an asset. Many setters move the native call to a new thread when called on the main
 * thread and run it inline otherwise. Fingerprint registration instead goes as an HTTP POST
 * through the local proxy port that nativeGetPort reports. The three-argument exeCmd is
 * synchronized on the class, so only one direct native command runs at a time.
 */
package com.garvira.sportal.jni;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.comm.SPLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.net.SPInetAddress;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.IPHost;
import com.garvira.sportal.entry.SPLoadItem;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPUserPolicy;
import com.garvira.sportal.gateway.GatewayLink;

import java.io.File;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPLibBridge {
	
	/* ssl_flag defines: low 4 bits select the smx algorithm, SSL_FLAG_TWOWAY enables two-way authentication */
	public static final int SSL_FLAG_SMX_SM1  = 0x0001;
	public static final int SSL_FLAG_SMX_SM2  = 0x0002;
	public static final int SSL_FLAG_SMX_SM3  = 0x0003;
	public static final int SSL_FLAG_SMX_SM4  = 0x0004;
	public static final int SSL_FLAG_TWOWAY   = 0x0010;
	
	/**
	 * The MODE_PROXY values are passed to nativeGetPort as its mode argument.
	 */
	public static final int MODE_PROXY_PROXY = 0x0010;
	public static final int MODE_PROXY_MAPPING = 0x0011;
	public static final int MODE_RELAY = 0x0000;
	
	/**
	 * Set to true by the first initLibrary call and never reset, so later calls skip
	 * initialization.
	 */
	private static AtomicBoolean _initialized = new AtomicBoolean(false);
	
	/**
	 * Returns false on the first call, after starting the init thread, and true on every later
	 * call. The 100 ms sleep and the getProxyPort poll give the native side time to start, but the
	 * caller does not wait for the init thread to finish.
	 */
	public static boolean initLibrary(Context context) {
		if (_initialized.get()==false) {
			_initialized.set(true);
		} else {
			return true;
		}
		  
		// mUserObject holds the application context given to this SPRunnable, and the run() body
		// reads it in its place.
		Thread initT = new Thread(new SPRunnable<Context>(context.getApplicationContext()) {
			@Override
			public void run() {
				LibSecurePortal.systemLoadLibrary("xwalkcore");
				LibSecurePortal.systemLoadLibrary("xwalkdummy");
				

				//扫描存储卡目录
				try {
					// A failure while probing storage is ignored, so the device info below is
					// still sent.
					SPFileUtil.probeStorage(mUserObject);
				} catch (Throwable e) {
				}

				Map<String, String> deviceinfo = SPDeviceUtil.getDeviceInfo(mUserObject);
				
				JSONObject sysinfo = new JSONObject();
				SPJSONUtil.put(sysinfo, "os",              "Android");
				SPJSONUtil.put(sysinfo, "os_version",      android.os.Build.VERSION.RELEASE);
				SPJSONUtil.put(sysinfo, "dev_model",       android.os.Build.MODEL);
				SPJSONUtil.put(sysinfo, "dev_id",          deviceinfo.get("devid"));
				SPJSONUtil.put(sysinfo, "pkgname",         LibSecurePortal.jniGetValue(mUserObject, "packagename"));
				SPJSONUtil.put(sysinfo, "wifi_mac",        LibSecurePortal.jniGetValue(mUserObject, "wifi_mac"));
				SPJSONUtil.put(sysinfo, "os_version_code", android.os.Build.VERSION.SDK_INT);
				SPJSONUtil.put(sysinfo, "android_id",      LibSecurePortal.jniGetValue(mUserObject, "android_id"));
				SPJSONUtil.put(sysinfo, "app_priv_path",   LibSecurePortal.jniGetValue(mUserObject, "private_dir"));
				SPJSONUtil.put(sysinfo, "sdcard_path",     SPFileUtil.getSdCardPath());
				SPJSONUtil.put(sysinfo, "extsdcard_path",  SPFileUtil.getExtSdCardPath(mUserObject));

				// Device info goes to the native layer before get_debug is queried and before any
				// fingerprint is registered.
				SPLibBridge.exeCmd("sys_set_info", sysinfo.toString());
				
				// Logs everything (level 0) when the native layer reports debug, and uses level 3
				// otherwise.
				SPLog.level = SPLibBridge.isDebug() ? 0 : 3;
				SPSystemUtil.sleepEx(200);
				// For each entry in "fingerprints", "host" falls back to "hostname" and the port
				// defaults to 443. An entry that fails to parse is skipped. Because this runs off
				// the main thread, putSSLFingerprint performs the request inline.
				String sportal_ssl_conf = SPFileUtil.readAssetsText(mUserObject, "sportal_ssl.conf");
				if (!TextUtils.isEmpty(sportal_ssl_conf)) {
					JSONObject prof = SPJSONUtil.parseObject(sportal_ssl_conf);
					JSONArray fps = (JSONArray)prof.opt("fingerprints");
					for (int i=0; fps!=null && i<fps.length(); i++) {
						try {
							JSONObject obj = (JSONObject)fps.get(i);
							
							String host = obj.optString("host");
							if (TextUtils.isEmpty(host)) host = obj.optString("hostname");
							
							putSSLFingerprint(host, obj.optInt("port", 443), obj.optString("fingerprint"));
						} catch (Throwable e) {
						}
					}
				}
			}
		});
		initT.start();
		SPSystemUtil.sleepEx(100);
		// The port found here is discarded; the call only waits, for at most about 200 ms, until
		// the native proxy reports a port.
		getProxyPort();
		return false;
	}

	//处理VPN命令
	public static synchronized int exeCmd(String cmd, String json, byte[] output) {
		int outSize = (output == null ? 0 : output.length);
		String inputJson = TextUtils.isEmpty(json) ? "{}" : json;
		return LibSecurePortal.nativeExeCmd(cmd, inputJson, output, outSize);
	}

	//同上，方便使用
	public static SPMsgRspEmpty exeCmdEx(String cmd, JSONObject json) {
		SPMsgRspEmpty rsp = new SPMsgRspEmpty();

		// Replies longer than 10240 bytes cannot fit in this buffer.
		byte outdata[] = new byte[10240];
		rsp.errcode = exeCmd(cmd, json != null ? json.toString() : "{}", outdata);
		rsp.json = SPJSONUtil.parseObject(new String(outdata));

		rsp.errcode = rsp.json.optInt("_errcode", Integer.MAX_VALUE);
		rsp.errmsg  = rsp.json.optString("_errmsg");
		
		return rsp;
	}
	private static int exeCmd(String cmd, String json) {
		return exeCmd(cmd, TextUtils.isEmpty(json) ? "{}" : json, null);
	}
	private static int exeCmd(String cmd) {
		return exeCmd(cmd, "{}", null);
	}

	/**
	 * Tries up to 10 times, 20 ms apart, and returns the first nonzero port, or 0 if none appears.
	 */
	public static int getProxyPort() {
		for(int i = 0; i < 10; i++) {
			int port = LibSecurePortal.nativeGetPort(MODE_PROXY_PROXY, "", 0);
			if (port != 0){
				return port;
			}
			
			SPSystemUtil.sleepEx(20);
		}
		
		return 0;
	}
	
	/**
	 * Sends remoteHost and remotePort as nativeGetPort's userinfo and port arguments with
	 * MODE_PROXY_MAPPING.
	 */
	public static int openProxyMapping(int portid, String remoteHost, int remotePort) {
		return LibSecurePortal.nativeGetPort(MODE_PROXY_MAPPING, remoteHost, remotePort);
	}

	/**
	 * The JSON is built on the caller's thread. Only the "session_set_vpn" call moves to a new
	 * thread when the caller is the main thread.
	 */
	public static void setVpnAddress(final String vpn_host, final int vpn_port, final String vpn_sni) {
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "vpn_host", vpn_host);
		SPJSONUtil.put(json, "vpn_port", vpn_port);
		SPJSONUtil.put(json, "vpn_sni", vpn_sni);
		
		Runnable run = new SPRunnable<String>(json.toString()) {
			public void run() {
				exeCmd("session_set_vpn", mUserObject);
			}
		};
		
		if (SPSystemUtil.isRunInMainThread()) {
			new Thread(run).start();
		} else {
			run.run();
		}
	}

	/**
	 * Off the main thread, thread.run() runs the body on the caller's thread without starting a
	 * new one.
	 */
	public static void setBypass(final List<SPInetAddress> bypass_address, final List<String> bypass_pkgname) {
		Thread thread = new Thread()
		{
			public void run() {
				JSONObject json = new JSONObject();
				
				JSONArray jsonAddress = new JSONArray();
				if (bypass_address != null && bypass_address.size() > 0) {
					for (SPInetAddress addr : bypass_address) {
						JSONObject item = new JSONObject();
						SPJSONUtil.put(item, "ip", addr.ip);
						// The port range goes out as "tcp:<port1>-<port2>", for example port1 80
						// and port2 443 give "tcp:80-443".
						SPJSONUtil.put(item, "port", "tcp:"+addr.port1+"-"+addr.port2);
						jsonAddress.put(item);
					}
				}
				// A null or empty list is still sent, as an empty array.
				SPJSONUtil.put(json, "address", jsonAddress);
		
				JSONArray jsonPkgname = new JSONArray();
				if (bypass_pkgname != null && bypass_pkgname.size() > 0) {
					for (String pkgname : bypass_pkgname) {
						jsonPkgname.put(pkgname);
					}
				}
				SPJSONUtil.put(json, "pkgname", jsonPkgname);
		
				exeCmd("session_set_bypass", json.toString());
			}
		};
		
		if (SPSystemUtil.isRunInMainThread()) {
			thread.start();
		} else {
			thread.run();
		}
	}

	/*
	 * Pushes the session data to the native layer; with uid <= 0 only the uid is sent.
	 */
	public static void setUserData(int uid, Properties reshash, List<SPServiceInfo> service, List<IPHost> hosts, SPUserPolicy policy, List<SPLoadItem> loads)	{
		JSONObject json = new JSONObject();
		
		// "uid" is always sent as a string. With uid <= 0 it is the only field.
		SPJSONUtil.put(json, "uid", Integer.toString(uid));
		
		// The service, hosts and policy parameters are dereferenced here without null checks, so
		// they must be non-null whenever uid > 0; only loads may be null.
		if (uid > 0) {
			SPJSONUtil.put(json, "eid",       reshash.getProperty("eid", ""));
			SPJSONUtil.put(json, "auth_type", reshash.getProperty("auth_type", ""));
			SPJSONUtil.put(json, "username",  reshash.getProperty("username", ""));
			SPJSONUtil.put(json, "ticket",    reshash.getProperty("ticket", ""));
			
			String login_json = reshash.getProperty("login_json", "");
			// login_json is sent Base64-encoded without line breaks, or as "" when it is empty.
			SPJSONUtil.put(json, "login_json", TextUtils.isEmpty(login_json) ? "" : Base64.encodeToString(login_json.getBytes(), Base64.NO_WRAP));
			
			SPJSONUtil.put(json, "tunnel_block_tlv",  reshash.getProperty("tunnel_block_tlv", "0"));
			String sslsmx_cipher = reshash.getProperty("sslsmx_cipher", "");
			// The same derived version value is written to both "sslsmx_enable" and
			// "sslsmx_version".
			int sslsmx_version = GatewayLink.getSSLSMXVersion(sslsmx_cipher);
			SPJSONUtil.put(json, "sslsmx_enable",  String.valueOf(sslsmx_version));
			SPJSONUtil.put(json, "sslsmx_version", String.valueOf(sslsmx_version));
			SPJSONUtil.put(json, "sslsmx_alg_cipher", sslsmx_cipher);
			
			SPJSONUtil.put(json, "vspace_enable",     policy.vspaceEnable ? "1" : "0");
			SPJSONUtil.put(json, "vspace_algo",       policy.vspaceAlgo);
			
			SPJSONUtil.put(json, "net_hook_enable",   reshash.getProperty("net_hook_enable", "1"));
			
			JSONArray jsonService = new JSONArray();
			for (SPServiceInfo serv : service) {
				jsonService.put(serv.toJSON());
			}
			SPJSONUtil.put(json, "service", jsonService);
			
			JSONArray jsonHosts = new JSONArray();
			for (IPHost host : hosts) {
				jsonHosts.put(host.ip + " " + host.host);
			}
			SPJSONUtil.put(json, "hosts", jsonHosts);
			
			SPJSONUtil.put(json, "inet_blocking_enable", policy.inetBlockingEnable?"1":"0");
			JSONArray jsonBlacks = new JSONArray();
			for(SPIPRange range : policy.inetBlockingBlackList) {
				// Each range is sent as two dotted addresses joined by "-", converted from its
				// long start and end.
				jsonBlacks.put(SPIPUtil.longToIP(range.start) + "-" + SPIPUtil.longToIP(range.end));
			}
			SPJSONUtil.put(json, "inet_blocking_blacks", jsonBlacks);
		
			JSONArray jsonLoads = new JSONArray();
			if (loads != null) {
				for (SPLoadItem item : loads) {
					JSONObject jsonItem = new JSONObject();
					SPJSONUtil.put(jsonItem, "host", item.host);
					SPJSONUtil.put(jsonItem, "port", String.valueOf(item.port));
					SPJSONUtil.put(jsonItem, "load", String.valueOf(item.load));
					jsonLoads.put(jsonItem);
				}
			}
			SPJSONUtil.put(json, "loads", jsonLoads);
			
			JSONArray vspaceWhites = new JSONArray();
			JSONArray vspaceBlacks = new JSONArray();
			// The lists are parsed only when VSpace is enabled; otherwise both are sent empty.
			// Entries are split on ";", trimmed and dropped when empty, so " a ; ;b " gives
			// ["a","b"].
			if (policy.vspaceEnable) {
				//process vspace white/black list
				if (policy.vspaceWhiteList != null) {
					String[] whites = policy.vspaceWhiteList.split(";");
					for (String white : whites) {
						white = white.trim();
						if (white.length() > 0) {
							vspaceWhites.put(white);
						}
					}
				}
		
				if (policy.vspaceBlackList != null) {
					String[] blacks = policy.vspaceBlackList.split(";");
					for (String black : blacks) {
						black = black.trim();
						if (black.length() > 0) {
							vspaceBlacks.put(black);
						}
					}
				}
			}
			SPJSONUtil.put(json, "vspace_whites",     vspaceWhites);
			SPJSONUtil.put(json, "vspace_blacks",     vspaceBlacks);
		}
		
		// Sent for every uid, including uid <= 0 with only the uid field.
		exeCmd("session_set_userdata", json.toString());
		
		// The root check runs only after the user data has been sent. eraseVSpace then runs in the
		// background if this is the main thread.
		if (uid > 0 && policy != null && policy.vspaceEraseOnRooted == true) {
			if (SPDeviceUtil.isRooted()) {
				eraseVSpace();
			}
		}
	}
	
	public static void setNCConfig(String vpn_host, int vpn_port, String clip, boolean dns_gateway, List<SPServiceInfo> services, List<String> dns_workable, List<String> dns_all)
	{
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "vpn_host", vpn_host);
		// vpn_port is written with putStr, while every flag here is a "1"/"0" string.
		// filter_enable is always "1".
		SPJSONUtil.putStr(json, "vpn_port", vpn_port);
		SPJSONUtil.put(json, "ip", clip);
		SPJSONUtil.put(json, "oem_name", SPApplication.OEM_NAME);
		SPJSONUtil.put(json, "dns_gateway", dns_gateway ? "1" : "0");
		SPJSONUtil.put(json, "filter_enable", "1");
		
		JSONArray jsonServices = new JSONArray();
		JSONArray jsonDns = new JSONArray();
		// Null lists are sent as empty arrays.
		if (services != null) {
			for(SPServiceInfo serv : services) {
				jsonServices.put(serv.toJSON());
			}
		}
		if (dns_workable != null) {
			for(String dns : dns_workable) {
				jsonDns.put(dns);
			}
		}
		
		SPJSONUtil.put(json, "service", jsonServices);
		SPJSONUtil.put(json, "dns", jsonDns);
		
		exeCmd("session_set_ncdata", json.toString());
	}
	
	public static int setSSLCertificate(String pfx_base64, String password, int sslsmx_version) {
		JSONObject json = new JSONObject();
		
		SPJSONUtil.put(json, "pfx_base64",     pfx_base64);
		SPJSONUtil.put(json, "password",       password);
		SPJSONUtil.put(json, "sslsmx_version", String.valueOf(sslsmx_version));
		
		// Returns the native return code. The reply is not read.
		return exeCmd("ssl_certificate_set", json.toString());
	}

	public static int putSSLFingerprint(String host, int port, String fingerprint) {
		// The values are placed into the JSON text by String.format, with the port as a quoted
		// decimal. A null or empty host becomes "".
		final String param = String.format(Locale.ENGLISH, "{\"host\":\"%s\", \"port\":\"%d\", \"fingerprint\":\"%s\"}", (TextUtils.isEmpty(host) ? "" : host), port, fingerprint);
		
		// On the main thread the request runs on a new thread and this returns 0 at once, whatever
		// the outcome. Otherwise it returns the reply's "_errcode".
		if (SPSystemUtil.isRunInMainThread()) {
			Thread procThread = new Thread() {
				public void run() {
					loopbackExeCmdEx("ssl_fingerprint_put", param);
				}
			};
			
			procThread.start();
			
			return 0;
		} else {
			return loopbackExeCmdEx("ssl_fingerprint_put", param);
		}
	}
	
	public static boolean checkSSLFingerprint(String host, int port, String servername, String fingerprint) {
		SPNetUtil.networkOnMainThreadException();
		// True only when the native call returns 0. A null or empty host or servername is sent as
		// "".
		return exeCmd("ssl_fingerprint_check", String.format(Locale.ENGLISH, "{\"host\":\"%s\", \"port\":\"%d\", \"servername\":\"%s\", \"fingerprint\":\"%s\"}", (TextUtils.isEmpty(host) ? "" : host), port, (TextUtils.isEmpty(servername) ? "" : servername), fingerprint)) == 0;
	}
	
	public static int setSSLSMX(String cipher, String container, String app, String pin) {
		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "cipher",    SPStringUtil.opt(cipher));
		SPJSONUtil.put(json, "container", SPStringUtil.opt(container));
		SPJSONUtil.put(json, "app",       SPStringUtil.opt(app));
		SPJSONUtil.put(json, "pin",       SPStringUtil.opt(pin));
		
		return exeCmd("sys_set_ssl_smx", json.toString());
	}
	
	/**
	 * two_way is 1 when the SSL_FLAG_TWOWAY bit is set, and ssl_smx is the low 4 bits. For
	 * example, ssl_flag 0x14 gives two_way 1 and ssl_smx 4. svcid is always sent as 0.
	 */
	public static int setTunnelOptions(int mode, int appPort, int ssl_flag, byte[] sslsmx_auth) {
		JSONObject json = new JSONObject();
		SPJSONUtil.putStr(json, "mode",    mode);
		SPJSONUtil.putStr(json, "app_port",appPort);
		SPJSONUtil.putStr(json, "two_way", (ssl_flag&SSL_FLAG_TWOWAY) > 0 ? 1 : 0);
		SPJSONUtil.putStr(json, "ssl_smx", (ssl_flag&0xf));
		SPJSONUtil.putStr(json, "svcid",   0);
		// A null sslsmx_auth is sent as "", and anything else as Base64 without line breaks.
		SPJSONUtil.put(json, "auth", sslsmx_auth == null ? "" : Base64.encodeToString(sslsmx_auth, Base64.NO_WRAP));
		
		return exeCmd("tunnel_set_option", json.toString());
	}
	
	public static int getWhoami() {
		return exeCmd("session_get_whoami");
	}
	
	public static void eraseVSpace() {
		Thread thread = new Thread()
		{
			public void run() {
				SPLibBridge.exeCmd("vspace_erase");
			}
		};
		
		if (SPSystemUtil.isRunInMainThread()) {
			thread.start();
		} else {
			thread.run();
		}
	}
	
	/**
	 * The native return code is ignored; the result comes only from the "net" field of the
	 * 128-byte reply.
	 */
	public static boolean isNetHooking() {
		byte[] output = new byte[128];
		exeCmd("sys_get_hook", "{}", output);
		
		JSONObject result = SPJSONUtil.parseObject(new String(output));
		return result.optInt("net") > 0;
	}
	
	public static boolean isTunnelEnabled() {
		byte[] output = new byte[128];
		// A state of "0" is sent only to read the current "tunnel_enable" value back.
		exeCmd("session_set_tunnel", "{\"set_tunnel_state\":\"0\"}", output);
		JSONObject result = SPJSONUtil.parseObject(new String(output));
		
		return result.optInt("tunnel_enable") > 0;
	}
	
	public static boolean setTunnelEnabled(boolean enable) {
		byte[] output = new byte[128];
		// State 1 enables and 2 disables. The returned value is "tunnel_enable" from the reply, so
		// it shows the state after the call, not whether the call succeeded.
		exeCmd("session_set_tunnel", String.format(Locale.ENGLISH, "{\"state\":\"%d\"}", (enable ? 1 : 2)), output);
		JSONObject result = SPJSONUtil.parseObject(new String(output));
		
		return result.optInt("tunnel_enable") > 0;
	}
	
	public static boolean isDebug() {
		// Any nonzero native return code counts as debug.
		return exeCmd("get_debug") != 0;
	}
	
	public static boolean encryptFile(boolean encrypt, String file, String newname, String algo_pass) {
		byte[] output = new byte[128];
		
		String tailfile = "";
	
		String sdcard = SPFileUtil.getSdCardPath();
		String workpath = sdcard + "/Android/data/.secureportal/encrypt";
		new File(workpath).mkdirs();
		// The backup is copied from the path as given, before realpath, and named with a
		// millisecond timestamp suffix.
		File backup_file = new File(file + "." + System.currentTimeMillis());
		SPFileUtil.copyFile(new File(file), backup_file);
		file = SPFileUtil.realpath(file);
		String realnewname = SPFileUtil.realpath(newname);
		// An empty destination, or one equal to the source path ignoring case, means the file is
		// processed in place.
		if (TextUtils.isEmpty(realnewname) || realnewname.equalsIgnoreCase(file)) {
			realnewname = file;
		}
	
		do {
			// Encryption keys the tail by the hash of its destination, and decryption by the hash
			// of its source. Encrypting a to b stores the tail under md5(b), and decrypting b then
			// reads that same tail.
			if (encrypt) {
				//加密原始文件生成目标文件，对应的tail存在自此空间下，通过md5(realnewname)命名
				tailfile = workpath + "/" + SPStringUtil.md5(realnewname);
			} else {
				//解密目标文件恢复原始文件，对应的tail存在自此空间下，通过md5(file)命名
				tailfile = workpath + "/" + SPStringUtil.md5(file);
			}
	
			JSONObject json = new JSONObject();
			SPJSONUtil.put(json, "encrypt",     encrypt ? "1" : "0");
			SPJSONUtil.put(json, "src_file",    file);
			SPJSONUtil.put(json, "dst_file",    realnewname);
			SPJSONUtil.put(json, "password",    Base64.encodeToString(algo_pass.getBytes(), Base64.NO_WRAP));
			SPJSONUtil.put(json, "cipher_tail", encrypt ? "" : new String(SPFileUtil.readFile(tailfile)));
			
			// A nonzero native code breaks out to the restore path below.
			if (exeCmd("vspace_crypt_file", json.toString(), output) != 0)
				break;
	
			JSONObject result = SPJSONUtil.parseObject(new String(output));
			if (encrypt) {
				// The tail is saved after encryption and deleted once decryption has used it. The
				// backup is removed only on success.
				SPFileUtil.writeFile(tailfile, result.optString("cipher_tail").getBytes());
			} else {
				new File(tailfile).delete();
			}
	
			backup_file.delete();
			return true;
		} while (false);
		
		// On failure the processed path is replaced by the backup copy, and false is returned.
		new File(file).delete();
		SPFileUtil.copyFile(backup_file, new File(file));
		return false;
	}
	
	//加密/解密字符串，使用base64编码，加密后返回的是base64字符串，解密的传入串要求是base64串
	public static String encryptString(boolean encrypt, String text, String key, String algorithm) {
		JSONObject json = new JSONObject();
		// If the native call fails, the input text is returned unchanged.
		String ret = text;
		
		SPJSONUtil.put(json, "encrypt",   encrypt ? "1" : "0");
		SPJSONUtil.put(json, "password",  key);
		// The algorithm field is sent only when it is non-empty.
		if (!TextUtils.isEmpty(algorithm)) {
			SPJSONUtil.put(json, "algorithm", algorithm);
		}
		
		if (encrypt) {
			SPJSONUtil.put(json, "base64", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
		} else {
			SPJSONUtil.put(json, "base64", text);
		}
		
		// The reply, holding the Base64 result, must fit in 4 KB.
		byte[] output = new byte[1024*4];
		if (exeCmd("vspace_crypt_buffer", json.toString(), output) == 0) {
			String result = SPJSONUtil.parseObject(new String(output)).optString("base64");
			if (encrypt) {
				ret = result;
			} else {
				ret = new String(Base64.decode(result, Base64.NO_WRAP));
			}
		}
		
		return ret;
	}
	/******************************************************************************************************************************/
	//本地方法调用，通过TCP回环请求实现
	/******************************************************************************************************************************/
	private static int loopbackExeCmdEx(String action, String params) {
		String retjson = loopbackExeCmd(action, params);
		
		JSONObject json = SPJSONUtil.parseObject(new String(retjson));
		return json.optInt("_errcode");
	}
	
	private static String loopbackExeCmd(String action, String params) {
		SPNetUtil.networkOnMainThreadException();
		
		try {
		    InetSocketAddress addr = new InetSocketAddress("127.0.0.1", getProxyPort());
		    Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
		    
		    URL url = new URL("http://127.0.0.1/_inner/" + action);
		    final HttpURLConnection conn = (HttpURLConnection)url.openConnection(proxy);
		    // Connecting may take up to 1 s and reading up to 2 s before an exception leads to
		    // "{}".
		    conn.setConnectTimeout(1000);
		    conn.setReadTimeout(2000);
		    
		    conn.setDoOutput(true);
		    conn.setRequestMethod("POST");
		    conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		    // The length is the byte count in the default charset, the same encoding the
		    // OutputStreamWriter below uses.
		    conn.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
		    conn.connect();
		    
		    OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
		    os.write(params);
		    os.close();
		    
		    // The buffer is sized from the Content-Length header. A missing header gives -1, which
		    // throws here and ends in "{}".
		    byte[] output = new byte[conn.getContentLength()];
		    // Reads repeatedly until all Content-Length bytes have arrived, since a single read
		    // may return fewer.
		    for (int pos = 0, outbytes = output.length; outbytes > 0; ) {
		    	int readbytes = conn.getInputStream().read(output, pos, outbytes);
		    	outbytes -= readbytes;
		    	pos += readbytes;
		    }
		    
		    os.close();
		    conn.getInputStream().close();
		    conn.disconnect();
		    
		    return new String(output);
		} catch (Exception e) {
		}
		
		return "{}";
	}
	/******************************************************************************************************************************/
}
