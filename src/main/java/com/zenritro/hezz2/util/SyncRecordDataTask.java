/*
 * Uploads the trail records of one Daily to the patrol service, one blocking request per record,
 * and reports the outcome through SyncRecordTaskAction. For each record uploadPatrolData loads its
 * points from the database, builds a form body by hand with packageTrailPoints supplying the
 * points as a JSON array, posts it with ToolUtil.getWebPostData and, on resCode 1, marks the
 * record uploaded. The first failure stops the loop, while records already marked stay marked. A
 * non-cancelable progress dialog covers the work, and setAction must be called before execute
 * because onPostExecute calls action without a null check.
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

/**
 * 上传巡查轨迹任务
 */

public class SyncRecordDataTask extends AsyncTask<Void, String, Boolean> {

	private static final String TAG = SyncRecordTaskAction.class.getSimpleName();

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

	SyncRecordTaskAction action;
	
	/**
	 * daily must not be null, since its lists are read here; the database, HTTP helper and login
	 * user come from the application.
	 */
	public SyncRecordDataTask(Daily daily, Context context, int cover) {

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

	public void setAction(SyncRecordTaskAction action) {
		this.action = action;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// The dialog is closed here before the result is returned, so it is gone by the time
		// onPostExecute reports.
		boolean flag = uploadPatrolData();
		if (pdialog != null) {
			pdialog.dismiss();
		}
		return flag;
	}

	private boolean uploadPatrolData() {

		// Set first so every false return, whether from the server's answer or from an exception,
		// reports this text.
		message = "上传轨迹失败";
		String patrolServerApi = Config.HOST_URLs3
				+ "/patrolMgr/v1/patrol/add";

		try {
			// Records are sent in list order; an empty list skips the loop and returns true, and a
			// null list throws inside the try and returns false.
			for (int i = 0; i < trailRecordList.size(); i++) {

				final TrailRecord trailRecord = trailRecordList.get(i);

				StringBuffer sb = new StringBuffer(1024);

				// The body takes the form
				// patrolId=…&workLogId=…&reachId=…&beginPoint=…&beginTime=…&endPoint=…&endTime=…&distance=…&duration=…&points=[…],
				// with reachId taken from the daily rather than the record.
				sb.append("patrolId=");
				sb.append(trailRecord.getId());
				sb.append("&");

				sb.append("workLogId=");
				sb.append(trailRecord.getWorkLogId());
				sb.append("&");

				sb.append("reachId=");
				sb.append(daily.getReachid());
				sb.append("&");

				sb.append("beginPoint=");
				sb.append(trailRecord.getBeginPoint());
				sb.append("&");

				sb.append("beginTime=");
				sb.append(trailRecord.getStartTime());
				sb.append("&");

				sb.append("endPoint=");
				sb.append(trailRecord.getEndPoint());
				sb.append("&");

				sb.append("endTime=");
				sb.append(trailRecord.getEndTime());
				sb.append("&");

				sb.append("distance=");
				sb.append(trailRecord.getDistance());
				sb.append("&");

				sb.append("duration=");
				sb.append(trailRecord.getDuration());
				sb.append("&");

				// Points are matched to the record by recordId and sent ordered by id.
				List<TrailPoint> trailPoints = dbUtils
						.findAll(Selector.from(TrailPoint.class)
								.where("recordId", "=", trailRecord.getId()).orderBy("id"));

				// 上传轨迹点数据
				String pointsStr = packageTrailPoints(trailPoints);
				sb.append("points=");
				sb.append(pointsStr);

				Log.w(TAG, "Patrol Upload Data:" + sb.toString());
				// 上传巡查轨迹信息
				String returnStr = ToolUtil.getWebPostData(
						patrolServerApi, sb.toString());
				// If the body contains "failure" anywhere, this record is left unmarked and the
				// loop stops, so onPostExecute reports the failure message.
				if (!returnStr.contains("failure")) {
					JSONObject responseJson = new JSONObject(returnStr);
					// optInt gives 0 when resCode is missing or not a number, and that is treated
					// as a failure.
					int result = responseJson.optInt("resCode");

					if (result == 1) {
						// 更新轨迹标记
						trailRecord.setIsUpdate(true);
						trailRecord.setUpdateTime(AppTimeHelper.get().nowInMillis());
						// Only isUpdate and updateTime are written back; the other stored columns
						// of the record are left as they are.
						dbUtils.update(trailRecord, "isUpdate", "updateTime");
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Builds a JSON array with one object per point: x is longitude, y latitude, t collect time
	 * and direction the bearing. The first point is written before the loop so that each later one
	 * gets a leading comma; two points give [{"x":..,"y":..,"t":..,"direction":..},{...}], and a
	 * null or empty list gives [].
	 */
	private String packageTrailPoints(List<TrailPoint> trailPoints) {

		StringBuffer sb = new StringBuffer(1024 * 8);

		// 构造一个Json数组格式的点数据
		sb.append("[");
		if (trailPoints != null) {

			int size = trailPoints.size();
			if (size != 0) {
				TrailPoint point = trailPoints.get(0);

				sb.append("{");
				// 当前经纬度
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

				for (int i = 1; i < size; i++) {
					point = trailPoints.get(i);

					sb.append(",");
					sb.append("{");
					// 当前经纬度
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

	@Override
	protected void onProgressUpdate(String... values) {
		// Retitles the dialog with the first published value; the dialog exists only after
		// onPreExecute has run.
		if (pdialog != null) {
			pdialog.setTitle(values[0]);
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		// Creates and shows the dialog on the UI thread before doInBackground runs.
		initDialog(context);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// true reports "上传成功"; false reports message, which uploadPatrolData set to the failure
		// text.
		if (result) {
			action.isFinish("上传成功");
		} else {
			action.isFinish(message);
		}
		super.onPostExecute(result);
	}

	class MarkFlag {

		int flag;
	}
	
	/**
	 * A null or empty name gives null; otherwise the name is appended to Config.CameraSavePath.
	 */
	public File getPhotoFile(String value) {
		if (!TextUtils.isEmpty(value)) {
			return new File(Config.CameraSavePath + value);
		}
		return null;
	}
	
	/**
	 * Unlike getPhotoFile, the value is used as a complete path with no prefix.
	 */
	public File getDailyPhotoFile(String value) {
		if (!TextUtils.isEmpty(value)) {
			return new File(value);
		}
		return null;
	}

	/**
	 * 上传结束时的回调，需通过setAction设置。
	 */
	public interface SyncRecordTaskAction {

		/**
		 * 上传结束。
		 * 
		 * @param status 提示信息
		 */
		public void isFinish(String status);

	}

	public void initDialog(Context context) {
		this.pdialog = new ProgressDialog(context,
				ProgressDialog.STYLE_SPINNER);
		this.pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Neither the back key nor an outside touch can close the dialog; doInBackground dismisses
		// it when the upload ends.
		this.pdialog.setCancelable(false);
		this.pdialog.setCanceledOnTouchOutside(false);
		this.pdialog.setTitle("正在上传日志");
		this.pdialog.show();
	}

}
