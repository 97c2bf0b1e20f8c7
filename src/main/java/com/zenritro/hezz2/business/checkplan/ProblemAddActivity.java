/*
 * Collects one inspection problem record and saves it to a local table through dbUtils, either as
 * a new row or as an update of a row passed in. The record holds date, region, river, description,
 * problem type with its deduction, and the photo, audio and video file paths. The intent extra
 * "skip_to_add_problem_flag" picks the mode in initData: 0 fills the header from a
 * CheckPlanEntity, and 1 refills every field and media list from an AddProblemEntity. Problem
 * types arrive on handler and feed the type dialog, and the chosen type decides whether the point
 * field is fixed, free or range-checked. Camera, recorder and onActivityResult callbacks grow the
 * media lists, which onClick joins with commas on save.
 */
package com.zenritro.hezz2.business.checkplan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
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
import com.zenritro.hezz2.entity.AddProblemEntity;
import com.zenritro.hezz2.entity.CheckPlanEntity;
import com.zenritro.hezz2.entity.ProblemPointTypeEntity;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.ListViewNoScroll;
import com.zenritro.hezz2.base.BaseConstant;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上报问题
 */
public class ProblemAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the combined storage and microphone request; onRequestPermissionsResult
     * checks it before enabling the record buttons.
     */
    private static final int VOICE_REQUEST_CODE = 1005;
    private Button mBtnBack;
    private RelativeLayout mRlRoot;
    private TextView mTvDate;
    private TextView mTvRegion;
    private TextView mTvReach;
    private EditText mEtProblemContent;
    private LinearLayout mLlChoosPointType;
    private TextView mTvChooseProblemType;
    private TextView mTvComputing;
    private TextView mTvMaxPoint;
    private TextView mTvScoreAuto;
    private TextView mTvScoreHand;
    private EditText mEtPoint;
    private ImageView mIvSaveProblem;
    /**
     * Read from the intent in initData; onClick saves a new entity when it is 0 and updates
     * mAddProblemEntity when it is 1, and the save button does nothing for any other value.
     */
    private int problemFlag = 0; //0:新增 1：修改
    /**
     * Set only in mode 0; its id becomes the planId of the new row.
     */
    private CheckPlanEntity mCheckPlanEntity;
    /**
     * Set only in mode 1; this object is edited in place and handed to dbUtils.update.
     */
    private AddProblemEntity mAddProblemEntity;
    /**
     * Indexes line up with the items of the type dialog, so the dialog's which argument reads
     * straight from this list.
     */
    private List<ProblemPointTypeEntity> mProblemTypeDatas = new ArrayList<ProblemPointTypeEntity>();
    /**
     * Stays null until a type is picked in the dialog; in mode 1 null means the stored type and
     * deduction settings are kept on save.
     */
    private ProblemPointTypeEntity mSelectItem;//选择的问题项
    /**
     * Cached type dialog builder; null means initChoosePointType must build a new one from
     * mProblemTypeDatas.
     */
    private AlertDialog.Builder builder;
    /*******照片********/

    private ImageView ivTakePhoto;// 拍照
    /**
     * Millisecond timestamp used as the name of the last camera shot; startPhotoZoom deletes the
     * cache image stored under this name.
     */
    private String photoName;// 照片名称
    /**
     * Full file path handed to the camera as its output location and read back by
     * onActivityResult.
     */
    private String picPath;//照片地址
    private GridView gvImage;
    /**
     * Shows bitmapList; its delete callback removes the same index from bitmapList and ppList.
     */
    private ImageAdapter imageAdapter;
    /**
     * Photo bottom sheet built by showPop; closePopupWindow dismisses and nulls it, so each open
     * builds a new window.
     */
    private PopupWindow popJindian;
    /**
     * Saved photo file paths in the same order as the thumbnails in bitmapList; joined with commas
     * on save and must hold at least one entry.
     */
    private List<String> ppList = new ArrayList<>();
    /**
     * Thumbnails that always end with the add tile decoded in initAttachView; photos are inserted
     * at size()-1 before it, so the photo count is size()-1.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();

    /************录音************/

    private ImageView ibtnAudio;//录音按钮
    private ImageView ivAudio;//正在录音图标
    private ImageView ivAudioSmall;//小喇叭


    private TextView tvAudio;//正在录音时间
    private ProblemAudioAdapter audioAdapter;
    private ListViewNoScroll lvAudio;
    private PopupWindowFactory mPop;
    private AudioRecoderUtils mAudioRecoderUtils;
    /**
     * Paths of finished recordings, filled by onStop and by initData in mode 1; the touch listener
     * refuses to start a seventh.
     */
    private List<String> audioInfos = new ArrayList<>();

    /*************录像************/

    private ImageView ivRecordVideo;
    private int maxSelectNum = 1;// 最大选择视频数量
    private ProblemVideoAdapter videoAdapter;
    private GridView gvVideo;
    /**
     * Either empty or three slots, where an unused slot holds the "default_video_background"
     * marker; save skips marker entries and keeps the real paths.
     */
    private List<String> videoInfos = new ArrayList<>();
    private static final int VIDEO_REQUEST_CODE = 1006;// 录制视频后返回数据请求码（使用自定义相机）
    private static final int VIDEO_REQUEST_CODE_2 = 1007;// 录制视频后返回数据请求码（使用picture选择视频库以及相机）
    private PopupWindow popVideo;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so list
     * replies are handled on the UI thread and can touch fields the dialog reads.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 40079 marks the reply to DataHelperNew.listProblemType. The list is replaced as a
            // whole rather than merged. The cached type dialog is dropped so that the next open
            // builds it from the new list.
            if(msg.what == DataHelperNew.LIST_PROBLEM_TYPE){
                // Unchecked cast: whatever DataHelperNew posts under this what code must be a List
                // of ProblemPointTypeEntity, or later reads fail.
                List<ProblemPointTypeEntity> datas = (List<ProblemPointTypeEntity>) msg.obj;
                mProblemTypeDatas = datas;
                builder = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题
        setContentView(R.layout.activity_report_problem);
        initView();
        initAttachView();//初始化附加模块
        initData();
        requestPermissions();//请求权限
    }

    /**
     * Binds the header and form views and sends back, type and save clicks to onClick.
     */
    private void initView() {
        mRlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvReach = (TextView) findViewById(R.id.tv_reach);
        mEtProblemContent = (EditText) findViewById(R.id.et_problem_content);
        mLlChoosPointType = (LinearLayout) findViewById(R.id.ll_choos_point_type);
        mTvChooseProblemType = (TextView) findViewById(R.id.tv_choose_problem_type);
        mTvComputing = (TextView) findViewById(R.id.tv_computing);
        mTvMaxPoint = (TextView) findViewById(R.id.tv_max_point);
        mTvScoreAuto = (TextView) findViewById(R.id.tv_score_auto);
        mTvScoreHand = (TextView) findViewById(R.id.tv_score_hand);
        mEtPoint = (EditText) findViewById(R.id.et_point);
        mIvSaveProblem = (ImageView) findViewById(R.id.iv_save_problem);
        mBtnBack.setOnClickListener(this);
        mLlChoosPointType.setOnClickListener(this);
        mIvSaveProblem.setOnClickListener(this);
    }

    //初始化附加模块
    private void initAttachView() {

        /***********照片************/
        ivTakePhoto = (ImageView) findViewById(R.id.iv_take_photo);
        // The first photo is taken through this button; later photos come from the add tile at the
        // end of the grid.
        ivTakePhoto.setOnClickListener(this);
        imageAdapter = new ImageAdapter(this, bitmapList);
        imageAdapter.setAction(new ImageAdapter.ImageAction() {
            @Override
            public void delImage(int pos) {
                bitmapList.remove(pos);
                imageAdapter.notifyDataSetChanged();
                ppList.remove(pos);
            }
        });
        imageAdapter.setIsShow(false);
        gvImage = (GridView) findViewById(R.id.gv_photo);
        // A transparent selector removes the default press highlight from grid items.
        gvImage.setSelector(new ColorDrawable(0));
        gvImage.setAdapter(imageAdapter);
        // The add tile is appended once here; every later insert uses size()-1 so the tile stays
        // last.
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.jia));
        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos,
                                    long id) {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                    return;
                }
                // The tile counts in size(), so size() > 6 means six photos already: with six
                // photos size() is 7 and tapping pos 6 shows the limit toast, while with five
                // photos size() is 6 and tapping pos 5 opens the camera.
                boolean b = (bitmapList.size() > 6)
                        && (pos == bitmapList.size() - 1);
                if (b) {
                    Toast.makeText(mContext, "最多拍摄6张照片!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The last position is the add tile; any lower position is a photo.
                    if (pos == bitmapList.size() - 1) {
                        showCameraItem();
                    } else {
                        Intent intent = new Intent(mContext,
                                ShowPhotoActivity.class);

                        intent.putExtra("localphone", "localphone");
                        // The tapped index matches ppList directly because the add tile is after
                        // every photo.
                        intent.putExtra("__flag__", pos);
                        intent.putStringArrayListExtra(
                                "data",
                                (ArrayList<String>) ppList);
                        startActivity(intent);
                    }
                }
            }

        });

        /***********************录音****************************/

        ivAudioSmall = (ImageView) findViewById(R.id.iv_audio);
        ibtnAudio = (ImageView) findViewById(R.id.iv_record_audio);
        lvAudio = (ListViewNoScroll) findViewById(R.id.lv_audio);
        audioAdapter = new ProblemAudioAdapter(this, audioInfos);
        lvAudio.setAdapter(audioAdapter);


        // Inflated once; mPop reuses this view, with its icon and timer, for every recording.
        View contentView = View.inflate(this, R.layout.layout_microphone, null);

        ivAudio = (ImageView) contentView.findViewById(R.id.iv_recording_icon);
        tvAudio = (TextView) contentView.findViewById(R.id.tv_recording_time);
        mPop = new PopupWindowFactory(this, contentView);
        mAudioRecoderUtils = new AudioRecoderUtils();

        // 录音回调
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {

            // The drawable level maps decibels linearly from 3000 at 0 dB to 9000 at 100 dB, so 50
            // dB gives 6000, and the timer text shows the elapsed time.
            @Override
            public void onUpdate(double db, long time) {
                // 根据分贝值来设置录音时话筒图标的上下波动
                ivAudio.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                tvAudio.setText(AppTimeHelper.long2String(time));
            }

            @Override
            public void onStop(String filePath) {
                // Each finished recording's path is appended; the toast shows where the file was
                // written.
                Toast.makeText(mContext, "录音保存在：" + filePath, Toast.LENGTH_SHORT).show();
                // Resets the timer text to zero for the next recording.
                tvAudio.setText(AppTimeHelper.long2String(0L));
                audioInfos.add(filePath);
                audioAdapter.notifyDataSetChanged();
                // Only on the first recording: the big record button is swapped for the list and
                // the small icon, which carries the same touch listener.
                if (lvAudio.getVisibility() == View.GONE) {
                    lvAudio.setVisibility(View.VISIBLE);
                    ibtnAudio.setVisibility(View.GONE);
                    ivAudioSmall.setVisibility(View.VISIBLE);
                }

            }
        });


        /***********************录像****************************/

        ivRecordVideo = (ImageView) findViewById(R.id.iv_take_video);
        // Started without a position extra, so the result handler falls back to slot 0 when the
        // list is empty.
        ivRecordVideo.setOnClickListener(this);

        gvVideo = (GridView) findViewById(R.id.gv_video);
        videoAdapter = new ProblemVideoAdapter(this, videoInfos);
        gvVideo.setAdapter(videoAdapter);


        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A marker slot opens the recorder with its own index and a real slot plays its
                // file; onActivityResult reads a "position" extra from the result to pick the slot
                // to fill.
                if ("default_video_background".equals(videoInfos.get(position))) {
                    //跳转到录像界面
                    Intent intent = new Intent(mContext, VideoRecordActivity.class);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, VIDEO_REQUEST_CODE);
                } else {
                    //点击了视频播放页面
                    Intent intent = new Intent(mContext, MediaPlayActivity.class);
                    intent.putExtra("url", videoInfos.get(position));
                    startActivity(intent);
                }
            }
        });


        // All three media galleries start hidden; each turns visible on its first item, or in
        // initData when mode 1 brings stored paths.
        gvImage.setVisibility(View.GONE);
        gvVideo.setVisibility(View.GONE);
        lvAudio.setVisibility(View.GONE);

    }

    private void initData() {
        // The type list is requested first so it loads while the form fills; the reply arrives
        // later on handler.
        DataHelperNew.listProblemType(handler.obtainMessage());
        Intent intent = getIntent();
        // A missing extra defaults to 0, which is the new-problem mode.
        problemFlag = intent.getIntExtra("skip_to_add_problem_flag", 0);
        if (problemFlag == 0) {//从检查任务跳转过来新增问题点
            mCheckPlanEntity = (CheckPlanEntity) getIntent().getSerializableExtra("skip_to_add_problem_data");
            if (mCheckPlanEntity != null) {
                mTvDate.setText(mCheckPlanEntity.getCheckDate());
                mTvReach.setText(mCheckPlanEntity.getRiverName());
                mTvRegion.setText(mCheckPlanEntity.getRegionName());
            }
        } else if (problemFlag == 1) {//从待上报任务跳转过来修改问题点
            mAddProblemEntity = (AddProblemEntity) getIntent().getParcelableExtra("skip_to_modify_problem_data");
            if (mAddProblemEntity != null) {
                mTvDate.setText(mAddProblemEntity.checkDate);
                mTvReach.setText(mAddProblemEntity.spotcheckRiver);
                mTvRegion.setText(mAddProblemEntity.spotcheckRegion);
                mEtProblemContent.setText(mAddProblemEntity.problemDesc);
                mTvChooseProblemType.setText(mAddProblemEntity.problemTypeName);
                // The tag holds the type id so save can read the id even when the dialog is never
                // opened.
                mTvChooseProblemType.setTag(mAddProblemEntity.problemTypeId);//存放问题类型id

                // A fixed deduction shows as read-only text; save in mode 1 with no new type
                // leaves problemDeduction as stored.
                if (mAddProblemEntity.isAutoPoint) {//自动扣分
                    mEtPoint.setText("固定扣分值: " + mAddProblemEntity.problemDeduction + "分");
                    mEtPoint.setEnabled(false);
                } else {//手动扣分
                    mEtPoint.setText(null);
                    mEtPoint.setHint("请输入扣分值: ");
                    // A manual deduction is restored as editable text after the hint is set.
                    mEtPoint.setText(mAddProblemEntity.problemDeduction);
                    mEtPoint.setEnabled(true);
                    // The dialog shows the range label only for type "2", but here it is shown for
                    // every stored type other than "1"; pointOutOfRange ignores a score that is
                    // not two numbers joined by '-'.
                    if (!"1".equals(mAddProblemEntity.problemDecutionType)) {
                        mTvMaxPoint.setVisibility(View.VISIBLE);
                        mTvMaxPoint.setText("扣分范围: " + mAddProblemEntity.problemScore);
                    }
                }
                /*****zz照片******/

                String photoPaths = mAddProblemEntity.photoPaths;
                // Stored paths are comma separated; "a.jpg,b.jpg" gives ppList [a.jpg, b.jpg] and
                // bitmapList [A, B, tile], each decoded bitmap going in before the tile.
                if (!StringUtil.isEmptyString(photoPaths)) {
                    if (ivTakePhoto.getVisibility() == View.VISIBLE) {
                        ivTakePhoto.setVisibility(View.GONE);
                        gvImage.setVisibility(View.VISIBLE);
                    }
                    String[] split = photoPaths.split(",");
                    for (int i = 0; i < split.length; i++) {
                        ppList.add(split[i]);
                        Bitmap bitmap = ToolUtil.getBitmap(split[i]);
                        bitmapList.add(bitmapList.size() - 1,bitmap);
                    }
                    imageAdapter.notifyDataSetChanged();
                }

                /**********zz录音*******/

                String audioPaths = mAddProblemEntity.audioPaths;
                // Restores recordings and swaps the big record button for the list and small icon,
                // as onStop does after a first recording.
                if (!StringUtil.isEmptyString(audioPaths)) {
                    if (lvAudio.getVisibility() == View.GONE) {
                        lvAudio.setVisibility(View.VISIBLE);
                        ibtnAudio.setVisibility(View.GONE);
                        ivAudioSmall.setVisibility(View.VISIBLE);
                    }
                    String[] split = audioPaths.split(",");
                    for (int i = 0; i < split.length; i++) {
                        audioInfos.add(split[i]);
                    }
                    audioAdapter.notifyDataSetChanged();
                }


                /**********zz录像*******/
                String videoPaths = mAddProblemEntity.videoPaths;
                // Videos go into three marker slots and any path past the third is dropped by the
                // size guard; "v1,v2" gives [v1, v2, marker].
                if (!StringUtil.isEmptyString(videoPaths)) {
                    gvVideo.setVisibility(View.VISIBLE);
                    ivRecordVideo.setVisibility(View.GONE);
                    for (int i = 0; i < 3; i++) {
                        videoInfos.add("default_video_background");
                    }
                    String[] split = videoPaths.split(",");
                    for (int i = 0; i < split.length; i++) {
                        if(i < videoInfos.size()) {
                            videoInfos.set(i, split[i]);
                        }
                    }
                }
                // Runs even when no videos were stored; the list then stays empty and the grid
                // stays hidden.
                videoAdapter.notifyDataSetChanged();
            }


        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.ll_choos_point_type://选择问题类型
                initChoosePointType();
                break;
            case R.id.iv_save_problem://保存问题
                // Checks run in order: a type is chosen, a deduction is typed for non-fixed types,
                // it lies in range when the range label shows, and at least one photo exists; the
                // first failure shows a toast and returns without saving.
                if (problemFlag == 0) {//从检查任务跳转过来新增问题点，保存到待上报表
                    //1判断
                    if (StringUtil.isEmptyString(mTvChooseProblemType.getText().toString().trim())) {
                        Toast.makeText(ProblemAddActivity.this, getString(R.string.problem_type_choose_please), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Every type other than "1" needs a typed deduction.
                    if (!"1".equals(mSelectItem.getProblemDecutionType())) {//不是固定扣分 扣分值必须输入
                        if (StringUtil.isEmptyString(mEtPoint.getText().toString().trim())) {
                            Toast.makeText(ProblemAddActivity.this, getString(R.string.problem_point_input), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The range check follows the label's visibility, which the dialog turns
                        // on only for type "2".
                        if (mTvMaxPoint.getVisibility() == View.VISIBLE) {
                            if (pointOutOfRange(mSelectItem.getProblemScore())) {
                                Toast.makeText(ProblemAddActivity.this, getString(R.string.problem_point_out_of_range), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    if (ppList.size() == 0) {//检查图片是否添加了
                        Toast.makeText(ProblemAddActivity.this, "请至少拍摄一张照片！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The position is read from LocationHelper's shared array at save time, with
                    // longitude at index 0 and latitude at index 1.
                    double longitude = LocationHelper.longlat[0];
                    double latitude = LocationHelper.longlat[1];

                    //2保存数据
                    AddProblemEntity entity = new AddProblemEntity();
                    entity.longitude = String.valueOf(longitude);
                    entity.latitude = String.valueOf(latitude);
                    // Links the new problem to the check plan it was opened from.
                    entity.planId = mCheckPlanEntity.getId();
                    entity.checkDate = mTvDate.getText().toString();
                    entity.spotcheckRegion = mTvRegion.getText().toString();
                    entity.spotcheckRiver = mTvReach.getText().toString();
                    entity.problemDesc = mEtProblemContent.getText().toString();
                    entity.problemTypeName = mTvChooseProblemType.getText().toString();
                    // The instanceof check skips a tag that was never set or is not a String.
                    if (mTvChooseProblemType.getTag() instanceof String) {
                        entity.problemTypeId = (String) mTvChooseProblemType.getTag();
                    }
                    // A fixed type stores its score as the deduction; otherwise the typed value is
                    // stored, and the type's score text is kept in both cases.
                    if ("1".equals(mSelectItem.getProblemDecutionType())) {//固定扣分
                        entity.isAutoPoint = true;
                        entity.problemDeduction = mSelectItem.getProblemScore();
                        entity.problemDecutionType = mSelectItem.getProblemDecutionType();
                        entity.problemScore = mSelectItem.getProblemScore();
                    } else {
                        entity.isAutoPoint = false;
                        entity.problemDeduction = mEtPoint.getText().toString();
                        entity.problemDecutionType = mSelectItem.getProblemDecutionType();
                        entity.problemScore = mSelectItem.getProblemScore();
                    }




                   /*************图片**********/

                    StringBuilder photoBuilder = new StringBuilder();
                    // Joins with commas and no trailing comma, so [a, b, c] becomes "a,b,c", the
                    // form initData splits back.
                    for (int i = 0; i < ppList.size(); i++) {

                        photoBuilder.append(ppList.get(i));
                        if (i != ppList.size() - 1) {
                            photoBuilder.append(",");
                        }
                    }
                    String photoPaths = photoBuilder.toString();
                    entity.photoPaths = photoPaths;



                    /**************录音************/

                    StringBuilder audioBuilder = new StringBuilder();
                    // Same joining for recordings; an empty list gives an empty string.
                    for (int i = 0; i < audioInfos.size(); i++) {//保存录音
                        audioBuilder.append(audioInfos.get(i));
                        if (i != audioInfos.size() - 1) {
                            audioBuilder.append(",");
                        }
                    }
                    String audioPaths = audioBuilder.toString();
                    entity.audioPaths = audioPaths;


                    /*************录像*****************/
                    StringBuilder videoBuilder = new StringBuilder();
                    // Marker slots are skipped and a comma is added only before a second or later
                    // real path, so [v1, marker, v3] becomes "v1,v3".
                    for (int i = 0; i < videoInfos.size(); i++) {//保存录像
                        if (!"default_video_background".equals(videoInfos.get(i))) {
                            if (videoBuilder.length() > 0) {
                                videoBuilder.append(",");
                            }
                            videoBuilder.append(videoInfos.get(i));
                        }
                    }
                    String videoPaths = videoBuilder.toString();
                    entity.videoPaths = videoPaths;


                    try {
                        // On success the caller gets RESULT_OK and the screen closes; on
                        // DbException a toast shows and the form stays open so the user can retry.
                        dbUtils.save(entity);
                        Toast.makeText(mContext, R.string.save_success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK,new Intent());
                        finishActivity();
                    } catch (DbException e) {
                        Toast.makeText(mContext, R.string.save_fail, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else if (problemFlag == 1) {//从待上报表跳转过来修改问题点，修改待上报表数据
                    //1判断
                    if (StringUtil.isEmptyString(mEtPoint.getText().toString().trim())) {
                        Toast.makeText(ProblemAddActivity.this, getString(R.string.problem_point_input), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (ppList.size() == 0) {//检查图片是否添加了
                        Toast.makeText(ProblemAddActivity.this, "请至少拍摄一张照片！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //2保存数据
                    mAddProblemEntity.checkDate = mTvDate.getText().toString();
                    mAddProblemEntity.spotcheckRegion = mTvRegion.getText().toString();
                    mAddProblemEntity.spotcheckRiver = mTvReach.getText().toString();
                    mAddProblemEntity.problemDesc = mEtProblemContent.getText().toString();
                    mAddProblemEntity.problemTypeName = mTvChooseProblemType.getText().toString();
                    if (mTvChooseProblemType.getTag() instanceof String) {
                        mAddProblemEntity.problemTypeId = (String) mTvChooseProblemType.getTag();
                    }
                    // With no new type the stored type settings stay; only a manual deduction is
                    // read again, and it is range-checked against the stored score.
                    if (mSelectItem == null) {//如果没有改变问题类型，选择的对象为空
                        if (!mAddProblemEntity.isAutoPoint) {
                            mAddProblemEntity.problemDeduction = mEtPoint.getText().toString();
                            if (mTvMaxPoint.getVisibility() == View.VISIBLE) {
                                if (pointOutOfRange(mAddProblemEntity.problemScore)) {
                                    Toast.makeText(ProblemAddActivity.this, getString(R.string.problem_point_out_of_range), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    } else {//改变问题类型
                        // A newly chosen type follows the same fixed, manual and range rules as
                        // mode 0.
                        if ("1".equals(mSelectItem.getProblemDecutionType())) {//固定扣分
                            mAddProblemEntity.isAutoPoint = true;
                            mAddProblemEntity.problemDeduction = mSelectItem.getProblemScore();
                            mAddProblemEntity.problemDecutionType = mSelectItem.getProblemDecutionType();
                            mAddProblemEntity.problemScore = mSelectItem.getProblemScore();
                        } else {
                            mAddProblemEntity.isAutoPoint = false;
                            mAddProblemEntity.problemDeduction = mEtPoint.getText().toString();
                            mAddProblemEntity.problemDecutionType = mSelectItem.getProblemDecutionType();
                            mAddProblemEntity.problemScore = mSelectItem.getProblemScore();
                            if (mTvMaxPoint.getVisibility() == View.VISIBLE) {
                                if (pointOutOfRange(mSelectItem.getProblemScore())) {
                                    Toast.makeText(ProblemAddActivity.this, getString(R.string.problem_point_out_of_range), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }


                    /***********照片修改*************/

                    StringBuilder photoBuilder = new StringBuilder();
                    for (int i = 0; i < ppList.size(); i++) {

                        photoBuilder.append(ppList.get(i));
                        if (i != ppList.size() - 1) {
                            photoBuilder.append(",");
                        }
                    }
                    String photoPaths = photoBuilder.toString();
                    // Paths rebuilt from the current lists replace the stored strings, so media
                    // deleted on screen drop out of the row.
                    mAddProblemEntity.photoPaths = photoPaths;


                    /*************录音**************/
                    StringBuilder audioBuilder = new StringBuilder();
                    for (int i = 0; i < audioInfos.size(); i++) {//保存录音
                        audioBuilder.append(audioInfos.get(i));
                        if (i != audioInfos.size() - 1) {
                            audioBuilder.append(",");
                        }
                    }
                    String audioPaths = audioBuilder.toString();
                    mAddProblemEntity.audioPaths = audioPaths;


                    /*************录像*****************/

                    StringBuilder videoBuilder = new StringBuilder();
                    for (int i = 0; i < videoInfos.size(); i++) {//保存录像
                        if (!"default_video_background".equals(videoInfos.get(i))) {
                            if (videoBuilder.length() > 0) {
                                videoBuilder.append(",");
                            }
                            videoBuilder.append(videoInfos.get(i));
                        }
                    }
                    String videoPaths = videoBuilder.toString();
                    mAddProblemEntity.videoPaths = videoPaths;

                    try {
                        // Writes the edited entity back; the result and close behaviour match the
                        // insert branch.
                        dbUtils.update(mAddProblemEntity);
                        Toast.makeText(mContext, R.string.save_success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK,new Intent());
                        finishActivity();
                    } catch (DbException e) {
                        Toast.makeText(mContext, R.string.save_fail, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }

                break;
            case R.id.iv_take_photo:
                // Photos are only offered while external storage is mounted.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                    return;
                }
                showPicturePop();
                break;
            case R.id.iv_take_video:
                    // No position extra is sent, so the result falls back to position 0.
                    startActivityForResult(new Intent(mContext, VideoRecordActivity.class), VIDEO_REQUEST_CODE);
                break;
        }
    }

    private void initChoosePointType() {
        // The dialog is built from whatever mProblemTypeDatas holds at the click. A later list
        // update clears builder, so the next click rebuilds it.
        if (builder == null) {
            // An empty type list gives a dialog with no items; names are copied in list order so
            // which matches the list index.
            String[] pointsType = new String[mProblemTypeDatas.size()];
            for (int i = 0; i < mProblemTypeDatas.size(); i++) {
                pointsType[i] = mProblemTypeDatas.get(i).getProblemTypeName();
            }
            builder = new AlertDialog.Builder(mContext)
                    .setTitle("问题类型选择")
                    .setCancelable(true)
                    .setItems(pointsType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stays aligned with the items shown because a new list clears builder
                            // before the next open.
                            ProblemPointTypeEntity pointTypeEntity = mProblemTypeDatas.get(which);
                            mSelectItem = pointTypeEntity;
                            mTvChooseProblemType.setText(pointTypeEntity.getProblemTypeName());
                            mTvChooseProblemType.setTag(pointTypeEntity.getProblemTypeId());//存放问题类型id
                            //决定扣分输入框是否可写
                            if ("1".equals(pointTypeEntity.getProblemDecutionType())) {
                                mEtPoint.setText("固定扣分值: " + pointTypeEntity.getProblemScore() + "分");
                                mEtPoint.setEnabled(false);
                            } else {
                                // Clears text left over from a previous fixed type before the
                                // field becomes editable.
                                mEtPoint.setText(null);
                                mEtPoint.setHint("请输入扣分值: ");
                                mEtPoint.setEnabled(true);
                            }
                            //决定是否显示最高扣分值
                            if ("2".equals(pointTypeEntity.getProblemDecutionType())) {
                                mTvMaxPoint.setVisibility(View.VISIBLE);
                                mTvMaxPoint.setText("扣分范围: " + pointTypeEntity.getProblemScore());
                            } else {
                                mTvMaxPoint.setVisibility(View.GONE);
                                mTvMaxPoint.setText(null);
                            }
                            //决定是否显示计算公式
                            if ("3".equals(pointTypeEntity.getProblemDecutionType())) {
                                mTvComputing.setVisibility(View.VISIBLE);
                                mTvComputing.setText("计算公式: " + pointTypeEntity.getProblemScore());
                            } else {
                                mTvComputing.setVisibility(View.GONE);
                            }
                        }
                    });
            // The same builder is shown on every later click until handler clears it.
            builder.show();
        } else {
            builder.show();
        }
    }

    /*******************照片*******************************/

    public void showCameraItem() {
        // Option 0 names the file by the current milliseconds, makes its folder and starts the
        // camera writing to it; option 1 only closes the dialog.
        String sourceStrArray[] = {"拍照", "取消"};
        new AlertDialog.Builder(this)
                .setItems(sourceStrArray,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        photoName = AppTimeHelper.get().nowInMillis()
                                                + "";
                                        picPath = Config.CameraSavePath + photoName + ".jpg";
                                        File photoFile = new File(picPath);
                                        // The parent folder must exist before the camera app can
                                        // write the file.
                                        if (!photoFile.getParentFile().exists()) {
                                            photoFile.getParentFile().mkdirs();
                                        }
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            Uri uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", photoFile);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        } else {
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(photoFile));
                                        }

                                        // 指定调用相机拍照后照片的储存路径
                                        startActivityForResult(intent,
                                                10002);

                                        break;
                                    case 1:
                                        break;

                                }
                            }
                        }).create().show();

    }

    // 缩放照片并保存到缓存目录
    public void startPhotoZoom(String picturePath) {
        // Hides the take-photo button, then scales the image at picturePath and stores a copy in
        // the image cache under a new timestamp name; a null path or a failed decode adds nothing.
        if (ivTakePhoto.getVisibility() == View.VISIBLE) {
            ivTakePhoto.setVisibility(View.GONE);
            gvImage.setVisibility(View.VISIBLE);
        }
        if (picturePath != null) {
            Bitmap bitmap = ToolUtil.getScaleBitmap(picturePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Removes any cache image named after the last camera shot before the new copy is
                // saved.
                ImageCache.getInstance(mContext).deleteImage(photoName);
                String photoName1 = AppTimeHelper.get().nowInMillis()
                        + ".jpg";
                ImageCache.getInstance(mContext).saveBmpToSd(bitmap,
                        photoName1);
                // ppList records the cache location built from Config.ImageCachePath and the new
                // name, not picturePath.
                ppList.add(Config.ImageCachePath + "/"
                        + photoName1);
                // Inserted before the add tile so the tile stays last and indexes match ppList.
                bitmapList.add(bitmapList.size() - 1, bitmap);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 判断当前扣分值是否超出扣分范围
     */
    private boolean pointOutOfRange(String problemScore) {
        // Parses a "a-b" range in either order with inclusive bounds; with "10-2", input 5 gives
        // min 2 and max 10 and returns false, while input 12 returns true. Any parse error, a null
        // score or a score not split into exactly two parts also returns false, so such input
        // passes.
        try{
            String[] split = problemScore.split("-");
            // For example "5" or "1-2-3" yields no check.
            if (split.length == 2) {//如果扣分范围不为2个值，不进行处理
                Integer value = Integer.valueOf(mEtPoint.getText().toString().trim());
                //判断最大最小值,根据起始值大小判断
                Integer maxValue;
                Integer minValue;
                if (Integer.valueOf(split[1]) > Integer.valueOf(split[0])) {
                    maxValue = Integer.valueOf(split[1]);
                    minValue = Integer.valueOf(split[0]);
                } else {
                    maxValue = Integer.valueOf(split[0]);
                    minValue = Integer.valueOf(split[1]);
                }
                // Both bounds count as in range, so the bounds themselves are accepted.
                return value < minValue || value > maxValue;
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }

    /*******************录像录音*******************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A camera shot is read back from picPath, the path set before the camera started.
            case BaseConstant.PHOTOINTENTREQUESTCODE:// 拍照
                startPhotoZoom(picPath);
                break;
            // Matches forResult(188) in showPop; only the first selected item is used.
            case 188:// 拍照（PictureSelector）
                if (!PictureSelector.obtainMultipleResult(data).isEmpty()) {
                    startPhotoZoom(PictureSelector.obtainMultipleResult(data).get(0).getPath());
                }
                break;
            // The first video builds three marker slots and takes slot 0; later videos go into the
            // slot named by the "position" extra, which defaults to 0.
            case VIDEO_REQUEST_CODE:
                if (data != null) {
                    String videouri = data.getStringExtra("videourl");
                    int position = data.getIntExtra("position", 0);
                    if (!TextUtils.isEmpty(videouri)) {
                        if (videoInfos.size() == 0) {
                            gvVideo.setVisibility(View.VISIBLE);
                            ivRecordVideo.setVisibility(View.GONE);
                            for (int i = 0; i < 3; i++) {
                                videoInfos.add("default_video_background");
                            }
                            videoInfos.set(0, videouri);
                        } else {
                            videoInfos.set(position, videouri);
                        }
                        videoAdapter.notifyDataSetChanged();
                    }

                }
                break;
            // A video from the picture selector always goes into slot 0, replacing what was there.
            case VIDEO_REQUEST_CODE_2:
                if (data != null) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList == null || selectList.isEmpty()) {
                        return;
                    }
                    String videouri = selectList.get(0).getPath();
                    if (!TextUtils.isEmpty(videouri)) {
                        System.out.println(videouri);

                        if (!TextUtils.isEmpty(videouri)) {
                            try {
                                if (videoInfos.size() == 0) {
                                    gvVideo.setVisibility(View.VISIBLE);
                                    ivRecordVideo.setVisibility(View.GONE);
                                    for (int i = 0; i < 3; i++) {
                                        videoInfos.add("default_video_background");
                                    }
                                    videoInfos.set(0, videouri);
                                } else {
                                    videoInfos.set(0, videouri);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            videoAdapter.notifyDataSetChanged();

                        }
                    }
                }
                break;

        }
    }

    /**
     * If either storage or microphone permission is missing, both are asked for in one request;
     * otherwise recording is enabled at once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
            }, VOICE_REQUEST_CODE);
        } else {
            //可以录音
            StartListener();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == VOICE_REQUEST_CODE) {
            // Starts false for an empty result array, as when the request is cancelled, and any
            // denied entry clears it; without a grant the touch listeners are never attached and
            // the buttons do not record.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                StartListener();
            }
        }
    }

    /**
     * One listener serves both the big button shown before the first recording and the small icon
     * shown after it.
     */
    public void StartListener() {
        ibtnAudio.setOnTouchListener(audioTouchListener);
        ivAudioSmall.setOnTouchListener(audioTouchListener);
    }

    public View.OnTouchListener audioTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning true consumes ACTION_DOWN, so the later UP or CANCEL of the same gesture
            // reaches this listener and stops recording.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //录音次数已满则不再录音
                    if (audioInfos.size() == 6) {
                        Toast.makeText(mContext, "最多录音6次!", Toast.LENGTH_SHORT).show();
                    } else {
                        mPop.showAtLocation(mRlRoot, Gravity.CENTER, 0, 0);
                        mAudioRecoderUtils.startRecord();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Runs on UP or CANCEL even when DOWN refused to record at the limit.
                    mAudioRecoderUtils.stopRecord();
                    mPop.dismiss();
                    break;
            }
            return true;
        }
    };

    private void showPicturePop() {
        // requestEach emits one result per permission; on a grant the photo sheet opens, otherwise
        // a toast asks the user to allow it in settings.
        RxPermissions rxPermission = new RxPermissions(this);

        rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    // 权限被允许
                    showPop();
                } else {
                    Toast.makeText(ProblemAddActivity.this,"请进入设置，授权拍照权限",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void videoPop() {
        // Builds a bottom sheet like showPop whose camera option records a video of up to 30
        // seconds and returns under VIDEO_REQUEST_CODE_2.
        View view = View.inflate(ProblemAddActivity.this, R.layout.layout_video_dialog, null);
        TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        popVideo = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside touch so taps outside the sheet
        // dismiss it.
        popVideo.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popVideo.setOutsideTouchable(true);
        popVideo.setFocusable(true);
        // Dims the window to half alpha while the sheet shows; onDismiss sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popVideo.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        popVideo.setAnimationStyle(R.style.main_menu_photo_anim);
        popVideo.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.tv_camera:
                        PictureSelector.create(ProblemAddActivity.this)
                                .openCamera(PictureMimeType.ofVideo())
                                .videoMaxSecond(30)//显示多少秒以内的视频
                                .recordVideoSecond(30)//录制视频秒数
                                .previewVideo(true)//是否可预览视频
                                .forResult(VIDEO_REQUEST_CODE_2);

                        break;
                }
                // Any click, including cancel, closes the sheet after its action.
                closeVideoPopupWindow();
            }
        };
        tv_camera.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);
    }

    /**
     * Nulls the field after dismissing so the next showPop builds a fresh window.
     */
    public void closePopupWindow() {
        if (popJindian != null && popJindian.isShowing()) {
            popJindian.dismiss();
            popJindian = null;
        }
    }

    public void closeVideoPopupWindow() {
        if (popVideo != null && popVideo.isShowing()) {
            popVideo.dismiss();
            popVideo = null;
        }
    }

    private void showPop() {
        // The camera option opens the picture selector's image camera with request code 188;
        // cancel only closes the sheet.
        View view = View.inflate(ProblemAddActivity.this, R.layout.layout_bottom_dialog, null);
        TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        popJindian = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popJindian.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popJindian.setOutsideTouchable(true);
        popJindian.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popJindian.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        popJindian.setAnimationStyle(R.style.main_menu_photo_anim);
        popJindian.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_camera://拍照

                        PictureSelector.create(ProblemAddActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(188);
                        break;


                }
                closePopupWindow();
            }
        };
        tv_camera.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);
    }

    @SuppressWarnings("deprecation")
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

}
