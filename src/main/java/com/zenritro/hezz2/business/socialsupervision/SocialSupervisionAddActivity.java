/*
 * An Android screen where the logged-in user fills in and submits a satisfaction evaluation of a
 * water area, or views a stored evaluation read-only when a SupervisionEntity arrives in the
 * intent. onCreate builds the views, resets the reason checkboxes, then lets initPreviewData
 * switch the screen into view mode if the extra is present. On submit the fields are checked, and
 * each picked photo is rescaled and saved as a local JPEG. uploadFile then posts those files one
 * after another and collects the server paths, and after the last file it calls
 * DataHelperNew.addEvaluation. mHandler reports the result, deletes the local copies and closes
 * the screen. Chosen dissatisfaction reasons live in three places kept in step: mCheckedArray for
 * the dialog, the pipe-joined mDissatisfiedReason sent to the server, and the adapter list shown
 * on screen.
 */
package com.zenritro.hezz2.business.socialsupervision;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.zenritro.hezz2.adapter.SupervisionReasonAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.entity.SupervisionEntity;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.TokenRequestParams;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.CommonPickerFragment;
import com.zenritro.hezz2.view.MyMultiPickResultView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SocialSupervisionAddActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key; when it carries a SupervisionEntity, initPreviewData turns the form into a
     * read-only view and hides the submit button.
     */
    public static final String SUPERVISION_DATA = "supervision_data";

    private Button mBtnBack;
    private TextView mTvNumber;
    private TextView mTvRegion;
    private TextView mTvEvaluateTime;
    private TextView mTvSupervisor;
    private EditText mEtReach;
    private EditText mEtPosition;
    private EditText mEtRegionalHz;
    private EditText mEtTownHz;
    private RadioGroup mRgIsSatisfy;
    private RadioButton mRbSatisfy;
    private RadioButton mRbUnsatisfy;
    private LinearLayout mLlChooseUnsatisfy;
    private RelativeLayout mRlUnsatisfyList;
    private RecyclerView mRecyclerView;
    private TextView mEtOtherReason;
    private MyMultiPickResultView mPicturePick;
    private Button mBtnSubmit;
    private SupervisionReasonAdapter mAdapter;

    private CommonPickerFragment mUnsatisfyPickerFragment;
    /**
     * Labels for the multi-choice dialog, index-aligned with mCheckedArray. The chosen labels are
     * sent by their text, joined with "|", so the text itself is what the server stores and what
     * view mode splits back into rows.
     */
    private String[] mUnSatisfyData = {
            "水质发臭、水体颜色不正常",
            "水域内有阻水障碍物",
            "水面环境卫生差",
            "水环境治理和水生态修复设施损坏",
            "排水口门水质异常",
            "偷排污染物、清洗有污染容器等影响水质行为",
            "河长制公示牌、宣传牌内容不准确或损坏",
            "堤岸环境卫生差",
            "河道两岸存在违法建筑、围垦、占压等现象",
            "其他不满"};
    /**
     * Checked state per reason, same length and order as mUnSatisfyData; the dialog writes into it
     * directly, so earlier choices show as checked when the dialog is reopened.
     */
    boolean[] mCheckedArray;

    /**
     * Null until the dialog's confirm button is pressed, and empty if it is confirmed with nothing
     * checked; either case blocks a dissatisfied submission in onClick.
     */
    private String mDissatisfiedReason;
    /**
     * "1" for satisfied, "0" for dissatisfied, taken from the radio group at submit time and sent
     * as a string.
     */
    private String isSatisfied = "1";
    /**
     * Paths of the rescaled JPEGs saved for the current submission; replaced on each submit and
     * deleted by mHandler only after the evaluation is saved.
     */
    private ArrayList<String> compressedPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_social_supervision);
        // initView has to run before initPreviewData, because view mode overwrites the defaults
        // initView writes (number, region, time, supervisor) and re-initialises the picture
        // picker.
        initView();
        initCheckArray();
        initPreviewData();
    }

    private void initCheckArray() {
        // A new boolean array is already all false; the loop only restates that, and resizing
        // follows mUnSatisfyData automatically.
        mCheckedArray = new boolean[mUnSatisfyData.length];
        for (int i = 0; i < mCheckedArray.length; i++) {
            mCheckedArray[i] = false;
        }
    }

    private void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mTvNumber = (TextView) findViewById(R.id.tv_number);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvEvaluateTime = (TextView) findViewById(R.id.tv_evaluate_time);
        mTvSupervisor = (TextView) findViewById(R.id.tv_supervisor);
        mEtReach = (EditText) findViewById(R.id.et_reach);
        mEtPosition = (EditText) findViewById(R.id.et_position);
        mEtRegionalHz = (EditText) findViewById(R.id.et_regional_hz);
        mEtTownHz = (EditText) findViewById(R.id.et_town_hz);
        mRgIsSatisfy = (RadioGroup) findViewById(R.id.rg_is_satisfy);
        mRbSatisfy = (RadioButton) findViewById(R.id.rb_satisfy);
        mRbUnsatisfy = (RadioButton) findViewById(R.id.rb_unsatisfy);
        mLlChooseUnsatisfy = (LinearLayout) findViewById(R.id.ll_choos_unsatisfy);
        mRlUnsatisfyList = (RelativeLayout) findViewById(R.id.rl_unsatisfy_list);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_unsatisfy);
        mEtOtherReason = (TextView) findViewById(R.id.et_other_reason);
        mPicturePick = (MyMultiPickResultView) findViewById(R.id.picture_pick);
        // Set up with 1 and no preset list; in view mode initPreviewData calls init again with 2
        // and a list of image URLs.
        mPicturePick.init(this, 1, null);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

        mBtnBack.setOnClickListener(this);
        mLlChooseUnsatisfy.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        mRgIsSatisfy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known ids are handled; the chooser row and reason list appear only
                // while the dissatisfied button is checked.
                if (checkedId == R.id.rb_satisfy) {
                    mLlChooseUnsatisfy.setVisibility(View.GONE);
                    mRlUnsatisfyList.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_unsatisfy) {
                    mLlChooseUnsatisfy.setVisibility(View.VISIBLE);
                    mRlUnsatisfyList.setVisibility(View.VISIBLE);
                }
            }
        });

        // Hidden at start; they become visible only through the listener above or in view mode.
        mLlChooseUnsatisfy.setVisibility(View.GONE);
        mRlUnsatisfyList.setVisibility(View.GONE);

        // One Date feeds both strings so the shown month and minute-precision time agree; these
        // are display values, and uploadFile takes a fresh time when it submits.
        Date date = new Date();
        String yearMonth = DateUtil.formatDate(date, "yyyy-MM");
        String dateTime = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm");
        mTvNumber.setText(yearMonth);
        mTvRegion.setText(app.getLoginUser().getRegionName());
        mTvEvaluateTime.setText(dateTime);
        mTvSupervisor.setText(app.getLoginUser().getName());

        // Starts with an empty list, filled either by the dialog's confirm button or from a stored
        // entity in view mode.
        mAdapter = new SupervisionReasonAdapter(
                mContext, new ArrayList<String>(), R.layout.item_supervision_reason);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_color));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }


    private void initPreviewData() {
        Intent intent = getIntent();
        // A null extra means create mode, and this whole method then does nothing.
        Serializable serializableExtra = intent.getSerializableExtra(SUPERVISION_DATA);
        if (serializableExtra != null) {
            TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
            tvTitle.setText("查看评价");
            mBtnSubmit.setVisibility(View.GONE);
            SupervisionEntity entity = (SupervisionEntity) serializableExtra;
            mTvNumber.setText(entity.termNumber);
            mTvRegion.setText(entity.regionName);
            mTvEvaluateTime.setText(entity.evaluationDate);
            mTvSupervisor.setText(entity.supervisor);
            mEtReach.setText(entity.riverName);
            mEtPosition.setText(entity.problemPosition);
            // When the stored value is empty the hint is cleared too, so the read-only form shows
            // a blank field instead of an input prompt.
            if (TextUtils.isEmpty(entity.districtChairman))  {
                mEtRegionalHz.setText(null);
                mEtRegionalHz.setHint(null);
            } else {
                mEtRegionalHz.setText(entity.districtChairman);
            }
            if (TextUtils.isEmpty(entity.townChairman)) {
                mEtTownHz.setText(null);
                mEtTownHz.setHint(null);
            } else {
                mEtTownHz.setText(entity.townChairman);
            }
            if (TextUtils.isEmpty(entity.otherReason)) {
                mEtOtherReason.setText(null);
                mEtOtherReason.setHint(null);
            } else {
                mEtOtherReason.setText(entity.otherReason);
            }
            // Editing is blocked by removing focusability from the text fields and clickability
            // from the radio buttons, rather than disabling the views.
            mEtReach.setFocusable(false);
            mEtReach.setFocusableInTouchMode(false);
            mEtPosition.setFocusable(false);
            mEtPosition.setFocusableInTouchMode(false);
            mEtRegionalHz.setFocusable(false);
            mEtRegionalHz.setFocusableInTouchMode(false);
            mEtTownHz.setFocusable(false);
            mEtTownHz.setFocusableInTouchMode(false);
            mEtOtherReason.setFocusable(false);
            mEtOtherReason.setFocusableInTouchMode(false);
            mRbSatisfy.setClickable(false);
            mRbUnsatisfy.setClickable(false);

            // Only 1 counts as satisfied; any other value is shown as dissatisfied. The stored
            // reasons are then split on "|" (escaped because split takes a regex) into one list
            // row each, and the chooser stays hidden so nothing can be added.
            if (entity.isSatisfied == 1) {
                mRbSatisfy.setChecked(true);
                mRlUnsatisfyList.setVisibility(View.GONE);
            } else {
                mRbUnsatisfy.setChecked(true);
                mRlUnsatisfyList.setVisibility(View.VISIBLE);
                mLlChooseUnsatisfy.setVisibility(View.GONE);
                String[] splits = entity.dissatisfiedReason.split("\\|");
                ArrayList<String> dataList = new ArrayList<>();
                for (int i = 0; i < splits.length; i++) {
                    dataList.add(splits[i]);
                }
                mAdapter.clear();
                mAdapter.addAll(dataList);
            }

            String picturePath = entity.problemPics;
            // problemPics is a comma-separated list of relative paths; each is prefixed with
            // Config.HOST_URL_IMAGE3 to form a full image URL.
            String[] pictureSplits = picturePath.split(",");
            ArrayList<String> picList = new ArrayList<String>();
            // a single empty entry means no pictures were stored
            if (pictureSplits.length == 1 && TextUtils.isEmpty(pictureSplits[0])) {
            } else {
                for (int i = 0; i < pictureSplits.length; i++) {
                    picList.add(Config.HOST_URL_IMAGE3 + pictureSplits[i]);
                }
            }
            // Re-initialises the picker with 2 and the built URL list, which is empty when no
            // pictures were stored.
            mPicturePick.init(this, 2, picList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivity();
                break;
            case R.id.ll_choos_unsatisfy:
                initDialog();
                break;
            case R.id.btn_submit:
                // Checks run in order: water area name, then position, then reasons only when
                // dissatisfied; the first failure shows a toast and stops the submit.
                if (StringUtil.isEmptyString(mEtReach.getText().toString().trim())) {
                    Toast.makeText(this, "请输入水域名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmptyString(mEtPosition.getText().toString().trim())) {
                    Toast.makeText(this, "请输入具体位置", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If neither radio button is checked, isSatisfied keeps its previous value ("1" at
                // first) and the reason check is skipped.
                int radioButtonId = mRgIsSatisfy.getCheckedRadioButtonId();
                if (radioButtonId == R.id.rb_satisfy) {
                    isSatisfied = "1";
                } else if (radioButtonId == R.id.rb_unsatisfy) {
                    isSatisfied = "0";
                    if (TextUtils.isEmpty(mDissatisfiedReason)) {
                        Toast.makeText(this, "请选择不满意原因", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Disabled to stop duplicate submits; it is re-enabled on any upload failure and
                // when mHandler receives the save result.
                mBtnSubmit.setEnabled(false);
                showWaitingDialog(R.string.data_uploading, false);
                ArrayList<String> picList = new ArrayList<>();
                ArrayList<String> photos = mPicturePick.getPhotos();
                compressedPhotos = new ArrayList<>();
                // Photos that cannot be decoded or saved come back as null and are skipped, so
                // fewer files may be uploaded than were picked.
                for (int i = 0; i < photos.size(); i++) {
                    String photoUrl = photos.get(i);
                    String pathCompressed = startPhotoZoom(photoUrl);
                    if (pathCompressed != null) {
                        compressedPhotos.add(pathCompressed);
                    }
                }
                // Starts the upload chain at index 0 with an empty list that collects the server
                // paths.
                uploadFile(0, picList, compressedPhotos);
                break;
        }
    }

    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请选择不满意原因");
        // The dialog is rebuilt on each click from mCheckedArray, and each toggle is written
        // straight into that array.
        builder.setMultiChoiceItems(mUnSatisfyData, mCheckedArray, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                mCheckedArray[which] = isChecked;
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> dataList = new ArrayList<>();
                // The reason string and list are rebuilt from scratch in label order, not click
                // order; checking the third label and then the first gives "first|third".
                mDissatisfiedReason = "";
                for (int i = 0; i < mCheckedArray.length; i++) {
                    if (mCheckedArray[i]) {
                        String reason = mUnSatisfyData[i];
                        dataList.add(reason);
                        if (TextUtils.isEmpty(mDissatisfiedReason)) {
                            mDissatisfiedReason += reason;
                        } else {
                            mDissatisfiedReason += "|" + reason;
                        }
                    }
                }
                mAdapter.clear();
                mAdapter.addAll(dataList);
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("SelectImagePaths", "requestCode:" + requestCode);
        // Passes picker results on to the picture view so that photos chosen in another activity
        // are added to it.
        mPicturePick.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the path of a rescaled copy saved through ImageCache under a millisecond-timestamp
     * name, or null when the input path is null or no bitmap could be produced.
     */
    private String startPhotoZoom(String photoUrl) {
        if (photoUrl != null) {
            Bitmap bitmap = ToolUtil.getScaleBitmap(photoUrl);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String photoName = AppTimeHelper.get().nowInMillis() + ".jpg";
                return ImageCache.getInstance(mContext).saveForFilePath(bitmap, photoName);
            }
        }
        return null;
    }

    /**
     * Uploads files one at a time by calling itself from each success callback, with position as
     * the next index and results collecting server paths in upload order. With two files it
     * uploads 0, then 1, then is called with 2 and submits "p0,p1". An empty list submits at once
     * with no pictures, and any failure ends the chain without submitting.
     */
    private void uploadFile(final int position, final List<String> results, final List<String> files) {
        if (position >= files.size()) {
            // Joins the paths with commas and no trailing separator; no results gives an empty
            // string.
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < results.size(); j++) {
                sb.append(results.get(j));
                if (j != results.size() - 1) {
                    sb.append(",");
                }
            }
            // Coordinates are read from LocationHelper.longlat at submit time, with index 0 taken
            // as longitude and index 1 as latitude.
            double lon = LocationHelper.longlat[0];
            double lat = LocationHelper.longlat[1];
            // A fresh Date, so the submitted term and time are those of the submit, not of when
            // the screen opened.
            Date date = new Date();
            String yearMonth = DateUtil.formatDate(date, "yyyy-MM");
            String dateTime = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm");
            showWaitingDialog(R.string.dialog_addEvent_title);
            // The result comes back through this message to mHandler, which handles it under
            // DataHelperNew.ADD_EVALUATION.
            DataHelperNew.addEvaluation(mHandler.obtainMessage(),
                    String.valueOf(yearMonth),
                    mTvRegion.getText().toString(),
                    mEtReach.getText().toString(),
                    mEtRegionalHz.getText().toString(),
                    mEtTownHz.getText().toString(),
                    app.getLoginUser().getName(),
                    String.valueOf(dateTime),
                    String.valueOf(isSatisfied),
                    mDissatisfiedReason,
                    mEtOtherReason.getText().toString(),
                    mEtPosition.getText().toString(),
                    sb.toString(),
                    lon,
                    lat);
        } else {
            // Each request carries the token parameters plus the current file as the multipart
            // field "file".
            RequestParams requestParams = TokenRequestParams.getTokenRequestParams();
            requestParams.addBodyParameter("file", new File(files.get(position)));
            httpUtils.send(HttpRequest.HttpMethod.POST
                    , Config.HOST_URLs3 + "/supervise/v1/socialReport/upload"
                    , requestParams
                    , new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            mBtnSubmit.setEnabled(true);
                            hideWaitingDialog();
                            Toast.makeText(mContext, R.string.plan_submit_failure,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                            final int num = position + 1;
                            DataHelperNew.ResultOne<String> resultOne =
                                    DataHelperNew.ResultOne.fromJson(objectResponseInfo.result,
                                            new TypeReference<DataHelperNew.ResultOne<String>>() {
                                            });
                            // A result code of 1 means success, and the data field holds the
                            // server path of the uploaded file, which is appended before moving on
                            // to the next index.
                            if (resultOne.getResCode() == 1) {
                                String picturePath = resultOne.getData();
                                results.add(picturePath);
                                uploadFile(num, results, files);
                            } else {
                                hideWaitingDialog();
                                mBtnSubmit.setEnabled(true);
                                Toast.makeText(mContext, R.string.plan_submit_failure,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Hides both waiting dialogs for any message, then acts only on the evaluation result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitingDialog();
            hideWaitingDialogUp();
            switch (msg.what) {
                case DataHelperNew.ADD_EVALUATION:
                    // Re-enabled before checking the result, so after a failed save the user can
                    // submit again.
                    mBtnSubmit.setEnabled(true);
                    boolean isOk = DataHelperNew.isOk(msg);
                    if (isOk) {
                        Toast.makeText(mContext, "新增成功", Toast.LENGTH_SHORT).show();
                        try {
                            // Local compressed copies are removed only after a successful save;
                            // any error while deleting is ignored, and after a failed save they
                            // are left in place.
                            for (int i = 0; i < compressedPhotos.size(); i++) {
                                File file = new File(compressedPhotos.get(i));
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Broadcasts the "refresh_receiver" action so that a listening screen can
                        // reload its data, then closes this screen.
                        Intent intent = new Intent();
                        intent.setAction("refresh_receiver");
                        sendBroadcast(intent);
                        finishActivity();
                    } else {
                        Toast.makeText(mContext, "新增失败，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    };
}
