/*
 * Uploads an event's photo, audio and video attachments to the event server in the background, one
 * file at a time, and on full success deletes the event and its attachment rows from the local
 * database. doInBackground runs the three upload methods in that order and stops at the first that
 * returns false. Each method sets message first, so onPostExecute can report the stage that failed
 * to the SyncDailyTaskAction given through setAction. Each file is sent with an asynchronous POST,
 * and the worker thread then polls a MarkFlag every 100 ms until the callback sets it. The shared
 * volatile isUpload carries the callback's verdict back to the worker thread.
 */
package com.zenritro.hezz2.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.entity.VideoInfo;

import java.io.File;
import java.util.List;

public class SyncEventDataTask extends AsyncTask<Void, String, Boolean> {
	private static final String DEFAULT_CHARSET = "utf-8";
	private static final String TAG = SyncDailyTaskAction.class
			.getSimpleName();
	SyncDailyTaskAction action;
	private ProgressDialog mDialog;
	private Context context;
	private String message;
	private HttpUtils httpUtils;
	private DbUtils dbUtils;
	private User user;
	/**
	 * Written by the HTTP callbacks and read by the worker thread after polling ends; volatile so
	 * that thread sees the callback's write. Each callback overwrites it, so after a wait it holds
	 * only the latest file's result.
	 */
	private volatile boolean isUpload = false;
	/**
	 * Sent as the eventId form field of every upload, and used as the key for the local deletes
	 * after success.
	 */
	private String mEventId = "";

	private List<PhotoInfo> photoInfoList;
	private List<AudioInfo> mAudioInfoList;
	private List<VideoInfo> mVideoInfoList;
	

	/**
	 * The three lists are iterated as given, and each upload stage loops over its whole list. The
	 * database, HTTP client and login user come from the ApplicationEx singleton.
	 */
	public SyncEventDataTask(String eventId, List<PhotoInfo> list,List<AudioInfo> audioList,
			List<VideoInfo> videoList,Context context, int userId) {
		super();
		this.context = context;
		mEventId = eventId;
		photoInfoList = list;
		mAudioInfoList = audioList;
		mVideoInfoList = videoList;
		dbUtils = ApplicationEx.getInstance().getDbUtils();
		httpUtils = ApplicationEx.getInstance().getHttpUtils();
		user = ApplicationEx.getInstance().getLoginUser();
	}

	/**
	 * onPostExecute calls action with no null check, so this must be set before the task finishes.
	 */
	public void setAction(SyncDailyTaskAction act) {
		this.action = act;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean result = false;
		result = uploadPatrolPicture();
		if(result){
			publishProgress("正在上传音频");
			result = uploadAudio();
			if(result){
				publishProgress("正在上传视频");
				result = uploadVideo();
			}
		}

		mDialog.dismiss();
		return result;
	}

	private boolean uploadPatrolPicture() {
		// Set before any file is sent, so a failure in this stage leaves this stage's text for
		// onPostExecute.
		message = "上传图片失败";
		// One flag is reused for every file: it is reset to 0 before each send and set to 1 by
		// either callback.
		final MarkFlag isCompleted = new MarkFlag();
		final String url = Config.HOST_URLs3 + "/eventMgr/v1/event/uploadFiles";
		PhotoInfo cameraPhotoInfo = null;
		for (int i = 0; i < photoInfoList.size(); i++) {
			isCompleted.flag = 0;
			cameraPhotoInfo = photoInfoList.get(i);
			// A null or empty path gives null, and that entry is skipped without counting as a
			// failure; whether the file exists is not checked here.
			if (getDailyPhotoFile(cameraPhotoInfo.getAccessoryurl()) == null) continue;
			RequestParams params = new RequestParams();
			params.addBodyParameter("eventId", mEventId);
			params.addBodyParameter("tacheId", "0");
			params.addBodyParameter(new String("files"), getDailyPhotoFile(cameraPhotoInfo
					.getAccessoryurl()), "image/jpg");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							isUpload = false;
							isCompleted.flag = 1;
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (response != null && response.result != null
									&& response.result.indexOf("Success") > -1) {
								isUpload = true;
							} else {
								isUpload = false;
							}
							isCompleted.flag = 1;
						}
					});
			// Blocks the background thread until the callback has run; an interrupt is only
			// logged, and the wait goes on.
			while (isCompleted.flag == 0) {
				try {
					Thread.currentThread();
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The first failed file ends the stage, and the remaining files in the list are not
			// sent.
			if (!isUpload) {
				return false;
			}
		}
		return true;
	}
	
	private boolean uploadAudio(){
		message = "上传音频失败";
		final MarkFlag isCompleted = new MarkFlag();
		final String url = Config.HOST_URLs3 + "/eventMgr/v1/event/uploadFiles";
		for(final AudioInfo info : mAudioInfoList){
			isCompleted.flag = 0;
			RequestParams params = new RequestParams();
			params.addBodyParameter("eventId", mEventId);
			params.addBodyParameter("tacheId", "0");
			File f = getDailyPhotoFile(info.getAccessoryurl());
			// An empty accessory path gives null. That entry is skipped and does not count as a
			// failure, the same as for photos and videos.
			if(f==null) continue;
			params.addBodyParameter(new String("files"), getDailyPhotoFile(info
					.getAccessoryurl()), "audio/mpeg");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							isUpload = false;
							isCompleted.flag = 1;
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (response != null && response.result != null
									&& response.result.indexOf("Success") > -1) {
								isUpload = true;
							} else {
								isUpload = false;
							}
							isCompleted.flag = 1;
						}
					});
			while (isCompleted.flag == 0) {
				try {
					Thread.currentThread();
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!isUpload) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Follows the same send-and-poll protocol as uploadAudio, with the video/mp4 content type and
	 * its own failure message.
	 */
	private boolean uploadVideo(){
		message = "上传视频失败";
		final MarkFlag isCompleted = new MarkFlag();
		final String url = Config.HOST_URLs3 + "/eventMgr/v1/event/uploadFiles";
		for(final VideoInfo info : mVideoInfoList){
			isCompleted.flag = 0;
			RequestParams params = new RequestParams();
			params.addBodyParameter("eventId", mEventId);
			params.addBodyParameter("tacheId", "0");
			File f = getDailyPhotoFile(info.getAccessoryurl());
			if(f==null) continue;
			params.addBodyParameter(new String("files"), getDailyPhotoFile(info
					.getAccessoryurl()), "video/mp4");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							isUpload = false;
							isCompleted.flag = 1;
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (response != null && response.result != null
									&& response.result.indexOf("Success") > -1) {
								isUpload = true;
							} else {
								isUpload = false;
							}
							isCompleted.flag = 1;
						}
					});
			while (isCompleted.flag == 0) {
				try {
					Thread.currentThread();
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!isUpload) {
				return false;
			}
		}
		return true;		
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// values[0] is the stage title passed to publishProgress in doInBackground.
		mDialog.setTitle(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		initDialog(context);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			try {
				// Removes the event row by id, then every photo, audio and video row whose eventid
				// matches. A DbException is only logged, and success is still reported.
				dbUtils.deleteById(Event.class, mEventId);
				dbUtils.delete(PhotoInfo.class,WhereBuilder.b("eventid", "=", mEventId));
				dbUtils.delete(AudioInfo.class,WhereBuilder.b("eventid", "=", mEventId));
				dbUtils.delete(VideoInfo.class,WhereBuilder.b("eventid", "=", mEventId));
			} catch (DbException e) {
				e.printStackTrace();
			}
			action.isFinish("上传成功");
		} else {
			action.isFinish(message);
		}
		super.onPostExecute(result);
	}

	public interface SyncDailyTaskAction {
		public void isFinish(String message);
	}

	/**
	 * A mutable holder, because the anonymous callbacks can only capture final locals; volatile
	 * makes the callback's write visible to the polling loop.
	 */
	class MarkFlag {
		volatile int flag;
	}

	/**
	 * Resolves the name against Config.CameraSavePath; returns null for a null or empty name.
	 */
	public File getPhotoFile(String accessoryName) {
		File file = null;
		if (!TextUtils.isEmpty(accessoryName)) {
			file = new File(Config.CameraSavePath + accessoryName);
		}
		return file;
	}

	/**
	 * Uses the path exactly as stored; returns null for a null or empty name, which the upload
	 * loops treat as "skip".
	 */
	public File getDailyPhotoFile(String fileName) {
		File file = null;
		if (!TextUtils.isEmpty(fileName)) {
			file = new File(fileName);
		}
		return file;
	}

	/**
	 * A spinner that the user cannot cancel by touch or back. It is shown in onPreExecute, before
	 * any upload starts.
	 */
	public void initDialog(Context context) {
		mDialog = new ProgressDialog(context, 0);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setTitle("正在上传附件");
		mDialog.show();
	}
}
