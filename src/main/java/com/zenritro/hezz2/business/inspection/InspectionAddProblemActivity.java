/*
 * Lets a patrol worker record a new problem found during an inspection, or view one already
 * submitted, with photos, voice clips and videos attached. The intent flag picks the mode: add
 * mode fills the location fields from the passed entity and lets the user collect attachments,
 * while view mode downloads the stored attachments into the same lists and makes everything
 * read-only. Photos, audio and video live in parallel path lists that back three adapters, and the
 * photo grid also has a bitmap list kept aligned with its path list. On submit each attachment is
 * uploaded one after another, and the returned server values are joined and posted with the
 * problem fields.
 */
package com.zenritro.hezz2.business.inspection;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageAdapter;
import com.zenritro.hezz2.adapter.ProblemAudioAdapter;
import com.zenritro.hezz2.adapter.ProblemVideoAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.business.mediarecord.AudioRecoderUtils;
import com.zenritro.hezz2.business.mediarecord.MediaPlayActivity;
import com.zenritro.hezz2.business.mediarecord.PopupWindowFactory;
import com.zenritro.hezz2.business.mediarecord.VideoRecordActivity;
import com.zenritro.hezz2.entity.InspectionProblemEntity;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.ParsePicturePath;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.TokenRequestParams;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.ListViewNoScroll;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description:巡查中新增问题页面
 */

public class InspectionAddProblemActivity extends BaseActivity implements View.OnClickListener {
    private AudioRecoderUtils mAudioRecoderUtils;
    private TextView tvAudio;
    private ImageView ivAudio;
    private PopupWindowFactory mPop;
    private RelativeLayout mRlRoot;
    private InspectionProblemEntity mAddData;
    private TextView mTvShowTitle;
    private Button mBtnBack;
    private TextView mTvInspectionRegion;        //问题所在的区域
    private TextView mTvReach;        //问题所在的河道
    private TextView mTvPosition;        //问题的位置坐标
    private TextView mTvRemark;        //问题的备注信息
    private EditText mEtProblemType;        //问题类型
    private EditText mEtProblemContent;        //问题描述
    private ImageView mIvSaveProblem;        //保存该问题信息
    private LinearLayout mLlUploadAttach;        //问题附件上传

    private GridView gvImage;
    private ImageAdapter imageAdapter;
    private ListViewNoScroll lvAudio;
    private ProblemAudioAdapter audioAdapter;
    private ImageView ivTakePhoto;
    private ImageView ivRecordVideo;
    /**
     * Thumbnails for the photo grid; in add mode the last entry is always the placeholder "add"
     * bitmap, so photo i sits at index i here and in ppList.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Local file paths of the photos, kept index-aligned with bitmapList minus its trailing
     * placeholder; these are the photo files uploaded on submit.
     */
    private List<String> ppList = new ArrayList<String>();
    /**
     * Local paths of the recorded or downloaded audio clips; capped at 6 by the recording touch
     * listener.
     */
    private List<String> audioInfos = new ArrayList<String>();
    /**
     * Video slots: after the first recording it holds three entries, each a real file path or the
     * "default_video_background" placeholder that marks an empty slot.
     */
    private List<String> videoInfos = new ArrayList<String>();

    private GridView gvVideo;
    private ProblemVideoAdapter videoAdapter;

    /**
     * Full path the camera app was told to write to; read back in onActivityResult because the
     * camera result intent carries no path.
     */
    private String picPath;
    /**
     * Timestamp name of the last camera shot, used to delete the cached copy of that name once the
     * scaled version is saved.
     */
    private String photoName;
    /**
     * Extra keys callers use to pass the entity and the mode flag.
     */
    public static final String INTENT_DATA = "intent_data";
    public static final String INTENT_PROBLEMFLAG = "intent_problemflag";
    private int problemFlag = 0;//0为新增问题 1为查看问题
    private ImageView ivAudioSmall;
    private ImageView ibtnAudio;

    /**
     * Request codes that route permission and video-recording results back to this activity.
     */
    private static final int VOICE_REQUEST_CODE = 1005;
    private static final int VIDEO_REQUEST_CODE = 1006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_add_problem);
        // initAttachView must run before initData, because view mode in initData uses
        // ivAudioSmall, gvImage, lvAudio, gvVideo and the three adapters that only exist once
        // initAttachView has built them.
        initView();
        initAttachView();
        initData();
        // Recording touch listeners are attached once both permissions are granted, either already
        // or through the permission request result.
        requestPermissions();
    }

    /**
     * @description:初始化控件
     */
    private void initView() {
        mRlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        mTvShowTitle = (TextView) findViewById(R.id.show_title);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mTvInspectionRegion = (TextView) findViewById(R.id.tv_inspection_region);
        mTvReach = (TextView) findViewById(R.id.tv_reach);
        mTvPosition = (TextView) findViewById(R.id.tv_position);
        mTvRemark = (TextView) findViewById(R.id.tv_remark);
        mEtProblemType = (EditText) findViewById(R.id.et_problem_type);
        mEtProblemContent = (EditText) findViewById(R.id.et_problem_content);
        mIvSaveProblem = (ImageView) findViewById(R.id.iv_save_problem);
        mLlUploadAttach = (LinearLayout) findViewById(R.id.ll_upload_attach);

        // Only back and save are wired here; the photo and video buttons are wired in
        // initAttachView and the audio buttons only after permissions are granted.
        mBtnBack.setOnClickListener(this);
        mIvSaveProblem.setOnClickListener(this);
    }

    /**
     * @description:初始化数据
     */
    private void initData() {
        Intent getIntent = getIntent();
        // A missing flag defaults to 0, so an intent without it opens in add mode.
        problemFlag = getIntent.getIntExtra(INTENT_PROBLEMFLAG, 0);
        if (problemFlag == 0) {
            // Kept in a field because uploadFile reads its inspection id, area, river name,
            // location and title when the problem is posted.
            mAddData = (InspectionProblemEntity) getIntent().getSerializableExtra(INTENT_DATA);
            if (mAddData != null) {
                mTvInspectionRegion.setText(mAddData.area);
                mTvReach.setText(mAddData.revierName);
                mTvPosition.setText(mAddData.location);
                // The remark view shows the entity's title field, and that same title is what gets
                // posted back on submit.
                mTvRemark.setText(mAddData.title);
            }
        } else if (problemFlag == 1) {          //查看问题
            // View mode hides the save button and the attachment buttons, so none of the add-mode
            // paths can be started from here.
            mTvShowTitle.setText("问题查看");
            mIvSaveProblem.setVisibility(View.GONE);
            mLlUploadAttach.setVisibility(View.GONE);
            InspectionProblemEntity entity = (InspectionProblemEntity) getIntent().getSerializableExtra(INTENT_DATA);
            mTvInspectionRegion.setText(entity.area);
            mTvReach.setText(entity.revierName);
            mTvPosition.setText(entity.location);
            mTvRemark.setText(entity.title);
            // An empty value clears the hint instead of leaving the prompt text, so a blank field
            // in view mode reads as empty rather than as an input request.
            if (StringUtil.isEmptyString(entity.problemType)) {
                mEtProblemType.setHint(null);
            } else {
                mEtProblemType.setText(entity.problemType);
            }
            if (StringUtil.isEmptyString(entity.problemContent)) {
                mEtProblemContent.setHint(null);
            } else {
                mEtProblemContent.setText(entity.problemContent);
            }
            // Clearing both focus flags keeps the keyboard from opening, which makes the two text
            // fields read-only.
            mEtProblemType.setFocusable(false);
            mEtProblemType.setFocusableInTouchMode(false);
            mEtProblemContent.setFocusable(false);
            mEtProblemContent.setFocusableInTouchMode(false);
            // Removing the placeholder means the grid shows only downloaded images, so positions
            // here map straight onto ppList.
            bitmapList.clear();
            //音频文件
            ivAudioSmall.setVisibility(View.GONE);
            gvImage.setVisibility(View.VISIBLE);
            lvAudio.setVisibility(View.VISIBLE);
            gvVideo.setVisibility(View.VISIBLE);

            // The adapters are switched to non-editing display so no delete control appears on the
            // downloaded items.
            imageAdapter.setEdiTable(false);
            audioAdapter.setShowDel(false);
            videoAdapter.setShowDel(false);

            // The stored attachments are one comma-separated string; an empty string splits into a
            // single empty element, which the next check treats as having nothing to download.
            String[] split = entity.accessoryUrl.split(",");
            if (split.length == 1 && StringUtil.isEmptyString(split[0])) {
                return;
            }
            for (int i = 0; i < split.length; i++) {
                // Each file keeps its name after the last "/" with a leading "/" added (also for a
                // bare name), so it can be appended straight to the cache directory.
                String str = "/" + split[i].substring(split[i].lastIndexOf("/") + 1);
                String target = Config.ImageLoaderCache + str;

                // Each entry is downloaded from the image host base URL plus its stored relative
                // path into the image cache directory, and handled asynchronously in its own
                // callback.
                httpUtils.download(Config.HOST_URL_IMAGE3 + split[i], target, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        String filePath = responseInfo.result.getPath();
                        // The type is chosen by substring in the saved path, with images checked
                        // first, then mp3 audio, then mp4 video; a file matching none of these is
                        // kept on disk but not shown.
                        if (filePath.contains("jpg") || filePath.contains("jpeg") || filePath.contains("png")) {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            bitmapList.add(bitmap);
                            ppList.add(filePath);
                            imageAdapter.notifyDataSetChanged();
                        } else if (filePath.contains("mp3")) {
                            audioInfos.add(filePath);
                            audioAdapter.notifyDataSetChanged();
                        } else if (filePath.contains("mp4")) {
                            videoInfos.add(filePath);
                            videoAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
            }
        }
    }

    /**
     * @description:初始化附件上传控件
     */
    private void initAttachView() {
        //照片
        ivTakePhoto = (ImageView) findViewById(R.id.iv_take_photo);
        ivTakePhoto.setOnClickListener(this);
        // The adapter shares bitmapList itself, so every add or remove on that list must be
        // followed by notifyDataSetChanged.
        imageAdapter = new ImageAdapter(this, bitmapList);
        imageAdapter.setAction(new ImageAdapter.ImageAction() {
            @Override
            public void delImage(final int position) {
                // Removing the same position from both lists keeps them aligned; this depends on
                // the placeholder being last so a photo's position is never beyond ppList.
                bitmapList.remove(position);
                imageAdapter.notifyDataSetChanged();
                ppList.remove(position);
            }
        });
        imageAdapter.setIsShow(false);
        gvImage = (GridView) findViewById(R.id.gv_photo);
        // A fully transparent colour as selector removes the default press highlight on grid
        // cells.
        gvImage.setSelector(new ColorDrawable(0));
        gvImage.setAdapter(imageAdapter);
        // The placeholder bitmap appended last acts as the "add photo" cell in the grid.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jia);
        bitmapList.add(bitmap);

        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both adding and viewing need external storage, so without a mounted card the tap
                // only shows a toast.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                    return;
                }
                // With six photos plus the placeholder the list holds 7, so tapping the last cell
                // then refuses a seventh photo; for example size 7 and position 6 triggers this
                // toast.
                if (bitmapList.size() > 6 && position == bitmapList.size() - 1 && problemFlag != 1) {
                    Toast.makeText(mContext, "最多拍摄6张照片!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // In add mode the last cell is the placeholder and opens the camera or gallery
                // chooser; any other cell, and every cell in view mode, opens the viewer.
                if (position == bitmapList.size() - 1 && problemFlag != 1) {
                    showCameraItem();
                } else {
                    // The viewer gets the full path list and the tapped index; because photos
                    // precede the placeholder, that index is valid in ppList.
                    Intent intent = new Intent(mContext, ShowPhotoActivity.class);
                    intent.putExtra("localphone", "localphone");
                    intent.putExtra("__flag__", position);
                    intent.putStringArrayListExtra("data", (ArrayList<String>) ppList);
                    startActivity(intent);
                }
            }
        });

        //音频
        ivAudioSmall = (ImageView) findViewById(R.id.iv_audio);
        ibtnAudio = (ImageView) findViewById(R.id.iv_record_audio);
        lvAudio = (ListViewNoScroll) findViewById(R.id.lv_audio);
        audioAdapter = new ProblemAudioAdapter(this, audioInfos);
        lvAudio.setAdapter(audioAdapter);

        // The microphone layout is shown in a popup while the button is held, with its icon level
        // and time text updated during recording.
        View inflate = View.inflate(this, R.layout.layout_microphone, null);
        ivAudio = (ImageView) inflate.findViewById(R.id.iv_recording_icon);
        tvAudio = (TextView) inflate.findViewById(R.id.tv_recording_time);
        mPop = new PopupWindowFactory(this, inflate);
        mAudioRecoderUtils = new AudioRecoderUtils();
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                // The icon level grows with loudness: 3000 plus 60 per decibel, so 0 dB gives
                // 3000, 50 dB gives 6000 and 100 dB gives 9000.
                ivAudio.getDrawable().setLevel((int) (3000 + (6000 * db / 100)));
                tvAudio.setText(AppTimeHelper.long2String(time));
            }

            @Override
            public void onStop(String filePath) {
                // When recording ends the file is added to the list, the time text resets to zero,
                // and on the first clip the large record button is swapped for the small icon and
                // the list is shown.
                Toast.makeText(mContext, "录音保存在：" + filePath, Toast.LENGTH_SHORT).show();
                tvAudio.setText(AppTimeHelper.long2String(0));
                audioInfos.add(filePath);
                audioAdapter.notifyDataSetChanged();
                if (lvAudio.getVisibility() == View.GONE) {
                    lvAudio.setVisibility(View.VISIBLE);
                    ibtnAudio.setVisibility(View.GONE);
                    ivAudioSmall.setVisibility(View.VISIBLE);
                }
            }
        });

        //视频
        ivRecordVideo = (ImageView) findViewById(R.id.iv_take_video);
        ivRecordVideo.setOnClickListener(this);
        gvVideo = (GridView) findViewById(R.id.gv_video);
        videoAdapter = new ProblemVideoAdapter(this, videoInfos);
        gvVideo.setAdapter(videoAdapter);
        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A placeholder slot starts a new recording and passes its slot index along, so
                // the result can fill that slot; a real path is played instead.
                if ("default_video_background".equals(videoInfos.get(position))) {
                    Intent intent = new Intent(mContext, VideoRecordActivity.class);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, VIDEO_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(mContext, MediaPlayActivity.class);
                    intent.putExtra("url", videoInfos.get(position));
                    startActivity(intent);
                }
            }
        });

        // All three attachment lists start hidden and are shown when their first item is added, or
        // all at once in view mode.
        gvImage.setVisibility(View.GONE);
        gvVideo.setVisibility(View.GONE);
        lvAudio.setVisibility(View.GONE);
    }


    /**
     * @description:获取或者添加照片
     */
    public void showCameraItem() {
        // The choice index drives the switch below: 0 takes a new photo, 1 picks from the gallery,
        // 2 only closes the dialog.
        String[] items = new String[]{"拍照", "图库", "取消"};
        AlertDialog alertDialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The current time in milliseconds names the shot, and the parent folder
                        // is created first so the camera app can write the file.
                        photoName = String.valueOf(AppTimeHelper.get().nowInMillis());
                        picPath = Config.CameraSavePath + photoName + ".jpg";
                        File out = new File(picPath);
                        if (!out.getParentFile().exists()) {
                            out.getParentFile().mkdirs();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From API 24 a plain file URI may not be passed to another app, so the
                        // path is shared through the FileProvider with read permission; older
                        // versions use the file URI directly.
                        if (android.os.Build.VERSION.SDK_INT >= 24) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", out);//这个uri可用于intent传递路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            Uri uri = Uri.fromFile(out);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        }
                        // Camera and gallery use different request codes so onActivityResult can
                        // tell a known output path from a returned content URI.
                        startActivityForResult(intent, BaseConstant.PHOTOINTENTREQUESTCODE);
                        break;

                    case 1:
                        // Picking from the media store's image collection returns a content URI
                        // that onActivityResult resolves to a file path.
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent1, BaseConstant.PHOTORESOULTQUESTCODE);
                        break;

                    case 2:
                        break;
                }
            }
        }).create();
        alertDialog.show();
    }


    /**
     * @description:点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.iv_save_problem:
                // Submitting needs a problem type and at least one photo; a description, audio and
                // video are optional.
                if (StringUtil.isEmptyString(mEtProblemType.getText().toString())) {
                    Toast.makeText(InspectionAddProblemActivity.this, "请输入问题类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ppList.size() == 0) {
                    Toast.makeText(InspectionAddProblemActivity.this, "请至少拍摄一张照片！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The confirm dialog warns that nothing can be edited afterwards; only the
                // positive button starts the upload chain.
                AlertDialog resultAlert = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle("提交后无法修改，确认提交？")
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showWaitingDialog(R.string.data_uploading);
                                // Uploads are ordered photos, then audio, then video, with empty
                                // video slots skipped, so the server values come back in that
                                // order.
                                List<String> uploads = new ArrayList<String>();
                                for (String path : ppList) {
                                    uploads.add(path);
                                }
                                for (String path : audioInfos) {
                                    uploads.add(path);
                                }
                                for (String path : videoInfos) {
                                    if (!"default_video_background".equals(path)) {
                                        uploads.add(path);
                                    }
                                }
                                List<String> result = new ArrayList<String>();
                                // Starting at index 0 with an empty result list; uploadFile calls
                                // itself from each success callback until every file is sent.
                                uploadFile(0, result, uploads);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            case R.id.iv_take_photo:
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                    return;
                }
                showCameraItem();
                break;
            case R.id.iv_take_video:
                Intent intent = new Intent(mContext, VideoRecordActivity.class);
                startActivityForResult(intent, VIDEO_REQUEST_CODE);
                break;
        }
    }

    /**
     * @description:处理拍摄后的回调图片
     */
    public void startPhotoZoom(String path) {
        // The first photo replaces the large camera button with the grid.
        if (ivTakePhoto.getVisibility() == View.VISIBLE) {
            ivTakePhoto.setVisibility(View.GONE);
            gvImage.setVisibility(View.VISIBLE);
        }
        if (path != null) {
            // The photo is scaled down first, then saved to the image cache under a new timestamp
            // name, and the copy cached under the camera shot's name is deleted.
            Bitmap photo = ToolUtil.getScaleBitmap(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (photo != null) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                ImageCache.getInstance(mContext).deleteImage(photoName);
                String photoPath = AppTimeHelper.get().nowInMillis() + ".jpg";
                ImageCache.getInstance(mContext).saveBmpToSd(photo, photoPath);
                // The stored path is the cache directory plus the new name, so ppList points at
                // the scaled copy rather than the camera's original file.
                ppList.add(Config.ImageCachePath + "/" + photoPath);
                // Inserting at size minus one places the photo just before the placeholder; for
                // example [placeholder] becomes [photo, placeholder].
                bitmapList.add(bitmapList.size() - 1, photo);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * @description:拍摄照片回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored entirely, so no list changes when the user backs
        // out.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case BaseConstant.PHOTOINTENTREQUESTCODE:
                    // The camera wrote to picPath as its output, so that stored path is used
                    // rather than anything in the result intent.
                    startPhotoZoom(picPath);
                    break;
                case BaseConstant.PHOTORESOULTQUESTCODE:
                    if (intent != null) {
                        // The gallery result only carries a content URI, which is resolved to a
                        // file path before processing.
                        startPhotoZoom(ParsePicturePath.parsePicturePath(mContext, intent.getData()));
                    }
                    break;
                case VIDEO_REQUEST_CODE:
                    if (intent != null) {
                        String videopath = intent.getStringExtra("videourl");
                        int position = intent.getIntExtra("position", 0);
                        if (!TextUtils.isEmpty(videopath)) {
                            // 保存视频路径
                            if (videoInfos.size() == 0) {
                                gvVideo.setVisibility(View.VISIBLE);
                                ivRecordVideo.setVisibility(View.GONE);
                                for (int i = 0; i < 3; i++) {
                                    videoInfos.add("default_video_background");
                                }
                                videoInfos.set(0, videopath);
                            } else {
                                // Later videos replace the slot whose index was sent to the
                                // recorder; without that extra the index defaults to 0.
                                videoInfos.set(position, videopath);
                            }
                            videoAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 申请存储、音频权限
     */
    @TargetApi(23)
    private void requestPermissions() {
        //判断是否开启了存储权限和音频权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
            // With storage and microphone access both already granted the recording listeners are
            // attached at once; otherwise the result comes back to onRequestPermissionsResult.
            StartListener();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO}, VOICE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Listeners are attached only when both permissions came back granted; if either is denied
        // the record buttons get no touch handling.
        if (requestCode == VOICE_REQUEST_CODE && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            StartListener();
        }
    }

    /**
     * The large record button and the small icon share one touch listener, so either one records
     * while held.
     */
    public void StartListener() {
        ibtnAudio.setOnTouchListener(audioTouchListener);
        ivAudioSmall.setOnTouchListener(audioTouchListener);
    }

    /**
     * Recording follows the press: it starts on finger down and stops on finger up or on cancel,
     * such as when the gesture is taken by a parent view.
     */
    public View.OnTouchListener audioTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Six clips is the limit, so a seventh press only shows a toast.
                    if (audioInfos.size() == 6) {
                        Toast.makeText(mContext, "最多录音6次!", Toast.LENGTH_SHORT).show();
                    } else {
                        mPop.showAtLocation(mRlRoot, Gravity.CENTER, 0, 0);
                        mAudioRecoderUtils.startRecord();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Stopping the recorder leads to its onStop callback, which adds the new file
                    // to the audio list.
                    mAudioRecoderUtils.stopRecord();
                    mPop.dismiss();
                    break;
            }
            // Returning true claims the gesture, which is needed to receive the later up or cancel
            // event that stops recording.
            return true;
        }
    };

    // 逐个上传附件，全部上传完成后提交问题
    private void uploadFile(final int i, final List<String> result, final List<String> list) {
        // When the index passes the end, every file has been uploaded and result holds their
        // server values in upload order.
        if (i >= list.size()) {
            StringBuilder builder = new StringBuilder();
            // Values are joined with commas and no trailing comma, for example "a" and "b" become
            // "a,b"; this is the same format view mode splits apart.
            for (int j = 0; j < result.size(); j++) {
                String str = result.get(j);
                builder.append(str);
                if (j != result.size() - 1) {
                    builder.append(",");
                }
            }

            RequestParams requestParams = TokenRequestParams.getTokenRequestParams();
            showWaitingDialog(R.string.dialog_addEvent_title);

            // Coordinates come from the shared location array, longitude at index 0 and latitude
            // at index 1, as of submit time.
            double longitude = LocationHelper.longlat[0];
            double latitude = LocationHelper.longlat[1];

            // Location fields come from the entity given at start, while type and description come
            // from what the user typed.
            requestParams.addBodyParameter("inspectionId", StringUtil.fixNull(mAddData.inspectionid));
            requestParams.addBodyParameter("area", StringUtil.fixNull(mAddData.area));
            requestParams.addBodyParameter("revierName", StringUtil.fixNull(mAddData.revierName));
            requestParams.addBodyParameter("location", StringUtil.fixNull(mAddData.location));
            requestParams.addBodyParameter("title", StringUtil.fixNull(mAddData.title));
            requestParams.addBodyParameter("problemType", StringUtil.fixNull(mEtProblemType.getText().toString()));
            requestParams.addBodyParameter("problemContent", StringUtil.fixNull(mEtProblemContent.getText().toString()));
            // The processing state is always sent as the fixed value "2".
            requestParams.addBodyParameter("dealState", "2");
            requestParams.addBodyParameter("accessoryUrl", builder.toString());
            requestParams.addBodyParameter("longitude", Double.toString(longitude));
            requestParams.addBodyParameter("latitude", Double.toString(latitude));

            // The problem is created only after all attachments are stored, so its accessory list
            // never refers to a failed upload.
            httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/inspection/v1/ScSuperviseProblem/add",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            hideWaitingDialog();
                            Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            DataHelperNew.ResultOne<InspectionProblemEntity> resultOne = DataHelperNew.ResultOne.fromJson(responseInfo.result,
                                    new TypeReference<DataHelperNew.ResultOne<InspectionProblemEntity>>() {
                                    });
                            // A response code of 1 means success: the caller gets RESULT_OK and
                            // the page closes; any other code keeps the page open so the user can
                            // try again.
                            if (resultOne.getResCode() == 1) {
                                Toast.makeText(mContext, R.string.plan_submit_success, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finishActivity();
                            } else {
                                hideWaitingDialog();
                                Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        } else {
            RequestParams requestParams = TokenRequestParams.getTokenRequestParams();
            // Each request sends one file from the list; the next one starts only from this
            // request's success callback.
            requestParams.addBodyParameter("file", new File(list.get(i)));
            httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/inspection/v1/ScSuperviseNotification/uploadapp", requestParams,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            // A network failure stops the chain, so neither the later files nor
                            // the problem itself are sent.
                            hideWaitingDialog();
                            Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            int index = i + 1;
                            DataHelperNew.ResultOne<String> resultOne = DataHelperNew.ResultOne.fromJson(responseInfo.result,
                                    new TypeReference<DataHelperNew.ResultOne<String>>() {
                                    });
                            // On success the server's data value is added to the result and the
                            // next index is uploaded; any other response code ends the chain like
                            // a failure.
                            if (resultOne.getResCode() == 1) {
                                String data = resultOne.getData();
                                result.add(data);
                                uploadFile(index, result, list);
                            } else {
                                hideWaitingDialog();
                                Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

    }
}
