/*
 * Uploads the logged-in user's offline daily logs from the local database and lets the user
 * resolve any that the server rejects as duplicates. doInBackground queues one asynchronous POST
 * per log, then polls a shared counter until every callback has reported back. Accepted logs are
 * deleted locally and rejected ones are gathered in dailyList, which sets dailyFlag. onPostExecute
 * closes the progress dialog and, if dailyFlag is set, offers to merge the duplicates through
 * appendWorklog or to delete them locally.
 */
package com.zenritro.hezz2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传离线日志
 */
public class SyncOfflineDataTask extends AsyncTask<Void, Void, Void> {
	
	// 应用共用的HttpUtils对象
	protected static final HttpUtils httpUtils = ApplicationEx.getHttpUtils();
	// 服务器提示重复的日志列表
	private List<Daily> dailyList;
	private final ApplicationEx app = ApplicationEx.getInstance();
	/**
	 * Read once when the task is built; if it is null, user.getId() in doInBackground throws
	 * inside the try, the exception is printed and nothing is uploaded.
	 */
	private final User user = app.getLoginUser();
	// 标记上传的日志是否有重复
	private boolean dailyFlag = false;
	// 已返回结果的上传请求数
	class UploadFlag {
		/**
		 * Kept in an object so the anonymous callbacks can change it, since a captured local int
		 * would have to be final.
		 */
		int uploadNum;
	}
	// 防止对话框按钮重复处理
	class MarkBit {
		/**
		 * Held in an object for the same reason: both button listeners capture one final MarkBit
		 * and flip its field.
		 */
		boolean flag;
	}
   
	private ImageCache imageCache;
	private Context context;
	private Dialog dialog;

	public SyncOfflineDataTask(Context context) {
		this.context = context;
		// The cache decides which picture ids of a log have an image that can be attached to the
		// upload.
		imageCache=new ImageCache(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		final DbUtils dbUtils = app.getDbUtils();

		StringBuilder sb = new StringBuilder(1024*10);

		try {
			// Only this user's logs are loaded; a null or empty result skips all uploads and
			// leaves dailyFlag false, so no dialog follows.
			List<Daily> dailys = dbUtils.findAll(Selector
					.from(Daily.class).where("userId", "=", user.getId()));
			String url = Config.HOST_URLs + "/logworklog/add";
			
			if (dailys != null && dailys.size() > 0) {
				
				// One counter is shared by all callbacks of this run. Each callback adds one
				// whether the request failed, the body was "failure" or the JSON could not be
				// read, so the wait loop can reach dailys.size().
				final UploadFlag flag = new UploadFlag();
				
				for (final Daily daily : dailys) {

					//构造参数
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("key", user.getKey());
					requestParams.addBodyParameter("logDate",
							daily.getLogDate());
					
					requestParams.addBodyParameter("content", daily.getContent());
					requestParams.addBodyParameter("title", daily.getTitle());
					requestParams.addBodyParameter("reachid", daily.getReachid());
					
					List<String> picIds = daily.getImages();
					// Only ids the cache holds are attached, each as a "files" part read from
					// Config.CameraSavePath plus the id and ".jpg"; id "a1" gives CameraSavePath +
					// "a1.jpg". Ids with no cached image are skipped without notice.
					if(picIds!=null){
						int picCount=picIds.size();
						if(picCount>0){
							for(int i=0;i<picCount;i++){
								String picId=picIds.get(i);
								if(imageCache.containImage(picId)){
									requestParams.addBodyParameter(new String("files"), getPhotoFile(picId+".jpg"),"image/jpg");
								}
							}
						}
					}

					// 上传参数
					httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
							new RequestCallBack<String>() {
	
								// On a network failure the log stays in the database, so the next
								// run loads it again; it still counts as answered.
								@Override
								public void onFailure(HttpException error,
										String msg) {
									error.printStackTrace();
									((Activity) context)
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(app,
															"网络异常",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
									flag.uploadNum++;
								}
	
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
	
									// A raw body of exactly "failure" keeps the local log without
									// marking it as a duplicate; only the counter moves on.
									if ("failure".equals(responseInfo.result)) {
										
									} else {
										
										try {
											// A body that is not JSON, or lacks result or message,
											// throws here; the log is kept and is not treated as a
											// duplicate.
											JSONObject obj = new JSONObject(
													responseInfo.result);
											String flag =obj.getString("result");
											String message=obj.getString("message");
											
											// A result of "failure" inside the JSON marks a
											// duplicate, which is kept locally and queued for the
											// dialog; any other result counts as accepted and the
											// local copy is deleted.
											if ("failure".equals(flag)) {
												
												// The list is created lazily, so null means no
												// duplicate was reported. The dailyFlag check relies on that.
												if (dailyList == null) {
													dailyList = new ArrayList<Daily>(8);
												}
												dailyList.add(daily);
											} else {
												try {
													dbUtils.deleteById(Daily.class,
															daily.getId());
												} catch (DbException e) {
													e.printStackTrace();
												}
											}
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
									}
									flag.uploadNum++;
								}
							});
				}
				
				// Polls once a second until every callback has counted in; with 3 logs the loop
				// ends when uploadNum reaches 3. Only then is dailyList complete, which the next
				// line depends on.
				while (flag.uploadNum != dailys.size()) {
					Thread.sleep(1000);
				}
				dailyFlag = dailyList != null ? true : false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		// Built once from the string resource and shown before doInBackground starts.
		if (dialog == null) {
			dialog = Dialogs.createProgressDialog(
					context, R.string.dialog_sync_title);
		}
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Only when the server reported at least one duplicate; otherwise the task ends after
		// closing the progress dialog.
		if (dailyFlag) {
			
			// Shared by both buttons, so only the first press of either one acts and any later
			// press does nothing.
			final MarkBit markBit = new MarkBit();
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.hint_info).setMessage("日志有重复，请选择以下一种操作")
					.setPositiveButton("合并", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!markBit.flag) {
								markBit.flag = true;
								// Merging sends network requests, so it runs on the shared
								// executor rather than in the click handler.
								ToolUtil.executorService.submit(new Runnable() {
									@Override
									public void run() {
										// 追加日志
										appendWorklog();
										
									}
								});
							}
						}
					}).setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							
							if (!markBit.flag) {
								markBit.flag = true;
								// Delete removes the duplicates from the local database only and
								// sends nothing to the server; if one deletion throws, the rest
								// are skipped and no toast is shown.
								DbUtils dbUtils = app.getDbUtils();
								try {
									//循环删除重复的日志
									for (Daily d : dailyList) {
										dbUtils.deleteById(Daily.class, d.getId());
									}
									//提示删除操作成功
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(app, "操作成功", Toast.LENGTH_SHORT).show();
										}
									});
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					});
			alertDialog.create().show();
		}
	}
	
	/**
	 * 追加日志
	 */
	private void appendWorklog() {
		// Requests are only queued here; the method returns at once without waiting for their
		// callbacks.
		String url = Config.HOST_URLs + "/logworklog/append";
		// 逐条异步提交重复的日志，成功后删除本地记录
		for (final Daily d : dailyList) {

			final DbUtils dbUtils = app.getDbUtils();

			// 构造参数
			RequestParams requestParams = new RequestParams();
			// Only key, logDate, content and images are sent for an append; title and reachid are
			// not included.
			requestParams.addBodyParameter("key", user.getKey());
			requestParams.addBodyParameter("logDate",
					d.getLogDate());
			requestParams.addBodyParameter("content", d.getContent());

			// Images are attached by the same rule as in doInBackground: only ids present in the
			// cache.
			List<String> picIds = d.getImages();
			if (picIds != null) {

				int picCount = picIds.size();
				if (picCount > 0) {
					for (int i = 0; i < picCount; i++) {
						String picId = picIds.get(i);
						if (imageCache.containImage(picId)) {
							requestParams.addBodyParameter(new String("files"), getPhotoFile(picId + ".jpg"),"image/jpg");
						}
					}
				}
			}

			// 上传参数
			httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
					new RequestCallBack<String>() {
						// A failed append only shows a toast; the log stays local and is not
						// retried here.
						@Override
						public void onFailure(HttpException error,
								String msg) {
							error.printStackTrace();
							((Activity) context)
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(app,
													"网络异常",
													Toast.LENGTH_SHORT)
													.show();
										}
									});

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Any body other than exactly "failure" counts as success without
							// being parsed, deletes the local log and shows one toast per merged
							// log.
							if (!"failure".equals(responseInfo.result)) {
								try {
									dbUtils.deleteById(Daily.class, d.getId());
									//提示追加操作成功
									((Activity)context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(app, "操作成功", Toast.LENGTH_SHORT).show();
										}
									});
								} catch (DbException e) {
									e.printStackTrace();
								}
							}

						}
					});
		}

	}
	
	
	/**
	 * A null or empty name gives null; otherwise the name is appended to Config.CameraSavePath
	 * with no separator added.
	 */
	public File getPhotoFile(String value) {
		if (!TextUtils.isEmpty(value)) {
			return new File(Config.CameraSavePath + value);
		}
		return null;
	}

}
