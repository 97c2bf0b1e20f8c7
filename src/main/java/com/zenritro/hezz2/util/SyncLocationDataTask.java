/*
 * Pulls reference data from the server into the local spatial database, then closes off trail
 * records that were left open. doInBackground holds the ApplicationEx class lock, so two runs of
 * this task never overlap. When the device is online it syncs admin regions, then reaches (only
 * for user level above 1), then event types; processBadData runs even offline. Region and reach
 * syncs are incremental: a version from the "user_data" preferences is sent, the row count is
 * fetched, pages are pulled and written with multi-row REPLACE statements, and a new version is
 * saved only when every page came back. Each method opens and closes the database itself, so they
 * run one after another.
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
import com.zenritro.hezz2.entity.EventType;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.service.TrailMapService;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据同步
 * 
 * */
public class SyncLocationDataTask extends AsyncTask<Void, Void, Void> {
	/**
	 * RegionCount is the row count the server reports, and RegionNum is the page count derived
	 * from it; the Reach pair works the same way with a page size of 50.
	 */
	private int RegionCount = 0;
	private int RegionNum = 0;
	private int ReachCount = 0;
	private int ReachNum = 0;
	private int EeventCont = 0;
	private int EventNum = 0;
	/**
	 * Stays 0 when no user is logged in, which skips the reach sync.
	 */
	private int userLevel = 0;
	private Context context;
	private SpatialDb db;
	private Dialog dialog;
	private SharedPreferences config;
	/**
	 * Read from preferences; it is an empty string when nothing is stored, and it is appended to
	 * every region and reach request.
	 */
	private String key;
	/**
	 * Stays null when no user is logged in; string concatenation then puts the text "null" into
	 * the reach version key and the query.
	 */
	private String region;

	public SyncLocationDataTask(Context context) {
		super();
		this.context = context;
		config = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		key = config.getString("user_key", "");
		
		User user = ApplicationEx.getInstance().getLoginUser();
		if(user!=null){
			userLevel = user.getUserLevel();
			region = user.getCityId();
		}
		db = new SpatialDb(context.getDatabasePath("hzz.sqlite"));
	}

	@Override
	protected Void doInBackground(Void... params) {
		synchronized (ApplicationEx.class) {
			if (ApplicationEx.getInstance().isConnected()) {
				syncAdminRegion();
				if(userLevel>1){
					syncReach();
				}
				syncEventType();
			}
			// Runs whether or not the device is connected, because it only touches local tables.
			processBadData();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is created once per task instance; if it is already showing, the method
		// returns early without showing it again.
		if (dialog == null) {
			dialog = Dialogs.createProgressDialog(context, R.string.dialog_sync_title);
		} else if (dialog.isShowing()) {
			return;
		}
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPostExecute(result);
	}

	// doubles single quotes so server values stay inside SQL string literals
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void syncAdminRegion() {
		// A version of 0, the default when nothing is stored, means a full sync that first clears
		// the table.
		Long regionVersion = config.getLong("region_version", 0);
		Long maxrecver = regionVersion;
		String webdata = ToolUtil.getWebGetData(Config.HOST_URLs + "/adminregion/count" + "?key=" + key + "&version=" + regionVersion);
		JSONObject result = null;
		JSONArray datas = null;
		// If the count response is empty, non-success or unparsable, RegionCount stays 0 and no
		// pages are fetched.
		if (webdata != null && webdata.length() > 0) {
			try {
				result = new JSONObject(webdata);
				String flag = result.getString("result");
				if ("success".equals(flag)) {
					JSONObject data = result.getJSONObject("data");
					RegionCount = data.getInt("count");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (RegionCount > 0) {
			// Ceiling division by the page size of 100: a count of 250 gives 2 + 1 = 3 pages,
			// while 200 gives exactly 2.
			if (RegionCount % 100 == 0) {
				RegionNum = RegionCount / 100;
			} else {
				RegionNum = (RegionCount / 100) + 1;
			}
			try {
				db.openDatabase();
				// On a full sync (version 0) the table is emptied before any page arrives, so an
				// empty or failed page leaves it partly filled.
				if (regionVersion == 0) {
					db.execNonQuery("DELETE FROM t_adminregion");
				}
				String sql = null;
				JSONObject obj = null;
				boolean complete = true;
				for (int i = 1; i <= RegionNum; i++) {
					webdata = ToolUtil.getWebGetData(Config.HOST_URLs + "/adminregion/get" + "?key=" + key + "&version=" + regionVersion + "&pageNum=" + i + "&pageSize=100");
					// A missing page marks the sync incomplete so no new version is saved, but the
					// remaining pages are still fetched.
					if (webdata == null || webdata.length() == 0) {
						complete = false;
					}
					if (webdata != null && webdata.length() > 0) {
						result = new JSONObject(webdata);
						String flag = result.getString("result");
						if ("success".equals(flag)) {
							datas = result.getJSONArray("data");
							if(datas==null) continue;
							int length = datas.length();
							if (length > 0) {
								// One statement per page inserts up to 100 tuples; REPLACE
								// overwrites rows that have the same key. A tuple looks like
								// ('id',recVer,'code','name','parentId','parents',regionLevel).
								StringBuffer insSql = new StringBuffer(8192);
								insSql.append("replace into "
										+ "t_adminregion (id,recVer,code,name,parentId,parents,regionLevel) " + "values ");
								for (int j = 0; j < length; j++) {
									obj = datas.getJSONObject(j);
									if (j != 0) {
										insSql.append(",");
									}
									insSql.append("(");
									sql = "'" + escapeSql(obj.optString("id", "")) + "',";
									insSql.append(sql);
									// recVer and regionLevel are required: a missing value throws
									// JSONException, which skips the rest of the sync and the
									// version update.
									sql = String.valueOf(obj.getLong("recVer"));
									insSql.append(sql + ",");
									sql = "'" + escapeSql(obj.optString("code", "")) + "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("name", "")) + "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("parentId", "")) + "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("parents", "")) + "',";
									insSql.append(sql);
									sql = String.valueOf(obj.getInt("regionLevel"));
									insSql.append(sql);
									insSql.append(")");
								}
								db.execNonQuery(insSql.toString());
							}
						}
					}
				}
				// Set once the page loop ends without a JSONException, even when some pages were
				// empty.
				config.edit()
						.putInt("Region", 1)
						.commit();
				// obj is the last row of the last non-empty page. Its recVer is saved as-is, not
				// the maximum over all rows, and only when every page was fetched.
				if (complete && obj != null) {
					maxrecver = obj.getLong("recVer");
					config.edit().putLong("region_version", maxrecver).commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				db.closeDatabase();
			}
		}
	}

	private void syncReach() {
		// The version is kept per region, so switching cities starts that region from its own
		// version, which is 0 the first time.
		Long reachVersion = config.getLong("reach_version"+region, 0);
		Long maxrecver = reachVersion;
		String webdata = ToolUtil.getWebGetData(Config.HOST_URLs + "/reach/count"+"?key="+key+"&version="+reachVersion+"&region="+region);
		JSONObject result = null;
		JSONArray datas = null;
		if (webdata != null && webdata.length() > 0) {
			try {
				result = new JSONObject(webdata);
				String flag = result.getString("result");
				if ("success".equals(flag)) {
					JSONObject data = result.getJSONObject("data");
					ReachCount = data.getInt("count");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ReachCount > 0) {
			// Ceiling division by 50: a count of 120 gives 2 + 1 = 3 pages.
			if (ReachCount % 50 == 0) {
				ReachNum = ReachCount / 50;
			} else {
				ReachNum = (ReachCount / 50) + 1;
			}
			JSONObject obj = null;
			boolean complete = true;
			try {
				db.openDatabase();
				if (reachVersion == 0) {
					db.execNonQuery("DELETE FROM t_reach");
				}
				String sql = null;
				for (int i = 1; i <= ReachNum; i++) {
					webdata = ToolUtil.getWebGetData(Config.HOST_URLs + "/reach/get"+"?key="+key+"&version="+reachVersion+"&region="+region+"&pageNum="+i+"&pageSize=50");
					if (webdata == null || webdata.length() == 0) {
						complete = false;
					}
					if (webdata != null && webdata.length() > 0) {
						result = new JSONObject(webdata);
						String flag = result.getString("result");
						if ("success".equals(flag)) {
							datas = result.getJSONArray("data");
							if(datas==null)continue;
							int length = datas.length();
							if (length > 0) {
								StringBuffer insSql = new StringBuffer(8192);
								insSql.append("replace into "
										+ "t_reach (id,recVer,name,chairman,reachLevel,regionId,"
										+ "provinceId,cityId,cityName,countyId,countyName,"
										+ "townId,townName,villageId,villageName,geometry) " + "values ");
								for (int j = 0; j < length; j++) {
									obj = datas.getJSONObject(j);
									if (j != 0) {
										insSql.append(",");
									}
									insSql.append("(");
									sql = "'" + escapeSql(obj.optString("id", "")) + "',";
									insSql.append(sql);
									sql = String.valueOf(obj.getLong("recVer"));
									insSql.append(sql + ",");
									sql = "'" + escapeSql(obj.optString("name", "")) + "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("chairman", "")) + "',";
									insSql.append(sql);
									// Unlike regionLevel, a missing reachLevel falls back to 0
									// rather than failing the page.
									sql = String.valueOf(obj.optInt("reachLevel", 0));
									insSql.append(sql+",");
									sql = "'" + escapeSql(obj.optString("regionId", "")) + "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("provinceId",""))+ "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("cityId", "")) + "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("cityName", "")) + "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("countyId", ""))+ "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("countyName", "")) + "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("townId", "")) + "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("townName", "")) + "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("villageId", ""))+ "',";
									insSql.append(sql);
									sql = "'" + escapeSql(obj.optString("villageName", "")) + "',";
									insSql.append(sql);
									// The geometry is built from the WKT text with SRID 4326; a
									// missing wkt becomes an empty string inside GeomFromText.
									sql = "GeomFromText('" + escapeSql(obj.optString("wkt")) + "',4326)";
									insSql.append(sql);
									insSql.append(")");

								}
								db.execNonQuery(insSql.toString());
							}
						}
					}
				}
			} catch (JSONException e) {
				// A parse failure marks the sync incomplete, so the saved version stays where it
				// was and the next run fetches the same range again.
				complete = false;
				e.printStackTrace();
			} finally {
				db.closeDatabase();
			}
			// Runs after the database is closed, and only when every page was fetched and parsed.
			if (complete && obj != null) {
				maxrecver = obj.optLong("recVer");
				config.edit().putLong("reach_version"+region, maxrecver).commit();
			}
		}
	}

	private void syncEventType() {
		// Event types are not versioned: each run fetches the full list and replaces rows by id,
		// and rows absent from the response are left in place.
		String url = Config.HOST_URLs3+"/eventMgr/v1/event/getEventTypes";
		String webData = null;
		JSONObject result= null;
		JSONObject data = null;
		JSONArray datas = null;
		List<EventType> types = new ArrayList<EventType>(100);
		try {
			db.openDatabase();
			webData = ToolUtil.getWebGetData(url);
			// A response equal to the text "failure" is skipped.
			if(!"failure".equals(webData)){
				result = new JSONObject(webData);
				int resCode = result.optInt("resCode");
				// Only resCode 1 is treated as success; a missing code reads as 0 and nothing is
				// written.
				if(resCode==1){
					datas = result.getJSONArray("data");
					// Returning inside the try still closes the database through the finally
					// block.
					if(datas==null) return;
					int length = datas.length();
					if(length>0){
						types.clear();
						for(int i=0;i<length;i++){
							data = datas.getJSONObject(i);
							EventType type = new EventType();
							// id is required; because every entry is parsed before any insert, one
							// entry without an id means no types are written.
							type.setId(data.getString("id"));
							type.setpId(data.optString("pId"));
							type.setName(data.optString("name"));
							type.setParent(data.optBoolean("isParent"));
							types.add(type);
						}
						if(types.size()>0){
							for(EventType type:types){
								db.execNonQuery("replace into t_eventtype (id,pId,name) values ('"+
								escapeSql(type.getId())
								+"','"+
								escapeSql(type.getpId())
								+"','"+
								escapeSql(type.getName())
								+"')"
								);
							}
						}
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}finally{
			db.closeDatabase();
		}
	}
	private void processBadData() {
		String recordId = null;
		// The recording currently in progress is excluded so that its open record is not closed.
		if(TrailMapService.isStartTrail){
			recordId = TrailMapService.recordId;
		}
		if (db.openDatabase()){
			try {
				// An endtime of 0 marks a record that was never finished.
				Vector<String[]> records = db.execVector("select id from t_trailrecord where endtime=0");
				Vector<String[]> points = null;
				if (records.size() > 0) {
					for (String[] record:records){
						if (record[0].equals(recordId))continue;
						// Takes the record's latest point by collecttime, and its coordinates and
						// time become the record's end values.
						points = db.execVector("select lng,lat,collecttime from t_trailpoint where recordid='"
								+ record[0] + "'" + "order by collecttime desc limit 1");
						// A record with no points stays open, and it is checked again on the next
						// run.
						if (points.size() == 1) {
							String[] point = points.get(0);
							db.execNonQuery("update t_trailrecord set endLng=" + point[0]
									+ ",endLat=" + point[1]
									+ ",endTime=" + point[2]
									+ " where id='"+record[0]+"'");
						}
					}
				}
			} finally {
				db.closeDatabase();
			}
		}
	}
}
