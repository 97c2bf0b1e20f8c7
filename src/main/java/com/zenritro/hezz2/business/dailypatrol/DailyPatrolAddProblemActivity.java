/*
 * Collects one daily patrol problem report and stores it locally. The user picks an administrative
 * region, then a river, then a reach through three picker fragments whose lists come from chained
 * GET requests. The user also chooses a problem type loaded through DataHelperNew, gets a
 * deduction score either from the server or by typing it, and attaches photos, audio clips and
 * videos. Asynchronous DataHelperNew replies land in mHandler, and camera and video results come
 * back through onActivityResult, all updating shared fields of the activity. On save, the current
 * selections are written to the "user_data" preferences as next time's defaults, and a
 * DailyPatrolNativeProblemEntity with comma-joined media paths is saved through dbUtils before the
 * screen closes.
 */
package com.zenritro.hezz2.business.dailypatrol;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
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
import com.lidroid.xutils.exception.DbException;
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
import com.zenritro.hezz2.entity.DailyPatrolNativeProblemEntity;
import com.zenritro.hezz2.entity.DailyPatrolSelectProblemEntity;
import com.zenritro.hezz2.entity.SimpleReach;
import com.zenritro.hezz2.entity.SimpleRegion;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.CommonPickerFragment;
import com.zenritro.hezz2.view.ListViewNoScroll;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：  日常巡查-填报问题
 */

public class DailyPatrolAddProblemActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnBack;
    private ImageView mIvSaveProblem;
    private RelativeLayout rl_region;
    private TextView tv_region;
    private RelativeLayout rl_river;
    private TextView tv_river;
    private RelativeLayout rl_reach;
    private TextView tv_reach;
    private EditText et_problem_description;
    private LinearLayout ll_choose_problem_type;
    private TextView tv_choose_problem_type;
    private TextView tv_score_type;//扣分类型
    private EditText et_score;//扣分分数

    private CommonPickerFragment mRegionPickerFragment;
    private CommonPickerFragment mRiverPickerFragment;
    private CommonPickerFragment mReachPickerFragment;

    private ImageView ivTakePhoto;
    private GridView gvImage;
    private ImageAdapter imageAdapter;
    /**
     * File paths of the saved, scaled photos, index-aligned with bitmapList. bitmapList holds one
     * extra "add" tile at its end, so after two photos ppList has 2 entries and bitmapList has 3.
     */
    private List<String> ppList = new ArrayList<String>();// 操作数据库的图片列表
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();// 显示GridView的图片列表

    /**
     * Millisecond timestamp used as the camera output file name; startPhotoZoom later passes it to
     * ImageCache.deleteImage before saving the scaled copy under a new name.
     */
    private String photoName;// 照片的名字便于存储
    /**
     * Full path the camera app is told to write to; onActivityResult hands it to startPhotoZoom
     * when the photo request returns.
     */
    private String picPath;

    private ImageView ivAudioSmall;//点击还可录入音频
    private ImageView ibtnAudio;//点击录入音频
    private ListViewNoScroll lvAudio;
    private PopupWindowFactory mPop;

    private TextView tvAudio;
    private ImageView ivAudio;

    private ProblemAudioAdapter audioAdapter;

    /**
     * Recorded audio file paths in recording order, shown by audioAdapter and joined into
     * audioPaths on save.
     */
    private List<String> audioInfos = new ArrayList<>();
    /**
     * Empty until the first video arrives, then three slots where unfilled ones hold the marker
     * string "default_video_background" instead of a path.
     */
    private List<String> videoInfos = new ArrayList<>();

    private AudioRecoderUtils mAudioRecoderUtils;
    private RelativeLayout mRlRoot;
    private ImageView ivRecordVideo;
    private GridView gvVideo;
    private ProblemVideoAdapter videoAdapter;
    /**
     * Used as the request code for the storage and microphone permission request, and matched in
     * onRequestPermissionsResult.
     */
    private static final int VOICE_REQUEST_CODE = 1005;
    private static final int VIDEO_REQUEST_CODE = 1006;

    private List<DailyPatrolSelectProblemEntity> mProblemTypes = new ArrayList<>();//河道巡查问题类型列表
    private DailyPatrolSelectProblemEntity mSelectProblemType;//河道巡查选择的问题类型
    /**
     * Stays -1 until a GET_DEDUCT_SCORE reply or the manual et_score value sets it; whatever it
     * holds at save time is written to buckleScores.
     */
    private int mDeductScore = -1;//当前问题类型所对应的扣分值
    /**
     * Overwritten with the first string the scoring-way request returns, and stored unchanged in
     * entity.pointsType.
     */
    private String pointsType = "1";//扣分类型
    /**
     * Decides on save whether et_score must be filled in and read; it is set by the
     * GET_PATROL_GRADE_WAY reply.
     */
    private boolean mDeductType = true;//扣分类型true为系统判定,false为手动录入
    private SharedPreferences mSharedPreferences;
    /**
     * Receives replies from DataHelperNew requests built with this handler's own obtainMessage().
     * The three cases chain: problem types are requested in onCreate, the scoring way after a type
     * is chosen, and the deduction score only when that way is fixed.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelperNew.GET_PATROL_GRADE_TYPE://问题类型列表
                    if (DataHelperNew.isOk(msg)) {
                        List<DailyPatrolSelectProblemEntity> result = (List<DailyPatrolSelectProblemEntity>) msg.obj;
                        if (result != null && result.size() > 0) {
                            // The list is replaced only when a non-empty result arrives, so a
                            // failed or empty reply keeps the earlier types.
                            mProblemTypes = new ArrayList<>();
                            for (int i = 0; i < result.size(); i++) {
                                mProblemTypes.add(result.get(i));
                            }
                        }
                    }
                    break;
                case DataHelperNew.GET_PATROL_GRADE_WAY://扣分方式
                    if (DataHelperNew.isOk(msg)) {
                        List<String> result = (List<String>) msg.obj;
                        if (result != null && result.size() > 0) {
                            // Only the first element is read; a value containing "1" selects fixed
                            // deduction, and anything else selects manual entry.
                            String result_way = result.get(0);
                            pointsType = result_way;
                            if (result_way.contains("1")) {
                                //固定扣分
                                mDeductType = true;
                                et_score.setVisibility(View.GONE);
                                tv_score_type.setText("扣分类型：固定扣分");
                                // In fixed mode the score for the selected type is requested, and
                                // its reply comes back to this same handler as GET_DEDUCT_SCORE.
                                if (mSelectProblemType != null) {
                                    //获取该问题类型扣分值
                                    DataHelperNew.getDeductScore(mHandler.obtainMessage(), mSelectProblemType.typename);
                                }
                            } else {
                                //录入扣分
                                mDeductType = false;
                                // In manual mode et_score is shown, and its text is parsed into
                                // mDeductScore when the save button is pressed.
                                et_score.setVisibility(View.VISIBLE);
                                tv_score_type.setText("扣分类型：录入扣分");
                            }
                        }
                    }
                    break;
                case DataHelperNew.GET_DEDUCT_SCORE://扣分值
                    if (DataHelperNew.isOk(msg)) {
                        List<String> result = (List<String>) msg.obj;
                        if (result != null && result.size() > 0) {
                            //记录扣分值
                            try {
                                // A reply that is not an integer is ignored, leaving mDeductScore
                                // at its earlier value, which is -1 if it was never set.
                                mDeductScore = Integer.valueOf(result.get(0));
                            } catch (Exception e) {

                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Lists backing the three pickers. Each is replaced wholesale when its request succeeds, and a
     * picker position indexes the list directly because the picker labels are built in the same
     * order.
     */
    private List<SimpleRegion> mRegionLists = new ArrayList<>();
    private List<SimpleReach> mRiverLists = new ArrayList<>();
    private List<SimpleReach> mReachLists = new ArrayList<>();
    /**
     * Current selections. They come either from the server lists or, in initDefautData, from
     * stored strings holding only an id and a name.
     */
    private SimpleRegion mSelectRegion;
    private SimpleReach mSelectRiver;
    private SimpleReach mSelectReach;
    /**
     * Press-and-hold recording. ACTION_DOWN opens the popup and starts recording unless six clips
     * already exist, and ACTION_UP or ACTION_CANCEL stops it; the new file path arrives through
     * onStop. Returning true consumes the DOWN so the later UP is delivered here.
     */
    public OnTouchListener audioTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (audioInfos.size() == 6) {
                        Toast.makeText(mContext, "最多录音6次!", Toast.LENGTH_SHORT).show();
                    } else {
                        mPop.showAtLocation(mRlRoot, Gravity.CENTER, 0, 0);
                        mAudioRecoderUtils.startRecord();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Stop and dismiss also run when the DOWN was refused at the six-clip limit
                    // and no recording started.
                    mAudioRecoderUtils.stopRecord();
                    mPop.dismiss();
                    break;
                }
            }
            return true;
        }
    };
    /**
     * True while the three selections come from stored defaults. rl_river and rl_reach then refuse
     * to open their pickers until a new region is chosen, because the river list callback clears
     * this flag.
     */
    private boolean mDefaultFlag = false;//有否默认选择的行政区域/河流/河段标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailypatrol_add_problem);
        initView();
        initAttachView();
        initChooseProblem();
        // Must follow initAttachView, because StartListener attaches touch listeners to ibtnAudio
        // and ivAudioSmall, which are bound there.
        requestPermissions();
        DataHelperNew.getPatrolGradeType(mHandler.obtainMessage());
        // mSharedPreferences has to be set before initDefautData, which reads from it and writes
        // into the tv_ views bound in initView.
        mSharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);

        //判断是否有默认选择的行政区域和河段
        initDefautData();
    }

    /**
     * Binds the selection and score views, clamps typed scores and routes clicks to onClick.
     */
    private void initView() {
        mRlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        rl_region = (RelativeLayout) findViewById(R.id.rl_region);
        tv_region = (TextView) findViewById(R.id.tv_region);
        rl_river = (RelativeLayout) findViewById(R.id.rl_river);
        tv_river = (TextView) findViewById(R.id.tv_river);
        rl_reach = (RelativeLayout) findViewById(R.id.rl_reach);
        tv_reach = (TextView) findViewById(R.id.tv_reach);
        et_problem_description = (EditText) findViewById(R.id.et_problem_description);
        ll_choose_problem_type = (LinearLayout) findViewById(R.id.ll_choose_problem_type);
        tv_choose_problem_type = (TextView) findViewById(R.id.tv_choose_problem_type);
        tv_score_type = (TextView) findViewById(R.id.tv_score_type);
        et_score = (EditText) findViewById(R.id.et_score);
        et_score.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clamps the manual score into 1..10, so typing "0" becomes "1" and "15" becomes
                // "10", each with a toast. The setText call re-enters this watcher with an
                // in-range value, so it does not change the text again.
                if (!charSequence.toString().isEmpty()) {
                    int score = Integer.valueOf(charSequence.toString());
                    if (score < 1) {
                        et_score.setText("1");
                        ToastUtils.show(DailyPatrolAddProblemActivity.this, "最小扣分为1分");
                    }
                    if (score > 10) {
                        et_score.setText("10");
                        ToastUtils.show(DailyPatrolAddProblemActivity.this, "最大扣分为10分");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //监听
        mBtnBack.setOnClickListener(this);
        rl_region.setOnClickListener(this);
        rl_river.setOnClickListener(this);
        rl_reach.setOnClickListener(this);
        ll_choose_problem_type.setOnClickListener(this);
    }

    /**
     * 照相，录音，录像
     */
    private void initAttachView() {
        // Sets up the three attachment areas: a photo grid, an audio list with a hold-to-record
        // popup, and a video grid.
        mIvSaveProblem = (ImageView) findViewById(R.id.iv_save_problem);
        mIvSaveProblem.setOnClickListener(this);
        ivTakePhoto = (ImageView) findViewById(R.id.iv_take_photo);
        ivTakePhoto.setOnClickListener(this);
        imageAdapter = new ImageAdapter(this, bitmapList);
        imageAdapter.setAction(new ImageAdapter.ImageAction() {

            @Override
            public void delImage(int position) {
                // Removing the same index from bitmapList and ppList keeps them aligned, and the
                // add tile stays last.
                bitmapList.remove(position);
                imageAdapter.notifyDataSetChanged();
                ppList.remove(position);
            }
        });
        imageAdapter.setIsShow(false);
        gvImage = (GridView) findViewById(R.id.gv_photo);
        gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvImage.setAdapter(imageAdapter);
        // 添加最后一项添加图片
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.jia));
        // 点击最后一项拍照，其余项查看图片
        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Both taking and viewing photos require mounted external storage.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                } else if (bitmapList.size() > 6
                        && position == bitmapList.size() - 1) {
                    Toast.makeText(mContext, "最多拍摄6张照片!", Toast.LENGTH_SHORT).show();
                } else {
                    if (position == bitmapList.size() - 1) {
                        showCameraItem();
                    } else {
                        // Opens the viewer at the tapped index over ppList; the index matches
                        // because the tile is the only extra item and it sits last.
                        Intent intent = new Intent(mContext, ShowPhotoActivity.class);
                        intent.putExtra("localphone", "localphone");
                        intent.putExtra("__flag__", position);
                        intent.putStringArrayListExtra("data", (ArrayList<String>) ppList);
                        startActivity(intent);
                    }
                }
            }
        });


        ivAudioSmall = (ImageView) findViewById(R.id.iv_audio);
        ibtnAudio = (ImageView) findViewById(R.id.iv_record_audio);
        lvAudio = (ListViewNoScroll) findViewById(R.id.lv_audio);
        audioAdapter = new ProblemAudioAdapter(this, audioInfos);
        lvAudio.setAdapter(audioAdapter);
        View recorderView = View.inflate(this, R.layout.layout_microphone, null);
        ivAudio = (ImageView) recorderView.findViewById(R.id.iv_recording_icon);
        tvAudio = (TextView) recorderView.findViewById(R.id.tv_recording_time);
        mPop = new PopupWindowFactory(this, recorderView);
        mAudioRecoderUtils = new AudioRecoderUtils();
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                // Maps a level of 0..100 dB onto drawable levels 3000..9000; for example, 50 dB
                // gives 3000 + 6000 * 50 / 100 = 6000.
                ivAudio.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                tvAudio.setText(AppTimeHelper.long2String(time));

            }

            @Override
            public void onStop(String filePath) {
                Toast.makeText(mContext, "录音保存在：" + filePath, Toast.LENGTH_SHORT).show();
                tvAudio.setText(AppTimeHelper.long2String(0));
                // After the first clip, the large record button is swapped for the list plus the
                // small button, and both buttons share audioTouchListener.
                audioInfos.add(filePath);
                audioAdapter.notifyDataSetChanged();
                // 显示录音文件
                if (lvAudio.getVisibility() == View.GONE) {
                    lvAudio.setVisibility(View.VISIBLE);
                    ibtnAudio.setVisibility(View.GONE);
                    ivAudioSmall.setVisibility(View.VISIBLE);
                }
            }

        });

        ivRecordVideo = (ImageView) findViewById(R.id.iv_take_video);
        ivRecordVideo.setOnClickListener(this);
        gvVideo = (GridView) findViewById(R.id.gv_video);
        videoAdapter = new ProblemVideoAdapter(this, videoInfos);
        gvVideo.setAdapter(videoAdapter);
        //录像或播放
        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A marker slot starts recording and passes its position, which comes back in the
                // result so the video fills that slot; a real path is played instead.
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

        // All three media lists start hidden and appear as content is added.
        gvImage.setVisibility(View.GONE);
        gvVideo.setVisibility(View.GONE);
        lvAudio.setVisibility(View.GONE);
    }

    //初始化行政区域、河流、河段选择
    private void initChooseProblem() {

        //初始化行政区域
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                Config.HOST_URLs3
                        + "/patrol/v1/ExeAssPatrol/selectAllRegion",

                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DataHelperNew.ResultMore<SimpleRegion> result = DataHelperNew.ResultMore
                                .fromJson(
                                        responseInfo.result,
                                        new TypeReference<DataHelperNew.ResultMore<SimpleRegion>>() {

                                        });
                        // On failure or missing data, the previous list and picker contents stay
                        // in place, since onFailure does nothing.
                        if (result != null && result.getData() != null) {
                            List<SimpleRegion> getedRegionList = result.getData();
                            mRegionLists = new ArrayList<>();
                            mRegionLists.addAll(getedRegionList);
                            int len = mRegionLists.size();
                            String[] data = new String[len];
                            for (int i = 0; i < len; i++) {
                                // Picker labels follow mRegionLists order, so the picker position
                                // selects the matching region.
                                data[i] = mRegionLists.get(i).area_name;
                            }
                            mRegionPickerFragment.initData(data);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });

        mRegionPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_regionpicker);
        mRegionPickerFragment.setTitle("请选择行政区域");

        mRegionPickerFragment.hide();
        mRegionPickerFragment.setOnSelectedListener(new CommonPickerFragment.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                // Ignores positions outside the current list, for example a pick made before any
                // data has loaded.
                if (mRegionLists.size() >= position + 1) {
                    mSelectRegion = mRegionLists.get(position);
                    tv_region.setText(mSelectRegion.area_name);
                    //重新获取河流列表，存入mRiverLists中
                    RequestParams params = new RequestParams();
                    params.addHeader("Access-Token", user.getKey());
                    // Rivers are filtered by the selected region's id.
                    params.addQueryStringParameter("regionId", mSelectRegion.id);
                    httpUtils.send(
                            HttpRequest.HttpMethod.GET,
                            Config.HOST_URLs3
                                    + "/patrol/v1/ExeAssPatrol/selectRiver",
                            params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    DataHelperNew.ResultMore<SimpleReach> result = DataHelperNew.ResultMore
                                            .fromJson(
                                                    responseInfo.result,
                                                    new TypeReference<DataHelperNew.ResultMore<SimpleReach>>() {

                                                    });
                                    if (result != null && result.getData() != null) {
                                        List<SimpleReach> getedRiverList = result.getData();

                                        mRiverLists = new ArrayList<>();
                                        mRiverLists.addAll(getedRiverList);
                                        int len = mRiverLists.size();
                                        String[] data = new String[len];
                                        for (int i = 0; i < len; i++) {
                                            data[i] = mRiverLists.get(i).reachName;
                                        }

                                        //清空点击默认flag
                                        mDefaultFlag = false;

                                        mRiverPickerFragment.initData(data);
                                        mRiverPickerFragment.setPosition(0);
                                        tv_river.setText(null);
                                        mSelectRiver = null;
                                        tv_reach.setText(null);
                                        mSelectReach = null;
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {

                                }
                            });
                }


            }
        });

        mRiverPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_riverpicker);
        mRiverPickerFragment.setTitle("请选择问题河流");
        mRiverPickerFragment.hide();
        mRiverPickerFragment.setOnSelectedListener(new CommonPickerFragment.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                // Same bounds check as the region picker, against the river list.
                if (mRiverLists.size() >= position + 1) {
                    mSelectRiver = mRiverLists.get(position);
                    tv_river.setText(mSelectRiver.reachName);
                    //重新获取河段列表，存入mReachLists中
                    RequestParams params = new RequestParams();
                    params.addHeader("Access-Token", user.getKey());
                    params.addQueryStringParameter("regionId", mSelectRegion.id);
                    // The river's reachCode is sent as riverId, together with the region id.
                    params.addQueryStringParameter("riverId", mSelectRiver.reachCode);

                    httpUtils.send(
                            HttpRequest.HttpMethod.GET,
                            Config.HOST_URLs3
                                    + "/patrol/v1/ExeAssPatrol/selectReach",
                            params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    DataHelperNew.ResultMore<SimpleReach> result = DataHelperNew.ResultMore
                                            .fromJson(
                                                    responseInfo.result,
                                                    new TypeReference<DataHelperNew.ResultMore<SimpleReach>>() {

                                                    });
                                    if (result != null && result.getData() != null) {
                                        List<SimpleReach> getedReachList = result.getData();
                                        mReachLists = new ArrayList<>();
                                        mReachLists.addAll(getedReachList);
                                        int len = mReachLists.size();
                                        String[] data = new String[len];
                                        for (int i = 0; i < len; i++) {
                                            data[i] = mReachLists.get(i).reachName;
                                        }
                                        mReachPickerFragment.initData(data);
                                        mReachPickerFragment.setPosition(0);
                                        // The first reach is selected automatically, so a save can
                                        // go ahead without opening the reach picker. An empty list
                                        // keeps whatever mSelectReach held before.
                                        if (mReachLists.size() > 0) {
                                            tv_reach.setText(mReachLists.get(0).reachName);
                                            mSelectReach = mReachLists.get(0);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {

                                }
                            });
                }
            }
        });

        mReachPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_reachpicker);
        mReachPickerFragment.setTitle("请选择问题河段");
        mReachPickerFragment.hide();
        mReachPickerFragment.setOnSelectedListener(new CommonPickerFragment.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                // Bounds-checked pick from the reach list; no further request follows.
                if (mReachLists.size() >= position + 1) {
                    mSelectReach = mReachLists.get(position);
                    tv_reach.setText(mSelectReach.reachName);
                }
            }
        });
    }

    /**
     * Offers a take-photo option. Choosing it builds a timestamped path under
     * Config.CameraSavePath, creates missing parent directories and launches the camera.
     */
    public void showCameraItem() {
        String[] stringItems = {"拍照", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(stringItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    photoName = "" + AppTimeHelper.get().nowInMillis();
                    picPath = Config.CameraSavePath + photoName + ".jpg";
                    File myCaptureFile = new File(picPath);
                    if (!myCaptureFile.getParentFile().exists()) {
                        myCaptureFile.getParentFile().mkdirs();
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Below Android N a file Uri is passed directly. From N on, a FileProvider
                    // content Uri with authority package name + ".fileprovider" and a read grant
                    // is used instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myCaptureFile));
                    } else {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(mContext, getPackageName()+".fileprovider", myCaptureFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                    }
                    // The result returns to onActivityResult under PHOTOINTENTREQUESTCODE, which
                    // reads picPath.
                    startActivityForResult(intent, BaseConstant.PHOTOINTENTREQUESTCODE);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.iv_save_problem:
                // Ignores rapid repeat taps on save.
                if (!DateUtil.isFastDoubleClick()) {
                    // Checks run in the order region, river, reach, problem type; the first
                    // missing one shows a toast and stops the save.
                    if (mSelectRegion == null) {
                        ToastUtils.show(mContext, "请选择行政区域");
                        return;
                    }
                    if (mSelectRiver == null) {
                        ToastUtils.show(mContext, "请选择问题河流");
                        return;
                    }
                    if (mSelectReach == null) {
                        ToastUtils.show(mContext, "请选择问题河段");
                        return;
                    }
                    if (mSelectProblemType == null) {
                        ToastUtils.show(mContext, "请先选择问题类型");
                        return;
                    }
                    // In manual mode the typed score is parsed; text that is not an integer leaves
                    // mDeductScore as it was.
                    if (!mDeductType) {
                        if (Strings.isNullOrEmpty(et_score.getText().toString())) {
                            ToastUtils.show(mContext, "请输入所扣分数");
                            return;
                        } else {
                            try {
                                mDeductScore = Integer.valueOf(et_score.getText().toString());
                            } catch (Exception e) {

                            }
                        }
                    }
                    // At least one photo is required, while audio and video are optional.
                    if (ppList.size() == 0) {
                        Toast.makeText(this, "请至少拍摄一张照片！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        saveProblem();
                    }
                }
                break;
            case R.id.iv_take_photo:
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                } else {
                    showCameraItem();
                }
                break;
            case R.id.iv_take_video:
                Intent intent = new Intent(mContext, VideoRecordActivity.class);
                startActivityForResult(intent, VIDEO_REQUEST_CODE);
                break;
            case R.id.ll_choose_problem_type:
                // Dialog items are built from mProblemTypes at tap time, so before the types load
                // the dialog has no entries.
                final int typeLen = mProblemTypes.size();
                String[] items = new String[typeLen];
                for (int i = 0; i < mProblemTypes.size(); i++) {
                    items[i] = mProblemTypes.get(i).typename;
                }
                new AlertDialog.Builder(mContext).setTitle("巡查问题类型").setCancelable(true).
                        setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                tv_choose_problem_type.setText(mProblemTypes.get(which).typename);
                                // Choosing a type triggers the scoring-way request, which in fixed
                                // mode also triggers the score request, all handled in mHandler.
                                mSelectProblemType = mProblemTypes.get(which);
                                //记录扣分基准类型
                                DataHelperNew.getPatrolScoreWay(mHandler.obtainMessage(), mSelectProblemType.typename);
                            }
                        }).show();
                break;
            case R.id.rl_region:
                // Only one picker is visible at a time.
                mRegionPickerFragment.show();
                mRiverPickerFragment.hide();
                mReachPickerFragment.hide();
                break;
            case R.id.rl_river:
                if (mSelectRegion != null) {
                    // While defaults are in effect, the river picker stays closed and the user is
                    // asked to choose a region first.
                    if (!mDefaultFlag) {
                        mRegionPickerFragment.hide();
                        mReachPickerFragment.hide();
                        mRiverPickerFragment.show();
                    } else {
                        Toast.makeText(this, "请选择行政区域", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请选择行政区域", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_reach:
                if (mSelectRiver != null) {
                    // Same default-state rule as the river row, for the reach picker.
                    if (!mDefaultFlag) {
                        mRegionPickerFragment.hide();
                        mRiverPickerFragment.hide();
                        mReachPickerFragment.show();
                    } else {
                        Toast.makeText(this, "请选择问题河流", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请选择问题河流", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 压缩拍摄的照片并加入图片列表
     *
     * @param uri 照片路径
     */
    public void startPhotoZoom(String uri) {
        // The first photo swaps the take-photo button for the grid. The bitmap is scaled by
        // ToolUtil, the camera file named by photoName is deleted from ImageCache, and the scaled
        // bitmap is saved under a new timestamp name in Config.ImageCachePath. Its path goes to
        // ppList and the bitmap is inserted before the tile, so [p1, tile] becomes [p1, p2, tile].
        // Nothing is added if scaling returns null.
        if (ivTakePhoto.getVisibility() == View.VISIBLE) {
            ivTakePhoto.setVisibility(View.GONE);
            gvImage.setVisibility(View.VISIBLE);
        }
        if (uri != null) {
            Bitmap photo = ToolUtil.getScaleBitmap(uri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (photo != null) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                ImageCache.getInstance(mContext).deleteImage(photoName);
                String save_photname = AppTimeHelper.get().nowInMillis() + ".jpg";
                ImageCache.getInstance(mContext).saveBmpToSd(photo, save_photname);// 保存压缩后图片
                ppList.add(Config.ImageCachePath + "/" + save_photname);
                bitmapList.add(bitmapList.size() - 1, photo);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        // Both storage and microphone permission are needed for recording. When both are granted
        // the touch listeners are attached now; otherwise they are requested and attached only in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission
                (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission
                (this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

                ) {
            StartListener();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
            }, VOICE_REQUEST_CODE);
        }
    }

    /**
     * Enables hold-to-record on both the large and the small audio buttons.
     */
    public void StartListener() {
        ibtnAudio.setOnTouchListener(audioTouchListener);
        ivAudioSmall.setOnTouchListener(audioTouchListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Attaches the listeners only when every requested permission was granted, so any denial
        // leaves the record buttons without a touch listener.
        if (requestCode == VOICE_REQUEST_CODE && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            StartListener();
        }
    }

    /**
     * 处理拍照、录像返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles returns from the video recorder and the camera.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case VIDEO_REQUEST_CODE:
                if (data != null) {
                    String path = data.getStringExtra("videourl");
                    int position = data.getIntExtra("position", 0);
                    if (!TextUtils.isEmpty(path)) {
                        // For the first video, three marker slots are created and the path goes
                        // into slot 0. Later videos replace the slot at the returned position,
                        // which defaults to 0; recording from slot 2 gives [v1, marker, v2].
                        if (videoInfos.size() == 0) {
                            gvVideo.setVisibility(View.VISIBLE);
                            ivRecordVideo.setVisibility(View.GONE);
                            for (int i = 0; i < 3; i++) {
                                videoInfos.add("default_video_background");
                            }
                            videoInfos.set(0, path);
                        } else {
                            videoInfos.set(position, path);
                        }
                        videoAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case BaseConstant.PHOTOINTENTREQUESTCODE:
                // startPhotoZoom adds an image only when the file at picPath scales to a non-null
                // bitmap.
                startPhotoZoom(picPath);
                break;
        }
    }

    /**
     * 保存问题
     */
    private void saveProblem() {
        // Stores the selections as defaults first, then builds and saves the entity.
        saveDefaultData();

        // longlat[0] is read as longitude and longlat[1] as latitude.
        double longitude = LocationHelper.longlat[0];
        double latitude = LocationHelper.longlat[1];

        // Links the problem to the current patrol record; an empty string is used when no id is
        // stored.
        String recordId = mSharedPreferences.getString("daily_patrol_uuid", "");

        DailyPatrolNativeProblemEntity entity = new DailyPatrolNativeProblemEntity();
        entity.riverId = mSelectRiver.reachCode;//问题河流ID
        entity.riverName = mSelectRiver.reachName;//问题河流名称
        entity.regionId = mSelectRegion.id;//行政区域id
        entity.regionName = mSelectRegion.area_name;//行政区域名称
        entity.reachId = mSelectReach.reachCode;//问题河段ID
        entity.reachName = mSelectReach.reachName;//问题河段名称

        entity.recordId = recordId;//记录ID
        entity.riverQuestionId = mSelectProblemType.id;//问题类型ID
        entity.riverQuestion = mSelectProblemType.typename;//问题类型名称
        entity.pointsType = pointsType;//扣分类型
        // Writes "-1" when no score was ever fetched or entered.
        entity.buckleScores = String.valueOf(mDeductScore);//扣分点数
        entity.location = mSelectRegion.area_name;//问题定位，用问题所在行政区域名称表示
        entity.longitude = String.valueOf(longitude);//问题定位经度
        entity.latitude = String.valueOf(latitude);//问题定位纬度
        entity.description = et_problem_description.getText().toString().trim();

        StringBuilder sbPhoto = new StringBuilder();
        // Joins the paths with commas, so ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg" and an empty list
        // gives "".
        for (int i = 0, size = ppList.size(); i < size; i++) {
            sbPhoto.append(ppList.get(i));
            if (i != (size - 1)) {
                sbPhoto.append(",");
            }
        }
        entity.photoPaths = sbPhoto.toString();
        StringBuilder sbRecord = new StringBuilder();
        for (int i = 0, size = audioInfos.size(); i < size; i++) {
            sbRecord.append(audioInfos.get(i));
            if (i != (size - 1)) {
                sbRecord.append(",");
            }
        }
        entity.audioPaths = sbRecord.toString();

        StringBuilder sbVideo = new StringBuilder();
        for (int i = 0, size = videoInfos.size(); i < size; i++) {
            // Marker slots are skipped, and a comma goes before every kept path except the first,
            // so [v1, marker, v2] gives "v1,v2".
            if (!"default_video_background".equals(videoInfos.get(i))) {
                if (sbVideo.length() > 0) {
                    sbVideo.append(",");
                }
                sbVideo.append(videoInfos.get(i));
            }
        }
        entity.videoPaths = sbVideo.toString();

        try {
            // On DbException a failure toast is shown and the screen stays open, so the user can
            // try again.
            dbUtils.save(entity);
            Toast.makeText(mContext, R.string.save_success, Toast.LENGTH_SHORT).show();
            finishActivity();
        } catch (DbException e) {
            Toast.makeText(mContext, R.string.save_fail, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 保存默认选择的行政区域、河流、河段
     */
    private void saveDefaultData() {
        // Each key is committed separately. initDefautData reads these keys the next time the
        // screen opens.
        mSharedPreferences.edit().putBoolean("is_has_daily_patrol_default_data", true).commit();
        mSharedPreferences.edit().putString("daily_patrol_default_regionid", mSelectRegion.id).commit();
        mSharedPreferences.edit().putString("daily_patrol_default_regionname", mSelectRegion.area_name).commit();
        mSharedPreferences.edit().putString("daily_patrol_default_riverid", mSelectRiver.reachCode).commit();
        mSharedPreferences.edit().putString("daily_patrol_default_rivername", mSelectRiver.reachName).commit();
        mSharedPreferences.edit().putString("daily_patrol_default_reachid", mSelectReach.reachCode).commit();
        mSharedPreferences.edit().putString("daily_patrol_default_reachname", mSelectReach.reachName).commit();
    }

    /**
     * 有默认选择的行政区域、河流、河段，则初始化
     */
    private void initDefautData() {
        // Rebuilds the three selections from stored strings, with missing keys read as "". The
        // rebuilt objects carry only an id and a name, and mDefaultFlag then keeps the river and
        // reach pickers closed until a new region is chosen.
        mDefaultFlag = mSharedPreferences.getBoolean("is_has_daily_patrol_default_data", false);
        if (mDefaultFlag) {
            String daily_patrol_default_regionid = mSharedPreferences.getString("daily_patrol_default_regionid", "");
            String daily_patrol_default_regionname = mSharedPreferences.getString("daily_patrol_default_regionname", "");
            String daily_patrol_default_riverid = mSharedPreferences.getString("daily_patrol_default_riverid", "");
            String daily_patrol_default_rivername = mSharedPreferences.getString("daily_patrol_default_rivername", "");
            String daily_patrol_default_reachid = mSharedPreferences.getString("daily_patrol_default_reachid", "");
            String daily_patrol_default_reachname = mSharedPreferences.getString("daily_patrol_default_reachname", "");

            //初始化显示
            mSelectRegion = new SimpleRegion();
            mSelectRegion.id = daily_patrol_default_regionid;
            mSelectRegion.area_name = daily_patrol_default_regionname;
            tv_region.setText(mSelectRegion.area_name);

            mSelectRiver = new SimpleReach();
            mSelectRiver.reachCode = daily_patrol_default_riverid;
            mSelectRiver.reachName = daily_patrol_default_rivername;
            tv_river.setText(mSelectRiver.reachName);

            mSelectReach = new SimpleReach();
            mSelectReach.reachCode = daily_patrol_default_reachid;
            mSelectReach.reachName = daily_patrol_default_reachname;
            tv_reach.setText(mSelectReach.reachName);
        }
    }
}
