/*
 * Sends SecID commands to a service in another package over Messenger IPC and delivers each reply
 * to its callback on the main thread. request goes through a lazily created singleton whose
 * perform builds a task with a fresh request id, tags the bundle with command, time and package
 * name, queues it, and schedules a 120 second timeout. If a messenger is already connected the
 * task is sent at once; otherwise a background thread binds and waits, and onServiceConnected
 * flushes every queued task not yet sent. The service echoes the request id in arg1, which
 * handleMessage uses to find the task, cancel its timeout and call back. A task leaves the pending
 * list on a reply, a timeout or a send failure.
 */
package com.garvira.sportal.secid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.sdk.LibSecIDSDKLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SPSecIDClient implements Handler.Callback {
	private static SPSecIDClient _instance = null;
	private static final int MSG_WHAT_SECID_REQUEST = 36030;
	private static final int MSG_WHAT_SECID_REPONSE = 36031;

	public static void request(Context context, String cmdName, Bundle data,
			LibSecIDSDKLite.OnLibSecIDSDKCallback callback) {
		instance().perform(context, cmdName, data, callback);
	}

	/**
	 * Synchronized so concurrent first calls share one instance.
	 */
	private static synchronized SPSecIDClient instance() {
		if (_instance == null) {
			_instance = new SPSecIDClient();
		}
		return _instance;
	}

	private Context mContext;
	private Messenger mMsgSender;
	private Messenger mMsgReceiver;
	private Handler mHandler;
	/**
	 * True while a bind is in progress, so a second request does not start another bind thread.
	 */
	private AtomicBoolean mBinding = new AtomicBoolean(false);
	/**
	 * incrementAndGet makes the first request id 2, then 3 and so on.
	 */
	private AtomicInteger mReqidSeed = new AtomicInteger(1);
	private List<SecIDTask> mPendingTasks = Collections
			.synchronizedList(new ArrayList<SecIDTask>());

	private SPSecIDClient() {
		// Main looper, so replies, timeouts and callbacks all run on the main thread.
		this.mHandler = new Handler(Looper.getMainLooper(), this);
		// Passed as replyTo on every request so the service knows where to answer.
		this.mMsgReceiver = new Messenger(mHandler);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mMsgSender = null;
			unbindSecIDService();
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// Tasks queued while binding are sent as soon as the messenger exists.
			mBinding.set(false);
			mMsgSender = new Messenger(service);
			performPendingTasks();
		}
	};

	private boolean bindSecIDService() {
		this.mBinding.set(true);
		Intent it = new Intent("com.garvira.secid.messenger");
		it.setComponent(new ComponentName("com.garvira.secid",
				"com.garvira.sportal.secid.SPSecIDService"));
		// Binds by explicit component in the SecID package; the returned flag is not checked by
		// the caller.
		return mContext.bindService(it, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindSecIDService() {
		this.mBinding.set(false);
		if (this.mContext != null && this.mConnection != null) {
			this.mContext.unbindService(mConnection);
			this.mMsgSender = null;
		}
	}

	/**
	 * Each task is also its own timeout Runnable, posted on the main handler.
	 */
	private class SecIDTask implements Runnable {
		public int reqid;
		public Bundle reqdata;
		public boolean performing;
		public LibSecIDSDKLite.OnLibSecIDSDKCallback callback;

		public void onResult(int errcode, String errmsg, Bundle rspdata) {
			// Removing an already removed task has no effect, so a late second result still
			// reaches the callback.
			mPendingTasks.remove(this);
			if (callback != null) {
				callback.onLibSecIDSDKResponse(errcode, errmsg, rspdata);
			}
		}

		@Override
		public void run() {
			// Timeout result: errcode -1 and no response data.
			onResult(-1, "连接SecID超时", null);
		}
	}

	private void perform(Context context, String cmdName, Bundle data,
			LibSecIDSDKLite.OnLibSecIDSDKCallback callback) {
		SecIDTask task = new SecIDTask();
		task.reqid = mReqidSeed.incrementAndGet();
		task.callback = callback;
		task.performing = false;
		// A caller's bundle is modified in place; a null one is replaced by a new bundle.
		task.reqdata = data == null ? new Bundle() : data;
		task.reqdata.putString("secid_requset_cmd", cmdName);
		task.reqdata.putLong("secid_request_time", System.currentTimeMillis());
		task.reqdata.putString("secid_requset_pkgname",
				context.getPackageName());
		this.mPendingTasks.add(task);
		// times out the task after 120 seconds
		this.mHandler.postDelayed(task, 120000L);
		// Three cases: connected sends now; not connected and not binding starts a bind; binding
		// already in progress only queues the task for onServiceConnected.
		if (mMsgSender != null) {
			performTask(task);
		} else if (!mBinding.get()) {
			this.mContext = context.getApplicationContext();
			new Thread() {
				@Override
				public void run() {
					try {
						instance().bindSecIDService();
						// Waits at most 10 × 100 ms for the connection.
						for (int i = 0; i < 10; i++) {
							if (mMsgSender == null) {
								SPSystemUtil.sleepEx(100L);
							} else {
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cleared even when no connection arrived, so a later request can try binding
					// again.
					mBinding.set(false);
				}
			}.start();
		}
	}

	private void performTask(SecIDTask task) {
		// arg1 carries the request id that the service copies into its reply.
		Message message = Message.obtain(null, MSG_WHAT_SECID_REQUEST,
				task.reqid, 0);
		message.replyTo = mMsgReceiver;
		message.obj = task.reqdata;
		// Marked before sending so performPendingTasks will not send it twice.
		task.performing = true;
		try {
			if (mMsgSender != null) {
				mMsgSender.send(message);
			} else {
				// With no messenger the task's timeout body runs right away, reporting -1.
				mHandler.post(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed send reports errcode 1 and removes the task.
			task.onResult(1, "连接SecID失败", null);
		}
	}

	private void performPendingTasks() {
		// Iterates a copy because performTask can remove tasks from the list.
		for (SecIDTask task : (new ArrayList<SecIDTask>(mPendingTasks))) {
			if (!task.performing) {
				performTask(task);
			}
		}
	}

	private SecIDTask removeTaskByReqID(int reqid) {
		for (int i = 0; i < mPendingTasks.size(); i++) {
			SecIDTask task = this.mPendingTasks.get(i);
			if (task.reqid == reqid) {
				this.mPendingTasks.remove(i);
				return task;
			}
		}
		return null;
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message.what == MSG_WHAT_SECID_REPONSE) {
			// A reply whose task already timed out finds nothing and is dropped, but the message
			// still counts as handled.
			SecIDTask task = removeTaskByReqID(message.arg1);
			if (task != null) {
				int errcode = 0;
				String errmsg = "";
				Bundle rspdata = null;
				rspdata = (Bundle) message.obj;
				errcode = rspdata.getInt("secid_errcode");
				errmsg = rspdata.getString("secid_errmsg");
				// Cancels the pending timeout so the callback fires only once.
				mHandler.removeCallbacks(task);
				task.onResult(errcode, errmsg, rspdata);
			}
			return true;
		}
		return false;
	}
}
