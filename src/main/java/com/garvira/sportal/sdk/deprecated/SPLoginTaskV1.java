package com.garvira.sportal.sdk.deprecated;

import android.content.Context;
import android.os.AsyncTask;

import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.gateway.GatewayAgentAuth;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.service.PortalSession;

/**
 * V1：在后台登录网关(登录认证、获取资源列表)，成功后写入PortalSession
 */
public class SPLoginTaskV1 extends AsyncTask<Void, Void, String> {

	public interface OnLoginListener {
		void onLoginBusy(boolean busy);

		/**
		 * @param errMsg 登录成功时为空
		 * @param app 创建任务时指定的自定义应用
		 */
		void onLoginFinish(String errMsg, SPAppInfo app);
	}

	private final Context mContext;
	private final SPPortalInfo mPortal;
	private final SPAppInfo mApp;
	private final String mAuthName, mUsername, mPassword, mSdcardPin;
	private final SPLiteBundle mExtras;
	private final OnLoginListener mListener;

	public SPLoginTaskV1(Context context, SPPortalInfo portal, SPAppInfo app, String authName, String username,
			String password, String sdcardPin, SPLiteBundle extras, OnLoginListener listener) {
		mContext = context.getApplicationContext();
		mPortal = portal;
		mApp = app;
		mAuthName = authName;
		mUsername = SPStringUtil.opt(username);
		mPassword = SPStringUtil.opt(password);
		mSdcardPin = sdcardPin;
		mExtras = extras;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mListener.onLoginBusy(true);
	}

	@Override
	protected String doInBackground(Void... params) {
		SPAuthServerInfo authsvr = mPortal.getAuthServerByName(mAuthName);
		if (authsvr == null) {
			if (mPortal.authList.isEmpty()) return "无效认证服务器";
			authsvr = mPortal.authList.get(0);
		}
		// 国密TF卡：先用PIN码打开卡上的容器
		if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT && mPortal.smxCertEnable
				&& 0 != SPLibBridge.setSSLSMX(mPortal.smxAlgCipher, mPortal.smxContainer, mPortal.smxApp, mSdcardPin)) {
			return "初始化国密TF卡失败";
		}
		String host = PortalSession.vpnHost(), sni = PortalSession.vpnSNI();
		int port = PortalSession.vpnPort();

		GatewayRsp rsp = GatewayAgentAuth.login(host, port, sni, "", mPortal, authsvr, mUsername, mPassword, 0, mExtras);
		if (rsp.errcode != 0) return rsp.errmsg;
		SPUserInfo userinfo = rsp.getData();
		userinfo.password = mPassword;

		PortalSession session = PortalSession.instance(mContext);
		session.username = mUsername;
		session.password = mPassword;
		session.authsvr = authsvr;
		session.setLogin(userinfo, mExtras);

		rsp = GatewayAgentAuth.getUserdata(host, port, sni, mExtras);
		if (rsp.errcode != 0) {
			session.setLogin(null, null);
			return rsp.errmsg;
		}
		session.setUserdata(rsp.<SPUserDataInfo>getData());
		return "";
	}

	@Override
	protected void onPostExecute(String errMsg) {
		mListener.onLoginFinish(errMsg, mApp);
	}
}
