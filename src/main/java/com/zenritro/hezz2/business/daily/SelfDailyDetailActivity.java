/*
 * Shows one patrol log passed in the intent extra "data", with its date, title, content, the
 * reaches joined by commas, its server images and, when commentFlag is 1, its comments. The user
 * can edit the content and attach up to five camera photos before submitting, delete the log, or
 * write a reply to a comment. Network work runs on ToolUtil.executorService or httpUtils, and
 * results come back as Messages to mHandler, which hides the wait dialog and then shows a toast,
 * updates a comment row or finishes. mPicMaps, mPicNameList and mPicCamera are kept index-aligned
 * for the new photos, and mPicMaps always ends with the add-button bitmap.
 */
package com.zenritro.hezz2.business.daily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageAdapter;
import com.zenritro.hezz2.adapter.ImageWebAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyComment;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.ImageGridView;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人巡查日志详情
 */
public class SelfDailyDetailActivity extends BaseActivity implements ImageAdapter.ImageAction {
	// 返回按钮
	private Button btnBack;
	// 取消按钮
	private Button btnCancel;
	// 修改的日志按钮
	private Button btnModify;
	// 提交日志按钮
	private Button btnSubmit;
	// 删除日志按钮
	private Button btnDelete;
	// 巡查日志日期
	private TextView tvDate;
	// 巡查日志标题
	private TextView tvTitle;
	// 巡查日志内容
	private EditText edtContent;
	// 图片集合
	private List<Bitmap> images;
	// 图片名字集合
	private List<String> imageNames;

	// 巡查日志
	private Daily daily;
	// 回显图片
	private ImageGridView gvImage;
	// 图片
	private ImageAdapter imageAdapter;
	/**
	 * Grid of newly taken photos plus the trailing add button, backed by imageAdapter over
	 * mPicMaps.
	 */
	private GridView gvNewImage;
	// 添加图片按钮的父布局
	private LinearLayout llayoutNewPhoto;
	// 新拍的图片，最后一项为添加按钮
	private List<Bitmap> mPicMaps;

	/**
	 * Base names (without ".jpg") of the photos taken in this screen, in the same order as the
	 * photos in mPicMaps; each one becomes a "files" part when the log is submitted.
	 */
	private List<String> mPicNameList;
	/* SharedPreferences */
	private SharedPreferences mData;
	// 修改前的内容
	private String mLastContent;
	/**
	 * Created lazily by showWaitDialog and then reused; every message handled by mHandler
	 * dismisses it.
	 */
	private Dialog mDialog;
	/**
	 * Display options for the server images; built in onCreate before initView, which passes them
	 * to ImageWebAdapter.
	 */
	private DisplayImageOptions options;
	private ImageCache imageCache;

	// 修改巡查日志
	private static final int MODIFY_DAILY_COMPLETED = 1001;
	// 修改巡查日志失败
	private static final int MODIFY_DAILY_FAILURE = 1002;
	// 删除巡查日志
	private static final int DELETE_DAILY_COMPLETED = 1003;
	// 删除巡查日志失败
	private static final int DELETE_DAILY_FAILURE = 1004;
	// 批复巡查日志
	private static final int REPLY_DAILY_COMPLETED = 1005;
	// 批复巡查日志失败
	private static final int REPLY_DAILY_FAILURE = 1006;

	/**
	 * mNamePic is set when the camera is launched and read again in onActivityResult and in
	 * IMAGE_HANDLER, so only one capture can be in progress at a time.
	 */
	private File photoFile;
	private String mNamePic;
	private Bitmap photo;
	/**
	 * Camera bitmaps only, without the add button; kept at the same indices as mPicNameList.
	 */
	private List<Bitmap> mPicCamera;
	private TextView tvHedaoTextView;
	private List<String> reachsList;

	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on the main thread; the executor tasks and the timer thread post here rather than touching
	 * views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so any result, including a timeout, closes the progress
			// dialog.
			hideWaitDialog();
			switch (msg.what) {
			// 修改巡查日志成功
			case MODIFY_DAILY_COMPLETED:
				Toast.makeText(SelfDailyDetailActivity.this, R.string.daily_updatesuccess, Toast.LENGTH_LONG)
						.show();
				finishActivity();
				break;
			// 修改巡查日志失败
			case MODIFY_DAILY_FAILURE:
				Toast.makeText(SelfDailyDetailActivity.this, R.string.daily_updatefail, Toast.LENGTH_LONG)
						.show();
				break;
			// 删除巡查日志成功
			case DELETE_DAILY_COMPLETED:
				Toast.makeText(SelfDailyDetailActivity.this, R.string.daily_deletesuccess, Toast.LENGTH_LONG)
						.show();
				finishActivity();
				break;
			// 删除巡查日志失败
			case DELETE_DAILY_FAILURE:
				Toast.makeText(SelfDailyDetailActivity.this, R.string.daily_deletefail, Toast.LENGTH_LONG).show();
				break;
			// 批复巡查日志成功
			case REPLY_DAILY_COMPLETED:
				// arg1 is the comment index, which is also the child index in
				// llayoutCommentContainer because initView adds the rows in comment order at
				// position i.
				int index = msg.arg1;
				String result = String.valueOf(msg.obj);
				ViewHolder holder = (ViewHolder) llayoutCommentContainer.getChildAt(index).getTag();
				if (holder != null) {
					holder.tvReply.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					holder.tvReply.setText(result);
					holder.btnReply.setVisibility(View.GONE);
				}
				Toast.makeText(SelfDailyDetailActivity.this, R.string.daily_repostsuccess,
						Toast.LENGTH_LONG).show();
				break;
			// 批复巡查日志失败
			case REPLY_DAILY_FAILURE:
				Toast.makeText(SelfDailyDetailActivity.this, R.string.daily_respostfail, Toast.LENGTH_LONG)
						.show();
				break;
			// 超时
			case BaseConstant.RESULT_TIMEOUT:
				Toast.makeText(SelfDailyDetailActivity.this, "超时,稍后再试", Toast.LENGTH_LONG).show();
				break;
			// Sent by startPhotoZoom once the captured file has been scaled into a bitmap.
			case BaseConstant.IMAGE_HANDLER:
				Bundle mBundle = msg.getData();
				if (null ==  mBundle) 
					break;
				Bitmap photo = (Bitmap) mBundle.getParcelable("pic_bitmap");
				if (null != photo) {
					// Inserts before the add button, which stays last; for example [p1, add]
					// becomes [p1, p2, add], while the name and the bitmap are appended to the two
					// parallel lists.
					mPicMaps.add(mPicMaps.size()-1,photo);
					mPicNameList.add(mNamePic);
					mPicCamera.add(photo);
					imageAdapter.notifyDataSetChanged();
					// Any cached file with the same id is removed first, and the bitmap is then
					// written under the name converted by ImageCache, so the cache holds the new
					// photo.
					imageCache.deleteImage(mNamePic);
					String photoName = ImageCache.convertIDtoFileName(mNamePic);
					imageCache.saveBmpToSd(photo, photoName);
					// 发广播 图片更新
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ Config.ImageCachePath + "/" + photoName)));
				}
				break;
			}
		}
	};
	/**
	 * Assigned only when the log has comments (commentFlag 1), which is also the only case in
	 * which reply buttons exist to reach REPLY_DAILY_COMPLETED.
	 */
	private LinearLayout llayoutComment;
	private LinearLayout llayoutCommentContainer;
	private LinearLayout llayoutShowImage;
	private LinearLayout llayoutModify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selfdaily_detail);
		// 接收跳转参数
		Intent intent = getIntent();
		// 巡查日志
		daily = (Daily) intent.getParcelableExtra("data");
		// A missing or unparcelable extra ends the screen; the return keeps initView from running
		// with a null daily.
		if (daily == null) {
			Toast.makeText(app.getApplicationContext(), R.string.data_error, Toast.LENGTH_LONG).show();
			finishActivity();
			return;
		}
		// 图片的初始化
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub).showImageOnFail(R.drawable.ic_stub)
				.resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// 初始化界面
		initView();
	}
	/**
	 * 初始化界面
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		imageCache = ImageCache.getInstance(this);
		llayoutNewPhoto = (LinearLayout) findViewById(R.id.llayout_new_photo);
		mPicNameList = new ArrayList<String>();
		mPicMaps = new ArrayList<Bitmap>();
		mPicCamera = new ArrayList<Bitmap>();
		tvHedaoTextView = (TextView) findViewById(R.id.tv_hedao);//添加河道
		reachsList = daily.getReachs();
		// Joins the reaches with a trailing comma that is then cut off, e.g. ["A","B"] gives
		// "A,B," and then "A,B"; a null or empty list leaves the text empty.
		String hedao = "";
		if (reachsList != null) {
			hedao = "";
			for (int i = 0; i < reachsList.size(); i++) {
				hedao += reachsList.get(i)+",";
			}
			// 去掉末尾的逗号
			if (hedao.length() > 0) {
				hedao = hedao.substring(0, hedao.length()-1);
			}
			
		}
		tvHedaoTextView.setText(hedao);
		// The add-button image is added first and every later insert goes before it, so it remains
		// the last item.
		mPicMaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.jia));
		imageAdapter = new ImageAdapter(this, mPicMaps);
		imageAdapter.setIsShow(false);
		imageAdapter.setAction(this);
		gvNewImage = (GridView) findViewById(R.id.gv_new_image);
		gvNewImage.setSelector(new ColorDrawable(0));
		gvNewImage.setAdapter(imageAdapter);
		gvNewImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 拍照或上传图片
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(SelfDailyDetailActivity.this, "请先插入内存卡!", Toast.LENGTH_LONG).show();
					return;
				}
				// A size of 6 means five photos plus the add button, which is the limit.
				if (mPicMaps.size() == 6) {
					Toast.makeText(SelfDailyDetailActivity.this, "最多拍摄5张照片!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the last cell, the add button, opens the camera menu; taps on photos do
				// nothing here.
				if (position == mPicMaps.size() - 1) {
					showPhtoes();
				}
			}
		});

		btnBack = (Button) findViewById(R.id.btn_back);
		btnModify = (Button) findViewById(R.id.btn_modify);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnBack.setOnClickListener(onClick);
		btnModify.setOnClickListener(onClick);
		btnSubmit.setOnClickListener(onClick);
		btnDelete.setOnClickListener(onClick);
		btnCancel.setOnClickListener(onClick);

		tvDate = (TextView) findViewById(R.id.tv_date);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		edtContent = (EditText) findViewById(R.id.edt_paidan_content);
		llayoutModify = (LinearLayout) findViewById(R.id.llayout_modify);
		images = new ArrayList<Bitmap>();
		imageNames = new ArrayList<String>();
		// The "user_data" preferences supply Longitude and Latitude for photo names and user_key
		// for the edit request.
		mData = getSharedPreferences("user_data", MODE_PRIVATE);
		imageCache = ImageCache.getInstance(this);
		// 日志时间
		Date date = DateUtil.parseDate(daily.getLogDate(), "yyyy年MM月dd日");
		Calendar currentCalendar = Calendar.getInstance();
		// Minutes and milliseconds are cleared so the comparison uses the current day rather than
		// the exact moment.
		currentCalendar.set(Calendar.HOUR, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);
		// 已批复或超过7天的日志不能修改和删除
		if (daily.getCommentFlag() == 1 || date != null
				&& 604800000L < (currentCalendar.getTimeInMillis() - date.getTime())) {
			btnModify.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
		}

		// 日志日期
		tvDate.setText(daily.getLogDate());
		// 日志标题
		tvTitle.setText(daily.getTitle());
		// 巡查内容
		edtContent.setText(daily.getContent());
		// Kept so that Cancel can restore the text shown before editing.
		mLastContent = daily.getContent();
		// 批复巡查日志
		if (daily.getCommentFlag() == 1) {
			llayoutComment = (LinearLayout) findViewById(R.id.llayout_comment);
			llayoutComment.setVisibility(View.VISIBLE);
			llayoutCommentContainer = (LinearLayout) findViewById(R.id.llayout_comment_container);
			List<DailyComment> comments = daily.getComments();
			// Each row is inserted at index i, so the row index matches the index into
			// daily.getComments() that replyDaily uses.
			for (int i = 0; i < comments.size(); i++) {
				View view = getCommentView(comments.get(i), i);
				llayoutCommentContainer.addView(view, i);
			}
		}
		// 图片
		imageNames = daily.getImages();
		// When the log has no image list, the server-image section is not made visible and no
		// click handler is set.
		if (imageNames != null) {
			llayoutShowImage = (LinearLayout) findViewById(R.id.llayout_showimage);
			llayoutShowImage.setVisibility(View.VISIBLE);
			// This local adapter shadows the field imageAdapter, which keeps pointing at the
			// new-photo grid.
			ImageWebAdapter imageAdapter = new ImageWebAdapter(this, imageNames, options);
			gvImage = (ImageGridView) findViewById(R.id.gv_photo);
			gvImage.setSelector(new ColorDrawable(0));
			gvImage.setAdapter(imageAdapter);
			gvImage.setOnItemClickListener(onGridItemClick);
		}
	}
	/**
	 * 照相
	 */
	public void showPhtoes() {
		// Only item 0 acts; choosing "取消" just closes the list.
		final String[] items = { "拍照", "取消" };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {

					// When no location is stored, both parts fall back to "0".
					String lng = mData.getString("Longitude", "0");
					String lat = mData.getString("Latitude", "0");
					long now = AppTimeHelper.get().nowInMillis();
					// The file name encodes time and position, e.g. now 1000 with lng "0" and lat
					// "0" gives "1000_0_0", saved as that name plus ".jpg" under
					// Config.CameraSavePath.
					mNamePic = now + "_" + lng + "_" + lat;
					final String photoPath = Config.CameraSavePath + mNamePic + ".jpg";
					photoFile = new File(photoPath);
					// The folder is created first so that the camera app can write to the path
					// given in EXTRA_OUTPUT.
					if (!photoFile.getParentFile().exists()) {
						photoFile.getParentFile().mkdirs();
					}
					Uri photoUri = Uri.fromFile(photoFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the full image goes to photoFile, so onActivityResult
					// rebuilds the path from mNamePic instead of reading the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(intent, BaseConstant.PHOTOINTENTREQUESTCODE);
				}
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BaseConstant.PHOTOINTENTREQUESTCODE) {
			// Any result but RESULT_CANCELED is taken to mean the camera saved the file to the
			// expected path.
			if (resultCode != RESULT_CANCELED) {
				// Must match the path built in showPhtoes, which it does only while mNamePic has
				// not changed since the launch.
				final String photoPath = Config.CameraSavePath + mNamePic + ".jpg";
				startPhotoZoom(photoPath);
			}
		}

	}
	/**
	 * 照相后 -- 做操作
	 * @param photoPath
	 */
	public void startPhotoZoom(String photoPath) {
		if (photoPath != null) {
			// The file is scaled by ToolUtil; a null bitmap skips the message, so no item is
			// added.
			photo = ToolUtil.getScaleBitmap(photoPath);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			if (null != photo) {
				photo.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
				Message msg=mHandler.obtainMessage();
				msg.what=BaseConstant.IMAGE_HANDLER;
				// The bitmap travels in a Bundle under "pic_bitmap", and IMAGE_HANDLER then
				// updates the three lists and the cache.
				Bundle bundle = new Bundle();
		        bundle.putParcelable("pic_bitmap", photo);
		        msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 批复
	 * 
	 * @param index
	 */
	private void replyDaily(final int index, final String content) {
		// Runs the reply POST off the main thread and reports the outcome only through mHandler.
		ToolUtil.executorService.submit(new Runnable() {

			@Override
			public void run() {
				Message mes = mHandler.obtainMessage();
				// Starts as failure; it becomes REPLY_DAILY_COMPLETED only when the response is
				// not "failure" and contains "success".
				mes.what = REPLY_DAILY_FAILURE;
				DailyComment comment = daily.getComments().get(index);
				String url = Config.HOST_URLs + "/logworklog/reply";
				// Sent as a form string with key, the comment id and the typed text.
				StringBuffer params = new StringBuffer(128).append("key=").append(user.getKey()).append("&id=")
						.append(comment.getId()).append("&content=").append(content);
				String result = ToolUtil.getWebPostData(url, params.toString());
				if (!"failure".equals(result)) {
					if (result.contains("success")) {
						mes.obj = content;
						mes.arg1 = index;
						mes.what = REPLY_DAILY_COMPLETED;
					}
				}
				mHandler.sendMessage(mes);
			}
		});
	}
	/**
	 * 修改巡查日志
	 */
	private void modifyDaily() {
		// 没连接网络并且是延迟提交的，就修改本地的数据，否则提交到服务器
		if (!app.isConnected() && daily.getDelayFlag() == 2) {
			try {
				daily.setContent(edtContent.getText().toString().trim());
				dbUtils.update(daily);
				Toast.makeText(SelfDailyDetailActivity.this, "网络错误,已保存本地", Toast.LENGTH_SHORT).show();
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			finishActivity();
		} else {
			// Otherwise a multipart POST carries key, id, title, content and one part per new
			// photo.
			String url = Config.HOST_URLs + "/logworklog/edit";
			
			String content = edtContent.getText().toString().trim();
			RequestParams params = new RequestParams();
			String title = tvTitle.getText().toString().trim();
			params.addBodyParameter("key", mData.getString("user_key", ""));
			params.addBodyParameter("id", daily.getId());
			params.addBodyParameter("title", title);
			params.addBodyParameter("content", content);
			
			for (int i = 0; i < mPicNameList.size(); i++) {
				// Each part is named "files" with type image/jpg and uses the stored base name
				// plus ".jpg", so the photos are sent in the order they were taken.
				params.addBodyParameter(new String("files"),
						getPhotoFile(mPicNameList.get(i) + ".jpg"),
						"image/jpg");
			}
			
			httpUtils.send(HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException e,
								String arg1) {
							e.printStackTrace();
							// A delayed log (delayFlag 2) keeps the edit locally and closes; the
							// network-error toast is shown in both cases.
							if(daily.getDelayFlag() == 2){
								try {
									daily.setContent(content);
									dbUtils.update(daily);
									Toast.makeText(SelfDailyDetailActivity.this, "网络错误，已保存本地"
											, Toast.LENGTH_SHORT).show();
								} catch (DbException e1) {
									e1.printStackTrace();
								}
								finishActivity();
							}
							Toast.makeText(SelfDailyDetailActivity.this, "网络错误",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							Message msg = mHandler.obtainMessage();
							// Defaults to failure; it becomes MODIFY_DAILY_COMPLETED only when the
							// JSON field "result" equals "success". A body of exactly "failure"
							// sends no message, so the dialog stays until the timer posts
							// RESULT_TIMEOUT.
							msg.what = MODIFY_DAILY_FAILURE;
							if (!"failure".equals(info.result)) {
								try {
									JSONObject jObject = new JSONObject(
											info.result);
									String result = jObject
											.getString("result");
									if ("success".equals(result)) {

										msg.what = MODIFY_DAILY_COMPLETED;
										// 修改成功，并且是存在本地数据是修改了的，才删除本地的数据
										if (daily.getDelayFlag() == 2) {
											try {
												dbUtils.delete(Daily.class,
														WhereBuilder.b("id",
																"=", daily.getId()));
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mHandler.sendMessage(msg);
							}
						}
					});
		}
	}
	/**
	 * 删除巡查日志
	 */
	private void deleteDaily() {
		// The dialog is shown before the task starts; mHandler dismisses it when the result
		// arrives.
		showWaitDialog();
		ToolUtil.executorService.submit(new Runnable() {

			@Override
			public void run() {
				Message mes = mHandler.obtainMessage();
				mes.what = DELETE_DAILY_FAILURE;
				String url = Config.HOST_URLs + "/logworklog/del";
				String params = "key=" + user.getKey() + "&id=" + daily.getId();
				String result = ToolUtil.getWebPostData(url, params);
				try {
					// A "failure" body or unparsable JSON leaves the message at
					// DELETE_DAILY_FAILURE.
					if (!"failure".equals(result)) {
						JSONObject jObject = new JSONObject(result);
						String status = jObject.getString("result");
						if ("success".equals(status)) {
							mes.what = DELETE_DAILY_COMPLETED;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(mes);
			}
		});
	}


	/**
	 * The null check is needed because mDialog only exists after the first showWaitDialog call.
	 */
	protected void hideWaitDialog() {
		if(null != mDialog && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	private void showWaitDialog() {
		if(null == mDialog){
			mDialog = Dialogs.createProgressDialog(this, R.string.daily_changing);
		}
		mDialog.show();
		// 31秒后对话框仍在显示则提示超时
		new Thread(){
			@Override
			public void run() {
				int time = 0;
				while(time < 31){
					time++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// After the loop time is always 31, so only the isShowing check decides whether
				// the timeout is reported.
				if(time == 31){
					if(null != mDialog && mDialog.isShowing()){
						Message msg = mHandler.obtainMessage();
						msg.what = BaseConstant.RESULT_TIMEOUT;
						mHandler.sendMessage(msg);
					}
				}
			};
		}.start();;
	}

	// 单机事件
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.btn_back:
				finishActivity();
				break;
			// 修改巡查日志
			case R.id.btn_modify:
				// Edit mode: the content becomes editable and the new-photo grid and Submit/Cancel
				// row appear.
				btnModify.setVisibility(View.INVISIBLE);
				edtContent.setBackgroundResource(R.color.white);
				edtContent.setEnabled(true);
				edtContent.setSelectAllOnFocus(true);
				llayoutNewPhoto.setVisibility(View.VISIBLE);
				llayoutModify.setVisibility(View.VISIBLE);
				break;
			// 取消
			case R.id.btn_cancel:
				// Cancel restores mLastContent, leaves edit mode and discards the new photos.
				edtContent.setText(mLastContent);
				edtContent.setBackgroundResource(R.color.transparent);
				edtContent.setEnabled(false);
				llayoutNewPhoto.setVisibility(View.GONE);
				llayoutModify.setVisibility(View.GONE);
				btnModify.setVisibility(View.VISIBLE);
				mPicNameList.clear();
				mPicCamera.clear();
				// Everything but the last item, the add button, is dropped, e.g. [p1, p2, add]
				// becomes [add].
				if (mPicMaps.size() > 1) {
					Bitmap addBit = mPicMaps.get(mPicMaps.size() - 1);
					mPicMaps.clear();
					mPicMaps.add(addBit);
				}
				imageAdapter.notifyDataSetChanged();
				break;
			// 删除巡查日志
			case R.id.btn_delete:
				// Deletion runs only after the user confirms; the negative button just closes the
				// dialog.
				new AlertDialog.Builder(SelfDailyDetailActivity.this)
						.setTitle(R.string.daily_hint)
						.setMessage(R.string.daily_isdelete_daily)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteDaily();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create()
						.show();
				break;
			// 提交巡查日志
			case R.id.btn_submit:
				// Blank or whitespace-only content is rejected before any dialog or request is
				// started.
				if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
					Toast.makeText(SelfDailyDetailActivity.this, R.string.daily_contentisnull, Toast.LENGTH_LONG)
							.show();
					return;
				}else{
					showWaitDialog();
					modifyDaily();
				}
				break;
			}
		}
	};

	// 点击图片跳转
	AdapterView.OnItemClickListener onGridItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 查看图片
			Intent showPhotoIntent = new Intent(SelfDailyDetailActivity.this, ShowPhotoActivity.class);
			// "__flag__" carries the tapped position, and "data" carries a copy of the server
			// image names, added only when the list is not empty.
			showPhotoIntent.putExtra("__flag__", position);
			if (null != imageNames && imageNames.size() > 0) {
				ArrayList<String> fileLists = new ArrayList<String>(8);
				for (String path : imageNames) {
					fileLists.add(path);
				}
				showPhotoIntent.putStringArrayListExtra("data", fileLists);
			}
			startActivity(showPhotoIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}
	};

	/**
	 * 创建批复信息的视图
	 * 
	 * @param comment
	 * @param position
	 */
	private View getCommentView(DailyComment comment, int position) {
		// The ViewHolder is stored as the row tag, where REPLY_DAILY_COMPLETED finds it later.
		View view = getLayoutInflater().inflate(R.layout.layout_comment, null);
		ViewHolder holder = new ViewHolder();
		view.setTag(holder);
		holder.tvUsername = (TextView) view.findViewById(R.id.ET_reachname);
		holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
		holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
		holder.tvReply = (TextView) view.findViewById(R.id.tv_reply);
		holder.tv = (TextView) view.findViewById(R.id.tv_id);
		holder.btnReply = (Button) view.findViewById(R.id.btn_reply);

		holder.btnReply.setOnClickListener(replyClickListener);
		// The row index is stored on the button and read back by replyClickListener to choose the
		// comment.
		holder.btnReply.setTag(position);

		holder.tvUsername.setText(comment.getChairmanName());
		holder.tvTime.setText(comment.getCommentTime());
		holder.tvContent.setText(comment.getContent());
		holder.tvReply.setText(comment.getResult());
		// With no result text, the reply lines are hidden and the reply button stays; otherwise
		// the reply is shown and the button hidden, so each comment can be answered only once.
		if (TextUtils.isEmpty(comment.getResult())) {
			holder.tvReply.setVisibility(View.GONE);
			holder.tv.setVisibility(View.GONE);
		} else {
			holder.tvReply.setVisibility(View.VISIBLE);
			holder.tv.setVisibility(View.VISIBLE);
			holder.btnReply.setVisibility(View.GONE);
		}
		return view;
	}

	// 批复单机事件
	View.OnClickListener replyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// Each tap inflates a fresh input view for the dialog.
			View v = getLayoutInflater().inflate(R.layout.layout_dailyreplay, null);
			final EditText edtReply = (EditText) v.findViewById(R.id.edt_reply);
			new AlertDialog.Builder(SelfDailyDetailActivity.this)
					.setTitle(R.string.wrritenreply)
					.setView(v)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							final String result = edtReply.getText().toString().trim();
							// The index comes from the tag that getCommentView set on this button.
							final int index = (Integer) view.getTag();
							replyDaily(index, result);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
		}
	};

	/**
	 * 
	 * @ClassName: ViewHolder
	 * @Description: 
	 *               用于优化
	 */
	private static class ViewHolder {
		TextView tvUsername;
		TextView tvTime;
		TextView tvContent;
		TextView tvReply;
		/**
		 * Shown and hidden together with tvReply.
		 */
		TextView tv;
		Button btnReply;
	}
	@Override
	public void delImage(int position) {
		// Removes the same position from all three lists; they stay aligned because every add and
		// every remove in this class touches all three at matching indices.
		mPicMaps.remove(position);
		mPicNameList.remove(position);
		mPicCamera.remove(position);
		imageAdapter.notifyDataSetChanged();
	}
}
