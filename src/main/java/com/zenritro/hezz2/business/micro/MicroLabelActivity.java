/*
 * Shows one water body passed in the launching intent and lets the user mark it by location, by
 * photos or by both, then posts the mark to the server. Photos come from the camera or from a crop
 * result. Each one is handed to mHandler as an IMAGE_HANDLER message, which appends it to parallel
 * lists: bitmapList for the grid, photoInfoList for upload and ppList for the viewer. Submitting
 * runs uploadLabel, which shows a wait dialog, sends location and photo files, and reports back
 * through the same handler. On success the handler broadcasts a refresh and closes the page.
 */
package com.zenritro.hezz2.business.micro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Micro;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.ImageGridView;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 小微水体标注页面
 */
public class MicroLabelActivity extends BaseActivity implements View.OnClickListener, ImageAdapter.ImageAction {

	private TextView tvTitle;
	private Button btnBack;

	private Button mBtnLabel;
	private TextView tvName, tvArea, tvLevel, tvReason, tvChairman, tvChairmanPhone, tvMeasure, tvTargetTime,
			tvLocalPhoto, tvControl, tvState;
	private CheckBox cbLocal, cbPhoto;
	private RelativeLayout rlCheck;
	/**
	 * Grid contents, which always end with the add-photo placeholder added in initView, so real
	 * photos sit at indexes 0 to size-2, matching photoInfoList and ppList index for index.
	 */
	private List<Bitmap> bitmapList;

	private GridView gvImage;
	private ImageAdapter imageAdapter;
	// 图片保存初始路径
	private String picPath;
	/**
	 * Base name, without extension, of the latest camera capture; built in showCameraItem and read
	 * by the handler when the photo arrives.
	 */
	private String photoName;
	private File photoFile;
	private Bitmap photo;

	private ImageCache mCache;

	private Micro micro = null;
	/**
	 * Receives photoName for each photo added through the handler.
	 */
	private ArrayList<String> mPicNameList;
	private TextView tvLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro_detail);
		// The extra must hold a Micro, since initView dereferences it at once without a null
		// check.
		micro = (Micro) getIntent().getSerializableExtra("micro");
		initObject();
		initView();
	}

	private void initObject() {
		// Singleton cache the handler uses to delete and save photo files.
		mCache = ImageCache.getInstance(this);
	}

	private void initView() {
		// The photo lists are created here, before any handler message can arrive, because the
		// handler appends to them without checks.
		ppList = new ArrayList<String>();
		mPicNameList = new ArrayList<String>();
		rlCheck = (RelativeLayout) findViewById(R.id.rl_check);
		rlCheck.setVisibility(View.VISIBLE);
		tvLabel = (TextView) findViewById(R.id.tv_label);
		tvLabel.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);

		btnBack.setOnClickListener(this);

		tvTitle.setText("劣V类水标注");
		mBtnLabel = (Button) findViewById(R.id.btn_label);
		mBtnLabel.setText("确 认");
		mBtnLabel.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		tvReason = (TextView) findViewById(R.id.tv_reason);
		tvChairman = (TextView) findViewById(R.id.tv_chairman);
		tvChairmanPhone = (TextView) findViewById(R.id.tv_phone);
		tvMeasure = (TextView) findViewById(R.id.tv_measure);
		tvTargetTime = (TextView) findViewById(R.id.tv_targettime);
		tvLocalPhoto = (TextView) findViewById(R.id.tv_localphoto);
		tvState = (TextView) findViewById(R.id.tv_state);
		tvControl = (TextView) findViewById(R.id.tv_controllevel);
		gvImage = (ImageGridView) findViewById(R.id.tag_grid);
		photoInfoList = new ArrayList<PhotoInfo>();
		restarBitmapList = new ArrayList<Bitmap>();

		tvName.setText(micro.getName());
		// The address is the four region names joined with no separators.
		tvArea.setText(micro.getCity() + micro.getCounty() + micro.getTown() + micro.getVillage());
		tvLocalPhoto.setText("拍摄照片：");
		tvControl.setText("小微水体");
		if (!Strings.isNullOrEmpty(micro.getFactor())) {
			tvLevel.setText(micro.getFactor());
		}

		if (!Strings.isNullOrEmpty(micro.getReason())) {
			tvReason.setText(micro.getReason());
		}

		if (!Strings.isNullOrEmpty(micro.getUsername())) {
			tvChairman.setText(micro.getUsername());
		}

		if (!Strings.isNullOrEmpty(micro.getCellphone())) {
			tvChairmanPhone.setText(micro.getCellphone());
		}

		if (!Strings.isNullOrEmpty(micro.getPlan())) {
			tvMeasure.setText(micro.getPlan());
		}

		// A donetime of 0 means no target time, so the field keeps its layout text.
		if (micro.getDonetime() != 0) {
			tvTargetTime.setText(DateUtil.formatDate(micro.getDonetime(), "yyyy-MM-dd"));
		}

		// Only state 1 sets a label; any other state leaves the layout default.
		if (micro.getState() == 1) {
			tvState.setText("已捞灭");
		}

		cbLocal = (CheckBox) findViewById(R.id.cb_local);
		cbPhoto = (CheckBox) findViewById(R.id.cb_photo);
		bitmapList = new ArrayList<Bitmap>();

		imageAdapter = new ImageAdapter(this, bitmapList);
		gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvImage.setAdapter(imageAdapter);
		gvImage.setOnItemClickListener(onItemClick);
		// Placeholder tile for adding a photo; it is added once, and every later insertion goes in
		// front of it.
		bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.jia));
		imageAdapter.setAction(this);
		imageAdapter.setIsShow(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_label:// 标注
			// Ignores rapid repeat taps, so one tap cannot submit the label twice.
			if (!DateUtil.isFastDoubleClick()) {
				// Maps the two check boxes to a mode: location only is 1, photo only is 2, neither
				// is 0, both is 3.
				int checkStatus = 0;
				if (cbLocal.isChecked() && !cbPhoto.isChecked()) {
					checkStatus = 1;// 按位置
				} else if (!cbLocal.isChecked() && cbPhoto.isChecked()) {
					checkStatus = 2;// 按照片
				} else if (!cbLocal.isChecked() && !cbPhoto.isChecked()) {
					checkStatus = 0;// 未标注
				} else {
					checkStatus = 3;// 位置照片
				}

				if (checkStatus == 0) {
					Toast.makeText(this, "请先选择标注内容!", Toast.LENGTH_SHORT).show();
				} else {
					if (checkStatus == 1) {// 按位置
						// Location mode needs a current fix from LocationHelper.
						if (!LocationHelper.isOk) {
							Toast.makeText(this, "定位失败，不能标注!", Toast.LENGTH_SHORT).show();
						} else {
							uploadLabel();
						}
					} else if (checkStatus == 2) {// 按拍照
						if (photoInfoList.size() <= 0) {
							Toast.makeText(this, "请先拍摄至少一张照片!", Toast.LENGTH_SHORT).show();
						} else {
							uploadLabel();
						}
					} else if (checkStatus == 3) {// 按位置拍照
						// The combined mode checks the fix first, then that at least one photo
						// exists.
						if (!LocationHelper.isOk) {
							Toast.makeText(this, "定位失败，不能标注!", Toast.LENGTH_SHORT).show();
						} else {
							if (photoInfoList.size() <= 0) {
								Toast.makeText(this, "请先拍摄至少一张照片!", Toast.LENGTH_SHORT).show();
							} else {
								uploadLabel();
							}
						}
					}
				}
			}
			break;
		}
	}

	private void uploadLabel() {
		// Shows the dialog and starts its 30-second watchdog before the request goes out.
		showWaitDialog();
		// The message starts as 10007, on which the handler closes the dialog and shows any
		// message text; only a reply containing "success" (rewritten to 10006) also closes
		// the page.
		final Message msg = mHandler.obtainMessage();
		msg.what = BaseConstant.RESULT_FAILURE;
		String url = Config.HOST_URLs + "/micro/label";
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", user.getKey());
		params.addBodyParameter("micro", micro.getId());
		// Coordinates are sent as 0,0 when there is no fix, which only the photo-only mode lets
		// through.
		if (LocationHelper.isOk) {
			params.addBodyParameter("longitude", String.valueOf(LocationHelper.longlat[0]));
			params.addBodyParameter("latitude", String.valueOf(LocationHelper.longlat[1]));
		} else {
			params.addBodyParameter("longitude", "0");
			params.addBodyParameter("latitude", "0");
		}
		// Each photo is sent as its own "files" part, looked up by its PhotoInfo name plus .jpg.
		for (int i = 0; i < photoInfoList.size(); i++) {
			params.addBodyParameter(new String("files"),
					getPhotoFile(photoInfoList.get(i).getPhotoName() + ".jpg"), "image/jpg");
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String res) {
				// A network failure never posts msg, so the dialog is closed here directly.
				e.printStackTrace();
				Toast.makeText(MicroLabelActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				hideWaitDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				try {
					// Any reply containing "success" counts as success, after which the local
					// Micro record with this id is deleted through dbUtils.
					if (res != null && res.result.indexOf("success") > -1) {
						msg.what = BaseConstant.RESULT_SUCCESS;
						dbUtils.deleteById(Micro.class, micro.getId());
					} else {
						// A bare "failure" reply leaves msg.obj null, so no toast is shown; other
						// replies are parsed as JSON for their "message" field.
						if (!"failure".equals(res.result)) {
							JSONObject jo = new JSONObject(res.result);
							msg.obj = jo.getString("message");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on every path of this callback, including after a caught parse error or
				// a null response, so the handler always gets a result code and closes the dialog.
				mHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * All UI updates go through this handler on the main thread: new photo bitmaps from the camera
	 * or crop paths, and the upload outcome.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap bm = null;
			switch (msg.what) {
			case BaseConstant.IMAGE_HANDLER:
				Bundle extras = msg.getData();
				if (extras != null) {
					bm = (Bitmap) extras.getParcelable("pic_bitmap");
					if (bm != null) {
						// 将图片更新到ImageView
						bitmapList.add(bitmapList.size() - 1, bm);
						restarBitmapList.add(bm);
						imageAdapter.notifyDataSetChanged();
						PhotoInfo pi = PhotoInfo.create();
						// Coordinates are read from LocationHelper.strlonglat when the message is
						// handled.
						pi.setLongitude(LocationHelper.strlonglat[0]);
						pi.setLatitude(LocationHelper.strlonglat[1]);
						pi.setImage(bm);
						pi.setCreatetime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(),
								"yyyy-MM-dd HH:mm:ss"));
						photoInfoList.add(pi);
						// Any cached copy under the camera name is removed, and the bitmap is then
						// saved under the PhotoInfo's own name; ppList points at that saved file
						// for the viewer.
						mCache.deleteImage(photoName);
						mPicNameList.add(photoName);
						ppList.add(Config.ImageCachePath + "/" + pi.getPhotoNameWithSuffix());
						mCache.saveBmpToSd(bm, pi.getPhotoNameWithSuffix());// 保存根目录
					}
				}
				break;
			case BaseConstant.RESULT_FAILURE:
				hideWaitDialog();
				if (msg.obj != null) {
					Toast.makeText(MicroLabelActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			case BaseConstant.RESULT_SUCCESS:
				hideWaitDialog();
				// Broadcasts the refresh action to any registered receiver before the page closes.
				Intent intent = new Intent("com.zenritro.hezz2.micro_refresh");
				sendBroadcast(intent);
				Toast.makeText(MicroLabelActivity.this, "标注成功!", Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
			}
		}
	};

	/**
	 * photoInfoList holds upload metadata and ppList the saved file paths for ShowPhotoActivity;
	 * both stay index-aligned with the real photos in bitmapList, which delImage relies on.
	 */
	private List<PhotoInfo> photoInfoList;
	private List<String> ppList;
	/**
	 * Receives each bitmap added through the handler.
	 */
	private List<Bitmap> restarBitmapList;
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Photos are written to external storage, so nothing proceeds without a mounted card.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(MicroLabelActivity.this, "请先插入内存卡!", Toast.LENGTH_LONG).show();
				return;
			}
			// Six items means five photos plus the placeholder; tapping the placeholder then shows
			// the limit toast instead of the camera menu.
			if (bitmapList.size() == 6) {
				if (position == bitmapList.size() - 1) {
					Toast.makeText(MicroLabelActivity.this, "最多拍摄6张照片!", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// 直接进入图片浏览
				}
			} else {
				// Below the limit the last tile opens the camera menu, and any other tile falls
				// through to the viewer.
				if (position == bitmapList.size() - 1) {
					showCameraItem();
					return;
				} else {
					// 进入图片浏览
				}
			}
			Intent tempInten = new Intent(MicroLabelActivity.this, ShowPhotoActivity.class);
			tempInten.putExtra("localphone", "localphone");
			// The tapped position also serves as the index into ppList, which works because photos
			// come before the placeholder.
			tempInten.putExtra("__flag__", position);
			tempInten.putStringArrayListExtra("data", (ArrayList<String>) ppList);
			startActivity(tempInten);
		}
	};

	public void showCameraItem() {
		final String[] str = { "拍照", "取消" };
		new AlertDialog.Builder(this).setItems(str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 以时间和位置命名照片
					if (LocationHelper.longlat[0] != 0 && LocationHelper.longlat[1] != 0) {
						// The name is the capture time in millis plus longitude and latitude, e.g.
						// <millis>_0_0 when either coordinate is zero.
						photoName = String
								.valueOf(AppTimeHelper.get().nowInMillis() + "_" + LocationHelper.longlat[0] + "_"
										+ LocationHelper.longlat[1]);
					} else {
						photoName = String.valueOf(AppTimeHelper.get().nowInMillis() + "_0_0");
					}
					picPath = Config.CameraSavePath + photoName + ".jpg";
					photoFile = new File(picPath);
					// The parent directory is created so the camera app can write to picPath.
					if (!photoFile.getParentFile().exists()) {
						photoFile.getParentFile().mkdirs();
					}
					Uri imageUri = Uri.fromFile(photoFile);
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes the full image to picPath, which is why
					// the camera result is read from picPath rather than from the returned intent.
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, BaseConstant.PHOTOINTENTREQUESTCODE);
				}
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 如果是直接从相册获取
		case BaseConstant.PHOTOZOOMQUESTCODE:
			// Gallery pick: the chosen URI goes to the crop screen, whose result comes back under
			// PHOTORESOULTQUESTCODE.
			startPhotoZoom(data.getData());
			break;
		// 如果是调用相机拍照时
		case BaseConstant.PHOTOINTENTREQUESTCODE:
			// Camera result: the file at picPath is scaled and passed to the handler.
			startPhotoZoom(picPath);
			break;
		// 取得裁剪后的图片
		case BaseConstant.PHOTORESOULTQUESTCODE:
			// 放弃裁剪时data为空
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// The crop screen returns its bitmap in the "data" extra because startPhotoZoom(Uri) asks
		// for return-data.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = (Bitmap) extras.getParcelable("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			Bitmap bm = photo;
			// Sent through the handler, so camera and crop results share one insertion path.
			Message msg = mHandler.obtainMessage();
			msg.what = BaseConstant.IMAGE_HANDLER;
			Bundle b = new Bundle();
			b.putParcelable("pic_bitmap", bm);
			msg.setData(b);
			mHandler.sendMessage(msg);

		}
	}

	/**
	 * 将给定路径图片缩放后显示
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(String uri) {
		if (uri != null) {
			// A null result from getScaleBitmap adds no photo.
			photo = ToolUtil.getScaleBitmap(uri);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			if (photo != null) {
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				Bitmap bm = photo;
				Message msg = mHandler.obtainMessage();
				msg.what = BaseConstant.IMAGE_HANDLER;
				Bundle b = new Bundle();
				b.putParcelable("pic_bitmap", bm);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 将指定的路径图片进行裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system cropper to crop the image and return it inline; the result arrives in
		// setPicToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		intent.putExtra("return-data", true);

		startActivityForResult(intent, BaseConstant.PHOTORESOULTQUESTCODE);
	}

	@Override
	public void delImage(int position) {
		// The same position is removed from all three lists, relying on their index alignment with
		// the grid.
		bitmapList.remove(position);
		photoInfoList.remove(position);
		ppList.remove(position);
		imageAdapter.notifyDataSetChanged();
	}

	protected void hideWaitDialog() {
		// Works when no dialog has been created yet or when it is already closed.
		if ((mDialog != null) && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private Dialog mDialog;

	private void showWaitDialog() {
		// Created once and reused for later uploads.
		if (mDialog == null) {
			mDialog = Dialogs.createProgressDialog(this, "处理中,请稍等...");
		}
		mDialog.show();
		// Watchdog thread: after 30 one-second sleeps, if the dialog is still showing, it posts
		// RESULT_TIMEOUT to mHandler.
		new Thread() {
			public void run() {
				int count = 0;
				while (count < 30) {
					count++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (count == 30 && mDialog != null && mDialog.isShowing()) {// 超过多少秒消息没回来dialog消失，提示用户
					Message msg = mHandler.obtainMessage();
					msg.what = BaseConstant.RESULT_TIMEOUT;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

}
