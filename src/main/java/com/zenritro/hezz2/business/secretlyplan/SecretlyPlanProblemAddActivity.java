/*
 * Screen that files either a new problem (problemFlag 0) or a quick snapshot (problemFlag 1)
 * against the inspection record passed in the intent, or shows an existing one read-only
 * (problemFlag 2). onCreate builds the views, fills the header from the intent's entity, loads the
 * parent event types for the type picker and asks for storage and microphone permissions. While
 * editing, photos, press-and-hold audio recordings and recorded videos collect as local file paths
 * in ppList, audioInfos and videoInfos, and bitmapList holds the photo thumbnails plus a trailing
 * add placeholder. Saving checks the form, asks for confirmation, posts the report through
 * submitAdd and passes the server-assigned id to uploadAttachs, which sends each file in its own
 * request, one after another, and finishes with RESULT_OK after the last. In view mode the
 * entity's comma-separated attachment paths are downloaded and sorted into the three lists by file
 * extension.
 */
package com.zenritro.hezz2.business.secretlyplan;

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
import android.os.Build;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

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
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.business.mediarecord.AudioRecoderUtils;
import com.zenritro.hezz2.business.mediarecord.MediaPlayActivity;
import com.zenritro.hezz2.business.mediarecord.PopupWindowFactory;
import com.zenritro.hezz2.business.mediarecord.VideoRecordActivity;
import com.zenritro.hezz2.entity.EventType;
import com.zenritro.hezz2.entity.SecretlyProblemEntity;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.TokenRequestParams;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.ListViewNoScroll;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 暗查问题/随手拍新增及查看
 */

public class SecretlyPlanProblemAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key for the SecretlyProblemEntity this screen needs. initData reads it without a null
     * check, so every caller must supply it.
     */
    public static final String INTENT_SECRETLY_PROBLEM_ENTITY = "intent_secretly_problem_entity";
    /**
     * Intent key for the mode: 0 (the default when absent) adds a problem, 1 adds a snapshot, and
     * 2 opens a read-only view.
     */
    public static final String INTENT_PROBLEMFLAG = "intent_problemflag";

    private RelativeLayout mRlRoot;
    private TextView mTvShowTitle;
    private Button mBtnBack;
    private TextView mTvDate;
    private TextView mTvRegion;
    private TextView mTvReach;
    private EditText mEtProblemPosition;
    private EditText mEtProblemContent;
    private LinearLayout mLlChooseProblemType;
    private TextView mTvChooseProblemType;
    private LinearLayout mLlProcessDate;
    private TextView mTvProcessDate;
    private LinearLayout mLlUploadAttach;
    private ImageView mIvSaveProblem;

    /**
     * The audio-record buttons: ibtnAudio is the large one shown before any recording and
     * ivAudioSmall replaces it after the first. ivAudio and tvAudio live inside the recording
     * popup.
     */
    private ImageView ivAudioSmall;
    private ImageView ivAudio, ibtnAudio;
    private TextView tvAudio;
    /**
     * Popup holding the microphone level icon and elapsed time; it is shown while a recording
     * runs.
     */
    private PopupWindowFactory mPop;
    private AudioRecoderUtils mAudioRecoderUtils;

    private ImageView ivTakePhoto, ivRecordVideo;

    /**
     * Id of the inspection record this report belongs to, taken from the intent entity and sent as
     * "anzhaid" in submitAdd.
     */
    private String anzhaid;
    /**
     * Mode chosen in initData. It controls which rows are visible, which checks run on save and
     * which status and id submitAdd uses.
     */
    private int problemFlag = 0;

    /**
     * Local file paths of the photos, kept in step with bitmapList. Index i in both lists is the
     * same photo, because the add placeholder always stays last in bitmapList while editing.
     */
    private List<String> ppList = new ArrayList<>();
    /**
     * Thumbnails for the photo grid. While editing the last entry is the "add" bitmap, so with n
     * photos the size is n + 1. View mode clears it and holds only downloaded images.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();
    private ImageAdapter imageAdapter;
    private GridView gvImage;
    /**
     * Timestamp name and full path of the file the camera is told to write. onActivityResult reads
     * picPath after the camera returns.
     */
    private String photoName, picPath;

    private List<String> audioInfos = new ArrayList<>();
    private ProblemAudioAdapter audioAdapter;
    private ListViewNoScroll lvAudio;

    /**
     * Video grid entries. After the first recording this becomes exactly three slots, each holding
     * a file path or the "default_video_background" placeholder.
     */
    private List<String> videoInfos = new ArrayList<>();
    private ProblemVideoAdapter videoAdapter;
    private GridView gvVideo;
    /**
     * Request codes: the video one is shared by both ways into VideoRecordActivity, and the voice
     * one is used for the combined storage and microphone permission request.
     */
    private static final int VIDEO_REQUEST_CODE = 1006;
    private static final int VOICE_REQUEST_CODE = 1005;

    /**
     * Parent-level event types from the server, in response order. Dialog item index "which" maps
     * directly onto this list.
     */
    private List<EventType> mEventDatas = new ArrayList<>();
    /**
     * Cached type-choice dialog builder. It stays null until the dialog is first opened and is
     * reset to null once the types have loaded.
     */
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_secretly_plan_problem_add);
        // initData has to run after both view setups because it fills and toggles the adapters and
        // grids they create.
        initView();
        initAttachView();
        initData();
        // Asynchronous. Until it returns, mEventDatas is empty and a type dialog opened then lists
        // nothing.
        initEventData();
        // Runs last because granting permission attaches touch listeners to the audio buttons that
        // initAttachView created.
        requestPermissions();
  }

    private void initEventData(){
        RequestParams params = TokenRequestParams.getTokenRequestParams();
        // Type "3" selects the event-type set requested here. The response is parsed as a list of
        // EventType.
        params.addQueryStringParameter("type", "3");
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/eventMgr/v1/event/getEventTypes"
                , params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DataHelperNew.ResultMore resultMore = DataHelperNew.ResultMore.fromJson(responseInfo.result
                        , new TypeReference<DataHelperNew.ResultMore<EventType>>() {
                        });
                List<EventType> datas = resultMore.getData();
                if (datas != null) {
                    for (EventType eventType : datas) {
                        // Only top-level types are offered; child types are dropped.
                        if (eventType.isParent()) {
                            mEventDatas.add(eventType);
                        }
                    }
                }
                // Without this, a dialog built before the response arrived would keep showing an
                // empty item list on every later open.
                builder = null;
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }


    /**
     * Binds the header and form views and routes their clicks to onClick by view id.
     */
    private void initView() {
        mRlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        mTvShowTitle = (TextView) findViewById(R.id.show_title);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvReach = (TextView) findViewById(R.id.tv_reach);
        mEtProblemPosition = (EditText) findViewById(R.id.et_problem_position);
        mEtProblemContent = (EditText) findViewById(R.id.et_problem_content);
        mLlChooseProblemType = (LinearLayout) findViewById(R.id.ll_choose_problem_type);
        mTvChooseProblemType = (TextView) findViewById(R.id.tv_choose_problem_type);
        mLlProcessDate = (LinearLayout) findViewById(R.id.ll_process_date);
        mTvProcessDate = (TextView) findViewById(R.id.tv_process_date);
        mLlUploadAttach = (LinearLayout) findViewById(R.id.ll_upload_attach);
        mIvSaveProblem = (ImageView) findViewById(R.id.iv_save_problem);

        mBtnBack.setOnClickListener(this);
        mLlChooseProblemType.setOnClickListener(this);
        mLlProcessDate.setOnClickListener(this);
        mIvSaveProblem.setOnClickListener(this);
    }

    /**
     * Sets up the three attachment areas (photo grid, audio list with press-to-record popup, video
     * grid). All three start hidden behind their large "add" buttons until the first item exists.
     */
    private void initAttachView() {
        ivTakePhoto = (ImageView) findViewById(R.id.iv_take_photo);
        ivTakePhoto.setOnClickListener(this);
        imageAdapter = new ImageAdapter(this, bitmapList);
        // Deleting a thumbnail removes the same index from ppList. This works only because the
        // placeholder sits after every photo, so thumbnail and path indexes match.
        imageAdapter.setAction(new ImageAdapter.ImageAction() {
            @Override
            public void delImage(int index) {
                bitmapList.remove(index);
                imageAdapter.notifyDataSetChanged();
                ppList.remove(index);
            }
        });
        imageAdapter.setIsShow(false);
        gvImage = (GridView) findViewById(R.id.gv_photo);
        // Transparent selector, so tapping a cell shows no highlight.
        gvImage.setSelector(new ColorDrawable(0));
        gvImage.setAdapter(imageAdapter);
        Bitmap btu = BitmapFactory.decodeResource(getResources(),
                R.drawable.jia);
        // Adds the "add" placeholder as the only entry. Every captured photo is later inserted in
        // front of it.
        bitmapList.add(btu);

        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //检测内存卡状态
                String state = Environment.getExternalStorageState();
                // Photos are written to external storage, so taps are refused while it is not
                // mounted.
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                    return;
                }

                //上报时最多6张图
                if (bitmapList.size() > 6 && position == bitmapList.size() - 1 && problemFlag != 2) {
                    // Reached when the placeholder is tapped with six photos already held: size 7
                    // is six photos plus the placeholder, while five photos (size 6) still open
                    // the camera. View mode skips the limit.
                    Toast.makeText(mContext, "最多拍摄6张照片!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Outside view mode the last cell is the placeholder and opens the camera; any
                // other cell shows that photo full screen from its local path.
                if (position == bitmapList.size() - 1 && problemFlag != 2) {
                    showCameraItem();
                } else {  //查看图片
                    Intent intent = new Intent(mContext, ShowPhotoActivity.class);
                    intent.putExtra("localphone", "localphone");
                    intent.putExtra("__flag__", position);
                    // The cast holds because ppList is created as an ArrayList. The viewer gets
                    // every path plus the tapped index under "__flag__".
                    intent.putStringArrayListExtra("data", (ArrayList<String>)ppList);
                    startActivity(intent);
                }
            }
        });

        ivAudioSmall = (ImageView) findViewById(R.id.iv_audio);
        ibtnAudio = (ImageView) findViewById(R.id.iv_record_audio);
        lvAudio = (ListViewNoScroll) findViewById(R.id.lv_audio);
        audioAdapter = new ProblemAudioAdapter(this, audioInfos);
        lvAudio.setAdapter(audioAdapter);

        // The popup's layout is inflated on its own, so its views come from this detached view and
        // not from the activity layout.
        View view = View.inflate(this, R.layout.layout_microphone, null);
        ivAudio = (ImageView) view.findViewById(R.id.iv_recording_icon);
        tvAudio = (TextView) view.findViewById(R.id.tv_recording_time);
        mPop = new PopupWindowFactory(this, view);
        //录音类初始化
        mAudioRecoderUtils = new AudioRecoderUtils();
        //录音、声音大小监听
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            //录音中......
            @Override
            public void onUpdate(double db, long time) {
                // Maps the decibel value onto the drawable level: db 0 gives 3000, db 50 gives
                // 6000 and db 100 gives 9000.
                ivAudio.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                tvAudio.setText(AppTimeHelper.long2String(time));

            }

            //录音结束，filePath为保存路径
            @Override
            public void onStop(String filePath) {
                // Each finished recording's file path is appended to audioInfos, which later feeds
                // the upload list.
                Toast.makeText(mContext, String.format("录音保存在：%s", filePath), Toast.LENGTH_SHORT).show();
                tvAudio.setText(AppTimeHelper.long2String(0));

                audioInfos.add(filePath);
                audioAdapter.notifyDataSetChanged();

                // Runs only on the first recording: it reveals the list and swaps the large button
                // for the small one, and both carry the same touch listener.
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
        videoAdapter = new ProblemVideoAdapter(SecretlyPlanProblemAddActivity.this, videoInfos);
        gvVideo.setAdapter(videoAdapter);
        // A placeholder slot opens the recorder and passes its position so the result can fill
        // that slot. A real path plays the video.
        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                // The literal placeholder string marks an empty slot here, in onActivityResult and
                // when building the upload list, so all three must use the same value.
                if ("default_video_background".equals(videoInfos.get(postion))) {
                    Intent intent = new Intent(mContext,
                            VideoRecordActivity.class);
                    intent.putExtra("position", postion);
                    startActivityForResult(intent, VIDEO_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(mContext,
                            MediaPlayActivity.class);
                    intent.putExtra("url", videoInfos.get(postion));
                    startActivity(intent);
                }
            }
        });

        // All three lists start hidden. startPhotoZoom, the audio onStop callback and
        // onActivityResult reveal them when the first item arrives, and view mode reveals them all
        // at once.
        gvImage.setVisibility(View.GONE);
        gvVideo.setVisibility(View.GONE);
        lvAudio.setVisibility(View.GONE);
    }

    /**
     * Fills the header from the intent entity and sets up the chosen mode. For view mode it also
     * starts one download per stored attachment.
     */
    private void initData() {
        // The report date shown is today. View mode for a snapshot replaces it with the stored
        // report time.
        String todayDate = DateUtil.formatDate(new Date(),"yyyy-MM-dd");
        mTvDate.setText(todayDate);
        Intent intent = getIntent();
        SecretlyProblemEntity secretlyProblemEntity = (SecretlyProblemEntity) intent.getSerializableExtra(INTENT_SECRETLY_PROBLEM_ENTITY);
        mTvRegion.setText(secretlyProblemEntity.regionname); //区域
        // The tags hold the region and reach ids, which submitAdd casts back to String, so they
        // must be strings.
        mTvRegion.setTag(secretlyProblemEntity.regionid);
        mTvReach.setText(secretlyProblemEntity.reachname);  //河段名称
        mTvReach.setTag(secretlyProblemEntity.reachid);
        anzhaid = secretlyProblemEntity.id;
        problemFlag = getIntent().getIntExtra(INTENT_PROBLEMFLAG, 0);
        // Snapshot mode drops the type and deadline rows. The save checks and submitAdd skip those
        // fields as well.
        if (problemFlag == 1) {  //新增随手拍
            mTvShowTitle.setText("新增随手拍");
            mEtProblemContent.setHint("请输入随手拍相关描述");
            mLlChooseProblemType.setVisibility(View.GONE);
            mLlProcessDate.setVisibility(View.GONE);

        } else if (problemFlag == 2) {  //查询

            // View mode makes both text fields unfocusable and disables the pickers, so nothing
            // can be edited. It also hides the attach and save controls, which means submitAdd is
            // never reached in this mode.
            mTvShowTitle.setText("问题查看");
            if (StringUtil.isEmptyString(secretlyProblemEntity.description)) {
                mEtProblemContent.setHint(null);
            } else {
                mEtProblemContent.setText(secretlyProblemEntity.description);  //问题描述
            }
            if (StringUtil.isEmptyString(secretlyProblemEntity.address)) {
                mEtProblemPosition.setHint(null);
            } else {
                mEtProblemPosition.setText(secretlyProblemEntity.address); //具体位置
            }
            mEtProblemContent.setFocusable(false);
            mEtProblemContent.setFocusableInTouchMode(false);
            mEtProblemPosition.setFocusable(false);
            mEtProblemPosition.setFocusableInTouchMode(false);
            mLlChooseProblemType.setEnabled(false);
            mLlProcessDate.setEnabled(false);
            findViewById(R.id.iv_drop1).setVisibility(View.GONE);
            findViewById(R.id.iv_drop2).setVisibility(View.GONE);
            mLlUploadAttach.setVisibility(View.GONE);
            mIvSaveProblem.setVisibility(View.GONE);

            //如果是查看问题则区分问题 ，区别显示布局
            if (StringUtil.isEmptyString(secretlyProblemEntity.typename)) { //随手拍
                // A record without a type name is treated as a snapshot.
                mTvShowTitle.setText("随手拍查看");
                mLlChooseProblemType.setVisibility(View.GONE);
                mTvDate.setText(secretlyProblemEntity.reporttime);
            } else {
                mTvChooseProblemType.setText(secretlyProblemEntity.typename);
            }

            // The deadline row is shown only when the record has one. Its text gets a label prefix
            // that the editing modes never add.
            if (StringUtil.isEmptyString(secretlyProblemEntity.processLimited)) {
                mLlProcessDate.setVisibility(View.GONE);
            } else {
                mTvProcessDate.setText( "处理期限: " + secretlyProblemEntity.processLimited);
            }

            // Removes the add placeholder, so here every grid cell is a downloaded photo and taps
            // always open the viewer.
            bitmapList.clear();
            ivAudioSmall.setVisibility(View.GONE);
            gvImage.setVisibility(View.VISIBLE);
            lvAudio.setVisibility(View.VISIBLE);
            gvVideo.setVisibility(View.VISIBLE);

            imageAdapter.setEdiTable(false);
            audioAdapter.setShowDel(false);
            videoAdapter.setShowDel(false);

            // The attachment string must be non-null. An empty one splits into a single empty
            // element, and the early return then skips all downloads.
            String assess[] = secretlyProblemEntity.assessoryyuan.split(",");
            if (assess.length == 1 && StringUtil.isEmptyString(assess[0])) {
                return;
            }
            for (int i = 0; i < assess.length; i++) {
                // The name after the last "/" (or a bare name) gets a leading "/" so it joins
                // directly onto the cache directory.
                String temp = "/" + assess[i].substring(assess[i].lastIndexOf("/") + 1);
                // Each file is cached under its own file name, for example "a/b/c.jpg" becomes
                // Config.ImageLoaderCache + "/c.jpg".
                String cachePath = Config.ImageLoaderCache + temp;
                // Downloads run in parallel, so items are added in the order they finish and not
                // in the stored order. A failed download is left out silently.
                httpUtils.download(Config.HOST_URL_IMAGE3 + assess[i], cachePath,
                        new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                String picturePath = responseInfo.result.getPath();
                                // Files are sorted by a substring test on the path, so a path
                                // containing "jpg", "jpeg" or "png" anywhere counts as a photo
                                // before the audio and video tests run.
                                if (picturePath.contains("jpg") || picturePath.contains("jpeg") || picturePath.contains("png")) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                                    // Thumbnail and path are added together so ppList indexes
                                    // match the grid when the viewer opens.
                                    bitmapList.add(bitmap);
                                    ppList.add(picturePath);
                                    imageAdapter.notifyDataSetChanged();
                                } else if (picturePath.contains("mp3")) {
                                    audioInfos.add(picturePath);
                                    audioAdapter.notifyDataSetChanged();
                                } else if (picturePath.contains("mp4")) {
                                    videoInfos.add(picturePath);
                                    videoAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                            }
                        });
            }
        }

    }

    /**
     * Single click handler for back, type choice, deadline choice, save and the two large
     * attachment buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.ll_choose_problem_type:  //问题类型选择
                initProblemTypeNew();
                break;
            case R.id.ll_process_date:
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // Calendar months count from 0, while the picker expects 1 to 12.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);

                DatePicker picker = new DatePicker(this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(ConvertUtils.toPx(this, 10));
                // Deadlines can run from today to 1 January 2100, and today is preselected.
                picker.setRangeEnd(2100, 1, 1);
                picker.setRangeStart(year, month, day);
                picker.setSelectedItem(year, month, day);
                picker.setResetWhileWheel(false);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // Year, month and day are joined with hyphens as the picker returns them.
                        // This text is sent as "processLimited".
                        String selectValue = year + "-" + month + "-" + day;
                        mTvProcessDate.setText(selectValue);
                    }
                });
                picker.show();
                break;
            case R.id.iv_save_problem:
                // Location is required in every editable mode. Type and deadline are required only
                // for a full problem (mode 0).
                if (StringUtil.isEmptyString(mEtProblemPosition.getText().toString())) {
                    Toast.makeText(this, "请输入所在位置", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (problemFlag == 0) {
                    if (StringUtil.isEmptyString(mTvChooseProblemType.getText().toString())) {
                        Toast.makeText(this, getString(R.string.problem_type_choose_please), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtil.isEmptyString(mTvProcessDate.getText().toString())) {
                        Toast.makeText(this, getString(R.string.problem_process_date), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                //图片是必须上传的
                if (ppList.size() == 0) {
                    // At least one photo is required. Audio and video are optional.
                    Toast.makeText(this, "请至少拍摄一张照片！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The report can't be changed after submission, so the user must confirm first.
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle("提交后无法修改，确认提交？")
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The waiting dialog stays up through both the report post and the
                                // file uploads. The failure paths in submitAdd and uploadAttachs
                                // hide it.
                                showWaitingDialog(R.string.data_uploading);
                                // Uploads go in this order: photos, then recordings, then videos,
                                // and uploadAttachs sends them in exactly this order.
                                List<String> uploadAttachs = new ArrayList<>();
                                for (String attach : ppList) {
                                    uploadAttachs.add(attach);
                                }
                                for (String attach : audioInfos) {
                                    uploadAttachs.add(attach);
                                }

                                // Empty video slots hold the placeholder string, not a file, so
                                // they are skipped.
                                for (String attach : videoInfos) {
                                    if (!"default_video_background".equals(attach)) {
                                        uploadAttachs.add(attach);
                                    }
                                }
                                submitAdd(uploadAttachs);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).show();
                break;
            case R.id.iv_take_photo:  //上传图片
                //检测内存卡状态
                String state = Environment.getExternalStorageState();
                // Same storage check as the grid tap. The large button has no photo count check
                // because startPhotoZoom hides it after the first photo.
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                    return;
                }

                showCameraItem();
                break;
            case R.id.iv_take_video:  //上传视频
                // No position extra is passed, so the result fills slot 0, which starts the
                // three-slot grid.
                Intent intent = new Intent(mContext, VideoRecordActivity.class);
                startActivityForResult(intent, VIDEO_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * 新问题类型选择
     */
    private void initProblemTypeNew() {
        // The dialog builder is created once, on first open, and reused afterwards. The item names
        // are taken from mEventDatas at that moment, and the builder is reset when the types
        // arrive so they are picked up on the next open.
        if (builder == null) {

            // Names are copied in list order, so item "which" in the dialog is
            // mEventDatas.get(which).
            final String[] eventTypeNames = new String[mEventDatas.size()];
            for (int i = 0; i < mEventDatas.size(); i++) {
                eventTypeNames[i] = mEventDatas.get(i).getName();
            }

            builder = new AlertDialog.Builder(mContext).setTitle("问题类型选择").setCancelable(true)
                    .setItems(eventTypeNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The name is shown, and the id goes into the tag that submitAdd sends
                            // as "typeid".
                            mTvChooseProblemType.setText(mEventDatas.get(which).getName());
                            mTvChooseProblemType.setTag(mEventDatas.get(which).getId());
                        }
                    });
            builder.show();
        } else {
            builder.show();
        }
    }

    /**
     * 上传图片
     */
    public void showCameraItem() {
        // Only "take photo" (index 0) does anything; the second item just closes the dialog.
        String[] items = {"拍照", "取消"};
        AlertDialog dlg = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // A millisecond timestamp names the capture, and photoName is later used to
                    // delete the temporary image.
                    photoName = "" + AppTimeHelper.get().nowInMillis();
                    picPath = Config.CameraSavePath + photoName + ".jpg";
                    File img = new File(picPath);
                    // The camera app needs the target directory to exist before it writes the
                    // file.
                    if (!img.getParentFile().exists())
                        img.getParentFile().mkdirs();
                    Intent getImageByCamera = new Intent(
                            "android.media.action.IMAGE_CAPTURE");

                    if (Build.VERSION.SDK_INT >= 24) { //版本为7.0以上
                        getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The authority must match the provider declared as the package name plus
                        // ".fileprovider".
                        Uri uriForFile = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", img);
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                    } else {
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(img));
                    }

                    // The result arrives in onActivityResult, which passes picPath to
                    // startPhotoZoom.
                    startActivityForResult(getImageByCamera, BaseConstant.PHOTOINTENTREQUESTCODE);
                }
            }
        }).create();
        dlg.show();
    }

    /**
     * Adds the captured photo. It scales the camera file, stores a copy in the image cache under a
     * new timestamp name, records that path and inserts the thumbnail before the placeholder.
     */
    public void startPhotoZoom(String photoPath) {
        // The first photo swaps the large camera button for the grid. Later photos are added
        // through the grid's placeholder.
        if (ivTakePhoto.getVisibility() == View.VISIBLE) {
            ivTakePhoto.setVisibility(View.GONE);
            gvImage.setVisibility(View.VISIBLE);
        }
        if (photoPath != null) {
            // Nothing is added when the scaled bitmap is null.
            Bitmap bitmap = ToolUtil.getScaleBitmap(photoPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                //删除缓存的临时图片
                ImageCache.getInstance(mContext).deleteImage(photoName);
                //缓存
                String picturePath = AppTimeHelper.get().nowInMillis()
                        + ".jpg";
                // The cached copy, not the camera file, is what ppList records and what gets
                // uploaded.
                ImageCache.getInstance(mContext).saveBmpToSd(bitmap, picturePath);
                ppList.add(Config.ImageCachePath + "/" + picturePath);
                // Inserting at size - 1 keeps the placeholder last: [add] becomes [photo, add],
                // then [photo, photo, add].
                bitmapList.add(bitmapList.size() - 1, bitmap);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles returns from the video recorder and the camera. The camera branch runs whatever the
     * result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case VIDEO_REQUEST_CODE:
                // Only a non-empty "videourl" is accepted. "position" defaults to 0 when the
                // recorder sends none.
                if (data != null) {
                    String videoPath = data.getStringExtra("videourl");
                    int position = data.getIntExtra("position", 0);
                    if (!TextUtils.isEmpty(videoPath)) {
                        // On the first video the grid becomes three slots and slot 0 takes the
                        // file: [video, placeholder, placeholder]. At most three videos can be
                        // held.
                        if (videoInfos.size() == 0) {
                            gvVideo.setVisibility(View.VISIBLE);
                            ivRecordVideo.setVisibility(View.GONE);
                            for (int i = 0; i < 3; i++) {
                                videoInfos.add("default_video_background");
                            }
                            videoInfos.set(0, videoPath);
                        } else {
                            // Later recordings come from tapping a placeholder, and the position
                            // sent there returns here to pick the slot it replaces.
                            videoInfos.set(position, videoPath);
                        }
                        videoAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case BaseConstant.PHOTOINTENTREQUESTCODE:
                // Uses picPath set when the camera was started in showCameraItem.
                startPhotoZoom(picPath);
                break;
            default:
                break;
        }
    }

    /**
     * 录音权限
     */
    @TargetApi(23)
    private void requestPermissions() {
        //判断是否开启了读写存储权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            //申请读写内存卡内容的权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO}, VOICE_REQUEST_CODE);

        } else {
            //已开启则进行后续的操作
            StartListener();
        }
    }

    /**
     * Enables press-and-hold recording. requestPermissions calls it when storage and microphone
     * access are already granted, and onRequestPermissionsResult calls it once both are granted.
     * Until then the audio buttons do not react.
     */
    public void StartListener() {
        ibtnAudio.setOnTouchListener(audioTouchListener);
        ivAudioSmall.setOnTouchListener(audioTouchListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every requested permission must be granted. Any denial returns early and leaves
        // recording disabled.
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
     * Recording lasts as long as the finger stays down. Release or cancel stops it, and the
     * recorder's onStop callback then adds the file to the list.
     */
    public View.OnTouchListener audioTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // At six recordings the press only shows a toast and no recording starts.
                    if (audioInfos.size() == 6) {
                        Toast.makeText(mContext, "最多录音6次!", Toast.LENGTH_SHORT).show();
                    } else {
                        mPop.showAtLocation(mRlRoot, Gravity.CENTER, 0, 0);
                        mAudioRecoderUtils.startRecord();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mAudioRecoderUtils.stopRecord();
                    mPop.dismiss();
                    break;
                default:
                    break;
            }
            // Returning true consumes the down event, so the view keeps receiving the up or cancel
            // that stops the recording.
            return true;
        }
    };

    /**
     * 提交后台
     *
     * @param attachs 图片，语音，视频
     */
    private void submitAdd(final List<String> attachs) {
        // Posts the report itself. Only after the server returns the new record does uploadAttachs
        // start sending the files, one per request.
        RequestParams params = TokenRequestParams.getTokenRequestParams();
        // The report time is the moment of submission, not the date shown in the header.
        params.addBodyParameter("reporttime", DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        params.addBodyParameter("anzhaid", anzhaid);
        params.addBodyParameter("issuer", ApplicationEx.getInstance().getLoginUser().getId());
        // These tag casts depend on initData having stored String ids.
        params.addBodyParameter("regionid", (String) mTvRegion.getTag());
        params.addBodyParameter("regionname", mTvRegion.getText().toString());
        params.addBodyParameter("reachid", (String) mTvReach.getTag());
        params.addBodyParameter("reachname", mTvReach.getText().toString());
        // A full problem carries status "1" plus its deadline and type, and a snapshot carries
        // status "2" with neither.
        if (problemFlag == 0) {
            params.addBodyParameter("status", "1");
            params.addBodyParameter("processLimited", mTvProcessDate.getText().toString());
            params.addBodyParameter("typeid", (String) mTvChooseProblemType.getTag());
            params.addBodyParameter("typename", mTvChooseProblemType.getText().toString());
        } else if (problemFlag == 1) {
            params.addBodyParameter("status", "2");
        }
        params.addBodyParameter("address", mEtProblemPosition.getText().toString());
        params.addBodyParameter("peoblemDescription", mEtProblemContent.getText().toString());
        // Coordinates come from a shared two-element array, longitude first and latitude second,
        // and are sent as decimal strings.
        double longitude = LocationHelper.longlat[0];
        double latitude = LocationHelper.longlat[1];
        params.addBodyParameter("longitude", Double.toString(longitude));
        params.addBodyParameter("latitude", Double.toString(latitude));
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/ancha/v1/AnzhaReport/add",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        hideWaitingDialog();
                        Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DataHelperNew.ResultOne resultOne = DataHelperNew.ResultOne.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultOne<SecretlyProblemEntity>>() {
                        });
                        // A missing body or missing data counts as failure, just like a result
                        // code other than 1.
                        if (resultOne == null || resultOne.getData() == null) {
                            hideWaitingDialog();
                            Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                        } else if (resultOne.getResCode() == 1) {
                            // Files attach to the record's eventid for a full problem and to its
                            // id for a snapshot.
                            if (problemFlag == 0) {
                                uploadAttachs(0, attachs, ((SecretlyProblemEntity) resultOne.getData()).eventid);
                            } else if (problemFlag == 1) {
                                uploadAttachs(0, attachs, ((SecretlyProblemEntity) resultOne.getData()).id);
                            }
                        } else {
                            hideWaitingDialog();
                            Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * @param index   当前上传的附件序号
     * @param attachs 图片，语音，视频
     * @param id      服务端返回id
     */
    private void uploadAttachs(final int index, final List<String> attachs, final String id) {

        // Recursive sequential upload: each successful response calls the next index, so with two
        // photos and one recording the calls run for 0, 1 and 2, and index 3 equals the size and
        // ends the screen. The first failure stops the chain, and files already sent stay on the
        // server.
        if (index < attachs.size()) {
            // These params are built directly and not through TokenRequestParams, unlike the
            // report post.
            RequestParams params = new RequestParams();
            params.addBodyParameter("eventId", id);
            // Every file is sent with tacheId "0".
            params.addBodyParameter("tacheId", "0");
            // Each list entry is a local file path, and the file goes under the "files" part.
            File file = new File(attachs.get(index));
            params.addBodyParameter(new String("files"), file);

            httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/eventMgr/v1/event/uploadFiles",
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException e, String s) {
                            hideWaitingDialog();
                            Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The response data is read as a list of strings. Only resCode 1 with
                            // non-null data moves on to the next file.
                            int nextIndex = index + 1;
                            DataHelperNew.ResultMore resultMore = DataHelperNew.ResultMore.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultMore<String>>() {
                            });
                            if (resultMore == null || resultMore.getData() == null) {
                                hideWaitingDialog();
                                Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                            } else if (resultMore.getResCode() == 1) {
                                uploadAttachs(nextIndex, attachs, id);
                            } else {
                                hideWaitingDialog();
                                Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // Reached only after every file has been sent. The empty result intent just signals
            // success to the caller.
            Toast.makeText(mContext, R.string.plan_submit_success, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
