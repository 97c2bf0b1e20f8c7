/*
 * Runs one SecID command from a request bundle inside the service process and returns the result
 * as a bundle. The "secid_requset_cmd" value picks login, logout, authorize_app, generate_totp or
 * test; any other value yields -1. Static state carries over between calls: the req_code of the
 * last login, and the username and password of the last fully successful login, which
 * authorize_app can bind to an app. Any nonzero code left without a message gets its text from
 * GatewayErrorText before export flattens the result.
 */
package com.garvira.sportal.secid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPMsgRsp;
import com.garvira.sportal.gateway.GatewayErrorText;

import java.util.Properties;

public class SPSecIDController {
	/**
	 * Last req_code returned by the server; starts at 1, which means no verification step is
	 * pending.
	 */
	private static int mReqCode = 1;
	private static String mUsername = "";
	private static String mPassword = "";
	
	private static class SPSecIDReq extends SPLiteBundle{
		private static final long serialVersionUID = 7795953014802871423L;
		public String cmd;
		public SPSecIDReq(Bundle bundle){
			super(bundle);
			this.cmd =	getStr("secid_requset_cmd");
		}
	}
	private static class SPSecIDRsp extends SPLiteBundle{
		private static final long serialVersionUID = 1998027558992198708L;

		public int errcode = 0;
		public String errmsg = "";
		
		/**
		 * Integers and other Numbers become ints, so a Long is narrowed by intValue; everything
		 * else is stored as its string form.
		 */
		public Bundle export(){
			Bundle bundle = new Bundle();
			for(String key : mData.keySet()){
				Object val = mData.get(key);
				if(val instanceof  Integer){
					bundle.putInt(key, (Integer) val);
				}
				else if(val instanceof  Number){
					bundle.putInt(key, ((Number) val).intValue());
				}
				else{
					bundle.putString(key, val.toString());
				}
			}
			bundle.putInt("secid_errcode", this.errcode);
			// secid_errmsg is present only for nonzero codes.
			if(this.errcode != 0){
				bundle.putString("secid_errmsg", this.errmsg);
			}
			return bundle;
		}
	}
	
	public static Bundle request(Context context, Bundle bundle){
		SPSecIDRsp rsp = new SPSecIDRsp();
		SPMsgRsp msg;
		
		SPSecIDReq req = new SPSecIDReq(bundle);
		
		if(req.cmd.equalsIgnoreCase("login")){
			Properties properties = new Properties();
			properties.put("username", req.getStr("secid_username"));
			properties.put("password", req.getStr("secid_password"));
			// A verification code is sent only when one is supplied and the previous login left
			// mReqCode above 1; otherwise req_code comes from the request, defaulting to "1". The
			// same code fills both the SMS and the mail field.
			if(TextUtils.isEmpty(req.getStr("secid_verify_code")) || mReqCode <= 1){
				properties.put("req_code", req.getStr("req_code", "1"));
			}
			else{
				properties.put("req_code", String.valueOf(mReqCode));
				properties.put("check_code_sms", req.getStr("secid_verify_code"));
				properties.put("check_code_mail", req.getStr("secid_verify_code"));
			}
			msg = SPSecID.loginServer(context, req.getStr("secid_svr_host"), req.getInt("secid_svr_port"), properties);
			if(msg.errcode == 0){
				// The server's req_code becomes the result code: 0 is success, 2 keeps code 2 with
				// a message, 3 to 5 map to SPSecID constants, and other values keep the raw code
				// with a generic message. Storing it in mReqCode lets the next login send the
				// verification code.
				rsp.errcode = ((SPSecIDUserInfo)msg.data()).req_code;
				mReqCode = ((SPSecIDUserInfo)msg.data()).req_code;
				switch(((SPSecIDUserInfo)msg.data()).req_code){
				case 0:		// OK
					// Credentials are kept only on req_code 0, for later app binding.
					mUsername = req.getStr("secid_username");
					mPassword = req.getStr("secid_password");
					break;
				case 2: 	// 木马
					rsp.errmsg = "需要杀毒";
					break;
				case 3:
					rsp.errcode = SPSecID.SECID_LOGIN_CODE_SMS;
					break;
				case 4:
					rsp.errcode = SPSecID.SECID_LOGIN_CODE_MAIL;
					break;
				case 5:
					rsp.errcode = SPSecID.SECID_LOGIN_PASS_RESET;
					break;
				default:
					rsp.errmsg= "未知错误";
					break;
				}
			}
			else{
				rsp.errcode = msg.errcode;
				rsp.errmsg = msg.errmsg;
			}
		}
		else if(req.cmd.equalsIgnoreCase("logout")){
			// Logout always reports success.
			SPSecID.logout(context, new SPSecIDUID());
			rsp.errcode = 0;
		}
		else if(req.cmd.equalsIgnoreCase("authorize_app")){
			// Two steps: resolve the scanned QR code to app info, then authenticate the app with
			// the fields it asks to bind.
			msg = SPSecID.secidAuthenQRCode(context, new SPSecIDUID(), req.getStr("secid_app_qrcode"));
			rsp.errcode = msg.errcode;
			rsp.errmsg = msg.errmsg;
			if(msg.errcode == 0){
				SPSecIDAppInfo appInfo = (SPSecIDAppInfo) msg.data();
				Properties properties = new Properties();
				// Value 1 binds the last logged-in username, 2 the one in the request; any other
				// value leaves the field out.
				if(1 == appInfo.bind_uname){
					properties.put("username", mUsername);
				}
				else if(2 == appInfo.bind_uname){
					properties.put("username", req.getStr("secid_app_uname"));
				}
				// Passwords are always passed through secidEncryptBindData before binding.
				if(1 == appInfo.bind_passw){
					properties.put("password", SPSecID.secidEncryptBindData(new SPSecIDUID(), mPassword));
				}
				else if(2 == appInfo.bind_passw){
					properties.put("password", SPSecID.secidEncryptBindData(new SPSecIDUID(), req.getStr("secid_app_passw")));
				}
				msg = SPSecID.secidAuthenApp(context, new SPSecIDUID(), appInfo, properties);
				rsp.errcode = msg.errcode;
				rsp.errmsg = msg.errmsg;
			}
		}
		else if(req.cmd.equalsIgnoreCase("generate_totp")){
			SPTOtpTokenInfo info = SPSecID.totpGenerateToken(new SPSecIDUID());
			rsp.errcode = info.errcode;
			if(rsp.errcode == 0){
				// Only on success does the result carry the token and its remaining time.
				rsp.put("totp_token", info.token);
				rsp.put("totp_expires", info.left);
			}
		}
		else if(req.cmd.equalsIgnoreCase("test")){
			// Opens HomeActivity on the main thread with the request's extras; the result is
			// returned at once with code 0, without waiting for the activity. NEW_TASK is needed
			// because the context may not be an activity.
			final Bundle reqdata = bundle;
			final Context finalContext = context;
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try{
						Intent it = new Intent(finalContext, Class.forName("com.garvira.secid.activity.HomeActivity"));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						it.putExtras(reqdata);
						it.putExtra("secid_invoke_source", "service");
						finalContext.startActivity(it);
					 }
					 catch(Exception e){
						 e.printStackTrace();
					 }
				}
			}, 0);
		}
		else{
			rsp.errcode = -1;
			rsp.errmsg = "不支持的操作";
		}
		if(rsp.errcode != 0 && TextUtils.isEmpty(rsp.errmsg)){
			rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
		}
		
		return rsp.export();
	}
	
	
}
