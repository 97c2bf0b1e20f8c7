/*
 * Shows a progress dialog while an SPHttpDownloadTask fetches a file, and reacts when it ends. The
 * task calls onTaskState on its own thread, and that call only posts a message to a Handler on the
 * main looper, where the dialog is updated. Every way of closing the dialog goes through
 * onDismiss, which cancels the task and runs the failure callback if the task had ended in error.
 */
package com.garvira.comm.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvira.comm.utils.SPIntentUtil;

public class SPHttpDownloadPopup implements DialogInterface.OnDismissListener, SPHttpDownloadTask.OnStateListener {
	/**
	 * Bound to the main looper, so dialog updates run on the UI thread whichever thread sends the
	 * message.
	 */
	private Handler handler = null;
	private ProgressDialog dialog = null;
	
	/**
	 * Application context, used only to open the finished file; the dialog itself is built on the
	 * context that was passed in.
	 */
	private Context context = null;
	private Runnable failure = null;
	private SPHttpDownloadTask task = null;
	private boolean autoOpen = false;
	
	/**
	 * The dialog is shown before the task starts, so every progress message finds it visible.
	 * failure runs on the main thread from onDismiss, and only when the task is in STATE_ERROR at
	 * that moment.
	 */
	public static void download(final Context context, 
			final String url, final String file, final boolean autoOpen,
			Runnable failure) {
		SPHttpDownloadPopup instance = new SPHttpDownloadPopup(context);
		instance.autoOpen = autoOpen;
		instance.failure = failure;
		instance.dialog.show();
		
		instance.task = SPHttpDownloadTask.execute(url, file, instance);
	}
	
	private SPHttpDownloadPopup(final Context context) {
		this.context = context.getApplicationContext();
		dialog = new ProgressDialog(context);
		dialog.setTitle("请稍候");
		dialog.setMessage("下载文件中...");
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		// With setCancelable(false), this button is the user's only way to close the dialog; the
		// task is cancelled in onDismiss, not here.
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
			"取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		
		dialog.setOnDismissListener(this);

		handler= new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
				case SPHttpDownloadTask.STATE_PROGRESS:
					// arg1 carries the task's percent and arg2 the maximum, which onTaskState
					// always sets to 100.
					if(msg.arg2  > 0) {
						dialog.setMax(msg.arg2);
					}
					dialog.setProgress(msg.arg1);
					dialog.setMessage("正在下载 " + msg.arg1 + "%");
					break;
				case SPHttpDownloadTask.STATE_ERROR:
					dialog.setTitle("提示");
					dialog.setTitle("下载失败");
					break;
				case SPHttpDownloadTask.STATE_OVER:
					// Dismissing first triggers onDismiss, whose cancel() does nothing because the
					// task has reached 100 percent; then the file at task.filepath, possibly
					// chosen by the task itself, is opened.
					if(autoOpen) {
						dialog.dismiss();
						SPIntentUtil.openFile(SPHttpDownloadPopup.this.context, task.filepath);
					}
					else {
						dialog.setMessage("下载完成");
						dialog.getButton(ProgressDialog.BUTTON_NEGATIVE)
								.setText("确定");
					}
					break;
				}
				
				return false;
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(task != null) {
			task.cancel();
			
			// A cancelled task is in STATE_CANCEL, so failure runs only for an error reported
			// before the dialog closed.
			if(task.getState() == SPHttpDownloadTask.STATE_ERROR && failure != null) {
				failure.run();
			}
		}
	}

	@Override
	public void onTaskState(SPHttpDownloadTask task, int state) {
		// progress is read on the worker thread at the moment of the call and travels in arg1,
		// with 100 in arg2 as the dialog maximum.
		handler.sendMessageDelayed(handler.obtainMessage(state, task.progress, 100), 0);
	}
}
