/*
 * Runs a login screen that collects an authentication server, a username or certificate file, and
 * a password, then hands them to SPLoginTaskV1 with this activity as its listener. onCreate binds
 * the views and posts onUILoaded 100 ms later. onUILoaded either takes credentials from the config
 * and logs in at once, or restores remembered values from shared preferences and fetches the
 * portal's server list in the background. startLogin fetches portal info first while mPortalInfo
 * is null, otherwise it calls performLogin directly. Results arrive through onLoginBusy and
 * onLoginFinish, and a success commits the session with the credentials in a Bundle.
 */
package com.garvira.sportal.sdk.deprecated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPTripleDes;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.comm.view.SPPopup;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.GatewayAgentAuth;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.app.SPLoginBaseActivity;
import com.garvira.sportal.sdk.app.SPNotifyManager;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;
import com.garvira.sportal.service.PortalSession;

import java.io.File;
import java.io.FilenameFilter;

/**
 * V1登录界面UI及业务代码
 */
public class SPLoginActivityV1 extends SPLoginBaseActivity implements View.OnClickListener, SPLoginTaskV1.OnLoginListener{
	private View mRootView;
	private ImageView mTopBanner;
	
	private View mPaneAuthSvr, mPaneUsername, mPanePassword;
	private TextView mTextAuthSvr, mTextCertFile, mTextNotice;
	private EditText mEditUsername, mEditPassword;
	private CheckBox mCkboxRemember, mCkboxAutoLogin;
	private Button mBtnLogin;
	
	private ViewGroup mPaneCover;  //提示或禁用面板
	private ProgressBar mProgressBar;
	
	private int mSvrPort = 443;
	private String mSvrIP;  //无用字段
	private String mAuthSvrName = "";  //当前使用认证服务器
	private String mUsername = "";     //用户名
	private String mPassword = "";     //密码
	private boolean mRemember = false;  //是否记住密码
	private boolean mAutoLogin = false; //是否自动登录
	/**
	 * Compared only against AUTH_TYPE_CERT: it chooses between the username field and the
	 * certificate label, and whether mUsername holds a file name. It stays 0 until a portal fetch
	 * or the server picker sets it.
	 */
	private int mAuthProtocol = 0;   //当前使用认证服务器的协议
	
	/**
	 * Built from mPortalInfo.authList after filtering, in the same order, so a picker position
	 * indexes authList directly. It stays null until a fetch leaves at least one server.
	 */
	private String[] mAuthSvrNameList = null;  //从portal获取的认证服务器名称列表
	
	private SPortalConf mConfig;
	/**
	 * Assigned in SPortalGetPortalTask.doInBackground. While it is null, startLogin fetches before
	 * logging in.
	 */
	private SPPortalInfo mPortalInfo;   //从portal获取的配置信息
	
	public static void initSecurePortal(Context context) {
		SPLibBridge.initLibrary(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded first, because later steps read auth_server, auth_autologin, the stored
		// credentials, sdcard_pin and extras from it.
		mConfig = SPortalConf.load(this);
		// Cleared so that the first login attempt of each activity instance fetches the portal
		// info.
		mPortalInfo = null;
		
		//1、初始化布局
		mRootView = View.inflate(this, SPResourseKit.getResId(this, "layout", "sportal_activity_login_v1"), null);
		this.setContentView(mRootView);
		mTopBanner = (ImageView) SPResourseKit.findViewByName(mRootView, "sportal_login_banner");
		
		mPaneAuthSvr = SPResourseKit.findViewByName(mRootView, "sportal_login_pane_authsvr");
		mPaneUsername = SPResourseKit.findViewByName(mRootView, "sportal_login_pane_username");
		mPanePassword = SPResourseKit.findViewByName(mRootView, "sportal_login_pane_password");
		mTextAuthSvr = (TextView) SPResourseKit.findViewByName(mRootView, "sportal_login_txt_authsvr");
		mTextCertFile = (TextView) SPResourseKit.findViewByName(mRootView, "sportal_login_txt_certfile");
		mEditUsername = (EditText) SPResourseKit.findViewByName(mRootView, "sportal_login_edit_username");
		mEditPassword = (EditText) SPResourseKit.findViewByName(mRootView, "sportal_login_edit_password");
		mCkboxRemember = (CheckBox) SPResourseKit.findViewByName(mRootView, "sportal_login_chk_remmeber");
		mCkboxAutoLogin = (CheckBox) SPResourseKit.findViewByName(mRootView, "sportal_login_chk_autologin");
		mBtnLogin = (Button) SPResourseKit.findViewByName(mRootView, "sportal_login_btn_login");
		
		mTextNotice = (TextView) SPResourseKit.findViewByName(mRootView, "sportal_login_txt_notice");
		mPaneCover = (ViewGroup) SPResourseKit.findViewByName(mRootView, "sportal_login_pane_cover");
		mProgressBar = (ProgressBar) SPResourseKit.findViewByName(mRootView, "sportal_login_prog_waiting");
		
		optimizeBannerView(mRootView, mTopBanner);
		
		// The config's server name is only a starting value. Reading preferences or a later portal
		// fetch may replace it.
		mAuthSvrName = mConfig.auth_server;
		mTextAuthSvr.setText(mAuthSvrName);
		
		// On API levels below 17, the left padding of both checkboxes becomes 36 dp converted to
		// pixels, and their other padding is kept.
		if (Build.VERSION.SDK_INT < 17) {
			int offload = (int) SPViewUtil.dp2px(this, 36);
			mCkboxRemember.setPadding(offload, mCkboxRemember.getPaddingTop(), 
					mCkboxRemember.getPaddingRight(), mCkboxRemember.getPaddingBottom());
			mCkboxAutoLogin.setPadding(offload, mCkboxAutoLogin.getPaddingTop(), 
					mCkboxAutoLogin.getPaddingRight(), mCkboxAutoLogin.getPaddingBottom());
		}
		
		mTextAuthSvr.setOnClickListener(this);
		mTextCertFile.setOnClickListener(this);
		mCkboxRemember.setOnClickListener(this);
		mCkboxAutoLogin.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		
		// Applies the current protocol so that only one of the username field and the certificate
		// label is visible before portal data arrives.
		onAuthProtocolChanged();
		
		// Runs onUILoaded on the main thread 100 ms after this post, which is after onCreate has
		// returned.
		mRootView.postDelayed(new Runnable() {
			public void run() {
				onUILoaded();
			}
		}, 100);
	}
	
	private void onUILoaded() {
		SPNotifyManager.showNotification(this, false);
		
		//2、设置登录凭证与登录界面配置，是否自动登录
		if (mConfig.auth_autologin) {  //启用自动登录
			//(1)设置登录凭证
			mUsername = mConfig.auth_username;
			mPassword = mConfig.auth_password;
			//(2)修改登录界面样式，隐藏输入框
			mPaneAuthSvr.setVisibility(View.INVISIBLE);
			// The inputs are hidden in config auto-login mode because the credentials come from
			// mConfig. startLogin then sees a null mPortalInfo and fetches with andLogin true.
			mPaneUsername.setVisibility(View.INVISIBLE);
			mPanePassword.setVisibility(View.INVISIBLE);
			mCkboxRemember.setVisibility(View.INVISIBLE);
			mCkboxAutoLogin.setVisibility(View.INVISIBLE);
			mBtnLogin.setVisibility(View.INVISIBLE);
			//(3)获取配置信息，准备登录
			startLogin();
		} else {  //手工登录
			// Overwrites mAuthSvrName from the config with the stored name, or with "" when
			// remember is off. With "" no server matches after the fetch, so index 0 is selected.
			readOrWriteConfig(true);
			if (mRemember) {  //如果记住密码，填写登录凭证
				mEditUsername.setText(mUsername);
				mEditPassword.setText(mPassword);
				
				// In certificate mode the remembered username is the file name, so it labels the
				// certificate picker. An empty name shows the placeholder prompt instead.
				String certTitle = TextUtils.isEmpty(mUsername) ? "请选择证书文件" : mUsername;
				mTextCertFile.setText(certTitle);
			}
			mCkboxRemember.setChecked(mRemember);
			mCkboxAutoLogin.setChecked(mAutoLogin);
			
			//(4)从服务器获取配置信息
			SPortalGetPortalTask task = new SPortalGetPortalTask(mAutoLogin);
			task.execute();
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == mBtnLogin) {
			mAuthSvrName = mTextAuthSvr.getText().toString();
			if (mAuthProtocol == SPAuthServerInfo.AUTH_TYPE_CERT) {
				// In certificate mode the username is the file name chosen from the SD card root,
				// not typed text.
				mUsername = mTextCertFile.getText().toString();
			} else {
				mUsername = mEditUsername.getEditableText().toString();
			}
			mPassword = mEditPassword.getEditableText().toString();
			mAutoLogin = mCkboxAutoLogin.isChecked();
			// Auto-login implies remember, matching the coupling the checkbox handlers enforce.
			mRemember = (mAutoLogin || mCkboxRemember.isChecked());
			
			if (mAuthProtocol == SPAuthServerInfo.AUTH_TYPE_CERT) {
				// Checks the keystore at the SD card path plus "/" plus the label text, using the
				// typed password. For example, the label "a.p12" is checked at "<sdcard>/a.p12".
				boolean retval = SPFileUtil.checkKeyStoreCertFile(SPFileUtil.getSdCardPath() + "/" + mTextCertFile.getText(), mPassword);
				if (!retval) {
					SPAuthViewKit.showMsgBox(this, "提示", "证书文件无效或密码错误");
					return;
				}
			} else {
				if (TextUtils.isEmpty(mUsername)) {
					SPAuthViewKit.showMsgBox(this, "提示", "用户名不能为空");
					return;
				}
				if (TextUtils.isEmpty(mPassword)) {
					SPAuthViewKit.showMsgBox(this, "提示", "密码不能为空");
					return;
				}
			}
			
			startLogin();
		} else if (view == mCkboxRemember) {
			// Together with the next branch, this keeps the rule that auto-login is never checked
			// while remember is unchecked.
			if (!mCkboxRemember.isChecked()) {
				mCkboxAutoLogin.setChecked(false);
			}
		} else if (view == mCkboxAutoLogin) {
			if (mCkboxAutoLogin.isChecked()) {
				mCkboxRemember.setChecked(true);
			}
		} else if (view == mTextAuthSvr) {
			onSelectAuthSvr();
		} else if (view == mTextCertFile) {
			onPickCertFile();
		}
	}
	
	//登录流程
	private void startLogin() {
		// Runs the notification and NC service calls before every attempt, whether manual or
		// automatic, then clears any old notice text.
		SPNotifyManager.showNotification(this, false);
		SPNCServiceManagement.startOrStopNC(this, false, true, true);
		
		if (mTextNotice != null) {
			mTextNotice.setText("");
		}
		// With no portal info yet, a fetch with andLogin true calls performLogin when it succeeds.
		if (mPortalInfo == null) {
			SPortalGetPortalTask task = new SPortalGetPortalTask(true);
			task.execute();
		} else {
			performLogin();
		}
	}
	
	private void performLogin() {
		if (mConfig.extras == null) {
			mConfig.extras = new SPLiteBundle();
		}
		// The config's extras bundle is created on demand, and every attempt sets "sportal" to "0"
		// in it.
		mConfig.extras.put("sportal", "0");
		
		String loginName = mUsername;
		// In certificate mode, a name shorter than 128 characters that points to an existing file
		// is replaced by the file's bytes in Base64 with no line breaks. Otherwise the name is
		// sent unchanged.
		if (mAuthProtocol == SPAuthServerInfo.AUTH_TYPE_CERT && mUsername.length() < 128) {  //证书认证时加载证书文件数据
			File certFile = new File(SPFileUtil.getSdCardPath() + "/" + mUsername);
			if (certFile.exists()) {
				byte[] data = SPFileUtil.readFile(SPFileUtil.getSdCardPath() + "/" + mUsername);
				loginName = Base64.encodeToString(data, Base64.NO_WRAP);
			}
		}
		// This activity is both the context and the OnLoginListener, so the task reports back
		// through onLoginBusy and onLoginFinish here.
		SPLoginTaskV1 taskV1 = new SPLoginTaskV1(this, mPortalInfo, null, mAuthSvrName, loginName, mPassword, mConfig.sdcard_pin, mConfig.extras, this);
		taskV1.execute();
	}
	
	//登录SPortal成功
	private void onLoginSPortalSuccess(boolean dlgMode, SPAppInfo app) {
		// Preferences are saved only when the screen was used manually; the only caller passes
		// dlgMode true.
		if (!mConfig.auth_autologin && dlgMode) {
			mRemember = (mAutoLogin || mRemember);
			readOrWriteConfig(false);
		}
		
		// The session's user data and the plain username and password go to updateAppSelf when a
		// custom app was named, and to commitLogin otherwise.
		SPUserDataInfo info = PortalSession.instance(this).userdata();
		Bundle extras = new Bundle();
		extras.putString("vpn_username", mUsername);
		extras.putString("vpn_password", mPassword);
		if (app != null) {  //登录Portal成功且指定了自定义应用
			updateAppSelf(info, extras, null);
		} else {  //登录Portal成功，且未指定应用
			commitLogin(info, extras, null);
		}
	}
	
	//选择认证服务器
	private void onSelectAuthSvr() {
		// The picker opens only with more than one server, the same condition that makes its pane
		// visible.
		if (mAuthSvrNameList != null && mAuthSvrNameList.length > 1) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this, SPPopup.theme());
			dlg.setTitle("选择认证服务器").setCancelable(true);
			dlg.setItems(mAuthSvrNameList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// `which` indexes authList directly because mAuthSvrNameList was built from it
					// in the same order.
					mAuthSvrName = mPortalInfo.authList.get(which).name;
					mTextAuthSvr.setText(mAuthSvrName);
					
					mAuthProtocol = mPortalInfo.authList.get(which).sub_type;
					onAuthProtocolChanged();
				}
			});
			// The cancel label is passed through Html.fromHtml so that its text is coloured.
			dlg.setNegativeButton(Html.fromHtml("<font color='#13a0d6'>取消</font>"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = dlg.show();
			dialog.setCanceledOnTouchOutside(true);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps both views in the layout, so switching protocol does not
	 * shift the form.
	 */
	protected void onAuthProtocolChanged() {
		if (mAuthProtocol == SPAuthServerInfo.AUTH_TYPE_CERT) {
			mEditUsername.setVisibility(View.INVISIBLE);
			mTextCertFile.setVisibility(View.VISIBLE);
		} else {
			mEditUsername.setVisibility(View.VISIBLE);
			mTextCertFile.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void onPickCertFile() {
		// Lists entries in the SD card root ending in .pfx or .p12. File.list returns null when
		// the directory cannot be read, which the click handler below guards against.
		final String[] pkfiles = new File(SPFileUtil.getSdCardPath()).list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return (name.endsWith(".pfx") || name.endsWith(".p12"));
			}
		});
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(this, SPPopup.theme());
		dlg.setTitle("请选择证书文件").setCancelable(true);
		dlg.setItems(pkfiles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (pkfiles != null && which < pkfiles.length) {
					mTextCertFile.setText(pkfiles[which]);
				}
			}
		});
		dlg.setNegativeButton(Html.fromHtml("<font color='#13a0d6'>取消</font>"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = dlg.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	//读取或保存登录凭证
	private void readOrWriteConfig(boolean read) {
		if (read) {
			// Reading and writing both use the private "sportal" preferences file.
			SharedPreferences prefs = getSharedPreferences("sportal", MODE_PRIVATE);
			mAutoLogin = prefs.getBoolean("autologin", false);
			mRemember = (mAutoLogin || prefs.getBoolean("remember", false));
			// When remember is off, the server, username and password all read back as empty
			// strings.
			mAuthSvrName = mRemember ? prefs.getString("auth_server", "") : "";
			mUsername = mRemember ? prefs.getString("username", "") : "";
			// The password is stored after SPTripleDes.encrypt and decrypted here on read.
			mPassword = mRemember ? SPTripleDes.decrypt(prefs.getString("password", "")) : "";
		} else {
			SharedPreferences prefs = getSharedPreferences("sportal", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("remember", mRemember);
			editor.putBoolean("autologin", mAutoLogin);
			// The server name is written whether or not remember is set, but it is read back only
			// when remember is set.
			editor.putString("auth_server", mAuthSvrName);
			editor.putString("username", mRemember ? mUsername : "");
			editor.putString("password", mRemember ? SPTripleDes.encrypt(mPassword) : "");
			// apply() commits in memory at once and writes to disk asynchronously.
			editor.apply();
		}
	}
	
	/**
	 * 禁用/启用界面，或显示一个浮着的等待/忙碌提示
	 * @param busy true:不可操作界面  false:恢复界面功能
	 */
	@Override
	public void onLoginBusy(boolean busy) {
		mTextAuthSvr.setEnabled(!busy);
		mTextCertFile.setEnabled(!busy);
		mEditUsername.setEnabled(!busy);
		mEditPassword.setEnabled(!busy);
		mCkboxRemember.setEnabled(!busy);
		mCkboxAutoLogin.setEnabled(!busy);
		mBtnLogin.setEnabled(!busy);
		
		// GONE when idle, so the cover takes no space in the layout.
		mPaneCover.setVisibility(busy ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 登录SPortal(OnLoginListener)完成时调用（无论成功还是失败）
	 * @param errMsg 错误提示信息，登录成功时为空
	 * @param app 指定登录的自定义应用信息，登录成功时有效，null表示未指定登录的自定义应用
	 */
	@Override
	public void onLoginFinish(String errMsg, SPAppInfo app) {
		if (TextUtils.isEmpty(errMsg)) {  //所有错误信息为空，表示登录SPortal成功
			onLoginSPortalSuccess(true, app);
		} else {
			// In config auto-login mode the busy state is left unchanged, since the inputs are
			// hidden anyway.
			if (!mConfig.auth_autologin) {
				onLoginBusy(false);
			}
			SPAuthViewKit.showMsgBox(this, "无法登录应用", errMsg);
			if (mTextNotice != null) {
				mTextNotice.setText("");
			}
		}
	}
	
	/************************************************************************
	* SPortalGetPortalTask
	* V1：从服务器获取SPortal配置信息
	*************************************************************************/
	private class SPortalGetPortalTask extends AsyncTask<String, String, String> {
		/**
		 * Decides what happens after a successful fetch: log in, or only refresh the form.
		 */
		private boolean andLogin = false;
		
		public SPortalGetPortalTask(boolean andLogin) {
			this.andLogin = andLogin;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread, using the session's VPN host, port and SNI.
			GatewayRsp retval = GatewayAgentAuth.getPortal(PortalSession.vpnHost(), PortalSession.vpnPort(), PortalSession.vpnSNI());
			// errcode 0 means success. Null data is replaced with a new SPPortalInfo, so
			// mPortalInfo is non-null after any success.
			if (retval.errcode == 0) {
				mPortalInfo = (SPPortalInfo) retval.getData();
				if (mPortalInfo == null) {
					mPortalInfo = new SPPortalInfo();
				}
				// The empty string tells onPostExecute that the fetch succeeded; otherwise it
				// receives the gateway's errmsg.
				return "";
			} else {
				return retval.errmsg;
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Locks the form before the background work starts.
			onLoginBusy(true);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String errMsg) {  //更新界面或错误提示
			if (TextUtils.isEmpty(errMsg)) {  //成功
				int selectIndex = 0;
				//移除不支持的认证服务器，移除时不前进索引
				for (int i = 0; i < mPortalInfo.authList.size(); ) {
					SPAuthServerInfo info = mPortalInfo.authList.get(i);
					// Drops servers whose id differs from sub_id, whose sub_qrcode is 2, or whose
					// sub_type is one of the listed types. For example, with [A(password), B(SMS),
					// C(password)] and mAuthSvrName "C": A is kept and i becomes 1, B is removed
					// and i stays 1, then C at index 1 matches, so selectIndex is 1.
					if (info.id != info.sub_id || 
							info.sub_qrcode == 2 || 
							info.sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_SMS || 
							info.sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL || 
							info.sub_type == SPAuthServerInfo.AUTH_TYPE_TOKEN_OTP || 
							info.sub_type == SPAuthServerInfo.AUTH_TYPE_FINGER || 
							info.sub_type == SPAuthServerInfo.AUTH_TYPE_OCSP || 
							info.sub_type == SPAuthServerInfo.AUTH_TYPE_CERTPASSW || 
							info.sub_type == SPAuthServerInfo.AUTH_TYPE_QRCODE) {
						mPortalInfo.authList.remove(i);
					} else {
						// selectIndex is recorded after the earlier removals, so it points into
						// the filtered list. It stays 0 when no name matches.
						if (mAuthSvrName.equals(mPortalInfo.authList.get(i).name)) {
							selectIndex = i;
						}
						i++;
					}
				}
				
				// If every server was removed, the name, protocol and picker list keep their
				// previous values.
				if (!mPortalInfo.authList.isEmpty()) {  //非空设置默认值
					mAuthSvrName = mPortalInfo.authList.get(selectIndex).name;
					mAuthProtocol = mPortalInfo.authList.get(selectIndex).sub_type;
					mTextAuthSvr.setText(mAuthSvrName);
					
					mAuthSvrNameList = new String[mPortalInfo.authList.size()];
					for (int i = 0; i < mPortalInfo.authList.size(); i++) {
						mAuthSvrNameList[i] = mPortalInfo.authList.get(i).name;
					}
				}
				
				int visibility = View.INVISIBLE;
				// The server pane is shown only for manual login with more than one choice left.
				if (!mConfig.auth_autologin && mPortalInfo.authList.size() > 1) {
					visibility = View.VISIBLE;
				}
				mPaneAuthSvr.setVisibility(visibility);
				
				// The form is unlocked before performLogin, which starts its own task.
				onLoginBusy(false);
				
				if (andLogin) {
					performLogin();
				} else {
					onAuthProtocolChanged();
				}
			} else {  //错误
				// On failure the cover is hidden and the controls disabled in onPreExecute are
				// enabled again.
				onLoginBusy(false);
				// The fetch error is shown in a message box with its own title, separate from
				// login errors.
				SPAuthViewKit.showMsgBox(SPLoginActivityV1.this, "无法连接应用", errMsg);
			}
		}
	}
	
}
