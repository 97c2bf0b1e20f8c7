/*
 * Drives a VPN portal login as a state machine. vpnConnect fetches the portal description, and
 * vpnAuth submits first-step and optional second-step credentials. A successful authentication
 * triggers a user-data fetch and, for repacked apps with an upgrade policy, an app-list check
 * before the session is handed to PortalSession. Every request goes through vpnRequest to
 * GatewayBroker, and every reply returns to onGatewayBrokerRsp, which advances stage and notifies
 * OnAuthModelCallback on the main thread. The auth chain, pending broker, ticket-bearing userinfo
 * and login track are shared state read by later steps, so calls must follow the stage order.
 */
package com.garvira.sportal.sdk.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.gateway.msg.LoginReq;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.service.PortalSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPAuthModel implements GatewayBroker.BrokerCallback {	
	
	/**
	 * Listener for UI updates; the fire helpers below deliver each of these methods on the main
	 * thread.
	 */
	public interface OnAuthModelCallback {
		public void onAuthModelBusy(SPAuthModel sender, boolean busy,final String tips);
		public void onAuthModelError(SPAuthModel sender, int errcode,final String errmsg);
		public void onAuthModelStageChanged(SPAuthModel sender, final int stage);
		public void onAuthModelAuthChanged(SPAuthModel sender, SPAuthServerInfo authsvr);
	};
	
	/**
	 * Values of stage; STAGE_AUTH_OVER is set only by accomplish, after the session has been
	 * filled.
	 */
	public static final int	STAGE_CONNECT	= 0;
	public static final int	STAGE_AUTH_UNAME= 1;
	public static final int	STAGE_AUTH_VCODE= 2;
	public static final int	STAGE_AUTH_OVER	= 10;
	
	/// public props
	public int				stage = STAGE_CONNECT;
	public boolean			remember = false;
	public String			vpn_host = "";
	public int				vpn_port = 443;
	public SPPortalInfo		portalInfo = null;
	public SPUserInfo		userinfo = null;
	public SPUserDataInfo	userdata = null;
	public boolean			qrcode_state = true;	/// 是否最终使用了二维码登录
	
	private Context			mContext = null;
	public SPortalConf		pkgconfig = null; 		/// APP包配置
	public SPAuthRecord		record = null;  		/// 最近登录记录缓存
	private OnAuthModelCallback
							mCallback = null;		/// 回调
	private SPAuthRecord	mTrack = null;			/// 登录凭据
	/**
	 * Servers in use: index 0 is the first-step server chosen from the portal, and index 1 is
	 * appended only when the first step asks for a second factor; currentAuthServer is always the
	 * last entry.
	 */
	private List<SPAuthServerInfo>
							mAuthChain = new ArrayList<>();
	private SPLiteBundle	mExtras = null;			/// 自定义选项
	private GatewayBroker 	mPendingBroker = null;	/// 等待的业务block,业务返回后刷新状态机
	/**
	 * Only when true is the package config loaded from disk and the app-list update check run.
	 */
	private boolean mIsRepacked = false;
	
	public SPAuthModel(Context ctx,final OnAuthModelCallback callback,boolean repacked) {
		mContext = null==ctx?SPApplication.appContext():ctx;
		SPApplication.setAppContext(mContext);
		
		SPLibBridge.initLibrary(mContext);
        mIsRepacked = repacked;
		// Config is read from disk only for repacked apps; otherwise a default SPortalConf is
		// used.
		pkgconfig = repacked?SPortalConf.load(mContext):(new SPortalConf());
		
		record = new SPAuthRecord();
		record.load(mContext);
		// Restores whether the last saved login used a QR code.
		qrcode_state = record.qrcode_flag>0;
		reset();
		
		/// callback data
		mCallback = callback;
		// Host and port are copied after reset(), because reset blanks vpn_host and sets the port
		// back to 443.
		vpn_host = pkgconfig.vpn_host;
		vpn_port = pkgconfig.vpn_port;
	}
	
	/**
	 * Returns to STAGE_CONNECT and drops portal, user, chain, extras and pending broker; userdata
	 * and the saved record are kept.
	 */
	private void reset() {
		vpn_host = "";
		vpn_port = 443;
		portalInfo = null;
		userinfo = null;
		stage = STAGE_CONNECT;
		
		mAuthChain.clear();
		mPendingBroker = null;
		mExtras = null;
	}
	
	/**
	 * Chooses the username to prefill for the current server. A carried name (carry 1 or 2) wins;
	 * for the second step, the saved second-step name is used if its server name matches; for the
	 * first step, the packaged auto-login name, or else the saved name when the last login used
	 * this server. Needs a non-empty chain. Example: chain size 1, no auto-login,
	 * record.auth_server equal to the current name and record.username "u1" gives "u1".
	 */
	public String getUsername() {
		String username = "";
		SPAuthServerInfo authsvr = currentAuthServer();
		/// 打包携带信息，优先使用用户信息
		if (authsvr.carry == 1
			|| authsvr.carry == 2)
		{
			username = authsvr.carry_uname;
		}
		/// 第二步认证，使用上次第二步用户名
		else if (2 == mAuthChain.size()) {
			if (currentAuthServer().name.equals(record.second_authname)) {
				username = SPStringUtil.opt(record.second_uname);
			}
		}
		/// 第一步认证
		else if (1 == mAuthChain.size()) {
			/// 自动登录
			if (pkgconfig.auth_autologin) {
				username = SPStringUtil.opt(pkgconfig.auth_username);
			}
			/// 普通登录
			else if (currentAuthServer().name.equals(record.auth_server)) {
				if (SPStringUtil.opt(record.username).length() > 0) {
					username = SPStringUtil.opt(record.username);
				}
			}
		}
		return SPStringUtil.opt(username);
	}
	
	/**
	 * Uses the same precedence as getUsername, but only carry 2 supplies a password, the second
	 * step always yields an empty string, and a saved password is offered only when the record has
	 * auto_login set and names the current server.
	 */
	public String getPassword() {
		String password = "";
		SPAuthServerInfo authsvr = currentAuthServer();
		/// 打包携带信息，优先使用用户信息
		if (authsvr.carry == 2) {
			password = authsvr.carry_passw;
		}
		/// 第一步认证
		else if (1 == mAuthChain.size()) {
			/// 自动登录
			if (pkgconfig.auth_autologin) {
				password = pkgconfig.auth_password;
			}
			/// 普通登录
			else {
				if (record.auto_login
						&& currentAuthServer().name.equals(record.auth_server))
				{
					if(!TextUtils.isEmpty(record.password))
						password = record.password;
				}
			}			
		}
		return null==password?"":password;
	}
	
	/**
	 * Persists the track built from the last sac_auth reply; it does nothing before such a reply.
	 * With packaged auto-login, the user credentials and QR flag are wiped because the package
	 * supplies them; without remember, only the password is dropped.
	 */
	public void saveTracks() {
		if (null != mTrack) {
			if (pkgconfig.auth_autologin) {
				mTrack.username = "";
				mTrack.password = "";
				mTrack.qrcode_flag = 0;
				mTrack.auto_login = false;
			} else if (!mTrack.auto_login) {
				mTrack.password = "";
			}
			mTrack.store(mContext);
		}
	}
	
	public boolean hasPendingTask() {
		return null != mPendingBroker;
	}
	
	/**
	 * Calls the listener directly on the main thread, otherwise re-posts itself there; fireError
	 * instead posts the listener call itself rather than recursing.
	 */
	public void fireBusy(final boolean busy,final String notice) {
		if (null == mCallback) return;
		if (SPSystemUtil.isRunInMainThread()) {
			mCallback.onAuthModelBusy(SPAuthModel.this, busy, notice);
		}
		else {
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					fireBusy(busy, notice);				
				}
			}, 5);
		}
	}
	
	private void fireError(final int errcode,final String errmsg) {
		if (null == mCallback) return;
		if (SPSystemUtil.isRunInMainThread()) {
			mCallback.onAuthModelError(SPAuthModel.this, errcode, errmsg);
		}
		else {
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					mCallback.onAuthModelError(SPAuthModel.this, errcode, errmsg);				
				}
			}, 5);
		}
	}
	
	private void fireStageChanged(final int stage) {
		if (null == mCallback) return;
		if (SPSystemUtil.isRunInMainThread()) {
			mCallback.onAuthModelStageChanged(SPAuthModel.this, stage);
		}
		else {
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					fireStageChanged(stage);			
				}
			}, 5);
		}
	}
	
	private void fireAuthServerChanged() {
		if (null == mCallback) return;
		if (SPSystemUtil.isRunInMainThread()) {
			mCallback.onAuthModelAuthChanged(this, currentAuthServer());
		}
		else {
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					fireAuthServerChanged();
				}
			}, 5);
		}
	}
	
	/**
	 * Last entry of the chain, or null when the chain is empty.
	 */
	public SPAuthServerInfo currentAuthServer() {
		return mAuthChain.size()>0?mAuthChain.get(mAuthChain.size()-1):null;
	}
	
	/**
	 * Replaces the whole chain with one portal server, so any second step is discarded; needs
	 * portalInfo from sac_get_portal and a valid index.
	 */
	public SPAuthServerInfo setAuthServer(int index) {
		SPAuthServerInfo authinfo = portalInfo.authList.get(index);
		mAuthChain.clear();
		mAuthChain.add(authinfo);
		fireAuthServerChanged();
		return authinfo;
	}
	
	/**
	 * Names are compared null-safely, and a name with no match falls back to the first server in
	 * the list.
	 */
	public SPAuthServerInfo setAuthServer(String name) {
		for (int i = 0; i < portalInfo.authList.size(); i++) {
			if (SPStringUtil.opt(portalInfo.authList.get(i).name).equals(name)) {
				return setAuthServer(i);
			}
		}
		return setAuthServer(0);
	}
	
	@Override
	public void onGatewayBrokerRsp(GatewayRsp rsp) {
		mPendingBroker = null;
		fireBusy(false,"");
		PLog.v("onGatewayBrokerRsp msgid=%s, errcode=%d, errmsg=%s", rsp.msgid,rsp.errcode,rsp.errmsg);	
		
		/// 授权登录特殊处理
		if ("sac_auth".equals(rsp.msgid)
				|| "sac_auth_sub".equals(rsp.msgid)) {
			onBrokerAuthResponse(rsp);
			return;
		}
		
		if ("sac_app_list".equals(rsp.msgid)) {
			// A failure or missing JSON skips the update lookup but still completes the login.
			if (0 != rsp.errcode || null == rsp.json) {
				/// 查询失败，直接完成登录
			}
			else {
				String packname = mContext.getPackageName();
				SPAppInfo best_appinfo = null;
				JSONArray array = rsp.json.optJSONArray("applist");
				// Among entries for this package, the one with the greatest mtime wins; for
				// example, mtimes 100 and 200 select 200.
				for (int i = 0; null!=array && i < array.length(); i++) {
					if (null != array.optJSONObject(i)
						&&packname.equals(array.optJSONObject(i).optString("package_name"))) {
						SPAppInfo appinfo  = SPAppInfo
								.fromBrokerJSON(array.optJSONObject(i));
						if (null == best_appinfo) {
							best_appinfo = appinfo;
						}
						else {
							if (appinfo.mtime > best_appinfo.mtime) {
								best_appinfo = appinfo;
							}
						}
					}
				}
				
				/// 版本变更，才更新app信息
				if (null != best_appinfo && best_appinfo.mtime != SPSystemUtil
						.getAppPackTime(mContext)/1000) {
					if (!TextUtils.isEmpty(best_appinfo.iconfile)) {
						best_appinfo.iconfile = String.format(Locale.ENGLISH, "https://%s:%d%s", 
								vpn_host,vpn_port,best_appinfo.iconfile);
					}
					if (!TextUtils.isEmpty(best_appinfo.appfile)) {
						best_appinfo.appfile = String.format(Locale.ENGLISH, "https://%s:%d/fw/down.php?id=%d",
								vpn_host,vpn_port,best_appinfo.appid);
					}
					userdata.pkg_appinfo = best_appinfo;
				}
			}
			accomplish();
		}
		else if (0 != rsp.errcode) {
			fireError(rsp.errcode, rsp.errmsg);
			return;
		}
				
		/// sac_get_portal
		if ("sac_get_portal".equals(rsp.msgid)) {
			portalInfo = SPPortalInfo.fromBrokerJSON(rsp.json);
			mAuthChain.clear();
			if (portalInfo.authList.size() > 0) {
				// First-step server choice: the last used server, then the packaged default, then
				// the first listed server.
				SPAuthServerInfo authsvr = portalInfo.getAuthServerByName(record.auth_server);
				if (null == authsvr) authsvr = portalInfo.getAuthServerByName(pkgconfig.auth_server);
				if (null == authsvr) authsvr = portalInfo.authList.get(0);
				mAuthChain.add(authsvr);
				stage = STAGE_AUTH_UNAME;
				fireStageChanged(stage);
			}
			else {
				fireError(33555458, "无效认证服务器");
			}
		}
		/// sac_get_userdata
		else if ("sac_get_userdata".equals(rsp.msgid)) {
			userdata = SPUserDataInfo.fromBrokerJSON(rsp.json);
			/// 自定义参数
			JSONObject policyJson = SPJSONUtil.parseObject(pkgconfig.app_policy);
			userdata.policy.pkgappNCEnable = policyJson.optInt("nc_enable", 0)!=0;
			userdata.policy.pkgappNotifyEnable = policyJson.optInt("notify_enable", 0)!=0;
			userdata.policy.pkgappUpgrade = policyJson.optInt("upgrade_policy",0);
			
			/// 检查更新
			if (mIsRepacked && 0 != userdata.policy.pkgappUpgrade) {
				PLog.v("Check Update");
				fireBusy(true,"检查APP更新");
				GatewayReq req = new GatewayReq("sac_app_list");
				req.ticketstr = userinfo.ticketstr;
				req.data.put("app_identify",
						TextUtils.isEmpty(pkgconfig.app_identify)?mContext.getPackageName():pkgconfig.app_identify);
				req.data.put("package_name", mContext.getPackageName());
				req.data.put("os", "Android");
				
				mPendingBroker = vpnRequest(req,this);
			}
			else {
				accomplish();
			}
		}
	}
	
	/**
	 * Hands the result to PortalSession and ends at STAGE_AUTH_OVER. It needs userinfo from
	 * sac_auth and a non-empty chain; the session keeps the first-step server even after a second
	 * step.
	 */
	private void accomplish() {
		PortalSession session = PortalSession.instance(mContext);
		PortalSession.setVpnAddress(vpn_host, vpn_port, vpn_host,true);
		session.username = userinfo.username;
		session.password = userinfo.password;
		session.authsvr = mAuthChain.get(0);
		userinfo.authsvr = session.authsvr;
		session.setLogin(userinfo, mExtras);
		session.setUserdata(userdata);		
		stage = STAGE_AUTH_OVER;
		fireStageChanged(stage);
	}
	
	private void onBrokerAuthResponse(GatewayRsp rsp) {
		// Any error other than 0 and 33555497 aborts; both of those codes continue with the parsed
		// user info, whose authsvr describes the next step, and a sub_id of 0 means there is none.
		if (0 != rsp.errcode && 33555497!=rsp.errcode) {
			fireError(rsp.errcode, rsp.errmsg);
			return;
		}
		
		SPUserInfo userinfo = SPUserInfo.fromBrokerJSON(rsp.json);
		SPAuthServerInfo nextsvr = userinfo.authsvr;
		PLog.v("onBrokerAuthResponse next.sub_id=%d, nex.sub_type=%d", nextsvr.sub_id,nextsvr.sub_type);

		// A first-step reply replaces userinfo and starts a new track from the request's callback
		// data. A second-step reply only adds its server name and user to that track, so it relies
		// on an earlier sac_auth.
		if ("sac_auth".equals(rsp.msgid)) {
			this.userinfo = userinfo;
			this.userinfo.password = rsp.callbackData.getStr("password");
			
			mTrack = new SPAuthRecord();
			mTrack.vpn_host = this.vpn_host;
			mTrack.vpn_port = this.vpn_port;
			mTrack.auth_server = mAuthChain.get(0).name;
			mTrack.auto_login = this.remember;
			mTrack.qrcode_flag = rsp.callbackData.getInt("qrcode_flag");
			mTrack.username = rsp.callbackData.getStr("username");
			mTrack.password = rsp.callbackData.getStr("password");
		}		
		else if ("sac_auth_sub".equals(rsp.msgid)) {
			mTrack.second_authname = mAuthChain.get(1).name;
			mTrack.second_uname = rsp.callbackData.getStr("username");
		}
		
		/// 认证成功
		if (0 == nextsvr.sub_id) {
			vpnGetUserdata();
		}
		/// 第二步认证
		else if ("sac_auth".equals(rsp.msgid) 
				&& (SPAuthServerInfo.AUTH_TYPE_VCODE_SMS == nextsvr.sub_type 
					|| SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL == nextsvr.sub_type
					|| SPAuthServerInfo.AUTH_TYPE_TOKEN_OTP == nextsvr.sub_type
					|| SPAuthServerInfo.AUTH_TYPE_SECID == nextsvr.sub_type)) {
			mAuthChain.add(nextsvr);
			stage = STAGE_AUTH_VCODE;
			fireStageChanged(stage);
		}
		else {
			fireError(251658464,"第二步认证 只支持360ID口令、短信验证码、邮箱验证码");
		}
	}
	
	public void goBack() {
		// Leaves the auth stages for STAGE_CONNECT without clearing the host or portal; it has no
		// effect in other stages.
		if (stage == STAGE_AUTH_UNAME || stage == STAGE_AUTH_VCODE) {
			stage = STAGE_CONNECT;
			mAuthChain.clear();
			fireStageChanged(stage);
		}
	}

	
	///
	///  业务请求相关
	/// 
	public void vpnAbort() {
		// Aborts the outstanding request, if any, and clears the busy notice.
		if (null != mPendingBroker) {
			mPendingBroker.abort();
			fireBusy(false, "");
		}
	}
	
	public void vpnConnect(String addr,int port) {
		PLog.v("vpnConnect addr=%s:%d", addr,port);
		// Starts from a clean state and asks the gateway for the portal of this host; the reply
		// moves stage to STAGE_AUTH_UNAME.
		reset();
		
		vpn_host = addr;
		vpn_port = port;		
		mAuthChain.clear();		
		fireBusy(true, "连接服务器");
		
		GatewayReq req = new GatewayReq("sac_get_portal");
		req.data.put("hostname",vpn_host);
		mPendingBroker = vpnRequest(req,this);
	}	
	
	
	/**
	 * Sends credentials for the current chain entry: sac_auth when the chain holds one server,
	 * sac_auth_sub once a second step was appended. Username and password are kept in callbackData
	 * so the reply handler can build the login track.
	 */
	public void vpnAuth(String username,String password,final String verifyCode,
			final SPLiteBundle extras) {
		SPAuthServerInfo authsvr  = currentAuthServer();
		if (null == authsvr) {
			fireError(33555458, "无效认证服务器");
			return;
		}
	
		fireBusy(true, "认证用户信息");
		
		// This request adds device_info only when its final msgid is sac_auth; msgid is assigned
		// below, before the request is sent.
		GatewayReq req = new GatewayReq(0, true) {
			@Override
			protected void buildJSON(JSONObject json) {
				super.buildJSON(json);
				if ("sac_auth".equals(msgid)) {
					/// 还携带 device_info 参数
					SPJSONUtil.put(json, "device_info", 
							SPJSONUtil.mapToObject(LoginReq.devInfo(null,extras)));
				}
			}
		};
		req.callbackData.put("username", username);
		req.callbackData.put("password", password);
		
		if (mAuthChain.size() > 1) {
			req.msgid = "sac_auth_sub";			
		}
		else {
			// Extras are stored and merged only on the first step; accomplish later passes them to
			// the session.
			mExtras = extras;
			req.msgid = "sac_auth";
			req.data.put(extras);
		}
		
		// The ticket is empty on the first step and comes from the first-step reply on the second.
		req.data.put("ticket",	null != userinfo?userinfo.ticketstr:"");
		req.data.put("auth_id", String.valueOf(authsvr.id));
		req.data.put("auth_sub_id",String.valueOf(authsvr.sub_id));
		req.data.put("auth_sub_type",String.valueOf(authsvr.sub_type));
		req.data.put("auth_sub_uname",authsvr.sub_uname);
		
		/// 双向ssl认证 username==prikey_pem_file
		if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT) {
			StringBuilder builder = new StringBuilder();
			// If username is a readable file path, the Base64 of the file's bytes is sent;
			// otherwise the text is sent unchanged.
			if (!TextUtils.isEmpty(username)) {
				File file = new File(username);
				if (file.isFile() && file.canRead()) {
					builder.append(Base64.encodeToString(SPFileUtil
							.readFile(file.getAbsolutePath()), Base64.NO_WRAP));
				}
				else {
					builder.append(username);
				}
			}
			req.data.put("username",builder.toString());
			req.ssl_twoway = true;
			if (portalInfo.smxCertEnable)req.ssl_smx = SPLibBridge.SSL_FLAG_SMX_SM2;
		}
		/// 使用认证服务器下发的用户名
		else if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERTPASSW) {
			req.data.put("username", SPStringUtil.opt(authsvr.sub_uname));
		}
		/// USBKey 认证 username=CertBase64,password=CertSignature
		else if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT_SIGN) {
			String certBase64 = SPStringUtil.opt(username);
			String certSign = SPStringUtil.opt(password);
			String certPin = SPStringUtil.opt(verifyCode);
			req.data.put("auth_key_container", portalInfo.smxContainer);
			req.data.put("auth_key_app", portalInfo.smxApp);
			req.data.put("auth_key_pin", certPin);
			
			// If both certificate and signature are supplied, they are sent as is. Otherwise the
			// native library signs with the container, app and PIN, and a failure there aborts
			// with an error. Username and password are blanked afterwards.
			if (certBase64.length() > 0 && certSign.length() > 0) {
				req.data.put("auth_cert_base64", certBase64);
				req.data.put("auth_cert_sign", certSign);
				req.data.put("auth_cert_type", "SM2_SM3_SM2_OPENSSL");
			}
			else {
				JSONObject param = new JSONObject();
				SPJSONUtil.put(param, "container", portalInfo.smxContainer);
				SPJSONUtil.put(param, "app", portalInfo.smxApp);
				SPJSONUtil.put(param, "pin", certPin);
				SPJSONUtil.put(param, "pem",certBase64);
				SPMsgRspEmpty rsp = SPLibBridge.exeCmdEx("sys_ssl_sign_cert", param);
				if (0 != rsp.errcode) {
					fireError(33555461,rsp.errmsg);
					return;
				}
				req.data.put("auth_cert_base64", rsp.json.optString("pem"));
				req.data.put("auth_cert_sign", rsp.json.optString("signature"));
				req.data.put("auth_cert_type", "SM2_SM3_SM2_SKF");
			}
			req.data.put("username", "");
			password = "";
		}
		else {
			String fixuname = SPStringUtil.opt(username);
			// An empty username falls back to the server's sub_uname, and a verify code is sent as
			// a QR token only when the server enables QR login.
			if (fixuname.length() < 1) {
				fixuname = SPStringUtil.opt(authsvr.sub_uname);
			}
			req.data.put("username", fixuname);
			if (authsvr.sub_qrcode > 0 && !TextUtils.isEmpty(verifyCode)) {
				req.data.put("qrcode_flag","1");
				req.data.put("qrcode_token",verifyCode);
			}
		}
		
		req.data.put("password", SPStringUtil.opt(password));
		req.data.put("verify_code", SPStringUtil.opt(verifyCode));
		req.data.put("app_identify",
				TextUtils.isEmpty(pkgconfig.app_identify)?mContext.getPackageName():pkgconfig.app_identify);
		// Copied into callback data so the reply can store qrcode_flag in the track.
		req.callbackData.put("qrcode_flag", req.data.getStr("qrcode_flag"));
		
		mPendingBroker = vpnRequest(req,this);
	}
	
	/**
	 * Needs userinfo from the auth reply; vpnRequest adds its ticket.
	 */
	public void vpnGetUserdata() {
		PLog.v("vpnGetUserdata");
		fireBusy(true, "获取用户数据");
		GatewayReq req = new GatewayReq("sac_get_userdata");
		req.data.put("app_identify",
				TextUtils.isEmpty(pkgconfig.app_identify)?mContext.getPackageName():pkgconfig.app_identify);
		req.data.put("hostbinds",SPNetUtil.getWifiMac(mContext));
		req.data.put("username",userinfo.username);
		mPendingBroker = vpnRequest(req,this);
	}
	
	/**
	 * Attaches the current ticket, which is empty before first-step auth, and sends the request to
	 * vpn_host:vpn_port; callers store the returned broker as the pending task.
	 */
	public GatewayBroker vpnRequest(GatewayReq req,GatewayBroker.BrokerCallback callback) {
		req.ticketstr = null==userinfo?"":userinfo.ticketstr;
		return GatewayBroker.request(req, vpn_host, vpn_port, vpn_host, callback);
	}
}
