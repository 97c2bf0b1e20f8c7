/*
 * Provides the editing and read-only views of a feedback form for a DuBanListEntity record: a
 * checker name, a date, a description, one of three results, and photo, audio and video
 * attachments. When the record's whetherinspect is "2" the form becomes read-only and is filled
 * from a GET request, and its attachments are downloaded into the image cache. Otherwise the user
 * collects attachments through the camera, the gallery, a hold-to-record button and a video
 * recorder. On confirmation, uploadFile sends each file one after another and then posts the form
 * with the returned keys. The attachment lists are shared fields that the adapters display and the
 * submit step reads.
 */
package com.zenritro.hezz2.business.duban;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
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
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.business.mediarecord.AudioRecoderUtils;
import com.zenritro.hezz2.business.mediarecord.MediaPlayActivity;
import com.zenritro.hezz2.business.mediarecord.PopupWindowFactory;
import com.zenritro.hezz2.business.mediarecord.VideoRecordActivity;
import com.zenritro.hezz2.entity.DuBanHeChaEntity;
import com.zenritro.hezz2.entity.DuBanListEntity;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ParsePicturePath;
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

public class XianChangHeChaFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    public static final String ARGUMENT = "argument";
    private EditText mEtPerson;
    private TextView mTvChooseDate;
    private RadioGroup mRgResult;
    private EditText mEtContent;
    private ImageView mIvSaveProblem;
    private HttpUtils httpUtils;
    /**
     * Set to 1 only by initData for a record that has already been checked; while it is 1, a tap
     * on the last photo tile opens the viewer instead of the camera dialog.
     */
    private int problemFlag = 0;
    private RadioButton mRbOk;
    private LinearLayout mLlUploadAttach;
    /**
     * Starts as an empty entity and is replaced in onAttach by the one passed to newInstance, so
     * initData and the requests read the caller's id and whetherinspect.
     */
    private DuBanListEntity duBanListEntity = new DuBanListEntity();
    /**
     * Created lazily by showWaitingDialog and reused afterwards, so only the first resId passed
     * ever sets its text.
     */
    protected Dialog waitingDialog;
    private RadioButton mRbNotOk;
    private RadioButton mRbNotTime;

    /******************** attach module ********************/
    private ImageView ivTakePhoto;
    private GridView gvImage;
    private GridView gvVideo;
    private ImageAdapter imageAdapter;
    /**
     * Set when the camera is launched and read again in onActivityResult, so it must stay on the
     * fragment until the camera returns.
     */
    private String picPath;
    /**
     * Timestamp name of the last camera shot, which startPhotoZoom passes to
     * ImageCache.deleteImage before it saves the scaled copy under a new name.
     */
    private String photoName;

    /**
     * Local photo paths, in the same order as the photo bitmaps at the front of bitmapList; the
     * delete callback and the photo viewer both depend on the two lists sharing indices.
     */
    private List<String> ppList = new ArrayList<>();
    /**
     * Bitmaps shown by imageAdapter; in edit mode the last entry is always the "add" tile, so it
     * holds one entry more than ppList.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();

    private ImageView ivAudio, ivAudioSmall;
    private PopupWindowFactory mPop;
    private TextView tvAudio;
    private ImageView ibtnAudio;// 录音按钮
    private AudioRecoderUtils mAudioRecoderUtils;
    private ProblemAudioAdapter audioAdapter;
    private ListViewNoScroll lvAudio; //录音
    private View mRlRoot;
    /**
     * File paths of recorded or downloaded audio; the touch listener allows at most 6 entries.
     */
    private List<String> audioInfos = new ArrayList<>();
    private ImageView ivRecordVideo;
    private ProblemVideoAdapter videoAdapter;
    /**
     * Video paths mixed with "default_video_background" placeholders, which mark empty slots that
     * open the recorder and are never uploaded.
     */
    private List<String> videoInfos = new ArrayList<>();

    /**
     * The entity goes into the argument bundle instead of a constructor, so onAttach can read it
     * back whenever the system recreates the fragment.
     */
    public static XianChangHeChaFragment newInstance(DuBanListEntity duBanListEntity) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENT, duBanListEntity);
        XianChangHeChaFragment fragment = new XianChangHeChaFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getContext() is used instead of the parameter; after super.onAttach both refer to the
        // host.
        mContext = getContext();
        Bundle arguments = getArguments();
        if (arguments != null) {
            duBanListEntity = (DuBanListEntity) arguments.getSerializable(ARGUMENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xianchang_hecha, null);

        initView(view);
        initAttachView(view);
        // Runs before initData, so the record buttons only receive their touch listener once both
        // storage and microphone permission are present.
        requestPermissions(getActivity());

        // Must be set before initData, because initPreData sends its request through httpUtils.
        httpUtils = ApplicationEx.getHttpUtils();
        initData();
        return view;
    }

    private void initView(View view) {
        mRlRoot = view.findViewById(R.id.rl_root);
        mEtPerson = (EditText) view.findViewById(R.id.et_person);
        mTvChooseDate = (TextView) view.findViewById(R.id.tv_choose_date);
        mEtContent = (EditText) view.findViewById(R.id.et_content);
        mRgResult = (RadioGroup) view.findViewById(R.id.rg_result);
        mRbOk = (RadioButton) view.findViewById(R.id.rb_ok);
        mRbNotOk = (RadioButton) view.findViewById(R.id.rb_not_ok);
        mRbNotTime = (RadioButton) view.findViewById(R.id.rb_not_time);
        mIvSaveProblem = (ImageView) view.findViewById(R.id.iv_save_problem);
        mLlUploadAttach = (LinearLayout) view.findViewById(R.id.ll_upload_attach);

        mTvChooseDate.setOnClickListener(this);
        mIvSaveProblem.setOnClickListener(this);


        // Edit mode starts with the logged-in user's name and today's date; a read-only record
        // overwrites both once its saved data arrives.
        String name = ApplicationEx.getInstance().getLoginUser().getName();
        String format = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        mTvChooseDate.setText(format);
        mEtPerson.setText(name);
    }

    private void initAttachView(View view) {
        /******************** photo module ********************/
        ivTakePhoto = (ImageView) view.findViewById(R.id.iv_take_photo);
        ivTakePhoto.setOnClickListener(this);


        imageAdapter = new ImageAdapter(mContext, bitmapList);
        imageAdapter.setAction(new ImageAdapter.ImageAction() {
            @Override
            public void delImage(int position) {
                // Removes the bitmap and the path at the same index, which only lines up because
                // photo bitmaps are kept in ppList order ahead of the trailing add tile.
                bitmapList.remove(position);
                imageAdapter.notifyDataSetChanged();

                ppList.remove(position);
            }
        });
        imageAdapter.setIsShow(false);
        gvImage = (GridView) view.findViewById(R.id.gv_photo);
        gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvImage.setAdapter(imageAdapter);

        // The "add" tile is placed first, so every photo that startPhotoZoom inserts at size - 1
        // lands before it.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.jia);
        bitmapList.add(b);
        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean bSdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (!bSdCardExist) {
                    Toast.makeText(mContext, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                    return;
                }

                // 已有6张照片时点+提示上限
                if (bitmapList.size() > 6 && position == bitmapList.size() - 1 && problemFlag != 1) {
                    Toast.makeText(mContext, "最多拍摄6张照片!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the last tile in edit mode opens the camera dialog; in read-only mode the
                // add tile was cleared, so every position shows a photo.
                if (position == bitmapList.size() - 1 && problemFlag != 1) {
                    showCameraItem();
                } else {
                    //查看照片
                    Intent in1 = new Intent(mContext, ShowPhotoActivity.class);
                    in1.putExtra("localphone", "localphone");
                    in1.putExtra("__flag__", position);
                    // The viewer receives every local path and the tapped index, which matches
                    // ppList because photos come before the add tile.
                    in1.putStringArrayListExtra("data", (ArrayList<String>) ppList);
                    startActivity(in1);
                }
            }
        });

        /******************** audio module ********************/
        ivAudioSmall = (ImageView) view.findViewById(R.id.iv_audio);
        ibtnAudio = (ImageView) view.findViewById(R.id.iv_record_audio);

        lvAudio = (ListViewNoScroll) view.findViewById(R.id.lv_audio);
        audioAdapter = new ProblemAudioAdapter(mContext, audioInfos);
        lvAudio.setAdapter(audioAdapter);

        //录音
        View view2 = View.inflate(mContext, R.layout.layout_microphone, null);
        ivAudio = (ImageView) view2.findViewById(R.id.iv_recording_icon);
        tvAudio = (TextView) view2.findViewById(R.id.tv_recording_time);
        mPop = new PopupWindowFactory(mContext, view2);
        mAudioRecoderUtils = new AudioRecoderUtils();
        //录音回调
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            // 录音中....db为声音分贝，time为录音时长
            @Override
            public void onUpdate(double db, long time) {
                // Maps the decibel value onto the drawable's level: for example db 50 gives 3000 +
                // 3000 = 6000, and db 0 gives 3000.
                ivAudio.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                tvAudio.setText(AppTimeHelper.long2String(time));
            }

            // 录音结束，filePath为保存路径
            @Override
            public void onStop(String filePath) {
                Toast.makeText(mContext, "录音保存在：" + filePath, Toast.LENGTH_SHORT).show();
                tvAudio.setText(AppTimeHelper.long2String(0));
                audioInfos.add(filePath);
                audioAdapter.notifyDataSetChanged();
                // On the first recording the large record button is swapped for the small icon and
                // the list is shown; later recordings only refresh the list.
                if (lvAudio.getVisibility() == View.GONE) {
                    lvAudio.setVisibility(View.VISIBLE);
                    ibtnAudio.setVisibility(View.GONE);
                    ivAudioSmall.setVisibility(View.VISIBLE);
                }
            }
        });

        /******************** video module ********************/
        ivRecordVideo = (ImageView) view.findViewById(R.id.iv_take_video);
        ivRecordVideo.setOnClickListener(this);


        gvVideo = (GridView) view.findViewById(R.id.gv_video);
        videoAdapter = new ProblemVideoAdapter(mContext, videoInfos);
        gvVideo.setAdapter(videoAdapter);

        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A placeholder slot opens the recorder and passes its index, so onActivityResult
                // can fill that slot; a real path is played instead.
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

        //default hide attach module
        gvImage.setVisibility(View.GONE);
        gvVideo.setVisibility(View.GONE);
        lvAudio.setVisibility(View.GONE);
    }

    /**
     * Whetherinspect "2" switches to read-only: the saved feedback is requested, the save button
     * and upload area are hidden, inputs stop taking focus or clicks, and adapters stop offering
     * delete.
     */
    private void initData() {
        if ("2".equals(duBanListEntity.whetherinspect)) {
            problemFlag = 1;

            initPreData();

            mIvSaveProblem.setVisibility(View.GONE);
            mLlUploadAttach.setVisibility(View.GONE);
            mRbOk.setClickable(false);
            mRbNotOk.setClickable(false);
            mRbNotTime.setClickable(false);
            mEtPerson.setFocusable(false);
            mEtPerson.setFocusableInTouchMode(false);
            mEtContent.setFocusable(false);
            mEtContent.setFocusableInTouchMode(false);
            mTvChooseDate.setClickable(false);

            // Removes the add tile; this runs right after initPreData starts its asynchronous
            // request, so the downloaded photos arrive into an empty list.
            bitmapList.clear();
            ivAudioSmall.setVisibility(View.GONE);
            gvImage.setVisibility(View.VISIBLE);
            lvAudio.setVisibility(View.VISIBLE);
            gvVideo.setVisibility(View.VISIBLE);
            imageAdapter.setEdiTable(false);
            audioAdapter.setShowDel(false);
            videoAdapter.setShowDel(false);
        }
    }

    private void initPreData() {
        // Fetches the saved feedback for this record by id and fills the read-only form from the
        // first entry; a failure or an empty result leaves the form as initData set it.
        RequestParams tokenRequestParams = TokenRequestParams.getTokenRequestParams();
        tokenRequestParams.addQueryStringParameter("supervisionid", duBanListEntity.id);
        httpUtils.send(HttpRequest.HttpMethod.GET, Config.HOST_URLs3 + "/duban/v1/DubanSupervision/detailFeedbackhc", tokenRequestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                DataHelperNew.ResultMore<DuBanHeChaEntity> resultMore = DataHelperNew.ResultMore.fromJson(result, new TypeReference<DataHelperNew.ResultMore<DuBanHeChaEntity>>() {
                });
                if (null != resultMore && resultMore.getData() != null) {
                    List<DuBanHeChaEntity> data = resultMore.getData();
                    if (data.size() > 0) {
                        DuBanHeChaEntity deBanHeChaEntity = data.get(0);
                        if (!StringUtil.isEmptyString(deBanHeChaEntity.objectname)) {
                            mEtPerson.setText(deBanHeChaEntity.objectname);
                        } else {
                            // An empty field also loses its hint, so read-only mode shows blank
                            // text rather than a prompt.
                            mEtPerson.setHint(null);
                            mEtPerson.setText(null);
                        }
                        if (!StringUtil.isEmptyString(deBanHeChaEntity.feedbacktime)) {
                            mTvChooseDate.setText(deBanHeChaEntity.feedbacktime);
                        } else {
                            mTvChooseDate.setHint(null);
                            mTvChooseDate.setText(null);
                        }
                        if (!StringUtil.isEmptyString(deBanHeChaEntity.description)) {
                            mEtContent.setText(deBanHeChaEntity.description);
                        } else {
                            mEtContent.setHint(null);
                            mEtContent.setText(null);
                        }
                        // Mirrors the codes sent by uploadFile: "1" is not ok, "2" is not on time
                        // and "3" is ok; any other value leaves no button checked.
                        if ("1".equals(deBanHeChaEntity.status)) {
                            mRbNotOk.setChecked(true);
                        } else if ("2".equals(deBanHeChaEntity.status)) {
                            mRbNotTime.setChecked(true);
                        } else if ("3".equals(deBanHeChaEntity.status)) {
                            mRbOk.setChecked(true);
                        }
                        if (deBanHeChaEntity.assessoryyuan != null) {
                            final String[] depDatas = deBanHeChaEntity.assessoryyuan.split(",");
                            // A blank assessoryyuan splits into one empty string, which means
                            // there are no attachments to download.
                            if (depDatas.length == 1 && (StringUtil.isEmptyString(depDatas[0]))) {
                                return;
                            } else {
                                for (int i = 0; i < depDatas.length; i++) {
                                    // Cuts the name after the last "/" and adds a leading "/", so
                                    // the cache path becomes the ImageLoaderCache directory plus
                                    // "/name.ext", also for a segment with no "/".
                                    final String fileName = "/" + depDatas[i].substring(depDatas[i].lastIndexOf("/") + 1);
                                    final String cachePath = Config.ImageLoaderCache + fileName;
                                    // Each attachment is downloaded independently, so items are
                                    // appended in the order their downloads finish, which may
                                    // differ from the server's list.
                                    httpUtils.download(Config.HOST_URL_IMAGE3 + depDatas[i], cachePath, new RequestCallBack<File>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<File> responseInfo) {
                                            String path = responseInfo.result.getPath();
                                            // The type comes from a substring test on the whole
                                            // path, and the image check runs first; a path that
                                            // matches none of the three is downloaded but not
                                            // shown.
                                            if (path.contains("jpg") || path.contains("jpeg") || path.contains("png")) {
                                                Bitmap bMap = BitmapFactory.decodeFile(path);
                                                bitmapList.add(bMap);
                                                ppList.add(path);
                                                imageAdapter.notifyDataSetChanged();
                                            } else if (path.contains("mp3")) {
                                                audioInfos.add(path);
                                                audioAdapter.notifyDataSetChanged();
                                            } else if (path.contains("mp4")) {
                                                videoInfos.add(path);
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
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_date:
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, while the picker takes months counted from 1.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePicker picker = new DatePicker(getActivity());
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(ConvertUtils.toPx(mContext, 10));
                // The start of the range is today, so only today or later dates up to 2100-01-01
                // can be picked.
                picker.setRangeEnd(2100, 1, 1);
                picker.setRangeStart(year, month, day);
                picker.setSelectedItem(year, month, day);
                picker.setResetWhileWheel(false);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // The displayed date is built from the picker's strings, so its exact
                        // digits depend on how the picker formats them.
                        String date = year + "-" + month + "-" + day;
                        mTvChooseDate.setText(date);
                    }
                });
                picker.show();
                break;
            case R.id.iv_save_problem:
                // Submission requires a checker name and one of the three results before the
                // confirmation dialog appears.
                if (StringUtil.isEmptyString(mEtPerson.getText().toString())) {
                    Toast.makeText(mContext, "请输入核查人！", Toast.LENGTH_SHORT).show();
                    return;
                }
                int radioButtonId = mRgResult.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.rb_ok:
                    case R.id.rb_not_ok:
                    case R.id.rb_not_time:
                        break;
                    default:
                        Toast.makeText(mContext, "请选择核查结果！", Toast.LENGTH_SHORT).show();
                        return;
                }
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle("确认提交？")
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showWaitingDialog(R.string.data_uploading);

                                // Upload order is photos, then audio, then videos, and the keys
                                // are joined in that same order.
                                List<String> uploadFiles = new ArrayList<>();
                                if (ppList != null) {
                                    for (String str : ppList) {
                                        uploadFiles.add(str);
                                    }
                                }
                                if (audioInfos != null && audioInfos.size() > 0) {
                                    for (String str : audioInfos) {
                                        uploadFiles.add(str);
                                    }
                                }
                                if (videoInfos != null && videoInfos.size() > 0) {
                                    for (String str : videoInfos) {
                                        // Placeholder slots are skipped, so only recorded videos
                                        // are sent.
                                        if (!"default_video_background".equals(str)) {
                                            uploadFiles.add(str);
                                        }
                                    }
                                }
                                List<String> fileKeys = new ArrayList<>();
                                // Starts the upload chain at index 0 with an empty key list; with
                                // no files at all, uploadFile posts the form at once.
                                uploadFile(0, fileKeys, uploadFiles);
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
                // The camera dialog is only offered while external storage is mounted, because the
                // shot is saved under a file path.
                boolean bSdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (!bSdCardExist) {
                    Toast.makeText(mContext, "请先插入内存卡!", Toast.LENGTH_LONG).show();
                    return;
                }
                showCameraItem();
                break;
            case R.id.iv_take_video:
                // No position extra is sent here, so the result falls back to 0; this button is
                // only visible until the first video fills the list.
                Intent videoIntent = new Intent(mContext, VideoRecordActivity.class);
                startActivityForResult(videoIntent,VIDEO_REQUEST_CODE);
                break;

        }
    }

    /**
     * Offers camera, gallery or cancel; the first two start activities whose results reach
     * onActivityResult with different request codes.
     */
    public void showCameraItem() {
        String[] items = {"拍照", "图库", "取消"};
        AlertDialog dialog = new AlertDialog.Builder(mContext).setItems(
                items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: // 照相
                                // The current time in milliseconds names the file, so each shot
                                // gets a new path under the camera folder.
                                photoName = AppTimeHelper.get().nowInMillis() + "";

                                picPath = Config.CameraSavePath + photoName + ".jpg";
                                File out = new File(picPath);
                                // The camera app can only write to the path if its parent
                                // directory exists.
                                if (!out.getParentFile().exists()) {
                                    out.getParentFile().mkdirs();
                                }
                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // From API 24 on, a file URI cannot be handed to another app, so a
                                // FileProvider content URI is sent with a read grant instead.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", out);
                                    i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                } else {
                                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));

                                }
                                startActivityForResult(i, BaseConstant.PHOTOINTENTREQUESTCODE);
                                break;
                            case 1: // 本地选择
                                // The gallery result only carries a content URI, which
                                // onActivityResult turns into a file path.
                                Intent inl = new Intent(Intent.ACTION_PICK);
                                inl.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(inl, BaseConstant.PHOTORESOULTQUESTCODE);
                            case 2:
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        dialog.show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//根据请求码进行判断
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so no photo or video is added.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case BaseConstant.PHOTOINTENTREQUESTCODE:
                    // The camera returns no data here; the photo is read from the picPath chosen
                    // before launch.
                    startPhotoZoom(picPath);
                    break;
                case BaseConstant.PHOTORESOULTQUESTCODE:
                    if (data != null) {
                        startPhotoZoom(ParsePicturePath.parsePicturePath(mContext, data.getData()));
                    }
                    break;
                case VIDEO_REQUEST_CODE:
                    if (data != null) {
                        String videoUrl = data.getStringExtra("videourl");
                        int position = data.getIntExtra("position", 0);
                        if (!TextUtils.isEmpty(videoUrl)) {
                            // The first video creates three slots, puts the video in slot 0 and
                            // leaves two placeholders; later videos replace the slot the recorder
                            // was opened for.
                            if (videoInfos.size() == 0) {
                                gvVideo.setVisibility(View.VISIBLE);
                                ivRecordVideo.setVisibility(View.GONE);
                                for (int i = 0; i < 3; i++) {
                                    videoInfos.add("default_video_background");
                                }
                                videoInfos.set(0, videoUrl);
                            } else {
                                videoInfos.set(position, videoUrl);
                            }
                            videoAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Adds a photo from a file path: it scales the image, saves a copy into the image cache, and
     * records the cached path and the bitmap.
     */
    public void startPhotoZoom(String path) {

        // On the first photo the standalone camera button is swapped for the grid, which already
        // contains the add tile.
        if (ivTakePhoto.getVisibility() == View.VISIBLE) {
            ivTakePhoto.setVisibility(View.GONE);
            gvImage.setVisibility(View.VISIBLE);
        }
        if (path != null) {
            Bitmap photo = ToolUtil.getScaleBitmap(path);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (photo != null) {

                photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                // Removes any cache entry named after the last camera shot before the scaled copy
                // is saved under a new timestamp name.
                ImageCache.getInstance(mContext).deleteImage(photoName);

                String picFileFullName = AppTimeHelper.get().nowInMillis() + ".jpg";
                ImageCache.getInstance(mContext).saveBmpToSd(photo, picFileFullName);
                // The list keeps the cached copy's path, so uploads and the viewer use the scaled
                // file rather than the original.
                ppList.add(Config.ImageCachePath + "/" + picFileFullName);

                // Inserting at size - 1 keeps the add tile last, for example [p1, add] becomes
                // [p1, p2, add].
                bitmapList.add(bitmapList.size() - 1, photo);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @TargetApi(23)
    private void requestPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together even if only one is missing, under the code
            // that onRequestPermissionsResult checks.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, VOICE_REQUEST_CODE);
        } else {
            StartListener();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every requested permission must be granted; if any is denied, the record buttons never
        // receive a listener and stay inert.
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
     * Attaches one shared listener to both the large record button and the small icon that
     * replaces it after the first recording.
     */
    public void StartListener() {
        ibtnAudio.setOnTouchListener(audioTouchListener);
        ivAudioSmall.setOnTouchListener(audioTouchListener);
    }

    //显示语音录制
    public View.OnTouchListener audioTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Holding starts a recording and releasing or cancelling stops it; onStop in the
            // status listener then adds the saved file.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // With six recordings already, pressing only shows the limit toast and starts
                    // nothing.
                    if (audioInfos.size() == 6) {
                        Toast.makeText(mContext, "最多录音6次!", Toast.LENGTH_SHORT).show();
                    } else {
                        //弹出一个Popupwindow窗口，提示用户正在录音
                        mPop.showAtLocation(mRlRoot, Gravity.CENTER, 0, 0);
                        //开始录音
                        mAudioRecoderUtils.startRecord();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //停止录音
                    mAudioRecoderUtils.stopRecord();
                    mPop.dismiss();
                    break;
            }
            // Returning true consumes the press, so ACTION_UP and ACTION_CANCEL keep reaching this
            // listener.
            return true;
        }
    };

    /**
     * Request codes kept apart from the photo codes, so onRequestPermissionsResult and
     * onActivityResult can tell each flow apart.
     */
    private final static int VOICE_REQUEST_CODE = 1005;
    private final static int VIDEO_REQUEST_CODE = 1006;

    /**
     * Uploads attachments one at a time by recursion: index i picks the next local path, and each
     * successful upload appends the server's returned key to fileKeys before recursing with i +
     * 1. Only when i passes the end of paths is the feedback form posted, so the form is sent only
     * after every file has uploaded. Any single failure stops the chain, hides the
     * dialog and shows a failure toast, and the form is never posted.
     */
    private void uploadFile(final int i, final List<String> fileKeys, final List<String> paths) {
        if (i >= paths.size()) {
            // Joins the keys with commas and no trailing separator, for example [a, b, c] gives
            // "a,b,c", and no keys give an empty string.
            StringBuilder stringBuilder = new StringBuilder();
            for (int ii = 0; ii < fileKeys.size(); ii++) {
                String str = fileKeys.get(ii);
                stringBuilder.append(str);
                if (ii != fileKeys.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            RequestParams tokenRequestParams = TokenRequestParams.getTokenRequestParams();
            tokenRequestParams.addBodyParameter("supervisionid", duBanListEntity.id);
            tokenRequestParams.addBodyParameter("objectname", mEtPerson.getText().toString());
            tokenRequestParams.addBodyParameter("feedbacktime", mTvChooseDate.getText().toString());
            tokenRequestParams.addBodyParameter("description", mEtContent.getText().toString());
            // "3" (ok) is the default and is overwritten by the checked button; the codes match
            // those read back in initPreData.
            String result = "3";
            int radioButtonId = mRgResult.getCheckedRadioButtonId();
            switch (radioButtonId) {
                case R.id.rb_ok:
                    result = "3";
                    break;
                case R.id.rb_not_ok:
                    result = "1";
                    break;
                case R.id.rb_not_time:
                    result = "2";
                    break;
            }
            tokenRequestParams.addBodyParameter("status", result);
            tokenRequestParams.addBodyParameter("assessoryyuan", stringBuilder.toString());
            httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/duban/v1/DubanSupervision/addFeedbackhc", tokenRequestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    hideWaitingDialog();
                    Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    DataHelperNew.ResultOne<DuBanHeChaEntity> resultOne = DataHelperNew.ResultOne.fromJson(result, new TypeReference<DataHelperNew.ResultOne<DuBanHeChaEntity>>() {
                    });
                    // Success sets RESULT_OK on the host activity and finishes it; the waiting
                    // dialog is only hidden on the failure paths.
                    if (resultOne.getResCode() == 1) {
                        Toast.makeText(mContext, R.string.plan_submit_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        hideWaitingDialog();
                        Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }
        RequestParams tokenRequestParams = TokenRequestParams.getTokenRequestParams();
        // Each request carries one file under the "file" body field; the server's data string
        // becomes that file's key.
        File afile = new File(paths.get(i));
        tokenRequestParams.addBodyParameter("file", afile);
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/duban/v1/DubanSupervision/uploadapp", tokenRequestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                hideWaitingDialog();
                Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                int nextFlag = i + 1;
                String result = responseInfo.result;
                DataHelperNew.ResultOne<String> stringResultOne = DataHelperNew.ResultOne.fromJson(result, new TypeReference<DataHelperNew.ResultOne<String>>() {
                });
                // Only result code 1 continues the chain; any other code ends it with the failure
                // toast, and keys gathered so far are discarded.
                if (stringResultOne.getResCode() == 1) {
                    String data = stringResultOne.getData();
                    fileKeys.add(data);
                    uploadFile(nextFlag, fileKeys, paths);
                } else {
                    hideWaitingDialog();
                    Toast.makeText(mContext, R.string.plan_submit_failure, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Showing is skipped when the dialog is already visible, so repeated calls never stack
     * dialogs.
     */
    protected void showWaitingDialog(int resId) {
        if (waitingDialog == null)
            waitingDialog = Dialogs.createProgressDialog(mContext, resId);
        if (!waitingDialog.isShowing())
            waitingDialog.show();
    }

    /**
     * Safe to call when no dialog was created or it is already hidden.
     */
    protected void hideWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.dismiss();
    }
}
