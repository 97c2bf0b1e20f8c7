/*
 * Shows one outfall of a patrol daily along with that daily's photos, and lets the user take
 * photos, report an event on a component or open a component's detail, then save the daily.
 * onCreate reads the outfall, daily, state and activity mode from the intent and builds the two
 * views in init. initData then writes the outfall and the existing photos back into the daily
 * through updateOutfalls and updatePhotos. A photo takes three steps: showCameraItem fixes
 * photoName and photoPath and starts the camera, onActivityResult rescales that file in place, and
 * mHandler records a PhotoInfo in the database, the working list and the daily. Each update
 * replaces the daily's outfall or photo list instead of merging into it.
 */
package com.zenritro.hezz2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.event.EventReportActivity;
import com.zenritro.hezz2.business.patrol.OutfallDetailyActivity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.Utils;
import com.zenritro.hezz2.view.PatrolOutfallView;
import com.zenritro.hezz2.view.PatrolPhotoView;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OutfallActivity extends BaseActivity implements PatrolOutfallView.OutfallAction, AdapterView.OnItemClickListener, PatrolPhotoView.PhotoAction, View.OnClickListener {
    private Outfall outfall;
    private Daily daily;
    /**
     * Chooses the view setup in init: 0 leaves both views editable, while 1 and 2 make both
     * read-only. A missing intent extra gives 0.
     */
    private int state;

    private LinearLayout rlView;
    private PatrolOutfallView viewOutfall;
    private PatrolPhotoView viewPhoto;
    /**
     * Absolute path of the current camera file. It is set before the camera starts and read again
     * when the result comes back and when the handler stores the photo.
     */
    private String photoPath;

    private Button btSave;
    private Button btBack;
    private ActivityMode activityMode;

    /**
     * Base name of the current photo: capture time in milliseconds, longitude and latitude joined
     * by underscores. It is also stored as the photo's accessory name.
     */
    private String photoName;
    /**
     * Working copy of the photos. updatePhotos copies it into the daily's own list, so an index
     * means the same photo in both lists.
     */
    private ArrayList<PhotoInfo> photoList;
    /**
     * Component the next photo belongs to. takePhoto sets it, and it is cleared once a photo has
     * been tagged with it.
     */
    private String cameraComponentId = null;

    /**
     * Holds only the outfall passed in the intent, so that updateOutfalls can be given a list.
     */
    private List<Outfall> outfalls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outfall = (Outfall) getIntent().getParcelableExtra("outfall");
        state = getIntent().getIntExtra("state", 0);
        daily = (Daily) getIntent().getParcelableExtra("daily");
        // ActivityMode.valueOf throws if the extra is missing or names no constant, so callers
        // must always send it.
        activityMode = ActivityMode.valueOf(getIntent().getStringExtra("__activity_mode__"));

        setContentView(R.layout.activity_outfall);
        rlView = (LinearLayout) findViewById(R.id.outfall);
        btSave = (Button) findViewById(R.id.save);
        btBack = (Button) findViewById(R.id.btn_back);
        btSave.setOnClickListener(this);
        btBack.setOnClickListener(this);

        // The views must exist before they are added to the layout and before initData hands them
        // data.
        init();
        rlView.addView(viewOutfall);
        rlView.addView(viewPhoto);
        initData();

    }

    /**
     * 初始化视图
     */
    private void init() {
        photoList = new ArrayList<>();
        switch (state) {
            case 0:
                viewOutfall = new PatrolOutfallView(this);
                viewOutfall.setAction(this);
                viewPhoto = new PatrolPhotoView(this, this);
                viewPhoto.setAction(this);
                break;
            case 1:
                viewOutfall = new PatrolOutfallView(this);
                viewOutfall.setEditable(false);
                viewOutfall.setAction(this);
                viewPhoto = new PatrolPhotoView(this, this);
                viewPhoto.setEditable(false);
                viewPhoto.setAction(this);
                break;
            case 2:
                viewOutfall = new PatrolOutfallView(this);
                viewOutfall.setEditable(false);
                viewOutfall.setAction(this);
                viewPhoto = new PatrolPhotoView(this, this);
                viewPhoto.setEditable(false);
                viewPhoto.setAction(this);
                break;
            default:
                break;
        }
    }

    private void initData() {
        outfalls.add(outfall);
        updateOutfalls(outfalls);
        // photoList is seeded from the daily's existing photos, so they stay shown and saved.
        photoList.addAll(daily.getPhotos());
        updatePhotos(photoList);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void reportEvent(String id) {//上报事件
        // The daily's id is sent as the work id, and the component id tells the report screen
        // which component the event concerns.
        Intent intent = new Intent(this, EventReportActivity.class);
        intent.putExtra("workid", daily.getId());
        intent.putExtra("componentid", id);
        startActivity(intent);
    }

    @Override
    public void takePhoto(String id) {//拍照
        // Kept until the camera result is handled, so the stored PhotoInfo can be tied to this
        // component.
        cameraComponentId = id;
        showCameraItem();
    }


    @Override
    public void showDetail(String id) {
        Intent intent = new Intent(this, OutfallDetailyActivity.class);
        intent.putExtra("componentid", id);
        // Sends the whole working photo list, which holds the photos of every component of this
        // daily.
        intent.putExtra("outphonts", photoList);
        startActivity(intent);
    }

    public void showCameraItem() {
        // Item 0 opens the camera and item 1 only closes the dialog.
        String[] items = {"拍照", "取消"};
        AlertDialog alertDialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The name has the form millis_longitude_latitude, so two shots in the
                        // same millisecond at the same spot would get the same file.
                        photoName = AppTimeHelper.get().nowInMillis() + "_" + LocationHelper.longlat[0] + "_" + LocationHelper.longlat[1];
                        photoPath = Config.CameraSavePath + photoName + ".jpg";
                        File tempFile = new File(photoPath);
                        // The camera app writes to this path, so its folder must exist before the
                        // camera starts.
                        if (!tempFile.getParentFile().exists()) {
                            tempFile.getParentFile().mkdirs();
                        }
                        Uri uri = Uri.fromFile(tempFile);
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera save the full image at photoPath instead
                        // of returning a thumbnail in the result intent.
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(openCameraIntent, BaseConstant.TAKE_PHOTO);
                        break;
                    case 1:
                        dialog.dismiss();
                        break;
                }
            }
        }).create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for TAKE_PHOTO goes on to startPhotoZoom. That method does nothing when the
        // path is null or no bitmap comes back from scaling.
        if (requestCode == BaseConstant.TAKE_PHOTO) {
            startPhotoZoom(photoPath);
        }
    }

    /**
     * Replaces the camera file with a scaled copy of itself, then posts IMAGE_HANDLER so the photo
     * is recorded in the handler.
     */
    public void startPhotoZoom(String path) {
        if (path != null) {
            // The image is decoded before the file is deleted, so it is kept in memory while the
            // path is rewritten.
            Bitmap bitmap = ToolUtil.getScaleBitmap(path);
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                File file = new File(path);
                if (file.exists()) {
                    // The old file is removed first so that saveBmpToSd writes a fresh file in its
                    // place.
                    file.delete();
                }
                saveBmpToSd(bitmap, path);
                // Recycled only after saveBmpToSd, because that method still needs the pixels to
                // compress them.
                bitmap.recycle();
                mHandler.obtainMessage(BaseConstant.IMAGE_HANDLER).sendToTarget();
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to path. Nothing is written if the bitmap is null
     * or Utils.checkSDCard reports no card.
     */
    private void saveBmpToSd(Bitmap bitmap, String path) {
        if (bitmap == null || !Utils.checkSDCard())
            return;

        // Makes sure the image cache folder exists. The photo's own folder was already created in
        // showCameraItem.
        File sdCardDir = new File(Config.ImageCachePath);
        if (!sdCardDir.exists())
            sdCardDir.mkdirs();

        File file = new File(path);
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released on both success and failure.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created when the activity is constructed, so it is bound to that thread's looper. Its
     * messages run there, where the views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseConstant.IMAGE_HANDLER: // 拍摄图片
                    // Nothing is recorded unless showCameraItem has set both the name and the
                    // path.
                    if (TextUtils.isEmpty(photoName) || TextUtils.isEmpty(photoPath))
                        return;
                    PhotoInfo photoInfo = PhotoInfo.create();

                    photoInfo.setAccessoryname(photoName);
                    // If either coordinate string is missing, the photo is stored at longitude "0"
                    // and latitude "0".
                    if (LocationHelper.strlonglat[0] != null && LocationHelper.strlonglat[1] != null) {
                        photoInfo.setLongitude(LocationHelper.strlonglat[0]);
                        photoInfo.setLatitude(LocationHelper.strlonglat[1]);
                    } else {
                        photoInfo.setLongitude("0");
                        photoInfo.setLatitude("0");

                    }

                    photoInfo.setCreatetime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
                    // The photo is linked to the current trail record only while a trail is
                    // running for this same daily. Otherwise its patrol id is empty.
                    if (TrailMapService.isStartTrail && !TextUtils.isEmpty(TrailMapService.worklogId) && TrailMapService.worklogId.equals(daily.getId())) {
                        photoInfo.setPatrolid(TrailMapService.recordId);
                    } else {
                        photoInfo.setPatrolid("");
                    }
                    photoInfo.setAccessoryurl(photoPath);
                    photoInfo.setWorklogid(daily.getId());
                    if (!TextUtils.isEmpty(cameraComponentId)) {
                        photoInfo.setComponentid(cameraComponentId);
                        // Cleared so that a later photo taken without takePhoto does not inherit
                        // this component.
                        cameraComponentId = null;
                    }
                    try {
                        // A database failure is only printed, and the photo is still added to the
                        // list and the daily.
                        dbUtils.save(photoInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    photoList.add(photoInfo);
                    updatePhotos(photoList);
                    viewPhoto.refresh();
                    // Tells the media scanner about the new file so that gallery apps can list it.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.parse("file://" + photoPath);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                    break;
            }
        }
    };

    /**
     * Replaces the daily's outfall list with the given outfalls, or empties it when the argument
     * is null. It then hands that list and the daily's photos to viewOutfall.
     */
    private void updateOutfalls(List<Outfall> outfalls) {
        if (outfalls == null)
            outfalls = new ArrayList<>(1);
        ArrayList<Outfall> outfallList = daily.getOutfalls();
        outfallList.clear();

        outfallList.addAll(outfalls);
        viewOutfall.setOutfalls(outfallList, daily.getPhotos());
        Log.w("更新排污口", "更新排污口");
    }

    /**
     * Replaces the daily's photo list with the given photos and refreshes viewPhoto. The argument
     * must be a different list from daily.getPhotos(), because that list is cleared before the
     * copy.
     */
    private void updatePhotos(List<PhotoInfo> photos) {
        if (photos == null)
            photos = new ArrayList<PhotoInfo>(1);
        ArrayList<PhotoInfo> photoList = daily.getPhotos();
        photoList.clear();

        photoList.addAll(photos);
        viewPhoto.setPhotos(photoList);
        Log.w("更新图库", "更新图库" + photoList.size());
        viewPhoto.refresh();
    }

    @Override
    public void delImage(int position) {
        PhotoInfo photo = daily.getPhotos().get(position);
        try {
            // The database row is chosen by its url column matching the photo's accessory url, so
            // every stored row with that url is deleted.
            dbUtils.delete(PhotoInfo.class, WhereBuilder.b("url", "=", photoList.get(position).getAccessoryurl()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // position also fits photoList, because updatePhotos keeps it in the same order as the
        // daily's list.
        photoList.remove(position);
        updatePhotos(photoList);
        viewPhoto.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Save writes the daily, with the outfall and photo lists set above, through
            // DataHelper and closes the screen. Back closes without saving.
            case R.id.save:
                viewOutfall.brush();
                DataHelper.saveDaily(daily);
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
        }

    }
}
