/*
 * Uploads one patrol log (Daily) and its related records to the server on a background thread,
 * while a non-cancellable progress dialog shows which step is running. doInBackground runs the
 * steps in a fixed order: first the worklog itself, then each trail record with its points, then
 * each outfall. It stops at the first step that fails. Most steps send their request through
 * xUtils' asynchronous HttpUtils and then block the worker thread, polling a MarkFlag every 100 ms
 * until the callback sets it, and read the outcome from the shared isUpload field. Each step first
 * stores its own failure text in message, so onPostExecute can pass the listener either a success
 * text or the text of the step that failed.
 */
package com.zenritro.hezz2.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.entity.VideoInfo;

import java.io.File;
import java.text.ParseException;
import java.util.List;

import org.json.JSONObject;

/** 
* 同步巡河日志任务
*/
public class SyncDailyDataTask extends AsyncTask<Void, String, Boolean> {
	private static final String TAG = SyncDailyTaskAction.class.getSimpleName();
	private static final String DEFAULT_CHARSET = "utf-8";
	private DbUtils dbUtils;
	private Daily daily;
	private HttpUtils httpUtils;
	/**
	 * Shared result slot written by whichever HTTP callback ran last; volatile so the worker
	 * thread's read after the wait loop sees the callback thread's write.
	 */
	private volatile boolean isUpload = false;
	private ProgressDialog pdialog;
	private Context context;
	private int cover = 0;
	private List<TrailRecord> trailRecordList;
	private List<Event> eventList;
	private List<PhotoInfo> photoInfoList;
	private List<Outfall> outfallList;
	private String message;
	SyncDailyTaskAction action;
	private User user;
	/**
	 * Mutable completion marker: an anonymous callback can only capture final locals, so it flips
	 * this holder's flag from 0 to 1 instead, and the waiting loop re-reads it because the field
	 * is volatile.
	 */
	class MarkFlag {
		volatile int flag;
	}
	/**
	 * The lists are read from daily once, here, so later changes to the Daily's lists after
	 * construction are not what the task iterates unless the getters return the same list objects.
	 */
	public SyncDailyDataTask(Daily daily, Context context, int cover){
		this.context = context;
		this.daily = daily;
		trailRecordList = daily.getTrailRecords();
		eventList = daily.getDailyEvents();
		photoInfoList = daily.getPhotos();
		outfallList = daily.getOutfalls();
		dbUtils = ApplicationEx.getInstance().getDbUtils();
		httpUtils = ApplicationEx.getHttpUtils();
		user = ApplicationEx.getInstance().getLoginUser();
		this.cover = cover;
	};
	/**
	 * Must be called before the task finishes, because onPostExecute calls action without a null
	 * check.
	 */
	public void setAction(SyncDailyTaskAction action) {
		this.action = action;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean flag = false;
		// The steps are chained so a later upload only runs if the earlier one succeeded; a failed
		// worklog skips both trail and outfall uploads.
		if (uploadWorklog()) {
			publishProgress("正在上传巡河轨迹");
			flag = uploadPatrolData();
			if (flag) {
				publishProgress("正在上传巡河排污(水)口");
				flag = uploadOutfall();
			}
		}else flag = false;
		if(pdialog != null) pdialog.dismiss();
		return flag;
	}
	/**
	 * Sends the worklog fields as a POST form with the user's key in the Access-Token header,
	 * waits for the callback, and returns true only if the reply body contains "Success"
	 * (case-sensitive, capital S, unlike the other steps).
	 */
	private boolean uploadWorklog() {
		message = "上传日志失败";
		final MarkFlag isCompleted = new MarkFlag();
		String url = Config.HOST_URLs3 + "/patrolMgr/v1/worklog/addnew";
		RequestParams params = new RequestParams();
		params.addHeader("Access-Token", user.getKey());
		isCompleted.flag = 0;
		params.addBodyParameter("terminalTypeId", "APP");
		// Utils.checkNull wraps each text field before it is added; the numeric fields below are
		// turned into strings with String.valueOf instead.
		params.addBodyParameter("workLogId", Utils.checkNull(daily.getId()));
		params.addBodyParameter("title", Utils.checkNull(daily.getTitle()));
		params.addBodyParameter("content", Utils.checkNull(daily.getContent()));
		params.addBodyParameter("logDate", Utils.checkNull(daily.getLogDate()));
		params.addBodyParameter("reachId", Utils.checkNull(daily.getReachid()));
		params.addBodyParameter("reachName", Utils.checkNull(daily.getReachname()));
		params.addBodyParameter("beginPoint", Utils.checkNull(daily.getBeginpoint()));
		params.addBodyParameter("endPoint", Utils.checkNull(daily.getEndpoint()));
		params.addBodyParameter("weather", Utils.checkNull(daily.getWeather()));
		params.addBodyParameter("reachLength", String.valueOf(daily.getReachlength()));
		params.addBodyParameter("distanceTotal", String.valueOf(daily.getDistancetotal()));
		params.addBodyParameter("durationTotal", String.valueOf(daily.getDurationtotal()));
		try {
			// The start time is sent as a number produced by DateUtil.stringToLong with the
			// pattern yyyy-MM-dd HH:mm:ss; if the text is null, empty or zero per
			// Strings.isNullOrEmptyOrZero, or fails to parse, the starttime parameter is simply
			// left out.
			if(!Strings.isNullOrEmptyOrZero(daily.getStartTime())) params.addBodyParameter("starttime", String.valueOf(DateUtil.stringToLong(daily.getStartTime(), "yyyy-MM-dd HH:mm:ss")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			if(!Strings.isNullOrEmptyOrZero(daily.getEndTime())) params.addBodyParameter("endtime", String.valueOf(DateUtil.stringToLong(daily.getEndTime(), "yyyy-MM-dd HH:mm:ss")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A null check-item value is sent as an empty string so the parameter is always present.
		if(daily.getCheckitems() == null){
			params.addBodyParameter("checkItems", "");
		}else params.addBodyParameter("checkItems", daily.getCheckitems());
		params.addBodyParameter("coverFlag", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null
								&& responseInfo.result != null
								&& responseInfo.result.indexOf("Success") > -1) {
							isUpload = true;
						} else {
							isUpload = false;
						}
						isCompleted.flag = 1;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						isUpload = false;
						error.printStackTrace();
						isCompleted.flag = 1;
					}
				});
		// Busy-wait that turns the asynchronous send into a blocking call; an interrupt is only
		// printed, and the loop keeps waiting until a callback sets the flag.
		while (isCompleted.flag == 0) {
			try {
				Thread.currentThread().sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!isUpload)
			return false;
		return true;
	}
	/**
	 * Posts each event in turn and returns false at the first event whose reply lacks "success";
	 * an empty list returns true, and a DbException from any lookup or save also returns false.
	 */
	private boolean uploadPatrolEvent() {
		message = "上传问题失败";
		String url = Config.HOST_URLs3 + "eventMgr/v1/event/add";
		final MarkFlag isCompleted = new MarkFlag();
		try {
			for (int i = 0; i < eventList.size(); i++) {
				isCompleted.flag = 0;
				final Event event = eventList.get(i);
				// Media rows are matched to the event by id: photos through their flag column,
				// videos and audios through eventid.
				List<PhotoInfo> photos = dbUtils.findAll(Selector.from(PhotoInfo.class).where("flag", "=", event.getId()));
				List<VideoInfo> videos = dbUtils.findAll(Selector.from(VideoInfo.class).where("eventid", "=", event.getId()));
				List<AudioInfo> audios = dbUtils.findAll(Selector.from(AudioInfo.class).where("eventid", "=", event.getId()));
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("eventTypeId", event.getTypeId());
				requestParams.addBodyParameter("reportPersonId", event.getReportUserId());
				requestParams.addBodyParameter("content", event.getContent());
				requestParams.addBodyParameter("longitude", String.valueOf(event.getLongitude()));
				requestParams.addBodyParameter("latitude", String.valueOf(event.getLatitude()));
				requestParams.addBodyParameter("eventResource", "A");
				requestParams.addBodyParameter("createtime", DateUtil.formatDate(event.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
				requestParams.addBodyParameter("regionId", String.valueOf(event.getAdminRegionID()));
				requestParams.addBodyParameter("reachId", String.valueOf(event.getReachID()));
				requestParams.addBodyParameter("worklogId", event.getWorklogid());
				if(!TextUtils.isEmpty(event.getPatrolid())) requestParams.addBodyParameter("patrolId", event.getPatrolid());
				else requestParams.addBodyParameter("patrolId", "");
				if (!TextUtils.isEmpty(event.getComponentid()))
					requestParams.addBodyParameter("componentId", event.getComponentid());
				else requestParams.addBodyParameter("componentId", "");
				requestParams.addBodyParameter("isprivary", String.valueOf(event.isAnonymity() ? 1 : 0));
				// Each matching media row is set to type 2 and saved before the event request is
				// sent, so these local changes are kept even when that request then fails.
				if (photos != null && photos.size() > 0) {		
					for (PhotoInfo photoInfo : photos) {
						photoInfo.setType(2);
						dbUtils.saveOrUpdate(photoInfo);
					}
				}
				if (videos != null && videos.size() > 0) {
					for (VideoInfo videoInfo : videos) {
						videoInfo.setType(2);
						dbUtils.saveOrUpdate(videoInfo);
					}
				}
				if (audios != null && audios.size() > 0) {
					for (AudioInfo audioInfo : audios) {
						audioInfo.setType(2);
						dbUtils.saveOrUpdate(audioInfo);
					}
				}
				httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						isUpload = false;
						error.printStackTrace();
						isCompleted.flag = 1;
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0 != null && arg0.result != null
								&& arg0.result.indexOf("success") > -1) {
							isUpload = true;
						} else {
							isUpload = false;
						}
						isCompleted.flag = 1;
					}
				});
				while (isCompleted.flag == 0) {
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The shared isUpload value set by this event's callback decides whether the loop
				// goes on to the next event.
				if (!isUpload)	return false;
			}
		} catch (DbException e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Posts one form per outfall, tagged with the user key and the daily id, and waits for each
	 * reply before the next; with no outfalls it returns true at once.
	 */
	private boolean uploadOutfall() {
		message = "上传排污水（口）失败";
		final MarkFlag isCompleted = new MarkFlag();
		for (int i = 0; i < outfallList.size(); i++) {
			isCompleted.flag = 0;
			String url = Config.HOST_URLs + "/outfall";
			RequestParams params = new RequestParams();
			params.addBodyParameter("key", user.getKey());
			params.addBodyParameter("worklogid", daily.getId());
			params.addBodyParameter("componentid", outfallList.get(i).getOutfallid());
			params.addBodyParameter("componentname", outfallList.get(i).getOutfallname());
			// A null or empty content is replaced by an empty string so every request carries a
			// content field.
			if(!TextUtils.isEmpty(outfallList.get(i).getContent())) params.addBodyParameter("content", outfallList.get(i).getContent());
			else params.addBodyParameter("content", "");
			params.addBodyParameter("checkitems", outfallList.get(i).getCheckitems());
			params.addBodyParameter("ischeck", String.valueOf(outfallList.get(i).getIscheck()));
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					isUpload = false;
					error.printStackTrace();
					isCompleted.flag = 1;
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if (arg0 != null && arg0.result != null
							&& arg0.result.indexOf("success") > -1) {
						isUpload = true;
					} else {
						isUpload = false;
					}
					isCompleted.flag = 1;
				}
			});
			while (isCompleted.flag == 0) {
				try {
					Thread.currentThread().sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!isUpload)	return false;
		}
		return true;
	}
	/**
	 * Uploads each given photo as a multipart "file" part typed image/jpg, together with the log
	 * id and the optional patrol and component ids, one request at a time, stopping at the first
	 * reply without "success".
	 */
	private boolean uploadPatrolPicture(List<PhotoInfo> photoInfoList) {
		message = "上传图片失败";
		final MarkFlag isCompleted = new MarkFlag();
		String url = Config.HOST_URLs + "/logworklog/upload";
		for (int i = 0; i < photoInfoList.size(); i++) {
			isCompleted.flag = 0;
			final PhotoInfo photoInfo = photoInfoList.get(i);
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("key", user.getKey());
			requestParams.addBodyParameter("worklogid", daily.getId());
			if(!TextUtils.isEmpty(photoInfo.getPatrolid())) requestParams.addBodyParameter("patrolid", photoInfo.getPatrolid());
			else requestParams.addBodyParameter("patrolid", "");
			if (!TextUtils.isEmpty(photoInfo.getComponentid()))
				requestParams.addBodyParameter("componentid", photoInfo.getComponentid());
			else requestParams.addBodyParameter("componentid", "");
				// getDailyPhotoFile uses the stored path as it is, and gives null when the path is
				// empty.
				requestParams.addBodyParameter(new String("file"), getDailyPhotoFile(photoInfo.getAccessoryurl()),
						"image/jpg");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							isUpload = false;
							Log.e(TAG, "uploadPatrolPicture->" + error.getMessage());
							isCompleted.flag = 1;
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> arg0) {
							if (arg0 != null && arg0.result != null
									&& arg0.result.indexOf("success") > -1) {
								isUpload = true;
							} else {
								isUpload = false;
							}
							isCompleted.flag = 1;
						}
					});
			while (isCompleted.flag == 0) {
				try {
					Thread.currentThread().sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!isUpload)	return false;
		}
		return true;
	}
	/**
	 * Posts each trail record synchronously through ToolUtil.getWebPostData as a hand-built
	 * key=value&... body whose last field, points, holds a JSON array of that record's points; any
	 * exception, including a JSON parse error, ends the step with false.
	 */
	private boolean uploadPatrolData() {
		message = "上传轨迹失败";
		String url = Config.HOST_URLs3 + "/patrolMgr/v1/patrol/add";
		try {
			// Records are sent one by one, and each accepted record is marked and saved before the
			// next is sent, so after a mid-list failure the earlier records stay marked as
			// uploaded.
			for(int i = 0; i < trailRecordList.size(); i++){
				TrailRecord r = trailRecordList.get(i);
				StringBuffer paramBuffer = new StringBuffer(1024);
				paramBuffer.append("patrolId=");
				paramBuffer.append(r.getId());
				paramBuffer.append("&");
				paramBuffer.append("workLogId=");
				paramBuffer.append(r.getWorkLogId());
				paramBuffer.append("&");
				paramBuffer.append("reachId=");
				paramBuffer.append(daily.getReachid());
				paramBuffer.append("&");
				
				paramBuffer.append("beginPoint=");
				paramBuffer.append(r.getBeginPoint());
				paramBuffer.append("&");
				
				paramBuffer.append("beginTime=");
				paramBuffer.append(r.getStartTime());
				paramBuffer.append("&");
				
				paramBuffer.append("endPoint=");
				paramBuffer.append(r.getEndPoint());
				paramBuffer.append("&");
				
				paramBuffer.append("endTime=");
				paramBuffer.append(r.getEndTime());
				paramBuffer.append("&");
				
				paramBuffer.append("distance=");
				paramBuffer.append(r.getDistance());
				paramBuffer.append("&");
				
				paramBuffer.append("duration=");
				paramBuffer.append(r.getDuration());
				paramBuffer.append("&");
				
				//查询轨迹点
				List<TrailPoint> trailPoints = dbUtils.findAll(Selector.from(
						TrailPoint.class).where("recordId", "=", r.getId()).orderBy("id"));
				//包装轨迹点
				paramBuffer.append("points=");
				paramBuffer.append(packageTrailPoints(trailPoints));
				
				
				Log.w(TAG, "Patrol Upload Data:" + paramBuffer.toString());
				String retStr = ToolUtil.getWebPostData(
						url, paramBuffer.toString());
				// A reply containing "failure" stops the whole step with false, leaving the record
				// not updated.
				if (retStr.contains("failure")){
					return false;
				} else {
					JSONObject retObj = new JSONObject(retStr);
					int resCode = retObj.optInt("resCode");
					// Only resCode 1 counts as accepted; a missing resCode reads as 0 through
					// optInt and fails the step.
					if (resCode == 1) {
						r.setIsUpdate(true);
						r.setUpdateTime(
								AppTimeHelper.get().nowInMillis());
						// Only the isUpdate and updateTime columns are written back, so other
						// record fields in the database are left untouched.
						dbUtils.update(r,  "isUpdate", "updateTime");
					} else {
						return false;
					}
				}
			}
			return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
	}
	/**
	 * Uploads the daily's single audio file as a multipart "file" part typed audio/mpeg, with
	 * empty patrol and component ids, and waits for the reply in the same way as the photo upload.
	 */
	private boolean uploadPatrolAudio() {
		message = "上传音频失败";
		final MarkFlag isCompleted = new MarkFlag();
		String url = Config.HOST_URLs + "/logworklog/upload";
		isCompleted.flag = 0;
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("key", user.getKey());
		requestParams.addBodyParameter("worklogid", daily.getId());
		requestParams.addBodyParameter("patrolid", "");
		requestParams.addBodyParameter("componentid", "");
		requestParams.addBodyParameter(new String("file"), getDailyPhotoFile(daily.getAudioUrl()),
						"audio/mpeg");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						isUpload = false;
						Log.e(TAG, "uploadPatrolPicture->" + error.getMessage());
						isCompleted.flag = 1;
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						if (arg0 != null && arg0.result != null
								&& arg0.result.indexOf("success") > -1) {
							isUpload = true;
						} else {
							isUpload = false;
						}
						isCompleted.flag = 1;
					}
				});
		while (isCompleted.flag == 0) {
			try {
				Thread.currentThread().sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!isUpload)	return false;
		return true;
	}
	/**
	 * Same flow as the audio upload, but it sends the daily's video file typed video/3gpp.
	 */
	private boolean uploadPatrolVedio() {
		message = "上传视频失败";
		final MarkFlag isCompleted = new MarkFlag();
		String url = Config.HOST_URLs + "/logworklog/upload";
		isCompleted.flag = 0;
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("key", user.getKey());
		requestParams.addBodyParameter("worklogid", daily.getId());
		requestParams.addBodyParameter("patrolid", "");
		requestParams.addBodyParameter("componentid", "");
		requestParams.addBodyParameter(new String("file"), getDailyPhotoFile(daily.getVideoUrl()),
						"video/3gpp");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						isUpload = false;
						Log.e(TAG, "uploadPatrolPicture->" + error.getMessage());
						isCompleted.flag = 1;
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						if (arg0 != null && arg0.result != null
								&& arg0.result.indexOf("success") > -1) {
							isUpload = true;
						} else {
							isUpload = false;
						}
						isCompleted.flag = 1;
					}
				});
		while (isCompleted.flag == 0) {
			try {
				Thread.currentThread().sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!isUpload)	return false;
		return true;
	}
	/**
	 * Builds the points array by hand: for two points it yields
	 * [{"x":lng1,"y":lat1,"t":time1,"direction":b1},{"x":lng2,...}], and a null or empty list
	 * gives "[]".
	 */
	private String packageTrailPoints(List<TrailPoint> trailPoints){
		StringBuffer sb = new StringBuffer(8192);//8K
		sb.append("[");
		if(trailPoints != null){
			int size = trailPoints.size();
			if(size != 0){
				// The first point is written outside the loop so that later points can each be
				// preceded by a comma, with no trailing comma after the last point.
				TrailPoint firstPoint = trailPoints.get(0);
				sb.append("{");
				sb.append("\"x\":");
				sb.append(firstPoint.getLng());
				sb.append(",");
				sb.append("\"y\":");
				sb.append(firstPoint.getLat());
				sb.append(",");
				sb.append("\"t\":");
				sb.append(firstPoint.getCollectTime());
				sb.append(",");
				sb.append("\"direction\":");
				sb.append(firstPoint.getBearing());
				sb.append("}");

				for(int i= 1; i < size; i++){
					TrailPoint tp = trailPoints.get(i);
					sb.append(",");
					sb.append("{");
					sb.append("\"x\":");
					sb.append(tp.getLng());
					sb.append(",");
					sb.append("\"y\":");
					sb.append(tp.getLat());
					sb.append(",");
					sb.append("\"t\":");
					sb.append(tp.getCollectTime());
					sb.append(",");
					sb.append("\"direction\":");
					sb.append(tp.getBearing());
					sb.append("}");

				}
			}
		}
		sb.append("]");
		return sb.toString();
	}
	@Override
	protected void onProgressUpdate(String... values) {
		// Runs on the UI thread with the text passed to publishProgress, so the dialog title shows
		// the current step.
		if(pdialog != null) pdialog.setTitle(values[0]);// 通知UI更新，可以更新进度条等视图
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPreExecute() {
		// The dialog is created and shown on the UI thread before doInBackground starts, so
		// pdialog is already set when the background steps read it.
		initDialog(context);
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(Boolean result) {
		// On failure, message still holds the text set by the last step that ran, which is the
		// step that returned false.
		if (result) {
			action.isFinish("上传成功");
		} else {
			action.isFinish(message);
		}
		super.onPostExecute(result);
	}
	/**
	 * Resolves a bare file name against Config.CameraSavePath, and returns null for a null or
	 * empty name.
	 */
	public File getPhotoFile(String file) {
		File photoFile = null;
		if (!TextUtils.isEmpty(file))
			photoFile = new File(Config.CameraSavePath + file);
		return photoFile;
	}
	public File getDailyPhotoFile(String file) {
		File photoFile = null;
		if (!TextUtils.isEmpty(file))
			photoFile = new File(file);
		return photoFile;
	}
	/**
	 * The dialog cannot be dismissed by the back key or by an outside touch, so it stays up until
	 * the background work dismisses it.
	 */
	public void initDialog(Context context) {
		pdialog = new ProgressDialog(context, 0);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.setTitle("正在上传日志");
		pdialog.show();
	}
	/**
	 * Callback that receives the final status text once the task has finished.
	 */
	public interface SyncDailyTaskAction {
		public void isFinish(String message);
	}
}
