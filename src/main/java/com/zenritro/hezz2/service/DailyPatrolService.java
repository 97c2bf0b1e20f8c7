/*
 * Records a patrol trail while the service runs. Each location broadcast becomes a TrailPoint
 * saved to the database and kept in trailPointList. Consecutive points add to the distance and
 * update one TrailRecord's start, end, duration and distance. A CountDownTimer, started on the
 * first successful fix, counts seconds in newCurrentDuration. Public static fields and the
 * "user_data" SharedPreferences hold the record id, distance and duration, so a START_STICKY
 * restart can resume through countinuePatrol, and onDestroy closes the record and clears that
 * state.
 */
package com.zenritro.hezz2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class DailyPatrolService extends Service {
	// 工作日志ID
	public static String worklogId = "";
	/**
	 * Id of the TrailRecord being written. Every TrailPoint carries it, and it is saved as
	 * "trail_record_id" so a restarted service can resume the same record.
	 */
	public static String recordId = "";
	/**
	 * In-memory points of the current record, allocated anew on a new patrol or a resume. Its
	 * first and last elements give the duration and the end position.
	 */
	public static List<TrailPoint> trailPointList;
	/**
	 * Copied into the record's beginPoint when the record is created, and ENDPOINT into endPoint
	 * by finishTrail. This class never assigns either one.
	 */
	public static String BEGINPOINT = "";
	public static String ENDPOINT = "";
	/**
	 * Previous vertex for the distance sum. It is null until the first fix of a new patrol, so
	 * that fix sets the record's start fields instead of adding length.
	 */
	private Point beginPoint;
	private final DbUtils dbUtils = ApplicationEx.getInstance().getDbUtils();
	private String userId;
	/**
	 * Gates the timer ticks and both GPS receivers. handleCommand sets it true and finishTrail
	 * sets it false.
	 */
	public static boolean isStartTrail = false;
	public static boolean isRiverTag = false;
	private String riverTag = "";
	private SharedPreferences mData;
	/**
	 * Counted in seconds by the timer but persisted as whole minutes under "duration".
	 */
	public static int newCurrentDuration = 0;// 当前巡河总时长
	public static int newTotalDuration = 0;// 总的巡河时长
	private int totalDuration = 0;// 巡河的时间
	/**
	 * Running sum of calculateLength segments, mirrored as a string under "distance" after every
	 * segment.
	 */
	public static double length = 0;// 当前预览巡河的路程
	private double totalLength = 0;// 整个预览巡河的路程
	/**
	 * Cleared by getGpsState on the first fix, so timer.start and the startTime rewrite happen
	 * once per instance.
	 */
	private boolean isFirstLocationOk = true;// 用来判断定位成功后的第一次

	private Thread mTimeThread = null;

	// 常驻消息
	private Notification baseNF;
	private NotificationManager nm;
	private RemoteViews contentView;// 自定义显示布局
	/**
	 * Shared by notify and cancel, so each rebuild replaces the same notification.
	 */
	private int Notification_ID_BASE = 110;// 消息通知ID

	private PowerManager.WakeLock wakeLock;// 锁屏唤醒

	private LocationChangeReceiver locationChangeReceiver;
	private UserLoginReceiver userLoginReceiver;
	private GpsStatusReceiver gpsStatusReceiver;
	private GpsIsOKReceiver gpsIsOKReceiver;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			sendEmptyMessageDelayed(1, 1000);
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs before the first onStartCommand. It reads the user id that UserLoginReceiver later
	 * compares against, starts LocationHelper if needed, and registers the four receivers that
	 * finishTrail unregisters.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mData = getSharedPreferences("user_data", MODE_PRIVATE);
		userId = mData.getString("user_id", "");
		LocationHelper locationHelper = LocationHelper.get();
		if (!locationHelper.isStart()) {
			locationHelper.start();
		}
		locationChangeReceiver = new LocationChangeReceiver();
		registerReceiver(locationChangeReceiver, new IntentFilter(
				"currentLocation_change"));
		userLoginReceiver = new UserLoginReceiver();
		registerReceiver(userLoginReceiver, new IntentFilter(
				"com.zenritro.hezz2.userlogin"));
		gpsStatusReceiver = new GpsStatusReceiver();
		registerReceiver(gpsStatusReceiver, new IntentFilter(
				"com.zenritro.hezz2.gps_provider_disabled"));
		gpsIsOKReceiver = new GpsIsOKReceiver();
		registerReceiver(gpsIsOKReceiver, new IntentFilter(
				"com.zenritro.hezz2.gps_event_fix"));
		handler.sendEmptyMessage(1);
	}

	// 位置变化
	class LocationChangeReceiver extends BroadcastReceiver {

		/**
		 * Reads the newest fix from LocationHelper's static fields. It then stores a point, grows
		 * the distance, refreshes the notification and rewrites the record, in that order.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("currentLocation_change")) {
				TrailPoint trailPoint = new TrailPoint();
				trailPoint.setRecordId(recordId);
				trailPoint.setLng(LocationHelper.longlat[0]);
				trailPoint.setLat(LocationHelper.longlat[1]);
				trailPoint.setCollectTime(LocationHelper.updateTime);
				trailPoint.setBearing(LocationHelper.bearing);
				trailPoint.setUserId(userId);
				try {
					// If saving fails, the exception is only printed and the point is still added
					// to the list and used below.
					dbUtils.saveBindingId(trailPoint);
				} catch (DbException e) {
					e.printStackTrace();
				}
				trailPointList.add(trailPoint);

				// First fix of a new patrol: the record's start and end time both become this
				// point's time, and no distance is added.
				if (beginPoint == null) {
					// 插入第一个坐标点（起始坐标）
					try {
						TrailRecord trailRecord = dbUtils.findById(
								TrailRecord.class, recordId);
						if (trailRecord != null) {
							trailRecord.setStartLng(trailPoint.getLng());
							trailRecord.setStartLat(trailPoint.getLat());
							trailRecord.setStartTime(trailPoint.getCollectTime());
							trailRecord.setEndTime(trailPoint.getCollectTime());
							dbUtils.update(trailRecord, "startLng", "startLat",
									"startTime", "endTime");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					beginPoint = new Point(trailPoint.getLng(),
							trailPoint.getLat());
				} else {
					Point currentPoint = new Point(trailPoint.getLng(),
							trailPoint.getLat());
					// Adds the segment from the previous point to this one, then makes this point
					// the previous one. For points A, B, C the length is AB plus BC.
					length = length
							+ calculateLength(beginPoint, currentPoint);
					mData.edit()
							.putString("distance", String.valueOf(length))
							.commit();
					beginPoint = currentPoint;
				}
				// baseNF and contentView are only built in non-river-tag mode, which is why the
				// update is skipped otherwise.
				if (!isRiverTag) {
					String state = getGpsState();
					baseNF.defaults = Notification.DEFAULT_LIGHTS;
					contentView.setTextViewText(R.id.state, state);// 状态
					contentView.setTextViewText(R.id.duration,
							ToolUtil.changeToKm(length));// 巡河长度
					baseNF.contentView = contentView;
					nm.notify(Notification_ID_BASE, baseNF);
				}
				if (trailPointList != null && trailPointList.size() > 0) {
					int duration = 0;// 巡河的时间
					try {
						// Minutes between the first and last point in the list.
						duration = (int) Math.ceil((trailPointList.get(
								trailPointList.size() - 1).getCollectTime() - trailPointList
								.get(0).getCollectTime()) / 1000 / 60);// 轨迹表中最后一个坐标点减去第一个坐标点的时间
						TrailRecord record = dbUtils.findById(
								TrailRecord.class, recordId);
						if (record != null) {
							if (trailPointList.size() > 0) {
								// 更新轨迹表的结束位置，结束时间，持续时间，路程
								TrailPoint endPoint = trailPointList
										.get(trailPointList.size() - 1);
								record.setEndLng(endPoint.getLng());
								record.setEndLat(endPoint.getLat());
								record.setEndTime(endPoint.getCollectTime());
								record.setDuration(duration);
								record.setDistance(length);
								dbUtils.update(record, "endLng", "endLat",
										"endTime", "distance", "duration");
							}
						}
						// Stored as whole minutes. For example, 150 seconds is saved as "2", which
						// countinuePatrol restores as 120 seconds.
						mData.edit()
								.putString("duration",
										String.valueOf(newCurrentDuration / 60))
								.commit();
						if (record != null) {
							dbUtils.update(record, "startLng", "startLat",
									"startTime", "endTime");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	class UserLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String currentId = mData.getString("user_id", "");
			// A different logged-in user stops the service. onDestroy then runs finishTrail for
			// this user's record.
			if (!userId.equals(currentId)) {
				stopSelf();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// The system may restart the service with a null intent, which handleCommand treats as a
		// resume.
		return Service.START_STICKY;
	}

	private void handleCommand(Intent intent) {
		if (intent != null) {
			// A missing or empty extra means a normal patrol with a notification.
			riverTag = intent.getStringExtra("riverTag");// 是否是河长任务打卡
			if (TextUtils.isEmpty(riverTag)) {
				isRiverTag = false;
			} else {
				isRiverTag = true;
			}
			// Without "countinue" set true, a new record is started; otherwise the saved one is
			// resumed.
			if (!intent.getBooleanExtra("countinue", false)) {
				recordId = intent.getStringExtra("trail_record_id");
				worklogId = intent.getStringExtra("trail_worklog_id");
				if (TextUtils.isEmpty(worklogId)) {
					worklogId = "";
				}
				if (!isRiverTag) {
					notificationConfig();// 待用户点击结束后才取消通知
				}
				// These saved values are what countinuePatrol reads after a restart.
				mData.edit().putString("trail_record_id", recordId).commit();
				mData.edit().putString("trail_worklog_id", worklogId).commit();
				mData.edit().putBoolean("isrivertag", isRiverTag).commit();
				trailPointList = new ArrayList<TrailPoint>(1024);
				length = 0;
				mData.edit().putString("distance", "0").commit();
				TrailRecord record = new TrailRecord();
				record.setId(recordId);
				record.setWorkLogId(worklogId);
				record.setBeginPoint(BEGINPOINT);
				record.setEndPoint("");
				record.setStartTime(AppTimeHelper.get().nowInMillis());
				record.setEndTime(AppTimeHelper.get().nowInMillis());
				record.setUserId(userId);
				record.setIsUpdate(false);
				try {
					// saveOrUpdate lets a repeated record id overwrite the existing row rather
					// than add a second one.
					dbUtils.saveOrUpdate(record);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			} else {
				countinuePatrol();
			}
		} else {
			countinuePatrol();
		}
		// Every path ends here. isFirstLocationOk is left as it is, so the timer is started only
		// once per service instance.
		isStartTrail = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finishTrail();
		handler.removeCallbacksAndMessages(null);
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		if (Build.VERSION.SDK_INT >= 26) {
			stopForeground(0);
		}
	}

	/**
	 * Stops the second timer and unregisters the receivers. From the last in-memory point it
	 * writes the end position, whole-minute duration, distance and ENDPOINT. It then clears the
	 * static and saved state and broadcasts "stop_trail_service".
	 */
	private void finishTrail() {
		timer.cancel();
		if (locationChangeReceiver != null) {
			unregisterReceiver(locationChangeReceiver);
		}
		if (userLoginReceiver != null) {
			unregisterReceiver(userLoginReceiver);
		}
		if (gpsStatusReceiver != null) {
			unregisterReceiver(gpsStatusReceiver);
		}
		if (gpsIsOKReceiver != null) {
			unregisterReceiver(gpsIsOKReceiver);
		}
		if (recordId != null) {
			try {
				TrailRecord trailRecord = dbUtils.findById(TrailRecord.class,
						recordId);
				if (trailRecord != null) {
					// With no points, the record keeps whatever the last location update wrote.
					if (trailPointList.size() > 0) {
						TrailPoint point = trailPointList.get(trailPointList.size() - 1);
						trailRecord.setEndLng(point.getLng());
						trailRecord.setEndLat(point.getLat());
						trailRecord.setEndTime(point.getCollectTime());
						// Truncated to whole minutes. For example, points 150,000 ms apart give 2.
						int duration = (int) ((trailPointList.get(
								trailPointList.size() - 1).getCollectTime() - trailPointList
								.get(0).getCollectTime()) / 60000);
						trailRecord.setDuration(duration);
						trailRecord.setDistance(length);
						trailRecord.setEndPoint(ENDPOINT);
						dbUtils.update(trailRecord, "endLng", "endLat",
								"endTime", "distance", "duration", "endPoint");
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Cancels only in the mode that created the notification, which is also where nm is
			// assigned.
			if (!isRiverTag) {
				cancelNotification();
			}
		}
		isStartTrail = false;
		isRiverTag = false;
		recordId = "";
		worklogId = "";
		newCurrentDuration = 0;
		// With these keys cleared, a later restart finds no record id and stops itself in
		// countinuePatrol.
		mData.edit().putString("trail_record_id", "").commit();
		mData.edit().putString("trail_worklog_id", "").commit();
		this.sendBroadcast(new Intent("stop_trail_service"));
	}

	// 巡河开始后每秒累计一次当前时长
	private CountDownTimer timer = new CountDownTimer(1000 * 1000 * 1000, 1000) {
		// The total span is 1,000,000,000 ms, about 11.6 days, ticking each second. Ticks add a
		// second and broadcast "currentTime_change" only while isStartTrail is set.
		public void onTick(long millisUntilFinished) {
			if (isStartTrail) {
				newCurrentDuration++;
				sendBroadcast(new Intent("currentTime_change"));
			}
		}

		public void onFinish() {
		}
	};

	/**
	 * Takes GeometryEngine's distance in the WGS1984 reference and multiplies it by 100000. If
	 * either point is null, it returns 0.
	 */
	private double calculateLength(Point beginPoint, Point currentPoint) {
		double length = 0;
		if (beginPoint != null && currentPoint != null) {
			length = GeometryEngine.distance(beginPoint, currentPoint,
					Global.WGS1984) * 100000;
		}
		return length;
	}

	/**
	 * Returns the text for the notification. On the first successful fix it also starts the timer,
	 * stamps BaseConstant.trailStatTime and writes that value as the record's startTime.
	 */
	public String getGpsState() {
		String state;
		if (!LocationHelper.isOk) {
			state = "正在定位中...";
		} else {
			state = "定位已成功";
			if (isFirstLocationOk) {
				timer.start();
				isFirstLocationOk = false;
				// When connected, uses AppTimeHelper's time; offline, it falls back to the device
				// clock.
				if (ApplicationEx.getInstance().isConnected()) {
					BaseConstant.trailStatTime = AppTimeHelper.get()
							.nowInMillis();
				} else {
					BaseConstant.trailStatTime = System.currentTimeMillis();
				}
				if (recordId != null) {
					try {
						TrailRecord trailRecord = dbUtils.findById(
								TrailRecord.class, recordId);
						if (trailRecord != null) {
							trailRecord
									.setStartTime(BaseConstant.trailStatTime);
							dbUtils.update(trailRecord, "startTime");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return state;
	}

	/**
	 * Restores the record id, work log id, mode, distance and duration from SharedPreferences. It
	 * rebuilds the notification, then reloads the record's saved points.
	 */
	public void countinuePatrol() {
		// A missing or empty saved id leads to stopSelf below.
		recordId = mData.getString("trail_record_id", null);
		worklogId = mData.getString("trail_worklog_id", null);
		isRiverTag = mData.getBoolean("isrivertag", false);
		String sPatrolLength = mData.getString("distance", "0");
		String sPatrolDuration = mData.getString("duration", "0");
		if (!isRiverTag) {
			notificationReStart();
		}
		length = Double.parseDouble(sPatrolLength);
		// Saved minutes back to seconds, so "2" gives 120.
		newCurrentDuration = Integer.parseInt(sPatrolDuration) * 60;
		if (!TextUtils.isEmpty(recordId)) {
			trailPointList = new ArrayList<TrailPoint>(1024);
			try {
				// Ordered by id, so the last element is the latest saved point. beginPoint becomes
				// that point, and the next fix adds a segment from it.
				List<TrailPoint> efficientPoints = dbUtils.findAll(Selector
						.from(TrailPoint.class).where("recordId", "=", recordId)
						.orderBy("id"));
				if (efficientPoints != null && efficientPoints.size() > 0) {
					trailPointList.addAll(efficientPoints);
					beginPoint = new Point(
							trailPointList.get(trailPointList.size() - 1).getLng(),
							trailPointList.get(trailPointList.size() - 1).getLat());
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			stopSelf();
		}
	}

	// =======================消息通知====================================
	public void notificationConfig() {
		// Builds the ongoing notification for a new patrol, with sound, lights and vibration,
		// starting at "locating" and 0 meters. The nm set here is what cancelNotification uses.
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		baseNF = new Notification();
		contentView = new RemoteViews(getPackageName(),
				R.layout.item_notification);
		// 设置通知属性
		baseNF.icon = R.drawable.ic_launcher;
		baseNF.tickerText = "开始巡河!";
		baseNF.defaults |= Notification.DEFAULT_SOUND;
		baseNF.defaults |= Notification.DEFAULT_LIGHTS;
		baseNF.defaults |= Notification.DEFAULT_VIBRATE;
		// 常驻消息，通知一直显示
		baseNF.flags |= Notification.FLAG_ONGOING_EVENT;
		// 设置自定义布局内部控件的属性
		contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.state, "正在定位中...");
		contentView.setTextViewText(R.id.duration, 0 + "米");
		baseNF.contentView = contentView;
		// 激活notification
		nm.notify(Notification_ID_BASE, baseNF);
	}

	// service重新启动后通知提示
	public void notificationReStart() {
		// The rebuild only uses lights. Its state text comes from getGpsState, which can start the
		// timer on the first fix, and its length comes from the current sum.
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		baseNF = new Notification();
		contentView = new RemoteViews(getPackageName(),
				R.layout.item_notification);
		// 设置通知属性
		baseNF.icon = R.drawable.ic_launcher;
		baseNF.defaults |= Notification.DEFAULT_LIGHTS;
		// 常驻消息，通知一直显示
		baseNF.flags |= Notification.FLAG_ONGOING_EVENT;
		// 设置自定义布局内部控件的属性
		contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.state, getGpsState());// 定位状态
		contentView.setTextViewText(R.id.duration,
				ToolUtil.changeToKm(length));// 长度
		baseNF.contentView = contentView;
		// 激活notification
		nm.notify(Notification_ID_BASE, baseNF);
	}

	// 取消消息通知
	public void cancelNotification() {
		// Needs nm to have been set by one of the two notification builders.
		nm.cancel(Notification_ID_BASE);
	}

	class GpsStatusReceiver extends BroadcastReceiver {// gps开关状态改变

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the notification on a GPS change only while a trail runs outside river-tag
			// mode, the same condition under which the notification exists.
			if (isStartTrail && !isRiverTag) {
				notificationReStart();
			}
		}
	}

	class GpsIsOKReceiver extends BroadcastReceiver {// gps定位成功和失败的状态转换

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isStartTrail && !isRiverTag) {
				notificationReStart();
			}
		}
	}

}
