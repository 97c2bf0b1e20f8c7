/*
 * Downloads one URL to a file on its own thread and reports state changes through OnStateListener.
 * run() calls SPHttpClient.download, picks the target path, then loops over readBlock, which
 * writes each chunk at offset recvBytes and reports progress through udpateState. udpateState is
 * the single place that changes state and notifies, and once cancel() has set STATE_CANCEL it
 * sends nothing more. cancel() may come from another thread; it closes the connection so that a
 * blocked read ends.
 */
package com.garvira.comm.net;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.utils.SPFileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * http文件下载线程类
 */
public class SPHttpDownloadTask implements Runnable {
	/**
	 * STATE_PROGRESS is also the starting state; run() ends in STATE_OVER or STATE_ERROR, and only
	 * cancel() sets STATE_CANCEL.
	 */
	public static final int STATE_PROGRESS = 0;
	public static final int STATE_ERROR = 1;
	public static final int STATE_OVER = 2;
	public static final int STATE_CANCEL = 10;
	
	public String url = "";
	public String filepath = "";
	public long totalBytes = 0;
	public long recvBytes = 0;
	/**
	 * Percent from 0 to 100; run() sets -1 before the first report, and the read loop continues
	 * only while it is between 0 and 99.
	 */
	public int progress = 0;
	private OnStateListener listener = null;
	private AtomicBoolean running = new AtomicBoolean(false);
	
	private AtomicInteger state = new AtomicInteger(STATE_PROGRESS);
	private SPHttpResponse httpRsp = null;
	
	public static SPHttpDownloadTask execute(String url, String file,
						SPHttpDownloadTask.OnStateListener listener) {
		SPHttpDownloadTask task = new SPHttpDownloadTask(url, file, listener);
		return task.start();
	}
	
	private SPHttpDownloadTask(String url, String file,
					SPHttpDownloadTask.OnStateListener listener) {
		this.url = url;
		this.filepath = file;
		this.listener = listener;
	}
	
	/**
	 * Acts only while run() is active and below 100 percent, so a finished task is left alone.
	 * STATE_CANCEL is set before close(), so the error that the broken read then causes in run()
	 * goes unreported.
	 */
	public void cancel() {
		if(running.get() && progress < 100) {
			running.set(false);
			state.set(STATE_CANCEL);
			
			close();
		}
	}
	
	//返回任务的当前状态
	public int getState() {
		return state.get();
	}

	private SPHttpDownloadTask start() {
		new Thread(this).start();
		return this;
	}
	
	@Override
	public void run() {
		running.set(true);
		
		InputStream in = null;
		PLog.v("SPHttpDownload url=%s", url);
		
		httpRsp = SPHttpClient.download(url, 0, 0, 0);
		if(httpRsp.isOK()) {
			// With no path given, the file goes to "secdownloads" on the SD card, named after the
			// last segment of the server's filename: "x/a.zip" gives ".../secdownloads/a.zip".
			if(TextUtils.isEmpty(filepath)) {
				filepath = SPFileUtil.getSdCardPath()
						+ "/secdownloads/" + new File("/" + httpRsp.filename).getName();
			}
			
			totalBytes = httpRsp.contentLength;
			recvBytes = 0;
			// The state is already STATE_PROGRESS, so the next call takes the same-state branch;
			// starting from -1 makes 0 count as a change and sends one progress-0 notification.
			progress = -1;
			
			udpateState(STATE_PROGRESS, 0);
			
			try {
				File file = new File(filepath);

				// Any earlier file is deleted and an empty one created, so no bytes from a
				// previous attempt remain.
				file.delete();
				file.getParentFile().mkdirs();
				file.createNewFile();
				
				in = httpRsp.conn.getInputStream();
				byte[] buffer = new byte[1024 * 100];
				
				// The loop body is empty: readBlock does the work and returns false only when the
				// stream ends before the announced length.
				while(running.get()
					&& progress >= 0 && progress < 100
					&& readBlock(in, file, buffer));
				
				//根据下载的状态判断是否完成
				if(progress == 100) {//下载完成
					udpateState(STATE_OVER, 100);
				}
				else if(running.get()) {//被动中止,如：错误，超时
					udpateState(STATE_ERROR, progress);
				}
				
			} catch (Exception e) {
				PLog.i(e);
				udpateState(STATE_ERROR, progress);
			}
		}
		else {
			udpateState(STATE_ERROR, progress);
		}
		
		close();
		running.set(false);
	}
	
	//由于可能出现中断情况，需要记录状态，避免因为外部中断而会重复通知
	private void udpateState(int newState, int newVal) {
		if(state.get() == STATE_CANCEL) {
			return;
		}
		
		if(state.get() != newState) {
			state.set(newState);
			if(listener != null) {
				listener.onTaskState(this, newState);
			}
		}
		else if(newState == STATE_PROGRESS && progress != newVal) {
			progress = newVal;
			listener.onTaskState(this, STATE_PROGRESS);
		}
	}
	
	private boolean readBlock(InputStream in, File file, byte[] buffer)
			throws Exception {
		int len = in.read(buffer);
		if(len > 0) {
			// The file is reopened in "rwd" mode for each chunk, so every write reaches storage
			// before the next read; seeking to recvBytes keeps the chunks in order.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(recvBytes);
			raf.write(buffer, 0, len);
			raf.close();
			
			recvBytes += len;
			
			// With an unknown length (totalBytes of 0 or less, such as -1 from getContentLength),
			// no percent is reported until the stream ends.
			if(totalBytes > 0) {
				if(recvBytes >= totalBytes) {//完成
					udpateState(STATE_PROGRESS, 100);
				}
				else {
					// The division truncates, so 500 of 2000 bytes gives 25; below the total the
					// result stays under 100, so the 0xFF mask leaves it unchanged.
					int percent = (totalBytes > 0) ?
							(int)((100 * (recvBytes) / totalBytes) & 0xFF) : 0;
					udpateState(STATE_PROGRESS, percent);
				}
			}
		}
		else if(len == -1) {
			//已读长度比当前读的要少，报错（此任务被中断）
			if(totalBytes >= 1 && recvBytes < totalBytes) {
				return false;
			}
			
			udpateState(STATE_PROGRESS, 100);//完成
		}
		
		return true;
	}
	
	private void close() {
		// Called from the worker and possibly from a cancelling thread; close errors are ignored,
		// and httpRsp is cleared so later calls do nothing.
		if(httpRsp != null) {
			try {
				httpRsp.conn.getInputStream().close();
				httpRsp.conn.disconnect();
			} catch (Exception e) {
			}

			httpRsp = null;
		}
	}

	//http下载状态侦听器
	public interface OnStateListener {
		public void onTaskState(SPHttpDownloadTask task, int state);
	}

}
