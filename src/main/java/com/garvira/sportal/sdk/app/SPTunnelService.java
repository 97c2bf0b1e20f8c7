/*
 * Runs a background handler thread that, while the portal session is logged in, calls flushIPHost
 * and a network check every 1.8 seconds. spStart logs out any current session and starts the
 * service with SP_LOGIN true. Any other start, including a sticky restart, restores the saved
 * session first. onTaskRemoved stops NC and cancels the notification, and onDestroy quits the
 * looper.
 */
package com.garvira.sportal.sdk.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.garvira.PLog;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.sportal.sdk.deprecated.SPLogoutTaskV1;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;
import com.garvira.sportal.service.PortalSession;

/**
 * Background service that periodically refreshes the portal session's IP and
 * host mapping while logged in.
 */
public class SPTunnelService extends Service {
	private static final int WHAT_HOOK_HELPER = 1433294421;
	private static final int WHAT_FLASH_DNS = 1431923200;
	/**
	 * One minute in milliseconds, 60000.
	 */
	private static final long TIMER_PERIOD = 1 * 60 * 1000;

	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;

	public static void spStart(Context context) {
		// -- Log out any previous session before starting the service
		try {
			PLog.v("Starting SPTunnelService");
			SPLogoutTaskV1.logout(PortalSession.instance(context));

			Intent intent = new Intent(context, SPTunnelService.class);
			intent.putExtra("SP_LOGIN", true);
			context.startService(intent);
		} catch (Exception e) {
			PLog.v(e);
		}
	}

	@Override
	public void onCreate() {
		PLog.v("SPTunnelService.onCreate()");
		// Handler work runs on this background-priority thread, not the main thread.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PLog.d("SPTunnelService.onStartCommand(), pid=%d, flags=%d, startId=%d",
				Process.myPid(), flags, startId);

		boolean spLogin = false;
		// A sticky restart can deliver a null intent; the resulting exception is swallowed and
		// spLogin stays false, so the saved session is restored.
		try {
			spLogin = intent.getBooleanExtra("SP_LOGIN", false);
		} catch (Exception e) {
		}
		if (!spLogin) { // -- Not started by login: restore the saved session.
			PortalSession.restore(this);
		}

		// Each start queues both messages again. handleMessage removes pending duplicates before
		// rescheduling, so two starts that queue two WHAT_FLASH_DNS messages collapse back to one
		// chain when the first fires.
		mServiceHandler.sendEmptyMessageDelayed(WHAT_HOOK_HELPER, 200);
		mServiceHandler.sendEmptyMessageDelayed(WHAT_FLASH_DNS, 1800);

		// START_STICKY lets the system recreate the service after it is killed.
		return START_STICKY;
	} // end onStartCommand()

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		PLog.v("SPTunnelService.onTaskRemoved()");
		SPNCServiceManagement.stopNC(this);
		SPNotifyManager.showNotification(this, false);
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy() {
		PLog.v("SPTunnelService.onDestroy()");
		// Quitting the looper discards queued messages, which ends both repeating chains.
		mServiceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	} // -- 暂不提供绑定服务

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_HOOK_HELPER) { // -- only reschedules itself once a minute
				mServiceHandler.removeMessages(WHAT_HOOK_HELPER);
				mServiceHandler.sendEmptyMessageDelayed(WHAT_HOOK_HELPER, TIMER_PERIOD);
			}

			else if (msg.what == WHAT_FLASH_DNS) { // -- 周期性检查IP和域名
				mServiceHandler.removeMessages(WHAT_FLASH_DNS);
				mServiceHandler.sendEmptyMessageDelayed(WHAT_FLASH_DNS, 1800);

				/* ********************* Refresh IP / every 1.8 seconds ********************** */
				PortalSession session = PortalSession.instance(SPTunnelService.this);
				// The refresh and network check run only while logged in, but the 1.8 second chain
				// keeps running either way.
				if (session.isLogin()) {
					session.flushIPHost();
					SPNetUtil.isNetworkAvailable(SPTunnelService.this);
				}
			}
		} // end <ServiceHandler>handleMessage()
	} // end class <ServiceHandler>
}
