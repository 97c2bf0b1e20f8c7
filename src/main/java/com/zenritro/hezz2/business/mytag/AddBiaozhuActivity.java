/*
 * Lets the user add a sign-board tag (公示牌) to a river reach, with one photo, then submit it to the
 * server. onCreate reads the Reach and an optional Component from the Intent, and initView builds
 * a photo grid whose last cell is always a "+" image. Tapping that cell starts the camera, which
 * writes to a file named from the time and coordinates. onActivityResult scales that file and
 * posts it to mHandler, which inserts it before the "+" cell. Submitting chains two POSTs, a file
 * upload and then the component creation. Every outcome goes back through mHandler, which shows a
 * toast and, on success, broadcasts "msg_reload_mytag" and finishes.
 */
package com.zenritro.hezz2.business.mytag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageAdapter;
import com.zenritro.hezz2.adapter.PublicCardAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.ImageGridView;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加标注
 */

public class AddBiaozhuActivity extends BaseActivity implements ImageAdapter.ImageAction,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Preferences file "user_data"; uploadTag reads "user_key" from it as the Access-Token header.
	 */
	private SharedPreferences mData;
	private Button btnBack, btnSubmit;
	private TextView tvReach, tvTitle;
	private ImageGridView gvImage;
	// 直接把Reach传过来
	private Reach reach;

	private RadioGroup rgGroup;
	/**
	 * Sent as "complevel" and kept in the range 1 to 5. It starts as the reach grade, a grade of 0
	 * becomes 1, and onCheckedChanged resets it from the checked radio id.
	 */
	private int level;
	/**
	 * photoInfoList, mPicMaps and ppList are parallel lists. mPicMaps also holds the trailing "+"
	 * bitmap, so its size is the photo count plus one, and photo index i is the same in all three.
	 */
	private List<PhotoInfo> photoInfoList;
	private ImageAdapter imageAdapter;
	private List<Bitmap> mPicMaps;
	private Dialog dialog;
	private ImageCache mCache;
	// 控制照相
	private PhotoInfo photoInfo;
	private File photoFile;
	private List<String> mPicNameList = new ArrayList<>();
	/**
	 * Base name of the current camera file without a suffix, as time_longitude_latitude, for
	 * example "12345_120.1_30.2".
	 */
	private String mNamePic = "";
	private List<String> ppList;
	private String picPath = "";
	private String Reach;
	/**
	 * Coordinates captured when the camera starts ("0" without a fix), used by uploadTag when no
	 * live fix exists.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Filled from the upload response. Each upload resets them, so they hold one value with the
	 * trailing comma trimmed.
	 */
	private StringBuilder mSbFileNames = new StringBuilder();
	private StringBuilder mSbFileUrls = new StringBuilder();

	private static final int BIND_RELATION = 1000;
	private static final int LOAD_COMPONENT_FAILURE = 9002;
	// 标注ID
	private Component tagComponent;
	// 封装绑定的对象
	private ArrayList<Component> bindComponents = new ArrayList<Component>();

	private PublicCardAdapter adapter;
	// 编辑时传入的公示牌
	private Component card;

	/**
	 * A missing "reach" extra shows a toast and skips initView, so no listeners are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_biaozhu);
		reach = getIntent().getParcelableExtra("reach");
		// In the shown code, a non-null card only changes the button text, the title and the
		// success toast.
		card = (Component) getIntent().getSerializableExtra("mybiaozhu");

		if (reach == null) {
			Toast.makeText(AddBiaozhuActivity.this, "数据获取失败", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		initView();
	}

	public void initView() {
		mData = getSharedPreferences("user_data", Context.MODE_PRIVATE);

		mCache = ImageCache.getInstance(this);
		ppList = new ArrayList<>();
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSubmit = (Button) findViewById(R.id.add_tag);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		// 区分修改公示牌和新增
		if (card == null) {
			btnSubmit.setText("新增");
		} else {
			btnSubmit.setText("修改");
			tvTitle.setText("修改公示牌");
		}

		tvReach = (TextView) findViewById(R.id.tv_reach);
		tvReach.setText(reach.getReachName());
		level = reach.getGrade();

		btnBack.setOnClickListener(onClick);
		btnSubmit.setOnClickListener(onClick);

		gvImage = (ImageGridView) findViewById(R.id.gv_photo);
		photoInfoList = new ArrayList<>(4);
		mPicMaps = new ArrayList<>(4);
		// The "+" bitmap must stay last, because onItemClick and the handler treat position size-1
		// as the add cell.
		mPicMaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.jia));
		// 选择图片控件
		imageAdapter = new ImageAdapter(this, mPicMaps);
		imageAdapter.setAction(this);
		imageAdapter.setIsShow(false);
		gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvImage.setAdapter(imageAdapter);
		gvImage.setOnItemClickListener(onItemClick);

		rgGroup = (RadioGroup) findViewById(R.id.daily_group);
		rgGroup.setOnCheckedChangeListener(this);
		rgGroup.setVisibility(View.GONE);

		// Grade 0 would make getChildAt(-1), so it is raised to 1. Checking the button fires
		// onCheckedChanged, already registered, which sets level again from the button id, while
		// the group stays hidden.
		if (level == 0) {
			level = 1;
		}

		RadioButton rg = (RadioButton) rgGroup.getChildAt(level - 1);
		rg.setChecked(true);
	}

	/**
	 * Created on the main thread, so messages from the network callbacks and from image scaling
	 * run UI work there. The progress dialog is dismissed for every message type.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {

			// msg.obj holds the server "message" string. When a JSON parse error leaves it null,
			// the default failure text is shown.
			case BaseConstant.RESULT_FAILURE:
			case BaseConstant.RESULT_TIMEOUT:
				String err = (String) msg.obj;
				if (err == null) {
					err = "标注失败";
				}
				Toast.makeText(AddBiaozhuActivity.this, err, Toast.LENGTH_SHORT)
						.show();
				break;
			case BaseConstant.RESULT_SUCCESS:
				if (card == null) {
					Toast.makeText(AddBiaozhuActivity.this, "标注成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AddBiaozhuActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
				}
				// Tells listening screens to reload their tag lists before this screen closes.
				Intent intent = new Intent("msg_reload_mytag");
				sendBroadcast(intent);
				finishActivity();
				break;

			// Requires photoInfo, set in showPhotos or restored from saved state. Insertion at
			// size-1 keeps "+" last, so [+] becomes [photo, +]. The bitmap is saved to the cache
			// under the photo's suffixed name, and ppList keeps that path for ShowPhotoActivity.
			case BaseConstant.IMAGE_HANDLER:
				Bundle data = msg.getData();
				if (data != null) {
					Bitmap photo = (Bitmap) data.getParcelable("pic_bitmap");
					if (photo != null && photoInfo != null) {
						photoInfo.setImage(photo);
						photoInfoList.add(photoInfo);
						mPicMaps.add(mPicMaps.size() - 1, photo);
						imageAdapter.notifyDataSetChanged();
						mCache.deleteImage(mNamePic);
						mPicNameList.add(mNamePic);
						ppList.add(Config.ImageCachePath + "/"
								+ photoInfo.getPhotoNameWithSuffix());
						mCache.saveBmpToSd(photo,
								photoInfo.getPhotoNameWithSuffix());
					}
				}
				break;

			default:
				break;
			}
		}
	};

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finishActivity();
				break;
			case R.id.add_tag:
				// Submitting needs a non-empty reach label and at least one photo. A size of 1
				// means only the "+" cell is present.
				if (TextUtils.isEmpty((tvReach.getText().toString().trim()))) {
					Toast.makeText(AddBiaozhuActivity.this, "请选择河道",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (mPicMaps.size() <= 1) {
					Toast.makeText(AddBiaozhuActivity.this, "请上传照片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				uploadTagFile();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * First of two chained requests. It uploads only the file of photoInfoList's first entry. msg
	 * starts as RESULT_FAILURE, so every path except the success path reports failure. The
	 * progress dialog is created once and reused.
	 */
	private void uploadTagFile() {

		if (dialog == null) {
			dialog = Dialogs.createProgressDialog(this);
		}
		dialog.setTitle(R.string.dialog_addEvent_title);
		dialog.show();
		final Message msg = mHandler.obtainMessage();
		msg.what = BaseConstant.RESULT_FAILURE;

		String url = Config.HOST_URLs3 + "/uip/fileUpload/upload";
		RequestParams params = new RequestParams();
		params.addBodyParameter(new String("file"),
				getPhotoFile(photoInfoList.get(0).getPhotoName() + ".jpg"),
				"image/jpg");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						e.printStackTrace();
						Toast.makeText(AddBiaozhuActivity.this, "网络错误",
								1000).show();
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							int resCode = obj.optInt("resCode");
							// resCode 1 is success. data.name and data.virtualPath become fileName
							// and fileUrl for uploadTag.
							if (resCode == 1) {
								JSONObject data = obj.getJSONObject("data");

								String name = data.optString("name");
								String virtualPath = data
										.optString("virtualPath");
								// Resetting, then appending and trimming leaves exactly one value,
								// for example "a.jpg," becomes "a.jpg".
								mSbFileNames.setLength(0);
								mSbFileUrls.setLength(0);
								mSbFileNames.append(name).append(",");
								mSbFileUrls.append(virtualPath).append(",");

								if (mSbFileNames.length() > 0) {
									mSbFileNames.deleteCharAt(mSbFileNames
											.length() - 1);
								}
								if (mSbFileUrls.length() > 0) {
									mSbFileUrls.deleteCharAt(mSbFileUrls
											.length() - 1);
								}

								// The component is created only after the file upload has
								// succeeded.
								uploadTag();
							} else {
								msg.obj = obj.optString("message");
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * Second request. It creates the component with the reach name plus "公示牌", the fixed class ids
	 * and names, the reach id, region code, level, the uploaded file fields and the coordinates.
	 */
	private void uploadTag() {
		final Message msg = mHandler.obtainMessage();
		msg.what = BaseConstant.RESULT_FAILURE;
		String userKey = mData.getString("user_key", "");
		String url = Config.HOST_URLs3 + "/component/v1/component/add";
		RequestParams params = new RequestParams();
		// An empty token is sent when no "user_key" was stored.
		params.addHeader("Access-Token", userKey);
		params.addBodyParameter("name", reach.getReachName() + "公示牌");
		// 河道设施
		params.addBodyParameter("mainclassid", "70000000000000000000000000000000");
		params.addBodyParameter("mainclassname", "河道设施");
		// 河道公示牌
		params.addBodyParameter("subclassid", "70010000000000000000000000000000");
		params.addBodyParameter("subclassname", "河道公示牌");
		params.addBodyParameter("reachid", reach.getId());
		params.addBodyParameter("provinceid",
				String.valueOf(reach.getRegionCode()));
		params.addBodyParameter("complevel", String.valueOf(level));

		params.addBodyParameter("fileName", mSbFileNames.toString());
		params.addBodyParameter("fileUrl", mSbFileUrls.toString());
		// 点位的一些信息【定位点】
		// strlonglat[0] 经度 strlonglat[1] 纬度
		if (LocationHelper.strlonglat[0] == null
				|| LocationHelper.strlonglat[1] == null) {
			// 拍照时记录的经纬度
			params.addBodyParameter("longitude", longitude);
			params.addBodyParameter("latitude", latitude);
		} else {
			// Used only when both live coordinates are non-null. Otherwise the values recorded
			// when the photo was taken are sent.
			params.addBodyParameter("longitude", LocationHelper.strlonglat[0]);
			params.addBodyParameter("latitude", LocationHelper.strlonglat[1]);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						e.printStackTrace();
						Toast.makeText(AddBiaozhuActivity.this, "网络错误",
								1000).show();
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							int resCode = obj.optInt("resCode");

							if (resCode == 1) {
								// 标注成功
								msg.what = BaseConstant.RESULT_SUCCESS;
							} else {
								msg.obj = obj.optString("message");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sent in every case. After a JSON error it stays RESULT_FAILURE with a
						// null obj, so the handler uses its default text.
						mHandler.sendMessage(msg);
					}
				});
	}

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Photos need mounted external storage, because Config.CameraSavePath and the image
			// cache are written there.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(AddBiaozhuActivity.this, "请先插入内存卡!",
						Toast.LENGTH_SHORT).show();
			} else if (mPicMaps.size() == 2
					&& position == mPicMaps.size() - 1) {
				Toast.makeText(AddBiaozhuActivity.this, "最多拍摄1张照片!",
						Toast.LENGTH_SHORT).show();
			} else {
				if (position == mPicMaps.size() - 1) {
					showPhotos();
				} else {
					// Tapping a photo cell opens the viewer at that position, with the cached file
					// paths from ppList.
					Intent intent = new Intent(AddBiaozhuActivity.this,
							ShowPhotoActivity.class);
					intent.putExtra("localphone", "localphone");
					intent.putExtra("__flag__", position);
					// The cast holds because initView creates ppList as an ArrayList.
					intent.putStringArrayListExtra("data", (ArrayList<String>) ppList);

					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Only the first item acts. "取消" just closes the dialog.
	 */
	public void showPhotos() {
		String[] items = {"拍照", "取消"};
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)// 拍照
				{
					long time_name = AppTimeHelper.get().nowInMillis();
					// 默认经纬度
					longitude = LocationHelper.strlonglat[0] == null ? "0"
							: LocationHelper.strlonglat[0];
					latitude = LocationHelper.strlonglat[1] == null ? "0"
							: LocationHelper.strlonglat[1];
					photoInfo = new PhotoInfo();
					photoInfo.setLongitude(longitude);
					photoInfo.setLatitude(latitude);
					photoInfo.setCreatetime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(),
							"yyyy-MM-dd HH:mm:ss"));
					mNamePic = time_name + "_" + longitude + "_" + latitude;
					picPath = Config.CameraSavePath + mNamePic
							+ ".jpg";
					photoFile = new File(picPath);
					if (!photoFile.getParentFile().exists()) {
						photoFile.getParentFile().mkdirs();
					}
					Log.w("=[onClick=picPath==", picPath);
					// 必须确保文件夹路径存在，否则拍照后无法完成回调
					Uri u = Uri.fromFile(photoFile);
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
					// The result returns to onActivityResult under PHOTOINTENTREQUESTCODE, which
					// reads the file at picPath.
					startActivityForResult(intent2, BaseConstant.PHOTOINTENTREQUESTCODE);

				}
			}
		}
		).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Stores the Components returned by a binding screen. They are saved and restored with the
		// instance state.
		case BIND_RELATION:
			if (1 == resultCode) {// 手机端添加绑定关系
				bindComponents = (ArrayList<Component>) data
						.getSerializableExtra("data");
				if (bindComponents != null) {// 手机端添加关系
					for (int i = 0; i < bindComponents.size(); i++) {
					}
				}
			}
			break;

		case BaseConstant.PHOTOINTENTREQUESTCODE:
			// picPath is also restored by onRestoreInstanceState, so the file is still found if
			// the activity was recreated while the camera was in front.
			Log.w("===picPath========", picPath);
			startPhotoZoom(picPath);
			break;

		// The crop flow returns the bitmap in the extras. Without data there is nothing to show.
		case BaseConstant.PHOTORESOULTQUESTCODE:
			if (data != null)
				setPicToView(data);
			break;

		default:
			break;
		}

	}

	/**
	 * 裁剪拍照后的图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity to return the cropped bitmap inline, as the "data" extra, which
		// setPicToView reads under PHOTORESOULTQUESTCODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 必须在data为空时才可以return 有值会抛出异常
		intent.putExtra("return-data", true);
		startActivityForResult(intent, BaseConstant.PHOTORESOULTQUESTCODE);
	}

	/**
	 * 缩放拍照后的图片并交给界面显示
	 */
	public void startPhotoZoom(String picPath) {
		Log.w("=startPhotoZoom picPathqian==", "" + picPath);
		// An empty or null path does nothing, so no image message is posted.
		if (picPath == null || "".equals(picPath)) {
		} else {
			Log.w("=startPhotoZoom picPath==", "" + picPath);
			// The scaled bitmap, not the full camera file, is what the grid shows and the cache
			// saves.
			Bitmap photo = ToolUtil.getScaleBitmap(picPath);
			Log.w("=photo==", "" + photo);
			//创建一个字节流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (photo != null) {
				//把Bitmap压缩到字节流
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Message msg = mHandler.obtainMessage();
				msg.what = BaseConstant.IMAGE_HANDLER;
				Bundle data = new Bundle();
				// "pic_bitmap" is the key the IMAGE_HANDLER case reads.
				data.putParcelable("pic_bitmap", photo);
				msg.setData(data);
				Log.w("=msg==", "" + msg.getData());
				mHandler.sendMessage(msg);
			}

		}
	}

	@Override
	public void delImage(int position) {
		// Removes the same index from all three parallel lists. The "+" cell is never in
		// photoInfoList or ppList, so it stays last in mPicMaps.
		photoInfoList.remove(position);
		mPicMaps.remove(position);
		ppList.remove(position);
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Rebuilds the camera path from mNamePic. Together with photoInfo and the coordinates,
		// this lets a camera result that arrives after recreation still be processed.
		picPath = Config.CameraSavePath + mNamePic + ".jpg";
		Reach = tvReach.getText().toString();

		outState.putString("picPath", picPath);
		outState.putString("Reach", Reach);
		outState.putString("longitude", longitude);
		outState.putString("latitude", latitude);
		outState.putParcelable("photoInfo", photoInfo);
		outState.putSerializable("tagComponent", tagComponent);
		outState.putSerializable("bindComponents", bindComponents);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so initView has already bound tvReach before its text is restored.
		super.onRestoreInstanceState(savedInstanceState);

		picPath = savedInstanceState.getString("picPath");
		tvReach.setText(savedInstanceState.getString("Reach"));
		longitude = savedInstanceState.getString("longitude");
		latitude = savedInstanceState.getString("latitude");
		photoInfo = savedInstanceState.getParcelable("photoInfo");
		tagComponent = (Component) savedInstanceState
				.getSerializable("tagComponent");
		bindComponents = (ArrayList<Component>) savedInstanceState
				.getSerializable("bindComponents");
	}

	/**
	 * 把裁剪后的图片交给界面显示并保存在SD卡上
	 */
	private void setPicToView(Intent data) {
		// The cropped bitmap comes back under the "data" extra and follows the same IMAGE_HANDLER
		// path as a scaled camera file.
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			// 得到bitmap
			Bitmap photo = (Bitmap) bundle.getParcelable("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			Message msg = mHandler.obtainMessage();
			msg.what = BaseConstant.IMAGE_HANDLER;
			Bundle data1 = new Bundle();
			data1.putParcelable("pic_bitmap", photo);
			msg.setData(data1);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the five radio ids to levels 1 to 5. Any other id leaves level unchanged.
		switch (checkedId) {
		case R.id.radio_one:
			level = 1;
			break;
		case R.id.radio_two:
			level = 2;
			break;
		case R.id.radio_three:
			level = 3;
			break;
		case R.id.radio_four:
			level = 4;
			break;
		case R.id.radio_five:
			level = 5;
			break;

		}
	}
}
