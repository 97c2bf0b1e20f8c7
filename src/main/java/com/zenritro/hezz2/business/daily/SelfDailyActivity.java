/*
 * Shows the logged-in user's work logs in a paged list with two tabs: all logs, and logs carrying
 * leader comments. Background tasks on ToolUtil.executorService fetch totals and pages over HTTP,
 * parse the JSON into Daily objects and post the results to mHandler, which updates dailyList and
 * the adapter on the main thread. Online, page 1 of the ALL tab gets the rows of the local T_DAILY
 * table prepended; offline, the list is filled only from that table, synchronously. pageNum and
 * logType are shared state: tab clicks, pull-to-refresh and the REFRESH_SELFDAILY broadcast reset
 * pageNum to 1 before loading, and scrolling near the end raises it.
 */
package com.zenritro.hezz2.business.daily;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.DailyAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyComment;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志列表
 */
public class SelfDailyActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * These three are read once when the activity is constructed, so a later change of login user
	 * is not seen by this instance.
	 */
	private final ApplicationEx app = ApplicationEx.getInstance();
	private final User user = app.getLoginUser();
	private final DbUtils dbUtils = app.getDbUtils();
	private TextView tvAll, tvComment;
	private RelativeLayout rlayoutLoading;
	private ListView lvDaily;
	private DailyAdapter dailyAdapter;
	private List<Daily> dailyList;
	private int lastItem = -1;
	private int logType = 0;// 日志类型，值为0表示全部日志，值为1表示领导批示
	/**
	 * Values of logType; the same number is sent to the server as the commentFlag query parameter.
	 */
	private static final int ALL = 0;
	private static final int COMMENT = 1;
	/**
	 * Log dates of the locally stored entries, passed to AddDailyActivity as the "datelist" extra.
	 */
	private ArrayList<String> logDateList;
	private SwipeRefreshLayout swipeLayout;
	private Dialog mDialog;
	private RefreshSelfDailyReceiver refreshSelfDailyReceiver;
	/**
	 * One-based page index sent to the server; pages hold 10 entries.
	 */
	private int pageNum = 1;
	private SharedPreferences mData;
	/**
	 * Total log count from the last totals response, kept as a double so that all / pageSize in
	 * onScrollStateChanged divides without truncation before Math.ceil.
	 */
	private double all = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selfdaily_list);
		 // Holds "user_key", which deleteDaily uses for server deletes.
		 mData = this.getSharedPreferences("user_data",
                 Context.MODE_PRIVATE);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		logDateList = new ArrayList<String>();
		dailyList = new ArrayList<Daily>();
		dailyAdapter = new DailyAdapter(this, dailyList);
		lvDaily = (ListView) findViewById(R.id.lv_component);
		lvDaily.setAdapter(dailyAdapter);
		lvDaily.setOnScrollListener(this);
		lvDaily.setOnItemClickListener(onItemClick);
		lvDaily.setOnItemLongClickListener(onItemLongClick);

		tvAll = (TextView) findViewById(R.id.tv_all);
		tvAll.setOnClickListener(this);
		tvComment = (TextView) findViewById(R.id.tv_comment);
		tvComment.setOnClickListener(this);
		rlayoutLoading = (RelativeLayout) findViewById(R.id.rlayout_loading);
		refreshSelfDailyReceiver = new RefreshSelfDailyReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(refreshSelfDailyReceiver, new IntentFilter(
				"REFRESH_SELFDAILY"));
		// When online, both loads run on worker threads, so their results can reach mHandler in
		// either order.
		getTotalInfo();
		getDailyList();
	}

	/**
	 * 隐藏等待对话框
	 */
	protected void hideWaitDialog() {
		// Does nothing when no dialog was ever created or it is already hidden.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 显示等待对话框
	 */
	private void showWaitDialog() {
		// The dialog is created lazily and reused on later calls.
		if (mDialog == null) {
			mDialog = Dialogs.createProgressDialog(this,
					R.string.daily_mydaily_);
		}
		mDialog.show();
		// Watchdog thread: the loop always runs to time == 31, so after about 31 seconds it posts
		// RESULT_TIMEOUT, but only if the dialog is still showing.
		new Thread() {
			public void run() {
				int time = 0;
				while (time < 31) {
					time++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (time == 31 && mDialog != null && mDialog.isShowing()) {
						Message msg = mHandler.obtainMessage();
						msg.what = BaseConstant.RESULT_TIMEOUT;
						mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Does not call super, so the framework's default saving of view hierarchy state is skipped.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 获取日志总数和领导批示数，返回到mHandler处理
	 */
	private void getTotalInfo() {
		// Offline, no message is sent and the counter labels keep their current text.
		if (!app.isConnected()) {
			return;
		}

		ToolUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The message is sent whatever happens; a recycled Message has arg1 and arg2
				// cleared to 0, so a failed request shows 0 for both counts and sets all to 0.
				Message msg = mHandler.obtainMessage();
				msg.what = LOAD_TOTAL_COMPLETED;

				StringBuilder sb = new StringBuilder(128);
				sb.append(Config.HOST_URLs);
				sb.append("/logworklog/total?");

				StringBuilder sb1 = new StringBuilder(128);
				sb1.append("key=");
				sb1.append(user.getKey());
				sb1.append("&chairman=");
				sb1.append(user.getId());

				String response = ToolUtil.getWebGetData(sb.toString()
						+ sb1.toString());
				// ToolUtil.getWebGetData's result is compared with the string "failure" to detect
				// a failed request.
				if (!"failure".equals(response)) {
					try {
						JSONObject jsonData = new JSONObject(response);
						String result = jsonData.getString("result");
						if ("success".equals(result)) {
							JSONObject data = jsonData.getJSONObject("data");							
							msg.arg1=data.getInt("all");
							msg.arg2=data.getInt("comment");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				msg.sendToTarget();
			}
		});
	}
	/**
	 * 获取日志列表（在线时合并本地日志），返回到mHandler处理
	 */
	private void getDailyList() {
		// Online, a page is fetched in the background; offline, local rows are read right here on
		// the calling thread.
		if(app.isConnected()){
		ToolUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				// Starts as a failure and is switched to LOAD_DAILY_SERVER_COMPLETED only after
				// the whole page parses.
				msg.what = LOAD_DAILY_SERVER_FAILURE;
				StringBuilder sb = new StringBuilder(512);
				sb.append(Config.HOST_URLs);
				sb.append("/logworklog/list?");
				sb.append("key=");
				sb.append(user.getKey());
				sb.append("&chairman=");
				sb.append(user.getId());
				sb.append("&commentFlag=");
				sb.append(logType);
				sb.append("&pageNum=");
				sb.append(pageNum);
				sb.append("&pageSize=");
				// This page size must match pageSize in onScrollStateChanged, which derives the
				// page count from it.
				sb.append(10);
				String response = ToolUtil.getWebGetData(sb.toString());
				try {
					if (!"failure".equals(response)) {
						JSONObject jsonData = new JSONObject(response);
						String result = (String) jsonData.get("result");
						if ("success".endsWith(result)) {
							// The parsed page is collected in this new list and handed over in
							// msg.obj, so the adapter's list itself is changed only in
							// handleMessage.
							List<Daily> dailyList = new ArrayList<Daily>(60);
							JSONArray dataArr = jsonData.getJSONArray("data");
							for (int i = 0, size = dataArr.length(); i < size; ++i) {
								JSONObject item = dataArr.getJSONObject(i);
								Daily daily = new Daily();
								daily.setId(item.getString("id"));
								daily.setLogDate(item.getString("logDate"));
								daily.setTitle(item.getString("title"));
								daily.setContent(item.getString("content"));
								
								daily.setDelayFlag(item.getInt("delayFlag"));
								daily.setCommentFlag(item.getInt("commentFlag"));
								// Each getString, getInt and getJSONArray throws if its key is
								// missing; the catch below then drops the whole page and a failure
								// is reported.
								JSONArray reachs = item
										.getJSONArray("reachnames");
								List<String> reachList = new ArrayList<String>();
								for (int j = 0; j < reachs.length(); j++) {
									reachList.add(reachs.getString(j));
								}
								daily.setReachs(reachList);
								JSONArray comments = item
										.getJSONArray("comments");
								// The "comments" array must be present, but its entries are only
								// parsed into DailyComment objects when commentFlag is 1.
								if (daily.getCommentFlag() == 1) {
									ArrayList<DailyComment> comList = new ArrayList<DailyComment>();
									for (int j = 0; j < comments.length(); j++) {
										JSONObject jsonItem = comments
												.getJSONObject(j);
										DailyComment dailyComment = new DailyComment();
										dailyComment.setId(jsonItem
												.getString("id"));
										dailyComment.setChairman(jsonItem
												.getString("chairman"));
										dailyComment.setChairmanName(jsonItem
												.getString("chairmanName"));
										dailyComment.setContent(jsonItem
												.getString("content"));
										dailyComment.setCommentTime(jsonItem
												.getString("commentTime"));
										dailyComment.setResult(jsonItem
												.getString("result"));
										dailyComment.setResultTime(jsonItem
												.getString("resultTime"));
										comList.add(dailyComment);
									}
									daily.setComments(comList);
								}
								JSONArray imgs = item.getJSONArray("images");
								ArrayList<String> imgStr = new ArrayList<String>();
								for (int k = 0; k < imgs.length(); k++) {
									imgStr.add(imgs.getString(k));
								}
								daily.setImages(imgStr);
								dailyList.add(daily);
							}
							// 第一页的全部日志前面插入本地保存的日志（T_DAILY表）
							List<Daily> localDailyList = new ArrayList<Daily>();
							// Local rows are added only on page 1 of the ALL tab, so they appear
							// once at the top and never again on later pages.
							if (pageNum == 1 && logType != COMMENT) {
								Cursor cursor=null;
								try {
									cursor = dbUtils
											.execQuery(new SqlInfo("select id,createDate,title,userId,imgStr,delayFlag,reachName,content,logDate,reachsId  from T_DAILY where userId = ? order by id", user.getId()));	
									while (cursor.moveToNext()) {
										Daily daily = new Daily();
										daily.setId((cursor.getString(cursor.getColumnIndex("id"))));	
										daily.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
										daily.setTitle((cursor.getString(cursor.getColumnIndex("title"))));								
										daily.setUserId((cursor.getString(cursor.getColumnIndex("userId"))));
										daily.setDelayFlag(cursor.getInt(cursor.getColumnIndex("delayFlag")));
										daily.setReachname((cursor.getString(cursor.getColumnIndex("reachName"))));
										daily.setReachid((cursor.getString(cursor.getColumnIndex("reachsId"))));		
										daily.setContent((cursor.getString(cursor.getColumnIndex("content"))));
										daily.setLogDate((cursor.getString(cursor.getColumnIndex("logDate"))));
										daily.setImgStr(cursor.getString(cursor.getColumnIndex("imgStr")));
										localDailyList.add(daily);
									}
									cursor.close();
								} catch (DbException e) {
									e.printStackTrace();
								}
								// logDateList is rebuilt from the local rows, and those rows are
								// inserted at index 0 ahead of the server entries; for example, 2
								// local rows and 10 server entries give 12 items, with the local
								// ones at positions 0 and 1.
								if (localDailyList != null) {
									logDateList.clear();
									for (int i = 0; i < localDailyList.size(); i++) {
										
										Daily daily = localDailyList.get(i);
										Log.w("获取本--地日志",daily.getContent()+"--"+daily.getCreateDate());
										String logDate=daily.getLogDate();
										logDateList.add(logDate);
									}
									dailyList.addAll(0, localDailyList);
								}
							}
							msg.what = LOAD_DAILY_SERVER_COMPLETED;
							msg.obj = dailyList;
						} else {
							// The server's message is stored, but msg.what stays
							// LOAD_DAILY_SERVER_FAILURE and the handler does not read obj in that
							// case.
							msg.obj = jsonData.getString("message");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		});
	}else {		
		 // This offline branch changes dailyList directly, then posts a message so that the
		 // adapter refresh goes through mHandler.
		 List<Daily> localDailyList = new ArrayList<Daily>();
		switch (logType) {
		case ALL:// 显示本地日志
		{
			
			try {
				Cursor cursor = dbUtils
						.execQuery(new SqlInfo("select id,createDate,title,userId,imgStr,delayFlag,reachName,content,logDate,reachsId  from T_DAILY where userId = ? order by id", user.getId()));
				while (cursor.moveToNext()) {
					Daily daily = new Daily();
					daily.setId((cursor.getString(cursor.getColumnIndex("id"))));	
					daily.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
					daily.setTitle((cursor.getString(cursor.getColumnIndex("title"))));								
					daily.setUserId((cursor.getString(cursor.getColumnIndex("userId"))));
					daily.setDelayFlag(cursor.getInt(cursor.getColumnIndex("delayFlag")));
					daily.setReachname((cursor.getString(cursor.getColumnIndex("reachName"))));
					daily.setReachid((cursor.getString(cursor.getColumnIndex("reachsId"))));		
					daily.setContent((cursor.getString(cursor.getColumnIndex("content"))));
					daily.setLogDate((cursor.getString(cursor.getColumnIndex("logDate"))));
					daily.setImgStr(cursor.getString(cursor.getColumnIndex("imgStr")));
					localDailyList.add(daily);
				}
				cursor.close();
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The list is replaced, not appended to, so paging has no effect offline.
			dailyList.clear();		
			if (localDailyList != null) {
				logDateList.clear();
				for (int i = 0; i < localDailyList.size(); i++) {
					
					Daily daily = localDailyList.get(i);
					String logDate=daily.getLogDate();
					logDateList.add(logDate);
				}
				dailyList.addAll(localDailyList);
			}

		}
			// Offline, the label shows the number of local rows instead of a server total.
			tvAll.setText("我的日志:"+dailyList.size());
		break;
	// Offline, the comments tab shows an empty list.
	case COMMENT:// 领导批示
		tvComment.setText(R.string.daily_leadwriten_0);
		dailyList.clear();		
		break;
	}
	
	Message msg = mHandler.obtainMessage();
	msg.what = LOAD_DAILY_DB_COMPLETED;
	mHandler.sendMessage(msg);
	
	}
	}

	/**
	 * 删除日志
	 */
	private void deleteDaily(final Daily item) {
		ToolUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = DELETE_DAILY_FAILURE;
				// delayFlag 2 marks an entry stored only in the local table; such a delete reports
				// success even when the DbException branch is taken.
				if (item.getDelayFlag() == 2) {//删除本地日志
					try {
						dbUtils.delete(Daily.class,
								WhereBuilder.b("id", "=", item.getId()));
					} catch (DbException e) {
						e.printStackTrace();
					}
					msg.obj = item;
					msg.what = DELETE_DAILY_COMPLETED;
				} else {
					// The server delete takes its key from SharedPreferences "user_key", not from
					// user.getKey() as the list requests do.
					String key = mData.getString("user_key", "");
					StringBuilder sb = new StringBuilder(100);
					sb.append("key=");
					sb.append(key);
					sb.append("&id=");
					sb.append(item.getId());
					// Sent as a form-encoded POST body.
					String response = ToolUtil.getWebPostData(Config.HOST_URLs
							+ "/logworklog/del", sb.toString());
					// A "failure" response or a parse error keeps DELETE_DAILY_FAILURE.
					if (!"failure".equals(response)) {
						try {
							JSONObject jsonData = new JSONObject(response);
							String result = jsonData.getString("result");
							if ("success".equals(result)) {
								msg.obj = item;
								msg.what = DELETE_DAILY_COMPLETED;
							} else {
								msg.obj = jsonData.getString("message");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * These codes and BaseConstant.RESULT_TIMEOUT are dispatched by one switch, so they must stay
	 * distinct from each other.
	 */
	private static final int LOAD_DAILY_SERVER_COMPLETED = 1001;
	private static final int LOAD_DAILY_SERVER_FAILURE = 1002;
	private static final int LOAD_DAILY_DB_COMPLETED = 1003;
	private static final int DELETE_DAILY_COMPLETED = 1005;
	private static final int DELETE_DAILY_FAILURE = 1006;
	private static final int LOAD_TOTAL_COMPLETED = 1007;

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and can touch views and dailyList.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, including a timeout, first dismisses the wait dialog.
			hideWaitDialog();
			switch (msg.what) {
			case LOAD_TOTAL_COMPLETED://加载日志信息
			{
				// Saved for the page count computed in onScrollStateChanged.
				all = msg.arg1;
				tvAll.setText("我的日志:" + msg.arg1);
				tvComment.setText("领导批示:" + msg.arg2);
			}
				break;
			case LOAD_DAILY_SERVER_COMPLETED:
				// Page 1 replaces the list and later pages append; after pages 1 and 2 the list
				// holds 20 server entries plus any local rows at the top.
				if (pageNum == 1) {
					dailyList.clear();
					dailyList.addAll((List<Daily>) msg.obj);
				} else {
					dailyList.addAll((List<Daily>) msg.obj);
				}
				dailyAdapter.notifyDataSetChanged();
				break;
			case LOAD_DAILY_DB_COMPLETED:
				dailyAdapter.notifyDataSetChanged();
				break;
			case LOAD_DAILY_SERVER_FAILURE:
				tvAll.setText(R.string.daily_mydaily_0);
				tvComment.setText(R.string.daily_leadwriten_0);
				Toast.makeText(SelfDailyActivity.this, R.string.datagetfail,
						Toast.LENGTH_LONG).show();
				break;
			case DELETE_DAILY_COMPLETED:
				// Removes the same Daily instance that was long-pressed, since deleteDaily passes
				// that item back in msg.obj.
				dailyList.remove(msg.obj);
				dailyAdapter.notifyDataSetChanged();
				Toast.makeText(SelfDailyActivity.this,
						R.string.daily_delete_success, Toast.LENGTH_LONG)
						.show();
				break;
			case DELETE_DAILY_FAILURE:
				Toast.makeText(SelfDailyActivity.this,
						R.string.daily_delete_fail, Toast.LENGTH_LONG).show();
				break;
			case BaseConstant.RESULT_TIMEOUT://加载超时
				Toast.makeText(SelfDailyActivity.this, R.string.daily_timeout,
						Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position is used directly as an index into dailyList, the adapter's backing list.
			final Daily item = dailyList.get(position);
			if (item != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SelfDailyActivity.this)
						.setTitle(R.string.daily_hint)
						.setMessage(R.string.daily_isdelete_daily)
						.setPositiveButton(R.string.daily_dialog_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										deleteDaily(item);
									}
								})
						.setNegativeButton(R.string.daily_dialog_no, null);
				builder.create().show();
			}
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Daily item;
			item = dailyList.get(position);
			if (item != null) {
				Intent intent = new Intent();
				// Online server entries open the detail screen; local entries (delayFlag 2), and
				// every entry while offline, open AddDailyActivity with the local log dates and
				// "__flag__" set to true.
				if (app.isConnected() && item.getDelayFlag() != 2) {
						intent.setClass(SelfDailyActivity.this,
								SelfDailyDetailActivity.class);
				}
				else {
						intent.setClass(SelfDailyActivity.this,
						AddDailyActivity.class);
						intent.putStringArrayListExtra("datelist", logDateList);
						intent.putExtra("__flag__", true);
				}
				// Passing a Daily as an extra requires it to be Serializable or Parcelable.
				intent.putExtra("data", item);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_from_left);
			}
		}
	};

	/**
	 * An inner class, so it can reach pageNum and the load methods; it handles the
	 * REFRESH_SELFDAILY action registered in onCreate.
	 */
	class RefreshSelfDailyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A REFRESH_SELFDAILY broadcast reloads both the totals and the list, using the
			// current logType, from the first page.
			getTotalInfo();
			pageNum = 1;
			getDailyList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all:
			// Switching tabs starts over from page 1.
			logType = ALL;
			pageNum = 1;
			getDailyList();
			// The selected state highlights the active tab; onResume applies the same highlight
			// again for the current logType.
			tvAll.setSelected(true);
			tvComment.setSelected(false);
			break;
		case R.id.tv_comment:
			logType = COMMENT;
			pageNum = 1;
			getDailyList();
			tvAll.setSelected(false);
			tvComment.setSelected(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int pageSize = 10;
		// Page count from the last total; for example, all = 23 gives ceil(2.3) = 3. When all is
		// 0, as after a failed totals request, the count is 0 and no further page is requested.
		int pagenum=(int)Math.ceil(all/pageSize );
		System.out.println("pagernum"+pagenum);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int lastVisible = lvDaily.getLastVisiblePosition();	
			// Triggers when the list stops within 3 items of its end; with 10 items, a last
			// visible position of 8 (10 - 8 = 2) loads the next page, while 7 does not. Because
			// the check is pageNum <= pagenum, with 3 pages pageNum can go up to 4.
			if ((dailyList.size() - lastVisible) < 3&&pageNum<=pagenum) {
				pageNum++;
				getDailyList();
		}
		}
	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	

	}

	@Override
	public void onRefresh() {
		// The indicator is turned off right away, without waiting for the background loads to
		// finish.
		pageNum = 1;
		getDailyList();
		getTotalInfo();
		swipeLayout.setRefreshing(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the tab highlight for the current logType when the activity returns to the
		// foreground.
		switch (logType) {
		case ALL:			
			tvAll.setSelected(true);
			tvComment.setSelected(false);
			break;
		case COMMENT:			
			tvAll.setSelected(false);
			tvComment.setSelected(true);
			;
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshSelfDailyReceiver);
		super.onDestroy();
	}
}
