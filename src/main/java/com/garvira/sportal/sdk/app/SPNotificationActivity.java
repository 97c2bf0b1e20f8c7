/*
 * Shows the notification menu screen. onCreate inflates the layout by resource name, wires every
 * row to onClick, and sets the initial state from SPortalConf and the shared PortalSession. The
 * clear row hides when auto-login is on, and the gesture row hides when the policy's
 * gestureExpires is zero or less. onClick dispatches by view identity to clear stored preferences,
 * open gesture settings, toggle the tunnel or check for an app update.
 */
package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.sdk.gesture.SPGestureControl;
import com.garvira.sportal.service.PortalSession;

/**
 * An activity showing a notification menu, which allows you to clear saved
 * login info, change gesture password, switch secure tunnel state, and
 * upgrade app. <br/>
 * The
 * 
 * <pre>
 * SPResourseKit
 * </pre>
 * 
 * is used to look up the UI components.
 */
public class SPNotificationActivity extends Activity implements View.OnClickListener {

	/**
	 * Obtained with the application context rather than the activity.
	 */
	private PortalSession mSession;
	private View mClose, mClear, mGesture, mTunnel, mUpgrade;
	private ImageView mTunnelIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resid = SPResourseKit.getResId(this, "layout",
				"sportal_activity_notification");
		View contentview = android.view.View.inflate(this, resid, null);
		setContentView(contentview);

		mClose = SPResourseKit.findViewByName(contentview,
				"sportal_notify_close");
		mClear = SPResourseKit.findViewByName(contentview,
				"sportal_notify_clear");
		mGesture = SPResourseKit.findViewByName(contentview,
				"sportal_notify_gesture");
		mTunnel = SPResourseKit
				.findViewByName(contentview, "sportal_notify_tunnel");
		mTunnelIcon = (ImageView) SPResourseKit.findViewByName(contentview,
				"sportal_notify_tunnel_img");
		mUpgrade = SPResourseKit.findViewByName(contentview,
				"sportal_notify_upgrade");
		mClose.setOnClickListener(this);
		mClear.setOnClickListener(this);
		mGesture.setOnClickListener(this);
		mTunnel.setOnClickListener(this);
		mUpgrade.setOnClickListener(this);

		mSession = PortalSession.instance(getApplicationContext());

		final SPortalConf conf = SPortalConf.load(this);
		mClear.setVisibility(conf.auth_autologin ? View.GONE : View.VISIBLE);
		// The icon's selected state mirrors the session's tunnel flag; onClick reads it back as
		// the current state.
		mTunnelIcon.setSelected(mSession.isTunnelEnable());
		mGesture.setVisibility(mSession.userdata().policy.gestureExpires <= 0 ? View.GONE
				: View.VISIBLE);

	} // end <SPNotificationActivity>onCreate()

	@Override
	public void onClick(View v) {
		if (v == mClose) { // -- 关闭notification
			this.onBackPressed();
		} else if (v == mClear) { // 清除上次登录信息
			SharedPreferences sp = SPNotificationActivity.this
					.getSharedPreferences("sportal", Context.MODE_PRIVATE);
			// Clears every key in the sportal preferences file, not only login entries; apply
			// writes asynchronously.
			sp.edit().clear().apply();
			Toast.makeText(SPNotificationActivity.this, "登录信息已经清除",
					Toast.LENGTH_LONG).show();

		} else if (v == mGesture) { // -- 修改手势密码
			SPGestureControl.configGesture(this);

		} else if (v == mTunnel) { // -- 切换Tunnel
			boolean enable = !mTunnelIcon.isSelected();
			// The icon is set from the boolean returned by setTunnelEnable rather than from the
			// requested value, so it shows what the session reports.
			mTunnelIcon.setSelected(mSession.setTunnelEnable(enable));

		} else if (v == mUpgrade) { // -- 升级当前安全App
			SPSecAppUpdater.check(SPNotificationActivity.this,
					mSession.app_identify);
		}
	} // end onClicked
}
