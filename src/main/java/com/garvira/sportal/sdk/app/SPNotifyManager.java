/*
 * Posts or cancels the single ongoing notification that opens SPNotificationActivity. The
 * notification id is the resource id of that activity's layout, so showing and cancelling always
 * address the same entry. Showing is skipped when policy.pkgappNotifyEnable is false, but
 * cancelling always goes ahead.
 */
package com.garvira.sportal.sdk.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.sportal.service.PortalSession;

public class SPNotifyManager {

	public static void showNotification(Context context, boolean show) {
		context = context.getApplicationContext();
		NotificationManager mn = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final int notificationid = SPResourseKit.getResId(context, "layout", "sportal_activity_notification");
		if (! show) {
			mn.cancel(notificationid);
			return;
		}

		if (PortalSession.instance(context.getApplicationContext()).userdata().policy.pkgappNotifyEnable == false) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(context, SPNotificationActivity.class);
		// Flags depend on SDK level: below 21, SINGLE_TOP and CLEAR_TOP reuse an existing
		// instance; from 21, NEW_DOCUMENT is used, a flag that level introduced. NEW_TASK is
		// present in both because the activity is started from outside an activity.
		intent.setFlags((Build.VERSION.SDK_INT < 21) ?
						  (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
						: (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
			);

		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
		// update it instead of creating another.
		final PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyMsg(context, mn, notificationid, pendingintent);
	}

	private SPNotifyManager() { // -- prevent initiate
		super();
	}

	/**
	 * 负责发送msg
	 */
	private static void notifyMsg(Context context, NotificationManager mn, int id, PendingIntent pi) {
		// The support-library builder is tried first; any Throwable, such as the class being
		// missing at runtime, falls back to the platform builder. Both paths set autoCancel false,
		// so tapping leaves the notification in place.
		try {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle("已启用安全连接").setContentText("点击进入配置界面");
			mBuilder.setSmallIcon(SPResourseKit.getResId(context, "drawable", "sportal_ic_notify"));
			mBuilder.setLargeIcon(SPResourseKit.getBitmap(context, "sportal_ic_notify"));
			mBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(false);
			mBuilder.setContentIntent(pi);
			mn.notify(id, mBuilder.build());
		} catch (Throwable e) {
			Notification.Builder mBuilder = new Notification.Builder(context);
			mBuilder.setContentTitle("已启用安全连接").setContentText("点击进入配置界面");
			mBuilder.setSmallIcon(SPResourseKit.getResId(context, "drawable", "sportal_ic_notify"));
			mBuilder.setLargeIcon(SPResourseKit.getBitmap(context, "sportal_ic_notify"));
			mBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(false);
			mBuilder.setContentIntent(pi);
			mn.notify(id, mBuilder.getNotification());
		}
	}

} // End class <SPNotifyManager>
