/*
 * On each broadcast it requests the server time and, when the reply succeeds, stores it in
 * AppTimeHelper; either outcome is logged.
 */
package com.zenritro.hezz2.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;

/**
 * 系统时间变化接收器
 * 
 * 
 */
public class SystemTimeChangeReceiver extends BroadcastReceiver {

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the receiver, and replies are handled there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only the reply tagged SYSTEM_SERVER_TIME by onReceive is handled here.
			if (msg.what == DataHelperNew.SYSTEM_SERVER_TIME) {
				// 设定服务器时间
				if (DataHelper.isOk(msg)) {
					AppTimeHelper.get().setTime((Long) msg.obj);
					Log.w(SystemTimeChangeReceiver.class.getSimpleName(),
							"更新服务器时间成功");
				} else {
					Log.w(SystemTimeChangeReceiver.class.getSimpleName(),
							"更新服务器时间失败");
				}
			}

			super.handleMessage(msg);
		};
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		DataHelperNew.serverTime(mHandler.obtainMessage(DataHelperNew.SYSTEM_SERVER_TIME));
	}

}
