/*
 * Loads the app's portal settings from an assets file named "sportal.conf" in Java properties
 * format: VPN host and port, SNI name, authentication server and credentials, app policy and extra
 * keys. load keeps one static instance. The first call reads the file, decrypts it when it is not
 * plain text and parses it with parse; later calls return the same object. Any failure leaves a
 * default instance with empty strings and port 443, which is cached the same way.
 */
package com.garvira.sportal.entry;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPTripleDes;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Properties;

public class SPortalConf implements Serializable {

	private static final long serialVersionUID = -613667851121344149L;

	public static final String KEY_VPN_HOST = 			"vpn_host";
	public static final String KEY_VPN_PORT = 			"vpn_port";
	public static final String KEY_VPN_SNI = 			"vpn_sni";

	public static final String KEY_APP_IDENTIFY = 		"app_identify";

	public static final String KEY_SKY_MOBILE = 		"sky_mobile";

	public static final String KEY_AUTH_SERVER = 		"auth_server";
	public static final String KEY_AUTH_MODE = 			"auth_mode";
	public static final String KEY_AUTH_EMARK = 		"auth_emark";
	public static final String KEY_AUTH_USERNAME = 		"auth_username";
	public static final String KEY_AUTH_PASSWORD = 		"auth_password";
	public static final String KEY_AUTH_AUTOLOGIN = 	"auth_autologin";

	public static final String KEY_AUTH_CERT = 			"auth_cert";
	public static final String KEY_AUTH_CERT_PASS = 	"auth_cert_pass";
	public static final String KEY_AUTH_SIGN_METHOD = 	"auth_sign_method";

	public static final String KEY_SDCARD_PIN = 		"sdcard_pin";

	public static final String KEY_APP_POLICY = 		"app_policy";

	public static final String KEY_SNI_POLICY = 		"sni_policy";
	
	public String app_identify = "";
	public String vpn_host = "";
	public int vpn_port = 443;
	public String vpn_sni = "";

	public String auth_server = "";
	public String auth_emark = "";
	public int auth_mode = 0;
	public boolean auth_autologin = false;
	public String auth_username = "";
	public String auth_password = "";

	public String sdcard_pin = "";
	public String auth_sign_method = "";

	public String app_policy = "{}";

	public boolean sky_mobile = false;

	public SPLiteBundle extras = new SPLiteBundle();

	/**
	 * Shared by every caller of load; this class sets it once and never resets it.
	 */
	private static SPortalConf _instance = null;

	/**
	 * Being synchronized keeps two first calls from both reading and parsing the file.
	 */
	public static synchronized SPortalConf load(Context context) {
		if (_instance == null) {
			try {
				Properties properties = new Properties();
				String content = SPFileUtil.readAssetsText(context, "sportal.conf");
				// The content counts as plain only when it contains "vpn_host="; anything else
				// goes through SPTripleDes.decrypt first, and a decrypt failure lands in the catch
				// below.
				if (content.indexOf(SPortalConf.KEY_VPN_HOST+"=")==-1) {
					content = SPTripleDes.decrypt(content);// for encoded 3des
				}
				properties.load(new InputStreamReader(new ByteArrayInputStream(content.getBytes()), "UTF-8"));
				_instance = parse(properties);
			} catch (Exception ex) {
				// Any exception from reading, decrypting or loading ends here, so load never
				// returns null.
				_instance = new SPortalConf();
			}
		}
		return _instance;
	}

	/**
	 * Returns null only for a null argument; missing keys become empty strings, port 443 and mode
	 * 0, and every string value is trimmed.
	 */
	public static SPortalConf parse(Properties properties) {
		if (properties != null) {
			SPortalConf conf = new SPortalConf();
			conf.app_identify = properties.getProperty(KEY_APP_IDENTIFY, "").trim();
			conf.vpn_host = properties.getProperty(KEY_VPN_HOST, "").trim();
			conf.vpn_port = SPStringUtil.propOptInt(properties, KEY_VPN_PORT, 443);
			conf.vpn_sni = properties.getProperty(KEY_VPN_SNI, "").trim();
            // 未配置vpn_sni时使用auth_emark
            conf.auth_emark = properties.getProperty(KEY_AUTH_EMARK, "").trim();
            // With no vpn_sni, the SNI name is taken from auth_emark, which may itself be empty.
            if (TextUtils.isEmpty(conf.vpn_sni)) {
                conf.vpn_sni = conf.auth_emark;
            }

			conf.auth_server = properties.getProperty(KEY_AUTH_SERVER, "").trim();
			conf.auth_mode = SPStringUtil.propOptInt(properties, KEY_AUTH_MODE, 0);
			conf.auth_autologin = SPStringUtil.propOptInt(properties, KEY_AUTH_AUTOLOGIN, 0)!=0;
            // 未配置用户名时使用证书及证书密码
            conf.auth_username = properties.getProperty(KEY_AUTH_USERNAME, "").trim();
            conf.sky_mobile = SPStringUtil.propOptInt(properties, KEY_SKY_MOBILE, 0)!=0;
            // With no auth_username, the credentials come from the certificate keys: auth_cert
            // fills auth_username and auth_cert_pass fills auth_password. The auth_password key is
            // read only when a username is given.
            if (TextUtils.isEmpty(conf.auth_username)) {
                conf.auth_username = properties.getProperty(KEY_AUTH_CERT, "").trim();
                conf.auth_password = properties.getProperty(KEY_AUTH_CERT_PASS, "").trim();
            } else {
                conf.auth_password = properties.getProperty(KEY_AUTH_PASSWORD, "").trim();
            }

			conf.sdcard_pin = properties.getProperty(KEY_SDCARD_PIN, "").trim();
			conf.auth_sign_method = properties.getProperty(KEY_AUTH_SIGN_METHOD, "").trim();
			conf.app_policy = properties.getProperty(KEY_APP_POLICY, "").trim();
			// A value wrapped in braces is taken as JSON as it stands; any other non-empty value
			// is decoded as Base64, and if decoding throws, the raw string is kept. A missing key
			// leaves app_policy empty, not "{}".
			if (!TextUtils.isEmpty(conf.app_policy)
					&& !(conf.app_policy.startsWith("{")&&conf.app_policy.endsWith("}"))) {
				try {// assume it's base64 format
					// new String(bytes) decodes with the platform default charset.
					conf.app_policy = new String(Base64.decode(conf.app_policy, Base64.NO_WRAP));
				} catch (Exception ex) {
				}
			}
			for (Object keyObj : properties.keySet()) {
				String key = keyObj.toString();
				// Every key starting with "extra_" is stored in extras under its full name, prefix
				// included, e.g. "extra_theme=dark" is kept under "extra_theme".
				if (key.startsWith("extra_")) {
					conf.extras.put(key, properties.getProperty(key, "").trim());
				}
			}
			return conf;
		}
		return null;
	}

	public String toString() {
		return "SPortalConf[" +
				"app_idname=" + app_identify +
				", vpn_host=" + vpn_host +
				", vpn_port=" + vpn_port +
				", auth_emark=" + auth_emark +
				", auth_server=" + auth_server +
				", auth_mode=" + auth_mode +
				", auth_autologin=" + auth_autologin +
				", auth_username=" + vpn_host +
				", auth_password=" + vpn_host +
				", sdcard_pin=" + sdcard_pin +
				", auth_sign_method=" + auth_sign_method +
				", app_policy=" + app_policy +
				"]";
	}
}
