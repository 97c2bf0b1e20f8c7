/*
 * Login page fragment for the authentication step. It binds the auth form and reshapes it whenever
 * the selected auth server changes. A submit click becomes authModel.vpnAuth, with either a
 * username or a certificate path, plus the password. It also runs a QR-code flow: qrcodeGet asks
 * the gateway for a code, onGatewayBrokerRsp passes it to LibSecIDSDKLite.authorizeApp, and
 * onActivityResult starts the qrtime window and calls qrcodeCheck. Each 405 reply then schedules
 * another check one second later, until 60 seconds pass. mQRCodeTask and qrtime hold the state of
 * this flow, and onInactive clears both.
 */
package com.garvira.sportal.sdk.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.comm.view.SPPopupChoice;
import com.garvira.sportal.entry.SPAuthQRCodeInfo;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.sdk.LibSecIDSDKLite;
import com.garvira.sportal.sdk.auth.SPAuthModel;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;

import java.io.File;

/**
 * 登录方式
 */
public class SPLoginFragAuth extends SPLoginFragAbs implements GatewayBroker.BrokerCallback {
	private TextView mAuthsvrText;
	private View mAuthsvrMoreView;
	private TextView mCertfileText; //证书文件路径
	private View mUnameMoreView;
	private EditText mUnameText;
	private EditText mPasswText;
	private ImageView mPasswmaskImage;
	private TextView mSecTokenBtn;
	private CheckBox mRememberCKBox;
	private View mSecidBtn;
	private View mAuthsvrPane;
	
	// 安全认证双模式切换
	private TextView mModeText;
	private ImageView mModeImage;
	private ViewFlipper mModeFlipper;
	private View mBackBtn;
	
	/**
	 * Holds the reply of the last sac_qrcode_get. Its token is sent with every check, and its uid
	 * is filled from the check reply.
	 */
	private SPAuthQRCodeInfo qrcode = null;
	/**
	 * Start of the polling window in milliseconds. A value of 0 means no poll is active, and
	 * qrcodeCheck then sends nothing.
	 */
	private long qrtime = 0;
	
	@Override
	public int index() 
	{
		return 1;
	}
	
	@Override
	protected int layoutResID(Context context)
	{
		return SPResourseKit.getResId(context, "layout", "sportal_page_login_auth");
	}
	
	@Override
	protected void onInflateView(LayoutInflater inf, ViewGroup vg,
			Bundle savedInstanceState) 
	{
		mModeFlipper = (ViewFlipper) findSubView("sportal_login_flipper_mode");
		mAuthsvrPane = findSubView("sportal_login_pane_authsvr"); 
		mAuthsvrText = (TextView) findSubView("sportal_login_txt_authsvr");
		mAuthsvrMoreView = findSubView("sportal_login_ic_authsvr_more");
		mCertfileText = (TextView) findSubView("sportal_login_txt_certfile");
		mUnameMoreView = findSubView("sportal_login_ic_uname_more");
		mUnameText = (EditText) findSubView("sportal_login_edit_username");
		mPasswText = (EditText) findSubView("sportal_login_edit_password");
		mPasswmaskImage = (ImageView) findSubView("sportal_login_img_passmask");
		mSecTokenBtn = (TextView) findSubView("sportal_login_btn_secid");
		mRememberCKBox = (CheckBox) findSubView("sportal_login_chk_autologin");
		mSubmitBtn = (Button) findSubView("sportal_login_btn_login");
		mSecidBtn = findSubView("sportal_login_img_mode_qrcode");
		mModeText = (TextView) findSubView("sportal_login_txt_mode");
		mModeImage = (ImageView) findSubView("sportal_login_img_mode_ic");
		mBackBtn = findSubView("sportal_login_img_back");
		
		// The base class field mTokenText is pointed at the password box, so the same field serves
		// as the token input.
		mTokenText = mPasswText;
		SPViewUtil.disableAutoKB(mContext, mUnameText);
		
		mBackBtn.setVisibility(View.INVISIBLE);
		
		SPAuthServerInfo currentAuth = authModel.currentAuthServer();
		mAuthsvrText.setText(currentAuth.name);
		// The arrow only shows when more than one server exists, matching the guard on the server
		// click in onClick.
		mAuthsvrMoreView.setVisibility(authModel.portalInfo.authList.size() > 1 ? View.VISIBLE : View.GONE);
		mAuthsvrText.setOnClickListener(this);
		mCertfileText.setOnClickListener(this);
		mPasswmaskImage.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mSecidBtn.setOnClickListener(this);
		mModeText.setOnClickListener(this);
		mModeImage.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mSecTokenBtn.setOnClickListener(this);
		
		mModeImage.setVisibility(View.INVISIBLE);
		mModeText.setVisibility(View.INVISIBLE);
		// The server pane is hidden when showAuthen is 2, or when it is 0 and only one server is
		// listed.
		if(authModel.portalInfo.showAuthen == 2 ||
				(authModel.portalInfo.showAuthen == 0 && authModel.portalInfo.authList.size() == 1)) {
			mAuthsvrPane.setVisibility(View.INVISIBLE);
		}
		// Applies the current server's layout once now, through the same callback used for later
		// server changes.
		onAuthModelAuthChanged(null, currentAuth);
		
		//自动登录
		if(authModel.pkgconfig.auth_autologin || authModel.record.auto_login) {
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override public void run() {onClick(mSubmitBtn);}
			}, 100);
		}
	}	
	
	@Override
	public void setBusy(boolean busy)
	{
		super.setBusy(busy);
		// Submit stays disabled while busy, so a second auth request cannot start during one in
		// progress.
		mSubmitBtn.setEnabled(!busy);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == LibSecIDSDKLite.REQUEST_CODE_AUTH_APP) {
			onInactive();
			
			// onInactive has just reset qrtime to 0, so it is restarted here and the 60 second
			// window counts from the return. If data is null or has no extra, secid_errcode stays
			// 0 and polling still begins.
			qrtime = System.currentTimeMillis();
			int secid_errcode = 0;
			try {secid_errcode = data.getIntExtra("secid_errcode", 0);} catch (Exception e) {}
			if (secid_errcode == 0) qrcodeCheck();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		if (v == mSubmitBtn) {
			// The remember flag is read from the checkbox before each attempt.
			authModel.remember = mRememberCKBox.isChecked();

			String username = null;
			if (authModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_CERT) {
				File certfile = new File(mCertfileText.getText().toString());
				// A missing file, or one of 10240 bytes or more, is rejected; for example, a
				// 12000-byte file lands here. If an external SD card path exists and smxCertEnable
				// is on, the SD card PIN is verified instead, and then auth is sent with an empty
				// username and password.
				if (!certfile.exists() || certfile.length() >= 10240L) {
					if(SPFileUtil.getExtSdCardPath(getActivity()) != null && authModel.portalInfo.smxCertEnable){
						SPAuthViewKit.verifySdcardPin(getActivity(), "", authModel.portalInfo.smxAlgCipher, authModel.portalInfo.smxContainer,
								authModel.portalInfo.smxApp, new SPRunnable<String>(){
							@Override public void run(){
								authModel.vpnAuth("", "", null, null);
							}
						});
					} else {
						SPAuthViewKit.showMsgBox(getActivity(), "提示", "请选择正确的证书文件");
					}
					return ;
				}
				// For certificate servers the absolute file path is sent as the username.
				username = certfile.getAbsolutePath();
			} else {
				// TextUtils.isEmpty does not trim, so a name made only of spaces passes this
				// check.
				if (TextUtils.isEmpty(mUnameText.getText().toString())) {
					SPAuthViewKit.showMsgBox(getActivity(), "提示", "请输入正确的用户名");
					return ;
				}
				username = mUnameText.getText().toString();
			}
			authModel.vpnAuth(username, mPasswText.getText().toString(), null, null);
		} else if (v == mAuthsvrText && authModel.portalInfo.authList.size() > 1){
			// Builds the list of server names. selectIndex ends on the last entry equal to the
			// shown name, or stays 0 if none matches.
			String[] authlist = new String[authModel.portalInfo.authList.size()];
			int selectIndex = 0;
			for (int i = 0; i < authModel.portalInfo.authList.size(); i++) {
				authlist[i] = authModel.portalInfo.authList.get(i).name;
				if(authlist[i].equals(mAuthsvrText.getText()))
				{
					selectIndex = i;
				}
			}
			SPPopupChoice.singleChoice(getActivity(), "指定认证服务器", authlist, selectIndex, new SPPopupChoice.SPChoiceCallback() {
				@Override public void OnPopupChoicedIndex(int index, CharSequence charSequence) {
					authModel.setAuthServer(index);
				}
			});
		} else if (v == mSecidBtn) {
			qrcodeGet();
		} else if (v == mModeText || v == mModeImage) {
			// Child 0 is the password form. Clicking while it is shown flips to the QR view, and
			// clicking again flips back.
			onAuthViewFliped(mModeFlipper.getDisplayedChild() == 0);
		} else if (v == mBackBtn) {
			onClickedBtnBack();
		} else if (v == mPasswmaskImage) {
			// A selected image means the password is shown in plain text, so passing isSelected
			// toggles the mask in both directions.
			setPasswordMask(mPasswmaskImage.isSelected());
		} else if (v == mCertfileText) {
			// Only these extensions are offered. The chosen path goes into mCertfileText and is
			// read back at submit.
			String[] extarray = {".pfx", ".p12", ".pem"};
			SPPopupChoice.choiceFile(getActivity(), extarray, new SPPopupChoice.SPChoiceCallback() {
				@Override public void OnPopupChoicedIndex(int index, CharSequence charSequence) {
					mCertfileText.setText(charSequence);
				}
			});
		} else if(v==mSecTokenBtn) {
			LibSecIDSDKLite.generateToken(this, "", 443, "");
		}
	}
	
	@Override
	public void onAuthModelAuthChanged(SPAuthModel model, SPAuthServerInfo now) 
	{	
		// Every widget is first reset to the password-form defaults, so nothing from the previous
		// server's layout remains.
		mAuthsvrText.setText(now.name);
		mUnameText.setVisibility(View.VISIBLE);
		mUnameMoreView.setVisibility(View.INVISIBLE);
		mCertfileText.setVisibility(View.INVISIBLE);
		mModeImage.setVisibility(View.INVISIBLE);
		mModeText.setVisibility(View.INVISIBLE);
		mSecTokenBtn.setVisibility(View.GONE);
		mPasswmaskImage.setSelected(true);
		mPasswmaskImage.setVisibility(View.VISIBLE);
		mModeFlipper.setDisplayedChild(0);

		boolean passwordMask = false;
		// Certificate servers swap the username box for the certificate path, preloaded from
		// getUsername.
		if (now.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT) {
			mUnameText.setVisibility(View.INVISIBLE);
			mUnameMoreView.setVisibility(View.VISIBLE);
			mCertfileText.setVisibility(View.VISIBLE);
			mCertfileText.setText(authModel.getUsername());
			mCertfileText.setHint("请单击选择证书文件");
			mPasswText.setHint("请输入证书密码");
			passwordMask = true;
		} else if(now.sub_type==SPAuthServerInfo.AUTH_TYPE_SECID){
			// sub_token picks the hint: 1 asks for password plus dynamic code, 2 for prefix plus
			// dynamic code, and anything else for the code alone. passwordMask stays false here,
			// so the input is visible, and the token button is clicked automatically after 50 ms.
			if(now.sub_token == 1){
				mPasswText.setHint("请输入密码+360ID动态口令");
			}else if(now.sub_token == 2){
				mPasswText.setHint("请输入前缀+360ID动态口令");
			}else{
				mPasswText.setHint("请输入360ID动态口令");
			}
			mSecTokenBtn.setVisibility(View.VISIBLE);
			mPasswmaskImage.setVisibility(View.INVISIBLE);
			SPIntentUtil.runOnMainThread(new Runnable(){
				@Override public void run(){
					onClick(mSecTokenBtn);
				}
			}, 50);
		} else {
			// For other servers: sub_qrcode 0 never shows the QR view, and 1 shows it only if
			// qrcode_state was left on. A value of 2 or more always shows it and hides the mode
			// switch; for example, 2 gives onAuthViewFliped(true) with both mode views INVISIBLE.
			onAuthViewFliped(now.sub_qrcode > 0 && (now.sub_qrcode > 1 || authModel.qrcode_state));
			mUnameText.setText(authModel.getUsername());
			mModeImage.setVisibility(now.sub_qrcode < 2 ? View.VISIBLE : View.INVISIBLE);
			mModeText.setVisibility(now.sub_qrcode < 2 ? View.VISIBLE : View.INVISIBLE);
			mPasswText.setHint("请输入登录密码");
			passwordMask = true;
		}
		setPasswordMask(passwordMask);
		
		mPasswText.setText(authModel.getPassword());
	}
	
	private void setPasswordMask(boolean passwordMask)
	{
		// Changing the input type can move the cursor, so it is put back at the end of the text.
		mPasswmaskImage.setSelected(!passwordMask);
		int inputType = (passwordMask)
				? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				: (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		mPasswText.setInputType(inputType);
		mPasswText.setSelection(mPasswText.getText().length());
	}
	
	private void onAuthViewFliped(boolean showQRCode)
	{
		// Stored in the model so that a server with sub_qrcode 1 reopens in the last chosen mode.
		authModel.qrcode_state = showQRCode;
		mModeFlipper.setDisplayedChild(showQRCode ? 1 : 0);
		mModeImage.setSelected(!showQRCode);
		mModeText.setText(!showQRCode ? "360ID快速登录" : "用户名密码登录");
	}

	@Override
	public void onInactive()
	{
		// Clears busy, aborts any pending gateway request, and sets qrtime to 0. A poll scheduled
		// earlier then does nothing when it fires.
		authModel.fireBusy(false, "");
		if (mQRCodeTask != null) mQRCodeTask.abort();
		mQRCodeTask = null;
		qrtime = 0;
	}
	
	//=================== QRCode ========================
	private GatewayBroker mQRCodeTask = null;
	private void qrcodeGet()
	{
		// Cancels any earlier flow and drops the old code before requesting a new one.
		onInactive();
		qrcode = null;
		GatewayReq request = new GatewayReq("sac_qrcode_get");
		request.data.put("auth_sub_id", String.valueOf(authModel.currentAuthServer().sub_id));
		mQRCodeTask = authModel.vpnRequest(request, this);
	}
	
	private void qrcodeCheck()
	{
		if (qrtime > 0) {
			GatewayReq request = new GatewayReq("sac_qrcode_check");
			request.data.put("auth_sub_id", String.valueOf(authModel.currentAuthServer().sub_id));
			request.data.put("token", qrcode.token);
		    mQRCodeTask = authModel.vpnRequest(request, this);
		}
	}
	
	@Override
	public void onGatewayBrokerRsp(GatewayRsp rsp) 
	{
		// The request has finished, so the reference is dropped; a later onInactive then has
		// nothing to abort.
		mQRCodeTask = null;
		if (rsp.errcode != 0) {
			// The server's own message is preferred; otherwise the text for the error code is
			// looked up.
			String errmsg = TextUtils.isEmpty(rsp.errmsg) ? GatewayErrorText.getErrMsg(rsp.errcode) : rsp.errmsg;
			SPAuthViewKit.showMsgBox(getActivity(), "提示", "360ID快速认证失败: " + errmsg);
		} else if ("sac_qrcode_get".equals(rsp.msgid)) {
			qrcode = new SPAuthQRCodeInfo();
			qrcode.parse(rsp.json);
			// On status 200 the code data is handed to authorizeApp. The flow continues in
			// onActivityResult under REQUEST_CODE_AUTH_APP.
			if(200 == qrcode.status) {
				LibSecIDSDKLite.authorizeApp(this, "", 443, "", qrcode.qrcode_data, "", "");
			} else {
				SPAuthViewKit.showMsgBox(getActivity(), "提示", "360ID快速认证失败: " + qrcode.message);
			}
		} else if ("sac_qrcode_check".equals(rsp.msgid)) {
			SPAuthQRCodeInfo qrcheck = new SPAuthQRCodeInfo();
			qrcheck.parse(rsp.json);
			qrcode.uid = qrcheck.uid;
			if(200 == qrcheck.status){
				// Once confirmed, the uid and token from the code act as credentials, with an
				// empty password.
				authModel.vpnAuth(qrcode.uid, "", qrcode.token, null);
			}else if(405 == qrcheck.status){
				// 未完成时每秒轮询一次，超过60秒提示超时
				if(System.currentTimeMillis() - qrtime > 60000){
					SPAuthViewKit.showMsgBox(getActivity(), "提示", "SecID快速认证超时，请重试");
				}else {
					SPIntentUtil.runOnMainThread(new Runnable(){
						@Override
						public void run() {
							qrcodeCheck();
						}
					}, 1000);
				}
			}else{
				SPAuthViewKit.showMsgBox(getActivity(), "提示", "360ID快速认证失败: " + qrcheck.message);
			}
		}
	}
}
