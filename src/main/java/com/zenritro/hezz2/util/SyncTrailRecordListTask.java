/*
 * Uploads the trail records of one Daily to the patrol service, one blocking request at a time,
 * and reports the result through SyncTrailRecordListTaskAction. uploadPatrolData loads each
 * record's points ordered by id, serializes them with packageTrailPoints, posts a hand-built form
 * body through ToolUtil.getWebPostData and marks the record uploaded when resCode is 1. The first
 * failure or exception stops the loop and leaves later records untouched. onPreExecute shows a
 * non-cancelable dialog, doInBackground closes it, and onPostExecute passes a status text to
 * action, which setAction must supply beforehand.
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
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.User;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class SyncTrailRecordListTask extends
		AsyncTask<Void, String, Boolean> {
	private static final String TAG = SyncTrailRecordListTaskAction.class
			.getSimpleName();
	private static final String DEFAULT_CHARSET = "utf-8";
	// 是否已提交上传过
	private boolean isUpload = false;
	// 轨迹数据
	private List<TrailRecord> trailRecordList;
	// 事件数据
	private List<Event> eventList;
	// 照片数据
	private List<PhotoInfo> photoInfoList;
	// 排口数据
	private List<Outfall> outfallList;
	// 日志数据
	private Daily daily;
	private int cover = 0;

	private Context context;
	// 数据库操作对象
	private DbUtils dbUtils;
	private HttpUtils httpUtils;

	private User user;
	// 提示信息
	private String message;

	private ProgressDialog pdialog;

	SyncTrailRecordListTaskAction action;

	/**
	 * daily must not be null, since its lists are read here; the database, HTTP helper and login
	 * user come from the application.
	 */
	public SyncTrailRecordListTask(Daily daily, Context context, int cover) {

		this.context = context;
		this.daily = daily;
		this.trailRecordList = daily.getTrailRecords();
		this.eventList = daily.getDailyEvents();
		this.photoInfoList = daily.getPhotos();
		this.outfallList = daily.getOutfalls();
		dbUtils = ApplicationEx.getInstance().getDbUtils();
		httpUtils = ApplicationEx.getHttpUtils();
		user = ApplicationEx.getInstance().getLoginUser();
		this.cover = cover;
	}

	public void setAction(SyncTrailRecordListTaskAction action) {
		this.action = action;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		System.out.println(params);
		// The upload's boolean outcome is passed on to onPostExecute.
		boolean uploaded = this.uploadPatrolData();
		// The isShowing check skips dismissing a dialog that is already closed.
		if (this.pdialog != null && this.pdialog.isShowing()) {
			this.pdialog.dismiss();
		}
		// onPostExecute reports "上传成功" on success and the message text otherwise.
		return uploaded;
	}

	private boolean uploadPatrolData() {
		// Every false return, from the server's answer or from an exception, reports this text.
		this.message = "上传轨迹";
		String patrolServerApi = Config.HOST_URLs3
				+ "/patrolMgr/v1/patrol/add";

		try {
			// A null list throws into the catch and yields false; an empty one yields true with
			// nothing sent.
			for (int i = 0; i < this.trailRecordList.size(); ++i) {
				TrailRecord trailRecord = this.trailRecordList.get(i);

				StringBuffer sb1 = new StringBuffer(1024);
				// The body takes the form
				// patrolId=…&workLogId=…&reachId=…&…&duration=…&points=[…], with reachId taken
				// from the daily and the rest from the record.
				sb1.append("patrolId=");
				sb1.append(trailRecord.getId());
				sb1.append("&");
				sb1.append("workLogId=");
				sb1.append(trailRecord.getWorkLogId());
				sb1.append("&");
				sb1.append("reachId=");
				sb1.append(this.daily.getReachid());
				sb1.append("&");
				sb1.append("beginPoint=");
				sb1.append(trailRecord.getBeginPoint());
				sb1.append("&");
				sb1.append("beginTime=");
				sb1.append(trailRecord.getStartTime());
				sb1.append("&");
				sb1.append("endPoint=");
				sb1.append(trailRecord.getEndPoint());
				sb1.append("&");
				sb1.append("endTime=");
				sb1.append(trailRecord.getEndTime());
				sb1.append("&");
				sb1.append("distance=");
				sb1.append(trailRecord.getDistance());
				sb1.append("&");
				sb1.append("duration=");
				sb1.append(trailRecord.getDuration());
				sb1.append("&");
				// Points are matched to the record by recordId and sent ordered by id.
				List<TrailPoint> trailPoints = this.dbUtils.findAll(Selector
						.from(TrailPoint.class)
						.where("recordId", "=", trailRecord.getId())
						.orderBy("id"));
				String pointsStr = this.packageTrailPoints(trailPoints);
				sb1.append("points=");
				sb1.append(pointsStr);
				Log.w(TAG, "Patrol Upload Data:" + sb1.toString());
				String returnStr = ToolUtil.getWebPostData(patrolServerApi,
						sb1.toString());
				// If the body contains "failure" anywhere, this record is left unmarked and the
				// loop stops.
				if (!returnStr.contains("failure")) {
					JSONObject responseJson = new JSONObject(returnStr);
					// optInt gives 0 when resCode is missing or not a number, so that case returns
					// false.
					int result = responseJson.optInt("resCode");
					if (result == 1) {
						trailRecord.setIsUpdate(true);
						AppTimeHelper app = AppTimeHelper.get();
						trailRecord.setUpdateTime(app.nowInMillis());

						// Only isUpdate and updateTime are written, leaving the record's other
						// stored columns as they are.
						this.dbUtils.update(trailRecord, new String[] {
								"isUpdate", "updateTime" });
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			// Any exception, including a JSON parse error on the body, ends the upload with false;
			// records marked before it stay marked.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Builds a JSON array of point objects with x as longitude, y latitude, t collect time and
	 * direction the bearing; a null or empty list gives [].
	 */
	private String packageTrailPoints(List<TrailPoint> trailPoints) {
		StringBuffer sb = new StringBuffer(8192);
		sb.append("[");
		if (trailPoints != null) {
			int size = trailPoints.size();
			if (size != 0) {
				TrailPoint point = trailPoints.get(0);
				sb.append("{");
				sb.append("\"x\":");
				sb.append(point.getLng());
				sb.append(",");
				sb.append("\"y\":");
				sb.append(point.getLat());
				sb.append(",");
				sb.append("\"t\":");
				sb.append(point.getCollectTime());
				sb.append(",");
				sb.append("\"direction\":");
				sb.append(point.getBearing());
				sb.append("}");

				// Starts at 1 because the first point was written above, so each later object
				// needs only a leading comma, as in [{...},{...}].
				for (int i = 1; i < size; ++i) {
					point = trailPoints.get(i);
					sb.append(",");
					sb.append("{");
					sb.append("\"x\":");
					sb.append(point.getLng());
					sb.append(",");
					sb.append("\"y\":");
					sb.append(point.getLat());
					sb.append(",");
					sb.append("\"t\":");
					sb.append(point.getCollectTime());
					sb.append(",");
					sb.append("\"direction\":");
					sb.append(point.getBearing());
					sb.append("}");
				}
			}
		}

		sb.append("]");
		return sb.toString();
	}

	/**
	 * Retitles the dialog with the first published value, if the dialog has been created.
	 */
	protected void onProgressUpdate(String... values) {
		if (this.pdialog != null) {
			this.pdialog.setTitle(values[0]);
		}

		super.onProgressUpdate(values);
	}

	protected void onPreExecute() {
		// The dialog is created and shown before doInBackground runs.
		this.initDialog(this.context);
		super.onPreExecute();
	}

	public void initDialog(Context context) {
		this.pdialog = new ProgressDialog(context,
				ProgressDialog.STYLE_SPINNER);
		this.pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Neither the back key nor an outside touch can close the dialog, so it stays up until
		// doInBackground dismisses it.
		this.pdialog.setCancelable(false);
		this.pdialog.setCanceledOnTouchOutside(false);
		this.pdialog.setTitle("正在上传日志");
		this.pdialog.show();
	}

	protected void onPostExecute(Boolean result) {

		if (result) {
			this.action.isFinish("上传成功");
		} else {
			this.action.isFinish(this.message);
		}

		super.onPostExecute(result);
	}

	/**
	 * A null or empty name gives null; otherwise the name is appended to Config.CameraSavePath.
	 */
	public File getPhotoFile(String value) {
		if (!TextUtils.isEmpty(value)) {
			return new File(Config.CameraSavePath + value);
		} else {
			return null;
		}
	}

	/**
	 * Receives the final status text; onPostExecute calls isFinish exactly once per run.
	 */
	public interface SyncTrailRecordListTaskAction {
		void isFinish(String status);
	}
}
