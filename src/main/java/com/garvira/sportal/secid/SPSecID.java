/*
 * Client-side SecID account operations: login, token refresh, logout, TOTP generation, QR-code app
 * authorization, auth codes, encrypted backup upload and download, and password reset. Each
 * operation looks up a session in the shared SPSecIDSessionBox singleton and builds a GatewayReq
 * carrying a msgid, the session's tokens and the device id. It sends the request to the session's
 * host and port through GatewayBroker. Several calls retry once, after a blocking token refresh,
 * when the low 16 bits of the error code equal 0x0404. TOTP, bind-data and backup encryption go
 * through SPLibBridge.exeCmd, which takes JSON in and writes into a fixed-size byte buffer, and
 * the device id is cached statically.
 */
package com.garvira.sportal.secid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garvira.comm.SPLog;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPMsgRsp;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * All members are static; per-user state lives in SPSecIDSessionBox, and the only state held here
 * is the cached device id.
 */
public class SPSecID {
	public static SPLog log = SPLog.getLog("secid");

	public static final int SECID_LOGIN_CODE_SMS = 252772355; // 短信请求验证码
	public static final int SECID_LOGIN_CODE_MAIL = 252772356; // 邮箱请求验证码
	public static final int SECID_LOGIN_PASS_RESET = 252772357;
	/**
	 * Error codes assigned to or compared with rsp.errcode; SECID_UNRECOGOIZE_QRCODE is set by
	 * secidAuthenQRCode when SPSecIDQRCode.recognize returns null.
	 */
	public static final int SECID_AUTH_FAILED = 252772360;
	public static final int SECID_INVALID_QRCODE = 285213696;
	public static final int SECID_UNRECOGOIZE_QRCODE = 285213718;
	/**
	 * Set locally, without any network call, whenever the session lookup yields no usable session.
	 */
	public static final int SECID_INVALID_USER = 33555460;

	/**
	 * Bundle key under which startApp hands the auth code to the launched app.
	 */
	public static final String SECID_KEY_AUTH_CODE = "secid_auth_code";
	/**
	 * Device id shared by every request; filled lazily by devid and read directly by getUserdata.
	 */
	private static String mDevID;

	/**
	 * Fetches the "devid" entry from SPDeviceUtil only while the cache is null or empty, so an
	 * empty result is looked up again on the next call. getUserdata passes a null Context, so that
	 * path expects the id to be cached already.
	 */
	static String devid(Context context) {
		if (TextUtils.isEmpty(mDevID)) {
			mDevID = SPDeviceUtil.getDeviceInfo(context).get("devid");
		}
		return mDevID;
	}

	/**
	 * Cancel handle returned by the asynchronous refreshToken; the private constructor means only
	 * this class creates one.
	 */
	public static class SecIDRequest {
		/**
		 * Reassigned when the second gateway request starts, so abort targets the most recently
		 * started request.
		 */
		GatewayBroker broker = null;

		private SecIDRequest() {
		}

		public void abort() {
			if (broker != null) {
				broker.abort();
			}
		}
	}

	/**
	 * Each completion path of the asynchronous refreshToken invokes this once, provided a callback
	 * was given.
	 */
	public interface SecIDUserinfoCallback {
		void onMsgRspSecIDUserinfo(SPMsgRsp<SPSecIDUserInfo> msgrsp);
	}

	/**
	 * Runs in two chained steps: secid_refresh_token with the current tokens, then, on success,
	 * secid_get_userdata with the new access token. Finally it replaces the session's userinfo and
	 * persists the box. GatewayBroker callbacks drive both steps, so the method returns at once
	 * with a SecIDRequest handle.
	 */
	public static SecIDRequest refreshToken(final Context context,
			SPSecIDUID uid, final SecIDUserinfoCallback callback) {
		// Records the first username seen as the box's single username; later usernames never
		// overwrite a non-empty value.
		if (uid != null && !TextUtils.isEmpty(uid.username)
				&& TextUtils.isEmpty(SPSecIDSessionBox.mSingleUsername)) {
			SPSecIDSessionBox.mSingleUsername = uid.username;
		}
		// The box is loaded with the device id before the lookup so the session found below
		// reflects stored state.
		SPSecIDSessionBox.instance().load(context, devid(context));

		// Both are final so the nested callbacks can fill rsp and reassign request.broker after
		// this method has returned.
		final SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<SPSecIDUserInfo>();
		final SecIDRequest request = new SecIDRequest();

		// A null or offline session skips the network entirely and reports SECID_INVALID_USER
		// below.
		final SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, true);
		if (ss != null && ss.isOnline()) {
			GatewayReq req = new GatewayReq(0);
			req.msgid = "secid_refresh_token";
			req.data.put("access_token", ss.userinfo.access_token);
			req.data.put("refresh_token", ss.userinfo.refresh_token);
			req.data.put("dev_id", devid(context));

			request.broker = GatewayBroker.request(req, ss.userinfo.host,
					ss.userinfo.port, ss.userinfo.host,
					new GatewayBroker.BrokerCallback() {
						@Override
						public void onGatewayBrokerRsp(
								final GatewayRsp tokensRsp) {
							// If the token step fails, this errcode is the one the callback sees.
							rsp.errcode = tokensRsp.errcode;

							if (tokensRsp.errcode == 0) {
								// Both new tokens are captured here because the userdata response
								// is parsed into a fresh SPSecIDUserInfo, and the values are
								// copied into it below.
								final String newRefreshToken = tokensRsp.json
										.optString("refresh_token");
								final String newAccessToken = tokensRsp.json
										.optString("access_token");
								GatewayReq req = new GatewayReq(0);
								req.msgid = "secid_get_userdata";
								req.data.put("access_token", newAccessToken);
								req.data.put("dev_id", devid(context));

								request.broker = GatewayBroker.request(req, ss.userinfo.host,
										ss.userinfo.port, ss.userinfo.host,
										new GatewayBroker.BrokerCallback() {
											@Override
											public void onGatewayBrokerRsp(
													GatewayRsp userRsp) {
												rsp.errcode = userRsp.errcode;

												if (userRsp.errcode == 0) {
													SPSecIDUserInfo newUserinfo = SPSecIDUserInfo
															.parse(userRsp.json,
																	devid(context));
													// Host, port and username are carried over from the
													// previous userinfo, and the tokens from the first
													// response.
													newUserinfo.host = ss.userinfo.host;
													newUserinfo.port = ss.userinfo.port;
													newUserinfo.username = ss.userinfo.username;
													newUserinfo.refresh_token = newRefreshToken;
													newUserinfo.access_token = newAccessToken;
													// Replacing ss.userinfo before store makes the
													// persisted box hold the refreshed tokens.
													ss.userinfo = newUserinfo;
													SPSecIDSessionBox
															.instance()
															.store(context,
																	devid(context));
													rsp.setData(newUserinfo);
												}

												if (callback != null) {
													// On failure this is the unchanged previous
													// userinfo; on success it is newUserinfo, because
													// ss.userinfo was just replaced.
													rsp.setData(ss.userinfo);
													callback.onMsgRspSecIDUserinfo(rsp);
												}
											}
										});
							} else {
								if (callback != null) {
									rsp.setData(ss.userinfo);
									callback.onMsgRspSecIDUserinfo(rsp);
								}
							}
						}
					});
		} else {
			// Without a callback this failure is silent; the returned handle's broker stays null,
			// so abort does nothing.
			if (callback != null) {
				rsp.errcode = SECID_INVALID_USER;
				rsp.setData(new SPSecIDUserInfo());
				callback.onMsgRspSecIDUserinfo(rsp);
			}
		}

		return request;
	}

	/**
	 * Blocking form of the same two-step refresh, used by the retry paths below; it uses the
	 * synchronous GatewayBroker.request overload and getUserdata. Whenever a session exists, data
	 * is ss.userinfo, so callers read the updated tokens from the session after an errcode of 0.
	 */
	private static SPMsgRsp<SPSecIDUserInfo> refreshToken(Context context,
			SPSecIDUID uid) {
		if (uid != null && !TextUtils.isEmpty(uid.username)
				&& TextUtils.isEmpty(SPSecIDSessionBox.mSingleUsername)) {
			SPSecIDSessionBox.mSingleUsername = uid.username;
		}
		SPSecIDSessionBox.instance().load(context, devid(context));

		SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<SPSecIDUserInfo>();

		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, true);
		if (ss != null && ss.isOnline()) {
			GatewayReq req = new GatewayReq(0);
			req.msgid = "secid_refresh_token";
			req.data.put("access_token", ss.userinfo.access_token);
			req.data.put("refresh_token", ss.userinfo.refresh_token);
			req.data.put("dev_id", devid(context));

			GatewayRsp tokensRsp = GatewayBroker.request(req, ss.userinfo.host,
					ss.userinfo.port);
			rsp.errcode = tokensRsp.errcode;

			if (tokensRsp.errcode == 0) {
				String newAccessToken = tokensRsp.json
						.optString("access_token");
				String newRefreshToken = tokensRsp.json
						.optString("refresh_token");

				SPMsgRsp<SPSecIDUserInfo> userRsp = getUserdata(
						ss.userinfo.host, ss.userinfo.port, newAccessToken);
				// errcode now reflects the userdata step, so 0 here means both steps succeeded and
				// the session was updated and stored.
				rsp.errcode = userRsp.errcode;

				if (userRsp.errcode == 0) {
					userRsp.data().host = ss.userinfo.host;
					userRsp.data().port = ss.userinfo.port;
					userRsp.data().username = ss.userinfo.username;
					userRsp.data().access_token = newAccessToken;
					userRsp.data().refresh_token = newRefreshToken;

					ss.userinfo = userRsp.data();
					SPSecIDSessionBox.instance().store(context,
							devid(context));
				}
			}

			rsp.setData(ss.userinfo);
		} else {
			rsp.errcode = SECID_INVALID_USER;
			rsp.setData(new SPSecIDUserInfo());
		}
		return rsp;
	}

	/**
	 * Fetches user data for an access token; only host and port are set on the result, and the
	 * caller fills in username and tokens.
	 */
	private static SPMsgRsp<SPSecIDUserInfo> getUserdata(String host, int port,
			String access_token) {
		SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<SPSecIDUserInfo>();

		GatewayReq req = new GatewayReq(0);
		req.msgid = "secid_get_userdata";
		req.data.put("access_token", access_token);
		req.data.put("dev_id", devid(null));

		GatewayRsp userRsp = GatewayBroker.request(req, host, port);
		rsp.errcode = userRsp.errcode;

		if (userRsp.errcode == 0) {
			// Reads mDevID directly; it holds a value only if devid had cached one before.
			SPSecIDUserInfo userinfo = SPSecIDUserInfo.parse(userRsp.json,
					mDevID);
			userinfo.host = host;
			userinfo.port = port;
			rsp.setData(userinfo);
		}

		return rsp;
	}

	/**
	 * Blocking login that throws on the main thread. It builds secid_login from params: username,
	 * password, req_code (default "1"), SMS and mail check codes, device details, virus and rooted
	 * flags, and extra_ keys. The parsed userinfo is always stored in cahcedUserInfo. Only a
	 * response req_code of 0 promotes it to the session's active userinfo and persists the box;
	 * otherwise it waits there for a follow-up call such as secidResetPassword.
	 */
	public static SPMsgRsp<SPSecIDUserInfo> loginServer(Context context,
			String host, int port, Properties params) {
		if (SPSystemUtil.isRunInMainThread()) {
			throw new RuntimeException("Cann't be invoked in main thread");
		}
		SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<SPSecIDUserInfo>();

		GatewayReq req = new GatewayReq(0);
		req.msgid = "secid_login";

		final SPSecIDUID uid = new SPSecIDUID(params.getProperty("username", ""), host,
				port);
		// Lookup with false; the session is dereferenced below without a null check.
		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, false);

		req.data.put("username", params.getProperty("username", ""));
		req.data.put("password", params.getProperty("password", ""));
		req.data.put("req_code", params.getProperty("req_code", "1"));
		req.data.put("dev_id", devid(context));

		// An access_token passed in params wins; otherwise the one cached on this session by an
		// earlier login is reused.
		String access_token = params.getProperty("access_token", "");
		if (TextUtils.isEmpty(access_token)
				&& !TextUtils.isEmpty(ss.cachedAccessToken)) {
			access_token = ss.cachedAccessToken;
		}
		req.data.put("access_token", access_token);
		req.data.put("check_code_sms",
				params.getProperty("check_code_sms", ""));
		req.data.put("check_code_mail",
				params.getProperty("check_code_mail", ""));

		Map<String, String> deviceInfo = SPDeviceUtil.getDeviceInfo(context);
		// Overwrites the dev_id put above with the value returned by getDeviceInfo.
		req.data.put("dev_id", deviceInfo.get("devid"));
		req.data.put("dev_os", deviceInfo.get("os"));
		req.data.put("dev_os_version", deviceInfo.get("os_version"));
		req.data.put("dev_model", deviceInfo.get("model"));
		req.data.put("virus", params.getProperty("virus", "0"));
		req.data.put("rooted", SPDeviceUtil.isRooted() ? "1" : "0");
		// extra info
		for (Object key : params.keySet()) {
			// Any key starting with extra_ is forwarded as is, e.g. extra_foo=bar becomes request
			// field extra_foo=bar.
			String skey = key.toString();
			if (skey.startsWith("extra_")) {
				req.data.put(skey, params.getProperty(skey));
			}
		}

		GatewayRsp loginRsp = GatewayBroker.request(req, host, port);
		rsp.errcode = loginRsp.errcode;

		if (loginRsp.errcode == 0 && loginRsp.json != null) {
			SPSecIDUserInfo userinfo = SPSecIDUserInfo.parse(loginRsp.json,
					devid(context));
			userinfo.host = host;
			userinfo.port = port;
			// If the server returns no access token, the one sent is kept; a returned token is
			// cached on the session for the next login.
			if (TextUtils.isEmpty(userinfo.access_token)) {
				userinfo.access_token = access_token;
			} else {
				ss.cachedAccessToken = userinfo.access_token;
			}
			rsp.setData(userinfo);

			ss.cahcedUserInfo = userinfo;
			// Username and password come from params, not from the server response.
			ss.cahcedUserInfo.username = params.getProperty("username", "");
			ss.cahcedUserInfo.password = params.getProperty("password", "");

			if (rsp.data().req_code == 0) {
				ss.setUserinfo(ss.cahcedUserInfo);
				SPSecIDSessionBox.instance().store(context, devid(context));
			}
		}

		return rsp;
	}

	/**
	 * Removes the session locally before notifying the server, so local logout happens whatever
	 * the request returns. The tokens are read from ss, fetched before removal, and the server
	 * address comes from uid rather than from userinfo.
	 */
	public static void logout(Context context, SPSecIDUID uid) {
		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, true);
		if (ss != null) {
			SPSecIDSessionBox.instance().remove(context, devid(context), uid);

			GatewayReq req = new GatewayReq(0);
			req.msgid = "secid_logout";
			req.data.put("access_token", ss.userinfo.access_token);
			req.data.put("refresh_token", ss.userinfo.refresh_token);
			req.data.put("dev_id", devid(context));
			GatewayBroker.request(req, uid.svr_host, uid.svr_port);
		}
	}

	/**
	 * Generates a TOTP code locally from the session's OTP parameters, sending the numeric ones as
	 * strings. On success token holds the code and left the native "left" value, which defaults to
	 * otp_step when absent.
	 */
	public static SPTOtpTokenInfo totpGenerateToken(SPSecIDUID uid) {
		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, true);
		SPTOtpTokenInfo info = new SPTOtpTokenInfo();
		if (ss == null) {
			Log.d("totpGenerateToken",
					"totpGenerateToken can not find session for " + uid.username
							+ "@" + uid.svr_host + ":" + uid.svr_port);
			info.errcode = SECID_INVALID_USER;
			return info;
		}

		JSONObject json = new JSONObject();
		SPJSONUtil.put(json, "key", ss.userinfo.otp_key);
		SPJSONUtil.put(json, "mask", ss.userinfo.otp_mask);
		SPJSONUtil.put(json, "offset", String.valueOf(ss.userinfo.otp_offset));
		SPJSONUtil.put(json, "step", String.valueOf(ss.userinfo.otp_step));
		SPJSONUtil.put(json, "digits", String.valueOf(ss.userinfo.otp_digits));
		SPJSONUtil.put(json, "algo", ss.userinfo.otp_algo);

		// The native command writes its JSON result into this 256-byte buffer.
		byte[] rbuf = new byte[256];
		info.errcode = SPLibBridge.exeCmd("token_generate_totp",
				json.toString(), rbuf);

		if (info.errcode == 0) {
			JSONObject jrbuf = SPJSONUtil.parseObject(new String(rbuf));
			info.token = jrbuf.optString("token_totp");
			info.left = jrbuf.optInt("left", (int) ss.userinfo.otp_step);
		}

		return info;
	}

	/**
	 * Fetches app info for app_code. If the low 16 bits of errcode are 0x0404, it refreshes
	 * synchronously and retries once with the session's updated tokens. For example 0x00110404
	 * masks to 0x0404 and retries, while 0x0405 does not. If the refresh fails, the first error is
	 * returned.
	 */
	private static SPMsgRsp<SPSecIDAppInfo> secidGetAppInfo(Context context,
			SPSecIDSession ss, String app_code) {
		SPMsgRsp<SPSecIDAppInfo> rsp = new SPMsgRsp<SPSecIDAppInfo>();

		GatewayReq req = new GatewayReq(0);
		req.msgid = "secid_get_appinfo";
		req.data.put("access_token", ss.userinfo.access_token);
		req.data.put("refresh_token", ss.userinfo.refresh_token);
		req.data.put("app_code", app_code);
		req.data.put("dev_id", devid(context));

		GatewayRsp appinfoRsp = GatewayBroker.request(req, ss.userinfo.host,
				ss.userinfo.port);

		// The uid is rebuilt from userinfo because this method receives only the session.
		SPSecIDUID uid = new SPSecIDUID(ss.userinfo.username, ss.userinfo.host, ss.userinfo.port);
		if ((appinfoRsp.errcode & 0xffff) == 0x0404) {
			if (refreshToken(context, uid).errcode == 0) {
				// Only the token fields change; the rest of req is reused as is for the retry.
				req.data.put("access_token", ss.userinfo.access_token);
				req.data.put("refresh_token", ss.userinfo.refresh_token);
				appinfoRsp = GatewayBroker.request(req, ss.userinfo.host,
						ss.userinfo.port);
			}
		}
		rsp.errcode = appinfoRsp.errcode;

		if (rsp.errcode == 0) {
			rsp.setData(SPSecIDAppInfo.parse(appinfoRsp.json));
		}

		return rsp;
	}

	/**
	 * Resolves a scanned QR string against the session's host and port, then fetches the app info
	 * for the recognized code. Errors from either step are returned in errcode with no data.
	 */
	public static SPMsgRsp<SPSecIDAppInfo> secidAuthenQRCode(
			Context context, SPSecIDUID uid, String qr) {
		SPMsgRsp<SPSecIDAppInfo> rsp = new SPMsgRsp<SPSecIDAppInfo>();

		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, true);
		if (ss == null) {
			Log.e("SPSecID", "session is null");
			rsp.errcode = SECID_INVALID_USER;
			return rsp;
		}

		SPSecIDQRCode qrcode = SPSecIDQRCode.recognize(qr, ss.userinfo.host,
				ss.userinfo.port);
		if (qrcode == null) {
			Log.e("SPSecID", "recognize qrcode error");
			rsp.errcode = SECID_UNRECOGOIZE_QRCODE;
			return rsp;
		}

		SPMsgRsp<SPSecIDAppInfo> appinfo = secidGetAppInfo(context, ss,
				qrcode.code);
		rsp.errcode = appinfo.errcode;

		if (appinfo.errcode == 0) {
			rsp.setData(appinfo.data());
		}

		return rsp;
	}

	// check an app can be logined in the device now
	public static SPMsgRsp<SPSecIDAuthResult> secidAuthenApp(
			Context context, SPSecIDUID uid, SPSecIDAppInfo appinfo, Properties params) {
		// Sends the app's sid and app id, plus username and password when params is given, with
		// the same single 0x0404 refresh-and-retry as secidGetAppInfo. On errcode 0 the response
		// JSON is parsed into an SPSecIDAuthResult.
		SPMsgRsp<SPSecIDAuthResult> rsp = new SPMsgRsp<SPSecIDAuthResult>();

		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, true);
		if (ss == null) {
			rsp.errcode = SECID_INVALID_USER;
			return rsp;
		}

		GatewayReq req = new GatewayReq(0);
		req.msgid = "secid_auth_app";
		req.data.put("access_token", ss.userinfo.access_token);
		req.data.put("refresh_token", ss.userinfo.refresh_token);

		req.data.put("sid", appinfo.sid);
		req.data.put("app_id", appinfo.appid);
		req.data.put("dev_id", devid(context));

		if (params != null) {
			req.data.put("username", params.getProperty("username", ""));
			req.data.put("password", params.getProperty("password", ""));
		}

		GatewayRsp authRsp = GatewayBroker.request(req, ss.userinfo.host,
				ss.userinfo.port);
		if ((authRsp.errcode & 0xffff) == 0x0404) {
			if (refreshToken(context, uid).errcode == 0) {
				req.data.put("access_token", ss.userinfo.access_token);
				req.data.put("refresh_token", ss.userinfo.refresh_token);
				authRsp = GatewayBroker.request(req, ss.userinfo.host,
						ss.userinfo.port);
			}
		}

		rsp.errcode = authRsp.errcode;
		if (rsp.errcode == 0) {
			SPSecIDAuthResult result = new SPSecIDAuthResult();
			result.parse(authRsp.json);
			rsp.setData(result);
		}

		return rsp;

	}

	// encrypts bind_data with the session's public key
	public static String secidEncryptBindData(SPSecIDUID uid, String bind_data) {
		// An empty string is returned both when no session exists and when the native command
		// fails.
		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, true);
		if (ss != null) {
			// 64 KiB buffer for the native JSON result.
			byte[] rbuf = new byte[65536];

			// encrypt bind data
			JSONObject ebd = new JSONObject();
			SPJSONUtil.put(ebd, "pubkey", ss.userinfo.sid_pubkey);
			SPJSONUtil.put(ebd, "bind_data", bind_data);

			int errcode = SPLibBridge.exeCmd(
					"secid_encrypt_authinfo", ebd.toString(),
					rbuf);

			if (errcode == 0) {
				JSONObject erbuf = SPJSONUtil.parseObject(new String(rbuf));
				return erbuf.optString("bind_data");
			}
		}

		return "";
	}

	// user backup key push/pull

	private static SPMsgRsp<List<SPSecIDBindInfo>> secidDecryptBackup(
			String password, String backupdata) {
		SPMsgRsp<List<SPSecIDBindInfo>> rsp = new SPMsgRsp<List<SPSecIDBindInfo>>();
		JSONObject cmd = new JSONObject();
		SPJSONUtil.put(cmd, "password", password);
		SPJSONUtil.put(cmd, "backup_data", backupdata);

		byte[] rbuf = new byte[65536];
		SPLibBridge.exeCmd("secid_decrypt_backup",
				cmd.toString(), rbuf);

		JSONObject result = SPJSONUtil.parseObject(new String(rbuf));
		rsp.errcode = result.optInt("_errcode", Integer.MAX_VALUE);

		if (rsp.errcode == 0) {
			rsp.setData(SPSecIDBindInfo.parseBackup(result
					.optString("backup_data")));
		} else {
			rsp.errmsg = "解密数据失败";
		}
		return rsp;
	}

	/**
	 * Encrypts the backup locally with password first and uploads only the encrypted backup_data.
	 * The network step is skipped when encryption reports a non-zero _errcode. Upload uses the
	 * same single 0x0404 refresh-and-retry.
	 */
	public static SPMsgRspEmpty secidPutBackup(Context context,
			SPSecIDUID uid, String password, List<SPSecIDBindInfo> bindinfos) {
		SPMsgRspEmpty rsp = new SPMsgRspEmpty();

		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, true);
		if (ss == null) {
			rsp.errcode = SECID_INVALID_USER;
			return rsp;
		}

		JSONObject cmd = new JSONObject();
		SPJSONUtil.put(cmd, "password", password);
		// buildBackup serializes the bind infos into the plaintext handed to the native encrypt
		// command.
		SPJSONUtil.put(cmd, "backup_data", SPSecIDBindInfo.buildBackup(bindinfos));

		byte[] rbuf = new byte[65536];
		SPLibBridge.exeCmd("secid_encrypt_backup",
				cmd.toString(), rbuf);

		JSONObject result = SPJSONUtil.parseObject(new String(rbuf));
		int errcode = result.optInt("_errcode", Integer.MAX_VALUE);
		rsp.errcode = errcode;

		if (errcode == 0) {
			GatewayReq req = new GatewayReq(0);
			req.msgid = "secid_backup_upload";
			req.data.put("access_token", ss.userinfo.access_token);
			req.data.put("refresh_token", ss.userinfo.refresh_token);
			req.data.put("backup_data", result.optString("backup_data"));
			req.data.put("dev_id", devid(context));

			GatewayRsp brsp = GatewayBroker.request(req, ss.userinfo.host,
					ss.userinfo.port);
			if ((brsp.errcode & 0xffff) == 0x0404) {
				if (refreshToken(context, uid).errcode == 0) {
					req.data.put("access_token", ss.userinfo.access_token);
					req.data.put("refresh_token", ss.userinfo.refresh_token);
					brsp = GatewayBroker.request(req, ss.userinfo.host,
							ss.userinfo.port);
				}
			}
			rsp.errcode = brsp.errcode;
		}

		return rsp;
	}

	/**
	 * Downloads the encrypted backup, with one 0x0404 refresh-and-retry. On success it returns
	 * secidDecryptBackup's response directly, so errcode then reflects decryption, not download.
	 */
	public static SPMsgRsp<List<SPSecIDBindInfo>> secidGetBackup(
			Context context, SPSecIDUID uid, String password) {
		SPMsgRsp<List<SPSecIDBindInfo>> rsp = new SPMsgRsp<List<SPSecIDBindInfo>>();

		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, true);
		if (ss == null) {
			rsp.errcode = SECID_INVALID_USER;
			return rsp;
		}

		GatewayReq req = new GatewayReq(0);
		req.msgid = "secid_backup_download";
		req.data.put("access_token", ss.userinfo.access_token);
		req.data.put("refresh_token", ss.userinfo.refresh_token);
		req.data.put("dev_id", devid(context));

		GatewayRsp brsp = GatewayBroker.request(req, ss.userinfo.host,
				ss.userinfo.port);
		if ((brsp.errcode & 0xffff) == 0x0404) {
			if (refreshToken(context, uid).errcode == 0) {
				req.data.put("access_token", ss.userinfo.access_token);
				req.data.put("refresh_token", ss.userinfo.refresh_token);
				brsp = GatewayBroker.request(req, ss.userinfo.host,
						ss.userinfo.port);
			}
		}

		rsp.errcode = brsp.errcode;
		if (brsp.errcode == 0) {
			return secidDecryptBackup(password,
					brsp.json.optString("backup_data"));
		} else {
			rsp.errmsg = "获取备份数据失败";
		}

		return rsp;
	}

	/**
	 * Prefers cahcedUserInfo, the latest login result even when its req_code is non-zero, over the
	 * active userinfo. Null passwords and an empty verify code are sent as "".
	 */
	public static SPMsgRspEmpty secidResetPassword(Context context,
			SPSecIDUID uid, String password_new, String password_old,
			String verify_code) {
		SPMsgRspEmpty rsp = new SPMsgRspEmpty();

		// Lookup with false; the session is dereferenced without a null check, and only the case
		// of both userinfo objects being null is rejected.
		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, false);
		if (ss.cahcedUserInfo == null && ss.userinfo == null) {
			rsp.errcode = SECID_INVALID_USER;
			return rsp;
		}

		GatewayReq req = new GatewayReq(0);
		req.msgid = "secid_reset_password";

		SPSecIDUserInfo userinfo = ss.cahcedUserInfo != null ? ss.cahcedUserInfo
				: ss.userinfo;

		req.data.put("access_token", userinfo.access_token);
		req.data.put("refresh_token", userinfo.refresh_token);
		req.data.put("req_code", String.valueOf(userinfo.req_code));
		req.data.put("password_new", password_new == null ? "" : password_new);
		req.data.put("password_old", password_old == null ? "" : password_old);
		req.data.put("verify_code", TextUtils.isEmpty(verify_code) ? "" : verify_code);
		req.data.put("dev_id", devid(context));

		GatewayRsp brsp = GatewayBroker.request(req, userinfo.host,
				userinfo.port);
		// Refresh-and-retry happens only when the chosen info came from a login with req_code 0;
		// the retry then uses ss.userinfo's tokens and address.
		if ((brsp.errcode & 0xffff) == 0x0404 && userinfo.req_code == 0) {
			if (refreshToken(context, uid).errcode == 0) {
				req.data.put("access_token", ss.userinfo.access_token);
				req.data.put("refresh_token", ss.userinfo.refresh_token);
				brsp = GatewayBroker.request(req, ss.userinfo.host,
						ss.userinfo.port);
			}
		}
		rsp.errcode = brsp.errcode;

		return rsp;
	}

	/**
	 * Requests an auth code for app_id, with one 0x0404 refresh-and-retry. On success data holds
	 * the auth_code string, such as the one startApp passes on.
	 */
	public static SPMsgRsp<String> secidRequestAuthCode(
			Context context, SPSecIDUID uid, String app_id) {
		SPMsgRsp<String> rsp = new SPMsgRsp<String>();

		SPSecIDSession ss = SPSecIDSessionBox.instance().get(uid, true);
		if (ss == null) {
			rsp.errcode = SECID_INVALID_USER;
			return rsp;
		}

		GatewayReq req = new GatewayReq(0);
		req.msgid = "secid_request_auth_code";
		req.data.put("access_token", ss.userinfo.access_token);
		req.data.put("refresh_token", ss.userinfo.refresh_token);
		req.data.put("app_id", app_id);
		req.data.put("dev_id", devid(context));

		GatewayRsp brsp = GatewayBroker.request(req, ss.userinfo.host,
				ss.userinfo.port);
		if ((brsp.errcode & 0xffff) == 0x0404) {
			if (refreshToken(context, uid).errcode == 0) {
				req.data.put("access_token", ss.userinfo.access_token);
				req.data.put("refresh_token", ss.userinfo.refresh_token);
				brsp = GatewayBroker.request(req, ss.userinfo.host,
						ss.userinfo.port);
			}
		}

		rsp.errcode = brsp.errcode;
		if (brsp.errcode == 0) {
			rsp.setData(brsp.json.optString("auth_code"));
		}

		return rsp;
	}

	/**
	 * Launches app_id through SPIntentUtil with the auth code placed in a Bundle under
	 * SECID_KEY_AUTH_CODE.
	 */
	public static void startApp(Context context, String app_id,
			String authcode) {
		Bundle bundle = new Bundle();
		bundle.putString(SPSecID.SECID_KEY_AUTH_CODE, authcode);
		SPIntentUtil.loadApp(context, app_id, null, bundle);
	}
}
