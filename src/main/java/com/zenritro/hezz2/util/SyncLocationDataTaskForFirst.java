/*
 * Performs the first full download of reference data for the logged-in user off the UI thread,
 * with a progress dialog shown meanwhile. doInBackground holds the ApplicationEx class lock while
 * it syncs administrative regions, then reaches, then event types. Each step pages the web service
 * and writes replace statements into the local spatial SQLite database. After the regions are
 * stored, the user's region record sets the static map center in BaseConstant. Nothing runs
 * offline, and no callback follows completion.
 */
package com.zenritro.hezz2.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.SpatialDb;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.EventType;
import com.zenritro.hezz2.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncLocationDataTaskForFirst extends AsyncTask<Void, Void, Void>{
	private Dialog dialog;
	
	/**事件类型*/
	private int EeventCont = 0;//服务器的事件类型总数
	private int EventNum = 0;//服务器根据事件类型分页
	private int userLevel = 0;//用户等级
	
	private Context context;
	private SharedPreferences config;
	private String key;
	private SpatialDb db;	
	private User user;
	private String region;//区域编码
	private DbUtils mDbUtils;
	/**
	 * A logged-in user must exist when the task is built, since its level and city id are read
	 * here.
	 */
	public SyncLocationDataTaskForFirst(Context context) {
		this.context = context;
		this.config = this.context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        this.key = this.config.getString("user_key", "");
        this.db = new SpatialDb(this.context.getDatabasePath("hzz.sqlite"));
        this.user = ApplicationEx.getInstance().getLoginUser();
        this.mDbUtils = ApplicationEx.getInstance().getDbUtils();
        this.userLevel = user.getUserLevel();
        this.region = String.valueOf(user.getCityId());
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		if(ApplicationEx.getInstance().isConnected()){
			// Holding this lock across all three steps keeps the data-manage task's locked reach
			// writes from interleaving with this run.
			synchronized (ApplicationEx.class) {
				syncAdminRegion();
				syncReach();
				syncEventType();
			}
		}
		return null;
	}

	
	@Override
	protected void onPreExecute() {
		if(dialog == null) {
			// The dialog is created lazily; a dialog that is already showing is not shown twice.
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
		}
		super.onPostExecute(result);
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes for use inside '...' literals; null stays null.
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
		// Starting at 1 forces one fetch; pageInfo.pages then sets how many more pages follow.
		int pageLength = 1;
		StringBuffer sql = new StringBuffer(1024 * 10);
		try {
			this.db.openDatabase();
			do {
				if(sql.length() > 0) {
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
							// The server's data string must already be SQL value tuples, since it
							// is appended directly after the column list.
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
		}finally{
			this.db.closeDatabase();
		}
		//根据用户所在区域确定地图中心点
		try {
			// Finds the region whose areaCode equals the user's region id.
			AdminRegion adminRegion = mDbUtils.findFirst(Selector.from(AdminRegion.class)
				      .where("areaCode", "=",user.getRegionId()));
			if(null!=adminRegion){
				// A missing, empty or zero longitude or latitude triggers a lookup of the record
				// with the fixed area code, which replaces adminRegion even when that lookup
				// returns null.
				if (Strings.isNullOrEmptyOrZero(adminRegion.getLongitude())
						|| Strings.isNullOrEmptyOrZero(adminRegion.getLatitude())) {
				  	 adminRegion = mDbUtils.findFirst(Selector.from(AdminRegion.class)
						      .where("areaCode", "=", "120000000000"));
					  }
				// The center changes only when the chosen record has both coordinates; otherwise
				// BaseConstant keeps its previous values.
				if(null!=adminRegion && (!Strings.isNullOrEmptyOrZero(adminRegion.getLongitude())&!Strings.isNullOrEmptyOrZero(adminRegion.getLatitude()))){
					BaseConstant.adminregion_center_longitude = Double.parseDouble(adminRegion.getLongitude());
					BaseConstant.adminregion_center_latitude = Double.parseDouble(adminRegion.getLatitude());	
				}
			
			  }
			} catch (DbException e) {
			e.printStackTrace();
			}
		}
	
	/**
	 * 同步河段数据
	 */
	private void syncReach(){
		JSONObject obj;
		JSONObject obj2;
		String result;
		String data;
		int pageNum = 1;
		int pageLength = 1;
		StringBuffer sql = new StringBuffer(1024 * 10);
		try {
			this.db.openDatabase();
			do {
				if(sql.length() > 0) {
					sql.delete(0, sql.length());
				}
				// Unlike the data-manage task, t_reach is not cleared first, so rows already
				// present stay unless a replace overwrites them.
				sql.append("replace into t_reach (id,reachCode,name,regionId,regionName,startPoint,endPoint,reachLevel,length,parentCode,parents,linePoints) values ");
				result = ToolUtil.getWebGetData(Config.HOST_URLs3
						+ "/watersource/v1/reach/string?"
						+ "page=" + pageNum + "&size=100");
				if(!"failure".equals(result)) {
					obj = new JSONObject(result);
					if(obj.optInt("resCode") == 1) {
						obj2 = obj.getJSONObject("data");
						data = obj2.optString("data");						
						pageLength = obj2.getJSONObject("pageInfo").getInt("pages");
						if(pageLength > 0){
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
		}finally{
			this.db.closeDatabase();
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
									// A missing id throws and drops the whole batch, since rows
									// are written only after every item parses.
									eventType.setId(obj2.getString("id"));
									eventType.setpId(obj2.optString("pId"));
									eventType.setName(obj2.optString("name"));
									eventType.setParent(obj2.optBoolean("isParent"));
									eventTypes.add(eventType);
								}								
								if(eventTypes.size() > 0) {
									for (EventType tmp : eventTypes) {
										// One replace per type keeps existing rows and overwrites
										// those whose key matches.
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
	
}
