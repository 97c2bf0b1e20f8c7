/*
 * Uploads a batch of photo, audio and video attachments in the background and reports the
 * server-side paths to a listener. onPreExecute shows a spinner, doInBackground runs the photo,
 * audio and video stages in that order and stops at the first stage that fails, and
 * onProgressUpdate retitles the spinner between stages. Each stage sends one file at a time and
 * waits on a MarkFlag until the request callback marks it done, then reads the shared isUpload
 * result. Returned paths pile up in mSb across all stages, and onPostExecute passes them to the
 * action, so setAction must be called before execute.
 */
package com.zenritro.hezz2.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.VideoInfo;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//同步到服务器数据的异步任务
	@SuppressLint("LongLogTag")
	public class SyncDailyPatrolDataTask extends AsyncTask<Void, String, Boolean> {
		private Context context;
		private ProgressDialog pdialog;
		private HttpUtils httpUtils;
		private List<PhotoInfo> photoInfoList;
		private List<AudioInfo> mAudioInfoList;
		private List<VideoInfo> mVideoInfoList;
		/**
		 * Result of the most recent finished request, written by the callback and read by the
		 * waiting loop; volatile so the loop sees the callback's write.
		 */
		private volatile boolean isUpload = false;
		/**
		 * Set at the start of each stage, so on failure it names the stage that stopped the chain.
		 */
		private String message;
		private static final String TAG = SyncDailyTaskAction.class.getSimpleName();
		/**
		 * Shared by all three stages, so paths end up in photo, audio, video order, each followed
		 * by a comma.
		 */
		private StringBuffer mSb = new StringBuffer();
		private static final String DEFAULT_CHARSET = "utf-8";

		SyncDailyTaskAction action;

		/**
		 * Completion latch for one request: 0 while it is pending, 1 once either callback has run;
		 * volatile so the polling loop sees the change.
		 */
		class MarkFlag {
			volatile int flag;
		}

		public SyncDailyPatrolDataTask(List<PhotoInfo> photoInfoList, List<AudioInfo> mAudioInfoList, List<VideoInfo> mVideoInfoList,
                                       Context context, int id) {
			this.context = context;
			this.photoInfoList = photoInfoList;
			this.mAudioInfoList = mAudioInfoList;
			this.mVideoInfoList = mVideoInfoList;
			httpUtils = ApplicationEx.getInstance().getHttpUtils();
		}

		public void setAction(SyncDailyTaskAction action) {
			this.action = action;
		}

		public interface SyncDailyTaskAction {
			public void isFinish(String message, String photeUrlList);
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Each later stage runs only if every earlier one returned true.
			boolean success = true;
			if (success) {
				success = uploadPatrolPicture();
			}
			if (success) {
				this.publishProgress("正在上传音频");
				success = uploadAudio();
			}
			if (success) {
				this.publishProgress("正在上传视频");
				success = uploadVideo();
			}
			pdialog.dismiss();
			return success;
		}

		private boolean uploadPatrolPicture() {
			message = "上传图片失败";
			final MarkFlag isCompleted = new MarkFlag();
			String url = Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrol/upload"; 
			// An empty list, or one where every entry is skipped, returns true without sending
			// anything.
			for (int i = 0; i < photoInfoList.size(); i++) {
				// Reset before each file so the loop below waits for this request, not the
				// previous one.
				isCompleted.flag = 0;
				PhotoInfo photoInfo = photoInfoList.get(i);
				RequestParams params = new RequestParams();
				// As with audio and video, an entry with an empty accessory path is skipped.
				if (getDailyPhotoFile(photoInfo.getAccessoryurl()) == null) {
					continue;
				}
				params.addBodyParameter((new String("file")), getDailyPhotoFile(photoInfo.getAccessoryurl()), "image/jpg");
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						isUpload = false;
						isCompleted.flag = 1;
					}

					@SuppressLint("LongLogTag")
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String jsonString = response.result;
						try {
							JSONObject json = new JSONObject(jsonString);
							int resCode = json.optInt("resCode");
							// getJSONObject throws when "data" is missing, so such a response
							// lands in the catch block and counts as a failure; optInt gives 0 for
							// a missing "resCode", which also fails.
							JSONObject jsonObject = json.getJSONObject("data");

							if (resCode == 1) {
								isUpload = true;
								String fileUrl = jsonObject.optString("virtualPath");
								if (!TextUtils.isEmpty(fileUrl)) {
									mSb.append(fileUrl).append(",");
								}
							} else {
								isUpload = false;
							}
							isCompleted.flag = 1;
						} catch (JSONException e) {
							e.printStackTrace();
							isUpload = false;
							isCompleted.flag = 1;
						}
					}
				});
				// Polls every 100 ms until a callback sets the flag; an interrupt is logged and
				// the polling goes on.
				while (isCompleted.flag == 0) {
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Stops at the first failed file; paths already added to mSb are then dropped,
				// because onPostExecute sends an empty string on failure.
				if (!isUpload)
					return false;
			}

			return true;
		}

		@SuppressLint("LongLogTag")
		private boolean uploadAudio() {
			message = "上传音频失败";
			final MarkFlag isCompleted = new MarkFlag();

			String url = Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrol/upload";
			for (AudioInfo audioInfo : mAudioInfoList) {
				isCompleted.flag = 0;
				RequestParams params = new RequestParams();
				String path = audioInfo.getAccessoryurl();
				if ( getDailyPhotoFile(path)==null) {
					continue;
				}
				// The audio stage follows the photo stage step for step, differing only in its
				// list, content type and failure message.
				params.addBodyParameter((new String("file")), getDailyPhotoFile(path), "audio/mpeg");
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						isUpload = false;
						isCompleted.flag = 1;
					}

					@SuppressLint("LongLogTag")
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String jsonString = response.result;
						try {
							JSONObject json = new JSONObject(jsonString);
							int resCode = json.optInt("resCode");
							JSONObject jsonObject = json.getJSONObject("data");
							if (resCode == 1) {
								isUpload = true;
								String filePath = jsonObject.optString("virtualPath");
								if (!TextUtils.isEmpty(filePath)) {
									mSb.append(filePath).append(",");
								}
							} else {
								isUpload = false;
							}
							isCompleted.flag = 1;
						} catch (JSONException e) {
							e.printStackTrace();
							isUpload = false;
							isCompleted.flag = 1;
						}
					}
				});
				while (isCompleted.flag == 0) {
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!isUpload)
					return false;
			}
			return true;
		}

		@SuppressLint("LongLogTag")
		private boolean uploadVideo() {
			message = "上传视频失败";
			final MarkFlag isCompleted = new MarkFlag();

			String url = Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrol/upload";

			for (VideoInfo videoInfo : mVideoInfoList) {
				isCompleted.flag = 0;
				RequestParams params = new RequestParams();
				String path = videoInfo.getAccessoryurl();
				if ( getDailyPhotoFile(path)==null) {
					continue;
				}
				params.addBodyParameter((new String("file")), getDailyPhotoFile(path), "video/mp4");
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						isUpload = false;
						// Only the video stage logs the failure cause before releasing the waiting
						// loop.
						Log.e(TAG, "uploadPatrolPicture->" + e.getMessage());
						isCompleted.flag = 1;
					}

					@SuppressLint("LongLogTag")
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String jsonString = response.result;
						try {
							JSONObject json = new JSONObject(jsonString);
							int resCode = json.optInt("resCode");
							JSONObject jsonObject = json.getJSONObject("data");
							if (resCode == 1) {
								isUpload = true;
								String filePath = jsonObject.optString("virtualPath");
								if (!TextUtils.isEmpty(filePath)) {
									mSb.append(filePath).append(",");
								}
							} else {
								isUpload = false;
							}
							isCompleted.flag = 1;
						} catch (JSONException e) {
							e.printStackTrace();
							isUpload = false;
							isCompleted.flag = 1;
						}
					}
				});
				while (isCompleted.flag == 0) {
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!isUpload)
					return false;
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Receives the stage title published from doInBackground.
			pdialog.setTitle(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			initDialog(context);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			if (aBoolean) {
				// Removes the trailing comma: paths "a/1.jpg" and "a/2.jpg" build
				// "a/1.jpg,a/2.jpg,", which becomes "a/1.jpg,a/2.jpg"; with no uploads the string
				// stays empty.
				if (mSb.length() > 0) {
					mSb.deleteCharAt(mSb.length() - 1);
				}
				// action is not null-checked, so a task started without setAction fails here.
				action.isFinish("上传成功", mSb.toString());
			} else {
				action.isFinish(message, "");
			}
			super.onPostExecute(aBoolean);
		}

		//获取图片存储路径
		@SuppressLint("LongLogTag")
		public File getPhotoFile(String path) {
			if (!TextUtils.isEmpty(path)) {
				return new File(Config.CameraSavePath + path);
			}
			return null;
		}
		
		/**
		 * Uses the stored path as is; null or empty gives null, which is how the upload loops
		 * detect entries to skip.
		 */
		public File getDailyPhotoFile(String path) {
			if (!TextUtils.isEmpty(path)) {
				return new File(path);
			}
			return null;
		}
		/**
		 * 初始化等待动画
		 * 
		 * @param context
		 */
		public void initDialog(Context context) {

			pdialog = new ProgressDialog(context, ProgressDialog.STYLE_SPINNER);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			// Not cancelable by back press or outside touch, so the dialog stays up until
			// doInBackground dismisses it.
			pdialog.setCancelable(false);
			pdialog.setCanceledOnTouchOutside(false);
			pdialog.setTitle("正在上传附件");
			pdialog.show();
		}
	}
