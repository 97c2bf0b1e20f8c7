/*
 * Creates or shows one patrol log entry (TrailReport), depending on the mode name passed in the
 * intent. In New mode the user types a title and content and takes photos with the camera. Each
 * captured image reaches mHandler as an IMAGE_HANDLER message, is inserted before the trailing "+"
 * tile, and its generated name is added to parallel lists. Saving requires a running trail and
 * builds the record on the executor thread from the current record id, location and
 * semicolon-joined photo names, then reports success or failure back through mHandler. In Show
 * mode the passed report is read-only, its cached images load on the executor and arrive through
 * message 1003, and deleting it returns result 1000 to the caller. Background work and UI changes
 * meet only through mHandler messages.
 */
package com.zenritro.hezz2.business.patrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ImageViewActivity;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.TrailReport;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 巡河记录详细界面
 */
@SuppressWarnings("unchecked")
public class ReportActivity extends BaseActivity implements ImageAdapter.ImageAction {
    private static final int SAVE_REPORT_SUCCESS = 1001;//保存巡河日志成功
    private static final int SAVE_REPORT_FAILURE = 1002;//保存巡河日志失败

    private ActivityMode activityMode;//当前界面模式

    private Button btnBack,btnSave,btnDelete;
    private EditText edtTitle,edtContent;//标题 内容
    private TextView tvTitle;//标题

    private GridView gvImage;
    private ImageAdapter imageAdapter;
    /**
     * Bitmaps shown by the grid. In New mode photos are always inserted at size() - 1, so the "+"
     * tile added in initView stays last and the photos keep the order in which they were taken.
     */
    private List<Bitmap> mPicMaps;
    private SharedPreferences mData;

    private Animation operatingAnim;
    private ImageView mImageView;

    private TrailReport trailReport = null;

    private ImageCache mCache;// 缓存
    private String picPath; //拍照后保存的uri
    /**
     * Set in showCameraOption before the camera starts and read later by the IMAGE_HANDLER branch,
     * so it must survive until the result comes back; onSaveInstanceState keeps it for that
     * reason.
     */
    private String mNamePic;//拍照的图片名称
    /**
     * mPicNameList, mLocalPicList and mPicCamera are appended together in the IMAGE_HANDLER branch
     * and removed together in delImage, so index i in each list, and entry i of mPicMaps, refer to
     * the same photo.
     */
    private List<String> mPicNameList;//图片地址集合
    private List<String> mLocalPicList;// 存储本地拍照图片的名称集列表
    private File photoFile;
    private List<Bitmap> mPicCamera; //用来存储拍照的图片bitmap
    /**
     * Every id split from the stored report's images string, whether or not it was found in the
     * cache; Show mode hands this list to ImageViewActivity.
     */
    private List<String> photoPathList;
    /**
     * Read from the "__flag__" extra; when true, Show mode hides the delete button.
     */
    private boolean isUpload = false;
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String mode = intent.getStringExtra("__activity_mode__");
        System.out.println(mode);
        // The extra must hold the exact name of an ActivityMode constant; a missing or unknown
        // name makes valueOf throw and the screen fails to start.
        activityMode = ActivityMode.valueOf(mode);
        isUpload = intent.getBooleanExtra("__flag__",false);
        // May be null in New mode; Show mode fills the fields only when a report was passed.
        trailReport = intent.getParcelableExtra("data");
        setContentView(R.layout.activity_patrol_report);
        initView();
    }

    private void initView() {
        mData = getSharedPreferences("user_data", MODE_PRIVATE);
        mCache = ImageCache.getInstance(this);
        mPicNameList = new ArrayList<>(8);
        mLocalPicList = new ArrayList<>(8);
        mPicCamera = new ArrayList<>(8);
        mPicMaps = new ArrayList<>(8);
        tvTitle = (TextView) findViewById(R.id.show_title);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClick);
        btnSave = (Button) findViewById(R.id.btn_submit);
        btnSave.setOnClickListener(onClick);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(onClick);
        edtTitle = (EditText) findViewById(R.id.tv_title);
        edtContent = (EditText) findViewById(R.id.edt_paidan_content);

        gvImage = (GridView) findViewById(R.id.gv_photo);
        // A transparent selector, so tapping a grid cell shows no highlight.
        gvImage.setSelector(new ColorDrawable(0));
        imageAdapter = new ImageAdapter(this, mPicMaps);
        imageAdapter.setAction(this);
        switch (activityMode) {
            case New: {
                tvTitle.setText(R.string.summary_title_add);
                btnSave.setVisibility(View.VISIBLE);

                //如果是新增模式，需要加“+”代表增加图片
                BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.jia);
                // On a fresh New screen the tile is the only entry, so mPicMaps has size 1 and a
                // tap on position 0 opens the camera option.
                mPicMaps.add(bd.getBitmap());
                imageAdapter.setIsShow(false);
                break;
            }
            case Show: {
                tvTitle.setText(R.string.summary_title_show);
                btnDelete.setVisibility(View.VISIBLE);
                edtContent.setEnabled(false);
                edtTitle.setEnabled(false);
                //如果是显示模式，将查询到的记录显示出来
                if (trailReport != null) {
                    edtContent.setText(trailReport.getContent());
                    edtTitle.setText(trailReport.getTitle());
                    // Returns at once; the images are added later, when message 1003 is handled.
                    getImage();
                    if (isUpload) {
                        btnDelete.setVisibility(View.GONE);
                    }
                }
                imageAdapter.setIsShow(true);
                break;
            }
        }
        // The item listener branches on activityMode, so the same grid opens the camera or a photo
        // viewer depending on the mode.
        gvImage.setOnItemClickListener(onItemClick);
        gvImage.setAdapter(imageAdapter);
    }

    /**
     * 获取图片
     */
    private void getImage() {
        // Loading runs on the executor thread. The loaded bitmaps are added to mPicMaps through
        // message 1003 on the main thread.
        ToolUtil.executorService.submit(new Runnable() {

            @Override
            public void run() {
                // Bitmaps are collected here and handed over as one list, so mPicMaps is only
                // changed on the main thread.
                final List<Bitmap> loaded = new ArrayList<>();
                if (trailReport != null) {
                    String images = trailReport.getImages();
                    photoPathList = new ArrayList<>();
                    if (images != null) {
                        // A stored value such as "a;b;" splits into "a" and "b", because split
                        // drops the trailing empty piece left by the final ";".
                        String[] strArray = images.split(";");
                        for (int i = 0; i < strArray.length; i++) {
                            String imgPath = strArray[i];
                            photoPathList.add(imgPath);
                            // Only ids the cache knows produce a bitmap; the others stay in
                            // photoPathList but show no image.
                            if (mCache.containImage(imgPath)) {
                                imgPath = ImageCache.convertIDtoFilePath(imgPath);
                                Bitmap bmp = ToolUtil.getScaleBitmap(imgPath);
                                mCache.saveBmpToSd(bmp, imgPath);
                                // Asks the media scanner to index the file that was just written,
                                // so it appears to other apps.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Config.ImageCachePath + "/" + imgPath)));
                                loaded.add(bmp);
                            }
                        }
                    }
                }
                // The message is sent even when nothing loaded; an empty list then adds no cells.
                Message msg = mHandler.obtainMessage();
                msg.what=1003;
                msg.obj = loaded;
                mHandler.sendMessage(msg);
            }
        });
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id  = v.getId();
            switch (id){
                case R.id.btn_back:
                    finishActivity();
                    break;
                case R.id.btn_submit:
                    // The checks run in this order: title, content, then at least one photo in
                    // mPicNameList. The first one that fails shows a toast and stops the save.
                    String content = edtContent.getText().toString().trim();

                    if (TextUtils.isEmpty(edtTitle.getText().toString().trim())) {
                        Toast.makeText(ReportActivity.this, "标题不能为空", Toast.LENGTH_LONG).show();
                        return;
                    } else if (TextUtils.isEmpty(content)) {
                        Toast.makeText(ReportActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }else if(mPicNameList.size()<=0){
                        Toast.makeText(ReportActivity.this,"至少上传一张照片",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Can still refuse when no trail is running; see saveReportToDb.
                    saveReportToDb();
                    break;
                case R.id.btn_delete:
                    new AlertDialog.Builder(ReportActivity.this)
                            .setTitle(R.string.patrol_hint)
                            .setMessage("是否删除该纪要")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Removes the row by id. Result 1000 is what
                                        // ReportListActivity checks for before it reloads its
                                        // list.
                                        dbUtils.deleteById(TrailReport.class, trailReport.getId());
                                        //给出Toast提示
                                        Toast.makeText(app.getApplicationContext(), "删除成功!", Toast.LENGTH_SHORT).show();
                                        setResult(1000);
                                        finishActivity();
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                    break;
            }
        }
    };

    /**
     * 保存日志到本地数据库
     */
    private void saveReportToDb() {
        // The static trail flag gates saving because the new entry is tied to
        // TrailMapService.recordId, the current trail's record.
        if (!TrailMapService.isStartTrail) {
            Toast.makeText(this, "请先开始巡河!", Toast.LENGTH_LONG).show();
            return;
        }
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                // Defaults to failure and switches to success only when saveBindingId returns
                // without a DbException.
                msg.what = SAVE_REPORT_FAILURE;
                TrailReport submit = new TrailReport();
                submit.setRecordId(TrailMapService.recordId);
                submit.setTitle(edtTitle.getText().toString().trim());
                submit.setContent(edtContent.getText().toString().trim());
                // longlat holds longitude at index 0 and latitude at index 1.
                submit.setLng(LocationHelper.longlat[0]);
                submit.setLat(LocationHelper.longlat[1]);

                submit.setCreatetime(AppTimeHelper.get().nowInMillis());
                // Photo names are joined with a trailing separator: "a" and "b" become "a;b;",
                // which getImage splits back into the same two names.
                StringBuffer contentImages = new StringBuffer(256);
                for (String inName : mLocalPicList) {
                    contentImages.append(inName);
                    contentImages.append(";");
                }
                submit.setImages(contentImages.toString());
                submit.setUserId(user.getId());

                try {//保存数据

                    dbUtils.saveBindingId(submit);
                    msg.what = SAVE_REPORT_SUCCESS;

                } catch (DbException e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread and receives the results of getImage, saveReportToDb and
            // both photo paths, so the views are only touched here.
            switch (msg.what) {
                case SAVE_REPORT_SUCCESS:
                    Toast.makeText(ReportActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                    finishActivity();
                    break;
                case SAVE_REPORT_FAILURE:
                    Toast.makeText(ReportActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                    break;
                case 1003:
                    // The list built by getImage; in Show mode there is no "+" tile, so these
                    // bitmaps form the whole grid.
                    mPicMaps.addAll((List<Bitmap>) msg.obj);
                    imageAdapter.notifyDataSetChanged();
                    break;
                case BaseConstant.IMAGE_HANDLER:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        Bitmap bitmap = bundle.getParcelable("pic_bitmap");
                        if (bitmap != null) {
                            // Inserts before the tile: [p0, +] becomes [p0, new, +].
                            mPicMaps.add(mPicMaps.size() - 1, bitmap);
                            mPicCamera.add(bitmap);
                            imageAdapter.notifyDataSetChanged();
                            // 先删除缓存里
                            mCache.deleteImage(mNamePic);
                            // 保存到本地并添加到数组
                            String inNamePic = ImageCache.convertIDtoFileName(mNamePic);
                            // The file path feeds ShowPhotoActivity and the submit check, while
                            // the bare name in mLocalPicList is what gets stored in the database.
                            mPicNameList.add(ImageCache.convertIDtoFilePath(mNamePic));
                            mLocalPicList.add(mNamePic);
                            // 保存
                            mCache.saveBmpToSd(bitmap, inNamePic);
                        }
                    }
                    break;
            }
        }
    };


    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (activityMode) {
                case New: {//新增界面
                    // Photos are written under Config.CameraSavePath, so nothing is taken unless
                    // external storage is mounted.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(ReportActivity.this, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // With five photos the list holds six entries, so a tap on the tile at
                    // position 5 shows the limit toast instead of opening the camera.
                    if (position == mPicMaps.size() - 1 && mPicMaps.size() >= 6) {
                        Toast.makeText(ReportActivity.this, "最多拍摄6张照片!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (position == mPicMaps.size() - 1) { //如果点击了最后一张图则调用相机
                            showCameraOption();
                        } else {
                            //启动图片区域
                            Intent it = new Intent(ReportActivity.this, ShowPhotoActivity.class);
                            // Opens the tapped photo, passing its position and the full path list.
                            it.putExtra("localphone", "localphone");
                            it.putExtra("__flag__", position);
                            it.putStringArrayListExtra("data", (ArrayList) mPicNameList);
                            startActivity(it);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                        }
                    }
                }
                break;
                case Show: {//显示界面
                    // The tapped grid position and photoPathList go to the pager.
                    Intent intent = new Intent(ReportActivity.this, ImageViewActivity.class);
                    intent.putExtra("imagepager_index", position);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("imagepager_data", (ArrayList<String>) photoPathList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                }
                break;
            }
        }
    };

    /**
     * 照相选项
     */
    public void showCameraOption() {
        String[] str = new String[]{"拍照", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
        builder.setItems(str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // A missing coordinate becomes "0", so the file name is still built without a
                    // location fix.
                    String mlong = LocationHelper.strlonglat[0];
                    String mlaat = LocationHelper.strlonglat[1];
                    if (mlong == null) {
                        mlong = "0";
                    }
                    if (mlaat == null) {
                        mlaat = "0";
                    }
                    // The name has the form millis_longitude_latitude; without a fix it ends in
                    // "_0_0".
                    mNamePic = AppTimeHelper.get().nowInMillis() + "_" + mlong + "_" + mlaat;
                    picPath = Config.CameraSavePath + mNamePic + ".jpg";

                    photoFile = new File(picPath);
                    // Creates the target folder first, so the camera has somewhere to write the
                    // file.
                    if (!photoFile.getParentFile().exists()) {
                        photoFile.getParentFile().mkdirs();
                    }
                    Uri uri = Uri.fromFile(photoFile);
                    //点击拍照按钮的操作
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the image to picPath, so the result is
                    // later read from that path and not from the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, BaseConstant.PHOTOINTENTREQUESTCODE);
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on requestCode only; resultCode is not checked here.
        switch (requestCode) {
            case BaseConstant.PHOTOZOOMQUESTCODE: // 调用照片库
                // Images picked from the gallery go through the crop screen before they reach the
                // grid.
                startPhotoZoom(data.getData());
                break;
            case BaseConstant.PHOTOINTENTREQUESTCODE: // 调用照相机
                // Camera shots skip cropping; the file at picPath is decoded directly.
                startPhotoZoom(picPath);
                break;
            case BaseConstant.PHOTORESOULTQUESTCODE: // 调取剪辑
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
    public void startPhotoZoom(String picdata) {
        if (picdata != null) {
            // The image is posted only when a scaled bitmap was decoded, so a null result adds
            // nothing.
            Bitmap bitmap = ToolUtil.getScaleBitmap(picdata);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                Message msg = mHandler.obtainMessage();
                msg.what = BaseConstant.IMAGE_HANDLER;
                Bundle bundle = new Bundle();
                // The bitmap travels in the message Bundle under "pic_bitmap", the key the
                // IMAGE_HANDLER branch reads.
                bundle.putParcelable("pic_bitmap", bitmap);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // With "return-data" set to true, the crop activity is asked to return the bitmap in the
        // result extras under "data", which setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, BaseConstant.PHOTORESOULTQUESTCODE);
    }

    /**
     * 裁剪后，保存数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // Reads the cropped bitmap from the "data" extra and posts it the same way as a camera
        // shot.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            Message msg = mHandler.obtainMessage();
            msg.what = BaseConstant.IMAGE_HANDLER;
            Bundle bundle = new Bundle();
            bundle.putParcelable("pic_bitmap", photo);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void delImage(int position) { // 删除图片
        // Removes the same index from all four lists so they stay parallel.
        mPicNameList.remove(position);
        mLocalPicList.remove(position);
        mPicCamera.remove(position);
        mPicMaps.remove(position);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // picPath and mNamePic are needed when the camera returns, so they are kept in case the
        // activity is recreated while the camera app is open.
        outState.putString("picPath", picPath);
        outState.putString("mNamePic", mNamePic);
        // The static trail flag is saved too, and written back on restore.
        outState.putBoolean("isStart", TrailMapService.isStartTrail);
        // Only the photo names are kept; the bitmaps are decoded again from their files on restore.
        if (mLocalPicList != null && mLocalPicList.size() > 0) {
            outState.putStringArrayList("mLocalPicList", (ArrayList<String>) mLocalPicList);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        picPath = savedInstanceState.getString("picPath");
        mNamePic = savedInstanceState.getString("mNamePic");
        // Overwrites the shared static flag, so this affects every reader of
        // TrailMapService.isStartTrail.
        TrailMapService.isStartTrail = savedInstanceState.getBoolean("isStart");
        // 未保存时保留已初始化的空列表
        List<String> restoredLocal = savedInstanceState.getStringArrayList("mLocalPicList");
        if (restoredLocal != null) {
            mLocalPicList = restoredLocal;
            for (String name : mLocalPicList) {
                mPicNameList.add(ImageCache.convertIDtoFilePath(name));
                // Each bitmap is decoded from the saved file and inserted before the "+" tile
                // added by initView. This assumes New mode, where the tile exists.
                Bitmap bmp = ToolUtil.getScaleBitmap(ImageCache.convertIDtoFilePath(name));
                mPicCamera.add(bmp);
                mPicMaps.add(mPicMaps.size() - 1, bmp);
            }
        }
        // mPicNameList is rebuilt from mLocalPicList so it stays in line with the other lists.
        Log.w("=onRestoreInstanceState===", mLocalPicList + "");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
