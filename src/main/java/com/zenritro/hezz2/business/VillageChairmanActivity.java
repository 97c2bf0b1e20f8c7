/*
 * Main screen for a patrolling user. It starts and stops a trail-recording service, opens the
 * daily, event, photo and report screens, and keeps the user's login state in step with network
 * changes. onCreate registers NetworkStateReceiver and starts a location sync task, a background
 * login and an optional data sync, then wires up the views. Background work posts its results to
 * handler on the main thread. The patrol state is kept only in the text of patrolText, compared
 * against two resource strings. The user_data preferences hold the account, password, login status
 * and trail record id used by the login and upload code.
 */
package com.zenritro.hezz2.business;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ActivityTracker;
import com.zenritro.hezz2.base.AppConfig;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.daily.DailyHomeActivity;
import com.zenritro.hezz2.business.event.EventTodoActivity;
import com.zenritro.hezz2.business.patrol.TrailRecordActivity;
import com.zenritro.hezz2.business.photograph.PhotographActivity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.map.MapManager;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.BackgroundExecutor;
import com.zenritro.hezz2.util.HashUtil;
import com.zenritro.hezz2.util.NetworkUtil;
import com.zenritro.hezz2.util.SyncLocationDataTaskForFirst;
import com.zenritro.hezz2.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VillageChairmanActivity extends BaseActivity implements View.OnClickListener{

	private TextView hzNameText;
	TextView hzAreaText;
	TextView countText;
	private LinearLayout patrolLayout;
	private TextView dailyText;
	private LinearLayout eventLayout;
	private TextView photoText;
	private TextView patrolText;
	private GifView doingGif;
	private String startPatrolText;
	private String patrollingText;
	private ImageButton reportButton;

	/**
	 * Time of the last back press in milliseconds. Because it starts at 0, the first press always
	 * counts as a first tap.
	 */
	private long lastBackTime = 0L;

	String todoEventData = "";
	private Dialog syncDialog;
	private ApplicationEx app = ApplicationEx.getInstance();
	private ActivityTracker dataManager;
	private NetworkStateReceiver networkReceiver;
	SharedPreferences preferences;
	User currentUser;
	List<Reach> reaches;
	TrailRecord trailRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_villagechairman);
		currentUser = app.getCurrentUser();
		dataManager = ActivityTracker.getInstance(this);
		networkReceiver = new NetworkStateReceiver();
		// The receiver listens for a custom action and is unregistered in onDestroy, so
		// registration and teardown must stay paired.
		IntentFilter filter = new IntentFilter("com.zenritro.hezz2.networkstatechange");
		registerReceiver(networkReceiver, filter);
		preferences = getSharedPreferences("user_data", 0);
		// The first-login flag is cleared only when the network is available, so a first launch
		// while offline leaves it set for the next start.
		if (preferences.getBoolean("login_isfirst", true) && NetworkUtil.isNetworkAvailable(this)) {
			preferences.edit().putBoolean("login_isfirst", false).commit();
		}
		MapManager mapManager = MapManager.getInstance();
		// The map manager is a shared singleton, initialized here at most once and destroyed in
		// onDestroy.
		if (!mapManager.isInitialized()) {
			mapManager.initialize();
		}
		startPatrolText = getResources().getString(R.string.village_begin_patrol);
		patrollingText = getResources().getString(R.string.village_patrolling);
		// 同步位置数据
		new SyncLocationDataTaskForFirst(this).execute();
		// Login and the optional sync run on their own threads, so initViews runs without waiting
		// for them. The login posts its result to handler, while the sync posts nothing back.
		loginInBackground();
		startSyncIfNeeded();
		initViews();
		reportButton = (ImageButton) findViewById(R.id.ib_reported);
		reportButton.setOnClickListener(this);
	}

	private void initViews() {
		reaches = new ArrayList<Reach>();
		patrolText = (TextView)findViewById(R.id.tv_patrol);
		hzNameText = (TextView)findViewById(R.id.tv_HZname);
		hzAreaText = (TextView)findViewById(R.id.tv_HZarea);
		countText = (TextView)findViewById(R.id.tv_count);
		patrolLayout  =(LinearLayout)findViewById(R.id.ll_patrol);
		dailyText = (TextView)findViewById(R.id.tv_daily);
		eventLayout = (LinearLayout)findViewById(R.id.ll_event);	
		photoText = (TextView)findViewById(R.id.tv_photo);
		hzNameText.setText(currentUser.getName());
		doingGif = (GifView)findViewById(R.id.doinggif);
		patrolLayout.setOnClickListener(this);
		dailyText.setOnClickListener(this);
		eventLayout.setOnClickListener(this);
		photoText.setOnClickListener(this);
	}

	/**
	 * 按两次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first back press while the soft-input mode is unspecified only sets it to hidden
			// and consumes the key. After that the mode is no longer unspecified, so later presses
			// reach the double-press check.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			} else {
				// Two presses within 2000 ms exit the app. A press 2500 ms after the last one
				// shows the toast and resets the timer, while a press 1500 ms after it logs out
				// and exits. Returning false on the first press lets the key pass on.
				if (TimeUtil.getInstance().currentTimeMillis() - lastBackTime > 2000) {
					Toast.makeText(getApplicationContext(), R.string.logout_title, Toast.LENGTH_SHORT).show();
					lastBackTime = TimeUtil.getInstance().currentTimeMillis();
					return false;
				} else {
					// Saves only the user's isLogined column in the background; the single column
					// name is passed as a one-element array. The sleep then delays logout and exit
					// by 500 ms after submitting that write.
					BackgroundExecutor.executor.submit(new Runnable() {
						@Override
						public void run() {
							User currentUser = app.getCurrentUser();
							try {
								db.update(currentUser, "isLogined".split(","));
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					});
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//退出登录
					logout();
					// 退出应用程序
					app.exit();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent every time the screen comes back to the front, not only after it is first created.
		sendBroadcast(new Intent("event_get_broad"));
	}

	@Override
	protected void onDestroy() {
		// Teardown mirrors onCreate: the tracker state, the map manager and the network receiver
		// registered there.
		ActivityTracker.clear();
		MapManager.getInstance().destroy();
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	/**
	 * 显示同步数据的对话框
	 */
	final void showSyncDialog() {
		// isTodo is true when the user has at least one stored Daily row. If counting fails, it
		// stays false and no dialog appears.
		boolean isTodo = false;
		try {
			isTodo = db.count(Selector.from(Daily.class)
					.where("userId", "=", currentUser.getId())) == 0 ? false
							: true;
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (isTodo) {
			// The dialog is built once and reused, and the isShowing check stops a second network
			// event from stacking another copy. Confirming starts a new location sync task;
			// cancelling only dismisses.
			if (syncDialog == null) {
				syncDialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(R.string.SyncLocationDataTask)
				.setMessage(R.string.isToSyncLicationDataTask)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								new SyncLocationDataTaskForFirst(
										VillageChairmanActivity.this)
								.execute();
							}
						})
						.setNegativeButton(R.string.cancel, null).create();
			}

			if (!syncDialog.isShowing()) {
				syncDialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_patrol:
			// The patrol state lives in the label text. The start label begins recording with a
			// freshly generated trail record id, and the patrolling label stops the service and
			// uploads. A label that matches neither does nothing.
			if(patrolText.getText().equals(startPatrolText)){
				patrolText.setText(patrollingText);
				doingGif.setVisibility(View.VISIBLE);
				doingGif.setGifImage(R.raw.doing);
				Intent intent = new Intent(this, TrailMapService.class);
				intent.putExtra("trail_record_id", BackgroundExecutor.generateId());
				startService(intent);
			}else if(patrolText.getText().equals(patrollingText)){
				stopService(new Intent(this, TrailMapService.class));
				doingGif.setVisibility(View.GONE);
				patrolText.setText(startPatrolText);
				try {
					// The record is read by the id stored in preferences under trail_record_id,
					// using an empty id when none is stored. This copy is only logged;
					// uploadTrailRecord reads the record again on its own thread.
					trailRecord = db.findById(TrailRecord.class, preferences.getString("trail_record_id", ""));
					Log.w("====record========",trailRecord+"*");
				} catch (DbException e) {
					e.printStackTrace();
				}
				uploadTrailRecord();
			}			
			break;
		case R.id.ll_event:
			Intent intent = new Intent(this,EventTodoActivity.class);
			intent.putExtra("todoEvent", todoEventData);
			startActivity(intent);
			break;
		case R.id.tv_daily://日常巡查数据
			//进入日常巡查首页
			startActivity(new Intent(this, DailyHomeActivity.class));
			break;
		case R.id.tv_photo://拍照
			startActivity(new Intent(this, PhotographActivity.class));
			break;
		case R.id.ib_reported://上报巡河数据
			startActivity(new Intent(this, TrailRecordActivity.class));
			break;
		default:
			break;
		}
	}

	private void uploadTrailRecord() {
		// Uploads only while TrailMapService.instance is non-null. The database read and the
		// upload run on the background executor, and the returned string reaches handler as
		// UPDATE_RECOVER_UI.
		if (TrailMapService.instance != null) {
			BackgroundExecutor.executor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						TrailRecord trailRecord = db.findById(TrailRecord.class,
								preferences.getString("trail_record_id", ""));
						Message msg = handler.obtainMessage();
						msg.obj = TrailRecordUtil.uploadTrailRecord(trailRecord, preferences);
						msg.what = AppConfig.UPDATE_RECOVER_UI;
						msg.sendToTarget();

					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only upload results are handled here; messages with any other code, including the
			// login codes 10006 and 10007, return at once. A result of "1", in any letter case,
			// counts as success.
			if (msg.what != AppConfig.UPDATE_RECOVER_UI) {
				return;
			}
			String obj = (String) msg.obj;
			if ("1".equalsIgnoreCase(obj)) {
				Toast.makeText(VillageChairmanActivity.this, "恢复巡查成功",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(VillageChairmanActivity.this, "恢复巡查失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void startSyncIfNeeded() {
		// Runs SyncDataUtil.sync on a new thread, but only when the application flags a sync as
		// required.
		if (app.isSyncRequired()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					SyncDataUtil.sync(db, currentUser);
				}
			}).start();
		}
	}

	private void loginInBackground() {
		new Thread(new LoginThread()).start();
	}

	private class LoginThread extends Thread {
		@Override
		public void run() {
			// The message starts as a failure (code 10007 with a failure text) and changes to
			// 10006 only after a successful login. A "failure" response, an error reply or any
			// exception therefore still sends a failure message.
			Message message = handler.obtainMessage();
			message.what = 10007;
			message.obj = "信息获取失败";
			try {
				String name = preferences.getString("account", "");
				String password = preferences.getString("password", null);
				// The hash is SHA-1 of the uppercased stored account followed by the stored
				// password, while the URL carries the current user's username. With no stored
				// password, Java concatenation appends the text null.
				String pwdHash = HashUtil.digest(name.toUpperCase() + password, "SHA-1");
				StringBuilder builder = new StringBuilder();
				builder.append(AppConfig.serverUrl)
				.append("/login/validate?username=")
				.append(currentUser.getUsername()).append("&password=")
				.append(pwdHash);
				String url = builder.toString();
				String result = BackgroundExecutor.httpGet(url);
				if (!"failure".equals(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// On success, the returned user and key are written to the database, and the
					// id, key and online status are written to preferences. The online flag is set
					// on the parsed user after the database update.
					if ("success".equals(jsonObject.getString("result"))) {
						String key = jsonObject.getString("key");
						User user = User.parseUser(jsonObject.getJSONObject("user"));
						user.setKey(key);
						db.update(user);
						user.setOnline(true);
						preferences.edit()
						.putString("user_id", user.getId())
						.putString("user_key", key)
						.putString("user_status", "online")
						.commit();
						message.what = 10006;
					} else {
						message.obj = jsonObject.get("message");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			message.sendToTarget();
		}
	}

	class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The __flag__ extra is true when the network is up. An offline user with no key, or
			// with a login time more than 1800000 ms (30 minutes) old, gets a new login thread,
			// and the method returns before the sync dialog and the refresh broadcast. Otherwise
			// the user is marked online with a fresh login time.
			if (intent.getBooleanExtra(
					"__flag__", false)) {
				// 在线
				// 如没有登录， 则登录
				if (!currentUser.isOnline()) {
					if (TextUtils.isEmpty(currentUser.getKey())) {
						new LoginThread().start();
						return;
					}
					if (TimeUtil.getInstance().currentTimeMillis()
							- currentUser.getLoginTime() > 1800000L) {
						new LoginThread().start();
						return;
					}
					currentUser.setOnline(true);
					currentUser.setLoginTime(TimeUtil.getInstance().currentTimeMillis());
				}
				// 登录成功后，显示dialog
				showSyncDialog();
			} else {
				// 网络断开，将在线状态设为离线
				Toast.makeText(VillageChairmanActivity.this,
						R.string.village_msg_network_error, Toast.LENGTH_SHORT)
						.show();
				// Going offline updates both the in-memory user and the stored status.
				currentUser.setOnline(false);
				preferences.edit()
				.putString("user_status", "offline")
				.commit();
			}

			// 发送广播通知事件列表更新
			Intent freshIntent = new Intent(
					"com.zenritro.hezz2.event_refresh");
			sendBroadcast(freshIntent);
		}
	}
}
