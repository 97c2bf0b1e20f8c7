/*
 * Bound service that runs SecIDController requests off the main thread and answers through each
 * client's replyTo Messenger. Requests arrive on a background HandlerThread; each one gets its own
 * worker thread for the blocking call, which then posts itself back to the handler thread to send
 * the reply.
 */
package com.garvira.sportal.secid;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

/**
 * 用消息队列异步执行请求加密API同步请求
 */
public class SPSecIDService extends Service {
	public static final int MSG_WHAT_SECID_REQUEST = 36030;
	public static final int MSG_WHAT_SECID_REPONSE = 36031;
	
	private Looper mServiceLooper = null;
	private ServiceHandler mServiceHandler = null;
	private Messenger mMessenger = null;
	
	// Handler that runs on the service's background thread
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_WHAT_SECID_REQUEST:
				(new Thread(new SecIDRequestTask(msg))).start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 使用消息队列执行请求
	 */
	private class SecIDRequestTask implements Runnable{
		private Bundle reqData;
		private Message rspMsg;
		private Messenger replyTo;
		
		public SecIDRequestTask(Message msg){
			reqData = (Bundle) msg.obj;
			replyTo = msg.replyTo;
			// A copy is kept because the incoming message is recycled after handleMessage returns;
			// obj is cleared to mark the work as not yet done.
			rspMsg = Message.obtain(msg);
			rspMsg.what = MSG_WHAT_SECID_REPONSE;
			rspMsg.arg1 = msg.arg1;
			rspMsg.arg2 = msg.arg2;
			rspMsg.obj = null;
		}
		
		@Override
		public void run() {
			// First run, on the worker thread, computes the result; second run, on the handler
			// thread, sends it.
			if(rspMsg.obj == null){
				rspMsg.obj = SPSecIDController.request(SPSecIDService.this, reqData);
				mServiceHandler.post(this);
			}
			else{
				try{
					// A failed reply is only logged; the client then relies on its own timeout.
					replyTo.send(rspMsg);
				}
				catch(Exception e){
					SPSecID.log.i(e);
				}
			}
		}
		
	}

	@Override
	public void onDestroy() {
		mServiceLooper.quit();
		mServiceLooper = null;
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		// Looper, handler and messenger are created once and shared by all bindings.
		if(mServiceLooper == null){
			HandlerThread thread = new HandlerThread("SPSecIDService", Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			mServiceLooper = thread.getLooper();
			mServiceHandler = new ServiceHandler(mServiceLooper);
			mMessenger = new Messenger(mServiceHandler);
			
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SPSecID.log.v("SPSecIDService recv start " + intent + ", startId=" + startId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

}
