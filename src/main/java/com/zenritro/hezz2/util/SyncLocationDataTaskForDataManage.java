/*
 * Runs one user-chosen refresh of cached reference data off the UI thread: administrative regions,
 * the reaches of one region, or event types. The choice comes from the action and region passed to
 * the setters before execute. doInBackground clears the stored version key for that data, then
 * calls one sync method that pages through the web service and writes rows into the local spatial
 * SQLite database with replace statements. A progress dialog shows while the work runs; when it is
 * dismissed, the listener is told which region and action finished. Reach writes take the
 * ApplicationEx class lock, which the first-run sync holds for its whole run.
 */
package com.zenritro.hezz2.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.SpatialDb;
import com.zenritro.hezz2.business.more.OnUpdateUIListener;
import com.zenritro.hezz2.business.my.DataManageActivity;
import com.zenritro.hezz2.entity.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncLocationDataTaskForDataManage extends AsyncTask<Void, Void, Void>{
	private Dialog dialog;
	/**区域*/
	private int RegionCount = 0;
	private int RegionNum = 0;//服务器的区域总页数
	/**河段*/
	private int ReachCount = 0;
	private int ReachNum = 0;//服务器的河段总页数

	/**事件类型*/
	private int EeventCont = 0;//服务器的事件类型总数
	private int EventNum = 0;//服务器根据事件类型分页
	private String region;//区域编码
	
	private Context context;
	/**
	 * Must equal one of the DataManageActivity action constants; any other value makes
	 * doInBackground do nothing.
	 */
	private int action;
	private SharedPreferences config;
	private String key;
	private SpatialDb db;	
	/**
	 * Called from onPostExecute with no null check, so it must be set before the task runs.
	 */
	private OnUpdateUIListener onUpdateUIListener;
	
	public void setOnUpdateUIListener(OnUpdateUIListener onUpdateUIListener) {
		this.onUpdateUIListener = onUpdateUIListener;
	}

	public SyncLocationDataTaskForDataManage(Context context) {
		this.context = context;
		this.db = new SpatialDb(this.context.getDatabasePath("hzz.sqlite"));
		this.config = this.context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        this.key = this.config.getString("user_key", "");
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// When offline, no request is made, but onPostExecute still dismisses the dialog and
		// notifies the listener.
		if(ApplicationEx.getInstance().isConnected()){
			switch (action) {
				case DataManageActivity.ACTION_UPDATE_REGION:{
					this.config.edit().remove("region_version").commit();
					syncAdminRegion();
					break;
				}
				case DataManageActivity.ACTION_UPDATE_REACH:{
					// The reach version key is kept per region: region "A" uses "reach_versionA",
					// so only that region's version is cleared.
					this.config.edit().remove("reach_version"+region).commit();
					syncReach();
					break;
				}
				case DataManageActivity.ACTION_UPDATE_EVENTTYPE:{
					this.config.edit().remove("eventtype_version").commit();
					syncEventType();
					break;
				}
				default:{
					break;
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog is created lazily once; if it is already showing, the method returns without
		// showing it again.
		if(dialog == null) {
			dialog = Dialogs.createProgressDialog(context, R.string.dialog_sync_title);
		} else {
			if(dialog.isShowing()) {
				return;
			}
		}
		dialog.show();	
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// The listener is notified only when the dialog was still showing, so a dialog closed
			// earlier suppresses the callback.
			onUpdateUIListener.updateUI(region, action);
		}
		super.onPostExecute(result);
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so a value can sit inside a '...' SQL literal, e.g. a'b
		// becomes a''b; null stays null and concatenates as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 同步区域数据
	 */
	private void syncAdminRegion(){
		JSONObject obj;
		JSONObject obj2;
		String result;
		String data;
		int pageNum = 1;
		// Starting at 1 makes the do-while fetch page 1 at least once. The server's page count
		// then replaces it, so pages=3 fetches pages 1, 2 and 3, and a failed first page ends the
		// loop after one try.
		int pageLength = 1;
		StringBuffer sql = new StringBuffer(1024 * 10);
		try {
			this.db.openDatabase();
			do {
				if(sql.length() > 0) {
					// The buffer is reused for every page, so it is emptied before the insert
					// prefix is written again.
					sql.delete(0, sql.length());
				}
				sql.append("replace into t_adminregion (id,areaCode,areaName,parentCode,grade,fullName,longitude,latitude,status) values ");
				result = ToolUtil.getWebGetData(Config.HOST_URLs3
						+ "/information/v1/administrativeRegion/string?"
						+ "pageNumber=" + pageNum + "&pageSize=400");
				if(!"failure".equals(result)) {
					obj = new JSONObject(result);
					if(obj.optInt("resCode") == 1) {
						obj2 = obj.getJSONObject("data");
						data = obj2.optString("data");						
						pageLength = obj2.getJSONObject("pageInfo").getInt("pages");
						if(pageLength > 0){
							// The server's data string is appended unchanged after the column
							// list, so it must already be the value tuples in SQL form.
							sql.append(data);
							System.out.println(sql.toString());
							db.execNonQuery(sql.toString());
						}
					}
				}
				pageNum++;
			}while(pageNum <= pageLength);						
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			this.db.closeDatabase();
		}
	}
	
	/**
	 * 同步河段数据
	 */
	private void syncReach(){
		// Always 0, so both the count request and the page requests ask from version zero.
		Long reachVersion = 0L;
		String result = ToolUtil.getWebGetData(Config.HOST_URLs + "/reach/count?key=" + key 
				+ "&version=" + reachVersion + "&region=" + this.region);
		if(result != null && result.length() > 0) {
			try {
				JSONObject obj = new JSONObject(result);
				String result1 = obj.getString("result");
				if("success".equals(result1)) {
					//知道服务器记录的总数，方便后面分页
					ReachCount = obj.getJSONObject("data").getInt("count");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//拉数据
		JSONArray array;
		JSONObject dataObj = null;
		StringBuffer sql;
		int len;
		if(ReachCount > 0){
			// The page count is the ceiling of count/50: 120 reaches leave remainder 20 and give 3
			// pages, while 100 give 2.
			int cha = ReachCount % 50;
			if(cha == 0){
				ReachNum = ReachCount / 50;		
			}
			else{
				ReachNum = ReachCount / 50 + 1;
			}
			
			int pageNum = 1;				
			
			try {
				synchronized(ApplicationEx.class) {
					db.openDatabase();
					// All reaches are deleted before paging, so the table ends up holding only
					// what this run downloads.
					db.execNonQuery("DELETE FROM t_reach");
				}
				while(pageNum <= ReachNum) {					
					result = ToolUtil.getWebGetData(Config.HOST_URLs
								+ "/reach/get?key=" + key + "&version=" 
								+ reachVersion + "&region=" + this.region + "&pageNum="+ pageNum + "&pageSize=50");
					if(result != null && result.length() > 0) {
						JSONObject obj = new JSONObject(result);
						if("success".equals(obj.getString("result"))) {
							//开始分页
							array = obj.getJSONArray("data");
							if(array != null ){
								len = array.length();
								if(len > 0) {
									sql = new StringBuffer(1024 * 8);
									sql.append("replace into t_reach (id,recVer,name,chairman,reachLevel,regionId,provinceId,cityId,cityName,countyId,countyName,townId,townName,villageId,villageName,geometry) values ");
									for (int j = 0; j < len; j++) {
										// 遍历河段
										dataObj = array.getJSONObject(j);
										
										// Rows are joined with commas into one multi-row replace
										// statement per page.
										if(j != 0) {
											sql.append(",");
										}
										sql.append("(");
										sql.append("'" + escapeSql(dataObj.optString("id", "")) + "',");
										sql.append(dataObj.getLong("recVer"));
										sql.append(",'" + escapeSql(dataObj.optString("name", "")) + "',");
										sql.append("'" + escapeSql(dataObj.optString("chairman", "")) + "',");
										sql.append(dataObj.optInt("reachLevel", 0));
										sql.append(",'" + escapeSql(dataObj.optString("regionId", "")) + "',");
										sql.append("'" + escapeSql(dataObj.optString("provinceId", "")) + "',");
										sql.append("'" + escapeSql(dataObj.optString("cityId", "")) + "',");
										sql.append("'" + escapeSql(dataObj.optString("cityName", "")) + "',");
										sql.append("'" + escapeSql(dataObj.optString("countyId", "")) + "',");
										sql.append("'" + escapeSql(dataObj.optString("countyName", "")) + "',");
										sql.append("'" + escapeSql(dataObj.optString("townId", "")) + "',");
										sql.append("'" + escapeSql(dataObj.optString("townName", "")) + "',");
										sql.append("'" + escapeSql(dataObj.optString("villageId", "")) + "',");
										sql.append("'" + escapeSql(dataObj.optString("villageName", "")) + "',");
										// The WKT text becomes a geometry with SRID 4326, WGS 84
										// longitude/latitude.
										sql.append("GeomFromText('" + escapeSql(dataObj.optString("wkt")) + "',4326))");
									}	

									synchronized(ApplicationEx.class) {
										//执行sql
										db.execNonQuery(sql.toString());
									}
								}
							}
						}
					}
					pageNum++;
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				synchronized(ApplicationEx.class) {
					//关闭数据库
					db.closeDatabase();
				}
			}
		
			//更新版本
			if(dataObj != null) {
				// dataObj is the last record parsed across all pages, so its recVer becomes this
				// region's stored version. It stays null when no page returned rows, and then no
				// version is written.
				this.config.edit().putLong("reach_version"+region, dataObj.optLong("recVer")).commit();
			}
		}	
	}

	
	/**
	 * 同步事件类型数据
	 */
	private void syncEventType(){
		JSONObject obj;
		JSONArray array;
		JSONObject obj2;
		EventType eventType = null;
		int len;
		String result;
		List<EventType> eventTypes = new ArrayList<EventType>(100);				
		try {
			this.db.openDatabase();
				result = ToolUtil.getWebGetData(Config.HOST_URLs3 + "/eventMgr/v1/event/getEventTypes");
				if(!"failure".equals(result)) {
					//成功
					obj = new JSONObject(result);
					if(obj.optInt("resCode") == 1) {
						array = obj.getJSONArray("data");
						if(array != null) {							
							len = array.length();
							if(len > 0) {
								eventTypes.clear();
								for (int j = 0; j < len; j++) {
									// 遍历事件类型数据
									obj2 = array.getJSONObject(j);									
									eventType = new EventType();
									// getString makes a missing id throw JSONException, which
									// abandons the whole batch before any row is written; the
									// other fields fall back to empty or false.
									eventType.setId(obj2.getString("id"));
									eventType.setpId(obj2.optString("pId"));
									eventType.setName(obj2.optString("name"));
									eventType.setParent(obj2.optBoolean("isParent"));
									eventTypes.add(eventType);
								}								
								if(eventTypes.size() > 0) {
									for (EventType tmp : eventTypes) {
										// Each type is written in its own replace keyed by id, so
										// matching rows are overwritten and other rows already in
										// t_eventtype are kept.
										db.execNonQuery("replace into t_eventtype (id,pId,name) values ('"+escapeSql(tmp.getId())+"','"+escapeSql(tmp.getpId())+"','"+escapeSql(tmp.getName())+"')");
									}
								}
							}
					}
				}
		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			//关闭数据库
			this.db.closeDatabase();
		}		
	
	}
	
	/**
	 * Both setters must be called before execute; the region is also passed back to the listener.
	 */
	public void setAction(int action) {
		this.action = action;
	}


	public void setRegion(String region) {
		this.region = region;
	}
}
