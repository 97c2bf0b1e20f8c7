/*
 * Runs the screen for writing a new daily log or viewing an existing one, and submits it as a
 * multipart POST with its title, content, date, river reach ids and up to five camera photos. When
 * the intent flag is true, an existing Daily is shown read-only and its cached images are decoded
 * on a background thread. The upload callback, the reach query, the image load and the wait-dialog
 * timer all post to one Handler on the main thread. That Handler finishes the screen, shows toasts
 * or the reach picker, or on failure or timeout stores the log locally with delayFlag 2. A flag-2
 * log reuses its stored reach ids when sent again, and its local row is deleted once the server
 * accepts it.
 */
package com.zenritro.hezz2.business.daily;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageAdapter;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.DeviceUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ImageAdapter.ImageAction so the grid adapter can call delImage when a photo is
 * removed.
 */
public class AddDailyActivity extends BaseActivity implements
		ImageAdapter.ImageAction {
	private Button btnBack;
	private Button btnSubmit;
	private TextView tvDate;

	private TextView tvHdChoose;

	private EditText edtTitle;
	private EditText edtContent;
	private GridView mGridView;

	/**
	 * Image ids, one per attached photo; each becomes the base name of an uploaded file, so its
	 * order must match mPicCamera and ppList.
	 */
	private ArrayList<String> mPicNameList;
	/**
	 * mPicMaps backs the grid: the photos, plus a trailing add tile when more can be taken.
	 * mPicCamera holds only the photos.
	 */
	private ArrayList<Bitmap> mPicMaps, mPicCamera;
	private ImageAdapter mImageAd;
	private ImageCache mCache;
	/**
	 * Target file of the pending camera capture; it is read back in onActivityResult and kept in
	 * the saved state.
	 */
	private String picPath;
	private String mNamePic;

	/**
	 * True when the screen shows a record passed in the intent instead of a new log.
	 */
	private boolean isRecord = false;
	private Daily daily;
	private Dialog mDialog;
	/**
	 * Counts showWaitDialog calls. It is volatile because the timer threads read it while the main
	 * thread increments it.
	 */
	private volatile int mWaitSeq;
	/**
	 * Sequence number of the wait dialog opened by the latest upload; timeouts carrying any other
	 * number are ignored.
	 */
	private int mUploadSeq = -1;
	private List<String> mDateList;
	private Calendar calendar;
	private static final int UPLOAD_DAILY_COMPLETED = 1001;
	private static final int UPLOAD_DAILY_FAILURE = 1002;
	private static final int UPLOAD_DAILY_EXISTS = 1003;
	private static final int LOAD_IMAGE_COMPLETED = 1006;
	private static final int GET_REACH_FAILE = 1007;// 获取河道信息失败
	private static final int GET_REACH_SUCCESS = 1008;// 获取河道信息成功
	private static final int GET_REACH_SUCCESS_NOTREPORT = 1009;// 获取河道信息成功
	/**
	 * Full cache file paths of the photos, handed to the photo viewer; its indices line up with
	 * the grid positions.
	 */
	private List<String> ppList;
	private List<Reach> reachs;
	private List<String> hedaoList = new ArrayList<String>();
	/**
	 * Comma-terminated reach ids picked during the latest upload, copied into the Daily if it has
	 * to be stored offline.
	 */
	private String reachsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// The same "__flag__" key is reused later as the position extra for the photo viewer; here
		// it marks view mode.
		isRecord = intent.getBooleanExtra("__flag__", false);
		mDateList = getIntent().getStringArrayListExtra("datelist");
		ppList = new ArrayList<String>();
		if (isRecord) {
			daily = intent.getParcelableExtra("data");
			// Without a record there is nothing to show, so the screen closes before the layout is
			// inflated or the receiver registered.
			if (daily == null) {
				Toast.makeText(app.getApplicationContext(),
						R.string.data_error,
						Toast.LENGTH_LONG).show();
				finishActivity();
				return;
			}

			// Maps each stored image id to its cache file path so the viewer can open the photos
			// by position.
			if (!TextUtils.isEmpty(daily.getImgStr())) {
				List<String> ips = daily.getImages();
				mCache = ImageCache.getInstance(this);
				for (int i = 0; i < ips.size(); i++) {
					// mCache is taken above because initView, which also sets it, runs later.
					String ip = mCache.convertIDtoFileName(ips.get(i));
					ppList.add(Config.ImageCachePath + "/" + ip);
				}
			}
		} else {
			// A new log is stamped with its creation time, which later serves as the key for
			// deleting its offline copy.
			daily = new Daily();
			daily.setCreateDate(AppTimeHelper.get().nowInMillis());
			daily.setUserId(user.getId());
		}
		setContentView(R.layout.activity_add_daily);
		initView();

	}

	private void initView() {
		calendar = Calendar.getInstance();
		reachs = new ArrayList<Reach>();
		// Registered here and unregistered in onDestroy; if onCreate returned early, the field
		// stays null and onDestroy skips it.
		mConnectionBroad = new ConnectionBroad();
		registerReceiver(mConnectionBroad, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnBack.setOnClickListener(onClick);
		btnSubmit.setOnClickListener(onClick);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvDate.setText(DateUtil.formatDate(AppTimeHelper.get().now(),
				"yyyy年MM月dd日"));
		tvHdChoose = (TextView) findViewById(R.id.tv_hedao);
		//非河长隐藏
		if (!user.getRoles().contains(AppRole.HZ.getName())) {
			tvHdChoose.setVisibility(View.GONE);
		}
		edtTitle = (EditText) findViewById(R.id.tv_title);
		edtContent = (EditText) findViewById(R.id.edt_paidan_content);
		mGridView = (GridView) findViewById(R.id.gv_photo);
		mCache = ImageCache.getInstance(this);
		mPicNameList = new ArrayList<String>();
		mPicMaps = new ArrayList<Bitmap>();
		mPicCamera = new ArrayList<Bitmap>();
		mImageAd = new ImageAdapter(this, mPicMaps);
		mImageAd.setAction(this);
		mImageAd.setIsShow(false);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mImageAd);
		// This local user shadows the inherited field and is used only to build the default title.
		User user = app.getLoginUser();
		// 标题栏设置
		edtTitle.setText(user.getName()
				+ DateUtil.formatDate(AppTimeHelper.get().now(),
						"yyyy年MM月dd日") + "河长日志");
		// 河道选择
		if (daily.getDelayFlag() != 2) {// 不再修改
			// A log stored offline (delayFlag 2) keeps the reaches it was saved with, so the
			// picker is not wired up for it.
			tvHdChoose.setOnClickListener(onClick);
		}

		// View mode locks the text fields and fills the grid from cached images on a background
		// thread.
		if (isRecord) {
			tvDate.setText(daily.getLogDate());
			edtContent.setText(daily.getContent());
			edtContent.setEnabled(false);
			edtTitle.setText(daily.getTitle());
			edtTitle.setEnabled(false);
			tvHdChoose.setText(daily.getReachname());
			mImageAd.setIsShow(true);
			getImage();
			// Tapping photos is enabled only while fewer than five images exist, which matches
			// when getImage adds the add tile.
			if (daily.getImages() != null && daily.getImages().size() < 5) {
				mGridView.setOnItemClickListener(onItemClick);
			}
		} else {
			// A new log starts with just the add tile, so position 0 opens the camera chooser.
			final Bitmap btp = BitmapFactory.decodeResource(getResources(),
					R.drawable.jia);
			mPicMaps.add(btp);
			tvDate.setOnClickListener(onClick);
			mGridView.setOnItemClickListener(onItemClick);
		}
	}

	private void getImage() {

		// Decodes the bitmaps off the main thread, then asks the Handler to refresh the grid.
		ToolUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				List<String> images = daily.getImages();
				for (int i = 0; i < images.size(); i++) {
					String string = images.get(i);
					// Ids not present in the cache are skipped, so the grid can hold fewer photos
					// than the record lists.
					if (mCache.containImage(string)) {
						String filePath = mCache.convertIDtoFilePath(string);
						Bitmap bitmap = ToolUtil.getScaleBitmap(filePath);
						mPicCamera.add(bitmap);
						mPicMaps.add(bitmap);
						mPicNameList.add(string);
					}
				}
				// Only a log not stored offline gets the add tile, and only while it has fewer
				// than five images, e.g. three images give four grid cells.
				if (daily.getDelayFlag() != 2) {
					if (images.size() < 5) {
						Bitmap btp = ((BitmapDrawable) getResources()
								.getDrawable(R.drawable.jia)).getBitmap();
						mPicMaps.add(btp);
					}
				}
				// The adapter must be notified on the main thread, hence the message instead of a
				// direct call.
				Message msg = mHandler.obtainMessage();
				msg.what = LOAD_IMAGE_COMPLETED;
				mHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * Created on the main thread, so every background result handled here runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the wait dialog first, including timeouts that are then
			// ignored.
			hideWaitDialog();
			// A timeout counts only if it belongs to the latest upload. For example, an upload
			// raises mWaitSeq to 3 and sets mUploadSeq to 3; a later reach query raises it to 4,
			// and its timeout (arg1 4) is dropped.
			if (msg.what == BaseConstant.RESULT_TIMEOUT && msg.arg1 != mUploadSeq) {
				return;
			}
			switch (msg.what) {
			case UPLOAD_DAILY_COMPLETED:
				// A resent offline log is removed from the local database by its creation time
				// once the server accepts it.
				if (daily.getDelayFlag() == 2) {
					try {
						dbUtils.delete(Daily.class,
								WhereBuilder.b("createDate", "=",
										daily.getCreateDate()));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(AddDailyActivity.this,
						R.string.daily_send_success, Toast.LENGTH_LONG).show();
				setResult(UPLOAD_DAILY_COMPLETED);
				finishActivity();
				break;
			case UPLOAD_DAILY_EXISTS:
				// Carries the server's reason, or one of the two mapped texts; with no text a
				// generic error is shown.
				String msgStr = (String) msg.obj;
				if (msgStr == null) {
					Toast.makeText(AddDailyActivity.this, R.string.servicebug,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AddDailyActivity.this, msgStr,
							Toast.LENGTH_LONG).show();
				}
				break;
			case UPLOAD_DAILY_FAILURE:
			case BaseConstant.RESULT_TIMEOUT:// 等待超时
				// Failure and timeout share this path: the log is marked delayFlag 2 with its
				// reach names and ids, then stored locally.
				try {
					if (user.getRoles().contains(AppRole.HZ.getName())) {
						daily.setReachname(tvHdChoose.getText().toString());
						daily.setReachid(reachsid);
					}
					daily.setDelayFlag(2);
					// Only a log without an id gets a time-based id and a database insert, so one
					// that already has an id is not inserted again.
					if (TextUtils.isEmpty(daily.getId())) {
						daily.setId(String.valueOf(AppTimeHelper.get()
								.nowInMillis()));
						dbUtils.save(daily);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				Toast.makeText(AddDailyActivity.this,
						R.string.daily_send_fail_local, Toast.LENGTH_LONG)
						.show();
				finishActivity();
				break;
			case 1004:
				Toast.makeText(AddDailyActivity.this,
						R.string.daily_save_success, Toast.LENGTH_LONG).show();
				finishActivity();
				break;
			case 1005:
				Toast.makeText(AddDailyActivity.this,
						R.string.daily_save_fail, Toast.LENGTH_LONG).show();
				break;
			case LOAD_IMAGE_COMPLETED:
				mImageAd.notifyDataSetChanged();
				break;
			case GET_REACH_FAILE:
				String fail = (String) msg.obj;
				Toast.makeText(AddDailyActivity.this, fail, 1000).show();
				break;
			case GET_REACH_SUCCESS:
				reachs.clear();
				hedaoList.clear();
				// The old list is cleared, then replaced by the ArrayList built in getUerHedao.
				reachs = (List<Reach>) msg.obj;
				if (reachs.size() == 0) {
					Toast.makeText(AddDailyActivity.this, "该河长无河道", 0).show();
				} else {
					for (int i = 0; i < reachs.size(); i++) {
						hedaoList.add(reachs.get(i).getName());
					}
					// A single reach is selected directly; with several, the user picks in the
					// multi-choice dialog.
					if (hedaoList.size() == 1) {
						tvHdChoose.setText(reachs.get(0).getName());
					} else {
						showMultiChoiceItems();
					}
				}
				break;
			case GET_REACH_SUCCESS_NOTREPORT:// 直接上传
				reachs.clear();
				// Whether or not any reaches arrived, the upload proceeds right after.
				reachs = (List<Reach>) msg.obj;
				if (reachs.size() == 0) {
					Toast.makeText(AddDailyActivity.this, "网络未连接", 0).show();
				}
				uploadDaily();
				break;
			case BaseConstant.IMAGE_HANDLER:// 拍照图片
				Bundle bundle = msg.getData();
				if (bundle != null) {
					Bitmap bitmap = (Bitmap) bundle.getParcelable("pic_bitmap");
					if (bitmap != null) {
						// The photo goes in just before the trailing add tile, e.g. [a, b, add]
						// becomes [a, b, new, add].
						mPicMaps.add(mPicMaps.size() - 1, bitmap);
						mPicNameList.add(mNamePic);
						mPicCamera.add(bitmap);
						mImageAd.notifyDataSetChanged();
						// Any older cache entry with this id is removed before the bitmap is
						// written under the same file name.
						mCache.deleteImage(mNamePic);
						String fileName = mCache.convertIDtoFileName(mNamePic);
						ppList.add(Config.ImageCachePath + "/" + fileName);
						mCache.saveBmpToSd(bitmap, fileName);
						// Asks the media scanner to index the new file so other apps can see it.
						AddDailyActivity.this
								.sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.parse("file://"
												+ Config.ImageCachePath + "/"
												+ fileName)));
					}
				}
				break;
			}

		}
	};

	protected void hideWaitDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * The progress dialog is created once and reused. Each call also starts a thread that sleeps
	 * 31 seconds. If that same dialog is still showing after that, it posts 10012, which triggers
	 * the offline-save path for an upload.
	 */
	private void showWaitDialog(String string) {
		if (mDialog == null) {
			mDialog = Dialogs.createProgressDialog(this, string);
		}
		mDialog.show();
		// The timer thread captures its own sequence number, so a newer call makes older timers do
		// nothing.
		final int seq = ++mWaitSeq;
		new Thread() {
			@Override
			public void run() {
				int i = 0;
				while (i < 31) {
					try {
						i++;
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (i == 31) {
					// Posts only if no later wait dialog was opened and this one is still visible;
					// arg1 lets the Handler match it to an upload.
					if (seq == mWaitSeq && mDialog != null && mDialog.isShowing()) {
						Message msg = mHandler.obtainMessage();
						msg.what = BaseConstant.RESULT_TIMEOUT;
						msg.arg1 = seq;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * Builds the multipart request from the Daily and sends it; the outcome always returns through
	 * the Handler.
	 */
	private void uploadDaily() {
		
		// Cleared first so ids from an earlier attempt are not mixed into this one.
		reachsid = "";
		showWaitDialog(getString(R.string.daily_sending_writting));
		// Must follow showWaitDialog, which has just incremented mWaitSeq.
		mUploadSeq = mWaitSeq;
		String url = Config.HOST_URLs + "/logworklog/add";
		String key = app.getLoginUser().getKey();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("key", key);
		rp.addBodyParameter("logDate", daily.getLogDate());
		rp.addBodyParameter("title", daily.getTitle());
		rp.addBodyParameter("content", daily.getContent());
		if (daily.getDelayFlag() == 2) {// 离线日志
			if (user.getRoles().contains(AppRole.HZ.getName())) {
				// The stored ids end with a comma, which split drops: "12,34," gives ["12", "34"],
				// two reachid parts.
				String[] spplitname = daily.getReachid().split(",");
				for (int i = 0; i < spplitname.length; i++) {
					rp.addBodyParameter("reachid", spplitname[i]);
				}
			} else {
				rp.addBodyParameter("reachid", "");
			}
		} else {
			// 河长上报
			if (user.getRoles().contains(AppRole.HZ.getName())) {
				String splitstr = tvHdChoose.getText().toString();
				String[] spplitname = splitstr.split(",");
				// Names in the label are matched to loaded reaches after trimming, which also
				// absorbs the leading space the picker adds; unmatched names add no id.
				for (Reach rc : reachs) {
					for (int i = 0; i < spplitname.length; i++) {
						if (rc.getName().trim()
								.equals(spplitname[i].toString().trim())) {
							rp.addBodyParameter("reachid", rc.getId());
							reachsid += rc.getId() + ",";
						}
					}
				}
			} else {
				// 普通人员直接穿空值.
				rp.addBodyParameter("reachid", "");
			}
		}
		// Each image id becomes a "files" part named id + ".jpg".
		for (String pic : mPicNameList) {
			rp.addBodyParameter(new String("files"), getPhotoFile(pic + ".jpg"),
					"image/jpg");
		}
		// The Daily takes the current id list, so a later offline save keeps the attached images.
		daily.setImages(mPicNameList);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Message msg = mHandler.obtainMessage();
						msg.what = UPLOAD_DAILY_FAILURE;
						mHandler.sendMessage(msg);
						Toast.makeText(AddDailyActivity.this, "网络错误", 1000)
								.show();
						hideWaitDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Message msg = mHandler.obtainMessage();
						msg.what = UPLOAD_DAILY_FAILURE;
						String upResult = arg0.result;
						// A literal "failure" body sends no message; the dialog then stays until
						// its timer fires, which takes the offline-save path.
						if (!"failure".equals(upResult)) {
							JSONObject json;
							try {
								json = new JSONObject(upResult);
								String result = json.getString("result");
								if ("success".equals(result)) {
									msg.what = UPLOAD_DAILY_COMPLETED;
								} else {
									msg.what = UPLOAD_DAILY_EXISTS;
									String msgstr = json.getString("message");
									// Two known server messages are replaced with local texts; any
									// other is shown as received.
									if ("存在".equals(msgstr)) {
										msg.obj = "日志已上报,不能多次撰写";
									} else if ("日期".equals(msgstr)) {
										msg.obj = "时间超出范围,不能撰写日志";
									} else {
										msg.obj = msgstr;
									}
								}
							} catch (JSONException e) {
								// When parsing fails, the message still goes out with its initial
								// failure code, so the log is stored locally.
								e.printStackTrace();
							}
							mHandler.sendMessage(msg);
						}
					}

				});

	}

	private File photoFile;
	private Bitmap photo;

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finishActivity();
				break;
			case R.id.btn_submit:
				// Ignores a second tap within the guard window so the same log is not sent twice.
				if (!DateUtil.isFastDoubleClick()) {
					String logDate = tvDate.getText().toString();
					String title = edtTitle.getText().toString().trim();
					String content = edtContent.getText().toString().trim();
					// The date is stored before validation, so it is set even when the title or
					// content check stops the submit.
					daily.setLogDate(logDate);
					if (TextUtils.isEmpty(title)) {
						Toast.makeText(AddDailyActivity.this,
								R.string.daily_title_isnull, Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (user.getRoles().contains(AppRole.HZ.getName())) {
						if (TextUtils.isEmpty(tvHdChoose.getText().toString())) {
							Toast.makeText(AddDailyActivity.this, "请选择河道",
									Toast.LENGTH_LONG).show();
							return;
						}
					}
					daily.setTitle(title);
					if (TextUtils.isEmpty(content)) {
						Toast.makeText(AddDailyActivity.this,
								R.string.daily_content_isnull,
								Toast.LENGTH_LONG).show();
						return;
					}
					daily.setContent(content);
					uploadDaily();
				}
				break;
			case R.id.tv_date:
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						AddDailyActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int day) {
								// DatePicker months are zero-based, so 0 is shown as 1; the title
								// is rebuilt with the new date.
								String result = year
										+ getString(R.string.daily_year)
										+ (month + 1)
										+ getString(R.string.daily_month)
										+ day
										+ getString(R.string.daily_day);
								tvDate.setText(result);
								edtTitle.setText(
										app.getLoginUser().getName()
												+ result
												+ getResources().getString(
														R.string.daily_hz));
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
				break;
			case R.id.tv_hedao:
				// Reaches come only from the server, so the query is not attempted without a
				// connection.
				if (!app.isConnected()) {
					Toast.makeText(AddDailyActivity.this, "网络无连接，无法获取河道",
							0).show();
				} else {
					getUerHedao();
				}
				break;
			}
		}
	};
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Photos are written under external storage paths, so both capture and viewing require
			// it to be mounted.
			if (!Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(AddDailyActivity.this,
						"请先插入内存卡!", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Six cells means five photos plus the add tile; tapping the tile then only shows the
			// limit message.
			if (mPicMaps.size() == 6 && position == mPicMaps.size() - 1) {
				Toast.makeText(AddDailyActivity.this, "最多拍摄5张照片!", 0).show();
				return;
			}
			// The last cell is the add tile unless the log is stored offline, where every cell is
			// a photo and opens the viewer.
			if (position == mPicMaps.size() - 1
					&& daily.getDelayFlag() != 2) {
				showPhoto();
			} else {
				Intent intent = new Intent(AddDailyActivity.this,
						ShowPhotoActivity.class);
				intent.putExtra("localphone", "localphone");
				intent.putExtra("__flag__", position);
				intent.putStringArrayListExtra("data", (ArrayList<String>) ppList);
				startActivity(intent);
			}
		}
	};

	public void showPhoto() {
		String[] choosePhotoStr = new String[] { "拍照", "取消" };
		new AlertDialog.Builder(this).setItems(choosePhotoStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// The image id is the capture time plus longitude and latitude, or
							// zeros for both when no location is known.
							String lon = LocationHelper.strlonglat[0];
							String lat = LocationHelper.strlonglat[1];
							long nowInMillis = AppTimeHelper.get()
									.nowInMillis();
							if (lon != null && lat != null) {
								mNamePic = nowInMillis + "_" + lon + "_" + lat;
							} else {
								mNamePic = nowInMillis + "_0_0";
							}
							picPath = Config.CameraSavePath + mNamePic + ".jpg";
							photoFile = new File(picPath);
							if (!photoFile.getParentFile().exists()) {
								photoFile.getParentFile().mkdirs();
							}
							Uri uri = Uri.fromFile(photoFile);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full image to picPath instead of returning a
							// thumbnail.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, BaseConstant.PHOTOINTENTREQUESTCODE);
						}
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is not checked; each branch ends in an IMAGE_HANDLER message when a
		// bitmap is obtained.
		switch (requestCode) {
		case BaseConstant.PHOTOINTENTREQUESTCODE:
			// The captured file is decoded directly through the String overload, not sent to the
			// crop activity.
			startPhotoZoom(picPath);
			break;
		case BaseConstant.PHOTOZOOMQUESTCODE:
			// Sends a picked image to the crop activity, whose result arrives with
			// PHOTORESOULTQUESTCODE.
			Uri uri = data.getData();
			startPhotoZoom(uri);
			break;
		case BaseConstant.PHOTORESOULTQUESTCODE:
			// A cancelled crop returns no intent, so nothing is added.
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	/**
	 * Requests the cropped bitmap back as "data" in the result extras, read by setPicToView.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);

		startActivityForResult(intent, BaseConstant.PHOTORESOULTQUESTCODE);
	}

	/**
	 * Decodes a scaled bitmap from the file path; if decoding returns null, no message is posted.
	 */
	public void startPhotoZoom(String uri) {
		if (uri != null) {
			photo = ToolUtil.getScaleBitmap(uri);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (photo != null) {
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Message msg = mHandler.obtainMessage();
				msg.what = BaseConstant.IMAGE_HANDLER;
				Bundle bd = new Bundle();
				bd.putParcelable("pic_bitmap", photo);
				msg.setData(bd);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Takes the cropped bitmap from the "data" extra and passes it to the Handler like a camera
	 * shot.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();

		if (extras != null) {
			photo = extras.getParcelable("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			Message msg = mHandler.obtainMessage();
			msg.what = BaseConstant.IMAGE_HANDLER;
			Bundle bd = new Bundle();
			bd.putParcelable("pic_bitmap", photo);
			msg.setData(bd);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void delImage(int index) {
		mPicNameList.remove(index);
		mPicCamera.remove(index);
		mPicMaps.remove(index);
		ppList.remove(index);
		mImageAd.notifyDataSetChanged();
	}

	private ConnectionBroad mConnectionBroad;
	private boolean isNetConnect = true;

	@Override
	protected void onDestroy() {
		if (mConnectionBroad != null) {
			unregisterReceiver(mConnectionBroad);
		}
		super.onDestroy();
	}

	/**
	 * Keeps isNetConnect in step with connectivity broadcasts for as long as the screen is
	 * registered.
	 */
	class ConnectionBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DeviceUtil.checkNetworkInfo(AddDailyActivity.this)) {
				isNetConnect = true;
				ToolUtil.println("connection ok");
			} else {
				isNetConnect = false;
				ToolUtil.println("connection error");
			}
		}
	}

	/**
	 * Shows all loaded reach names as a multi-choice list, pre-checking those already named in the
	 * label.
	 */
	private void showMultiChoiceItems() {
		final String[] items = hedaoList.toArray(new String[hedaoList.size()]);
		final boolean[] checked = new boolean[hedaoList.size()];
		String hedao = tvHdChoose.getText().toString();
		for (int i = 0; i < hedaoList.size(); i++) {
			checked[i] = false;
		}
		// Label entries are compared after trimming, so " A,B" pre-checks both A and B.
		if (!hedao.equals("") && hedao != null) {
			String[] spplitname = hedao.split(",");
			for (int i = 0; i < hedaoList.size(); i++) {
				for (int j = 0; j < spplitname.length; j++) {
					if (hedaoList.get(i).toString().trim()
							.equals(spplitname[j].toString().trim())) {
						checked[i] = true;
					}
				}
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("河道选择:")
				.setMultiChoiceItems(items, checked,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {

							}
						})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts with a space and appends each checked name with a comma, then
						// drops the last character: checking A and C gives " A,C,", then " A,C".
						String ids = " ";
						for (int i = 0; i < items.length; i++) {
							if (lv.getCheckedItemPositions().get(i)) {
								ids += lv.getAdapter().getItem(i) + ",";
							}
						}
						// If boxes were touched but none remain checked, ids is just the space and
						// the substring becomes empty.
						if (lv.getCheckedItemPositions().size() > 0) {
							String substring = ids.substring(0, ids.length() - 1);
							tvHdChoose.setText(substring);
						} else if (lv.getCheckedItemPositions().size() <= 0) {
							tvHdChoose.setText("");
						}
					}
				}).setNegativeButton("取消", null).create();
		// The list view is stored before show(), and the positive button reads it only when
		// pressed.
		lv = dialog.getListView();
		dialog.show();
	}

	private ListView lv;

	/**
	 * Fetches the user's reaches with a GET request on the executor and posts the parsed list or a
	 * failure.
	 */
	private void getUerHedao() {
		showWaitDialog(getString(R.string.gethedao));
		// Without a connection no request is sent, and the dialog closes only when its timeout
		// message arrives.
		if (app.isConnected()) {
			ToolUtil.executorService.submit(new Runnable() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = GET_REACH_FAILE;
					StringBuilder sb = new StringBuilder();
					sb.append(Config.HOST_URLs);
					sb.append("/logworklog/queryReach?");
					sb.append("key=");
					sb.append(user.getKey());
					Log.w("获取河道", Config.HOST_URLs + "/logworklog/queryReach");
					String result = ToolUtil.getWebGetData(sb.toString());
					JSONArray array = null;
					try {
						if (!"failure".equals(result)) {
							JSONObject jo = new JSONObject(result);
							String succ = (String) jo.get("result");
							if ("success".endsWith(succ)) {
								List<Reach> list = new ArrayList<Reach>();
								array = jo.getJSONArray("data");
								int length = array.length();
								// A missing key in any element throws, and the catch leaves the
								// message as a failure, so one bad entry loses the whole list.
								for (int i = 0; i < length; i++) {
									JSONObject job = array.getJSONObject(i);
									Reach rc = new Reach();
									rc.setBasinName(job.getString("basinName"));
									rc.setChairman(job.getString("chairman"));
									rc.setCityId(job.getString("cityId"));
									rc.setCityName(job.getString("cityName"));
									rc.setCountyId(job.getString("countyId"));
									rc.setCountyName(job.getString("countyName"));
									rc.setId(job.getString("id"));
									rc.setParents(job.getString("parents"));
									rc.setName(job.getString("name"));
									rc.setProvinceId(job.getString("provinceId"));
									rc.setReachLevel(job.getInt("reachLevel"));
									rc.setRecVer(job.getLong("recVer"));
									rc.setRegionId(job.getString("regionId"));
									rc.setRiverID(job.getString("riverID"));
									rc.setRegionId(job.getString("regionId"));
									rc.setRiverID(job.getString("riverID"));
									rc.setWkt(job.getString("wkt"));
									list.add(rc);
								}
								msg.what = GET_REACH_SUCCESS;
								msg.obj = list;

							} else {
								msg.obj = jo.getString("message");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Same query as getUerHedao, but success posts GET_REACH_SUCCESS_NOTREPORT, which sends the
	 * upload instead of opening the picker.
	 */
	private void getUerHedaoForNotReport() {
		showWaitDialog(getString(R.string.gethedao));
		if (app.isConnected()) {
			ToolUtil.executorService.submit(new Runnable() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = GET_REACH_FAILE;
					StringBuilder sb = new StringBuilder();
					sb.append(Config.HOST_URLs);
					sb.append("/logworklog/queryReach?");
					sb.append("key=");
					sb.append(user.getKey());
					Log.w("获取河道", Config.HOST_URLs + "/logworklog/queryReach");
					String result = ToolUtil.getWebGetData(sb.toString());
					JSONArray array = null;
					try {
						if (!"failure".equals(result)) {
							JSONObject jo = new JSONObject(result);
							String succ = (String) jo.get("result");
							if ("success".endsWith(succ)) {
								List<Reach> list = new ArrayList<Reach>();
								array = jo.getJSONArray("data");
								int length = array.length();
								for (int i = 0; i < length; i++) {
									JSONObject job = array.getJSONObject(i);
									Reach rc = new Reach();
									rc.setBasinName(job.getString("basinName"));
									rc.setChairman(job.getString("chairman"));
									rc.setCityId(job.getString("cityId"));
									rc.setCityName(job.getString("cityName"));
									rc.setCountyId(job.getString("countyId"));
									rc.setCountyName(job.getString("countyName"));
									rc.setId(job.getString("id"));
									rc.setParents(job.getString("parents"));
									rc.setName(job.getString("name"));
									rc.setProvinceId(job.getString("provinceId"));
									rc.setReachLevel(job.getInt("reachLevel"));
									rc.setRecVer(job.getLong("recVer"));
									rc.setRegionId(job.getString("regionId"));
									rc.setRiverID(job.getString("riverID"));
									rc.setRegionId(job.getString("regionId"));
									rc.setRiverID(job.getString("riverID"));
									rc.setWkt(job.getString("wkt"));
									list.add(rc);
								}
								msg.what = GET_REACH_SUCCESS_NOTREPORT;
								msg.obj = list;

							} else {
								msg.obj = jo.getString("message");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Keeps the capture path, image ids and picked reaches so they survive if the activity is
	 * recreated while the camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picPath", picPath);
		outState.putString("mNamePic", mNamePic);
		outState.putParcelable("daily", daily);
		outState.putString("tvHdChoose", tvHdChoose.getText().toString());
		// The cast holds for lists built in getUerHedao and for lists restored from this bundle,
		// both of which are ArrayLists.
		outState.putParcelableArrayList("reachs", (ArrayList<Reach>) reachs);
		if (ppList != null && ppList.size() > 0) {
			outState.putStringArrayList("ppList", (ArrayList<String>) ppList);
		}
		if (mPicNameList != null && mPicNameList.size() > 0) {
			outState.putStringArrayList("mPicNameList", mPicNameList);
		}
	}

	/**
	 * Runs after onCreate, so the add tile from initView is already present and restored photos
	 * are inserted before it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		picPath = savedInstanceState.getString("picPath");
		mNamePic = savedInstanceState.getString("mNamePic");
		daily = savedInstanceState.getParcelable("daily");
		tvHdChoose.setText(savedInstanceState.getString("tvHdChoose"));
		reachs = savedInstanceState
				.getParcelableArrayList("reachs");
		ArrayList<String> aList = savedInstanceState
				.getStringArrayList("ppList");
		if (aList != null) {
			ppList = aList;
			mPicCamera = new ArrayList<Bitmap>();
			// Each saved path is decoded again, because bitmaps themselves are not kept in the
			// bundle.
			for (int i=0; i < ppList.size(); i++) {
				Bitmap bmp = ToolUtil.getScaleBitmap(ppList.get(i));
				mPicCamera.add(bmp);
				mPicMaps.add(mPicMaps.size() - 1, bmp);
			}
		}
		// Replaced only when names were saved, so an empty save keeps the list initView created.
		if (savedInstanceState
				.getStringArrayList("mPicNameList") != null) {
			mPicNameList = savedInstanceState
					.getStringArrayList("mPicNameList");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
