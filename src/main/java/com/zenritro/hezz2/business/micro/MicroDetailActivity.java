/*
 * Shows one micro water body record fetched by the "id" passed in the launching intent. Each
 * onResume shows a progress dialog and runs a GET request on a background executor. The JSON
 * response is parsed into a Micro object and handed to a main-thread Handler, which stores it in
 * microList and fills the views. Two image grids show photo lists from the record and open a
 * full-screen photo viewer at the tapped position. The label button forwards the loaded record to
 * MicroLabelActivity.
 */
package com.zenritro.hezz2.business.micro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageWebAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Micro;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.ImageGridView;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroDetailActivity extends BaseActivity implements View.OnClickListener{

    public static final String Micro_TOTAL_REFRESH = "com.zenritro.hezz2.micro_refresh";
    /**
     * Holds at most one record: the handler replaces its contents with the background result,
     * which has zero or one entry.
     */
    private ArrayList<Micro> microList = new ArrayList<>();
    private Button btnBack,mBtnLabel;
    private String id = null;
    private Dialog mDialog;
    private TextView tvName,tvArea,tvLevel,tvReason,tvChairman,tvChairmanPhone,tvMeasure,tvTargetTime,tvState,tvControl;
    private LinearLayout mLlDonetime;
    private TextView tvWaterLevel,tvFinishTime,tvDealPhoto,tvLocalPhoto;

    private ImageGridView mEventShowImage, mEventDealImage;
    private List<String> mImageShowName,mImageDealName;
    private ImageWebAdapter imageShowAdapter, imageDealAdapter;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_micro_detail);
        // Used only as the "micro" query parameter in the detail request.
        id = getIntent().getStringExtra("id");
        // 配置图片加载显示选项
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the screen when the user comes back from the label
        // or photo screens.
        getMicroDetailFromSever(id);
    }

    private void initView(){
        // Both name lists start empty so the click listeners always have a list to pass, even
        // before any photos load.
        mImageShowName = new ArrayList<>();
        mImageDealName = new ArrayList<>();
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        mBtnLabel = findViewById(R.id.btn_label);
        mBtnLabel.setOnClickListener(this);
        tvName = findViewById(R.id.tv_name);
        tvArea = findViewById(R.id.tv_area);
        tvLevel = findViewById(R.id.tv_level);
        tvReason = findViewById(R.id.tv_reason);
        tvChairman = findViewById(R.id.tv_chairman);
        tvChairmanPhone = findViewById(R.id.tv_phone);
        tvMeasure = findViewById(R.id.tv_measure);
        tvTargetTime = findViewById(R.id.tv_targettime);
        tvState = findViewById(R.id.tv_state);
        tvControl = findViewById(R.id.tv_controllevel);
        mEventShowImage = findViewById(R.id.tag_grid);
        mEventShowImage.setOnItemClickListener(onShowItemClick);
        tvLocalPhoto = findViewById(R.id.tv_localphoto);
    }

    private void initData(){
        // Caller must ensure microList is non-empty; the handler only calls this after checking.
        Micro micro = microList.get(0);
        tvName.setText(micro.getName());
        // Region parts are joined with no separator, e.g. city "A", county "B", town "C", village
        // "D" shows "ABCD".
        tvArea.setText(micro.getCity() + micro.getCounty() + micro.getTown() + micro.getVillage());
        tvControl.setText("小微水体");
        // Empty fields leave whatever text the layout already holds instead of clearing it.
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
        // A completion time of 0 is the value the parser stores when the server sends null, so the
        // target date is left blank.
        if (micro.getComplete() != 0) {
            tvTargetTime.setText(DateUtil.formatDate(micro.getComplete(), "yyyy-MM-dd"));
        }
        if (micro.getState() == 1) {
            tvState.setText("已剿灭");
        }
        // The first grid shows the "wjm" photo list; with no entries the grid is removed from
        // layout and the label carries the no-photo text instead.
        if (micro.getWjm() != null && micro.getWjm().size() > 0) {
            imageShowAdapter = new ImageWebAdapter(this, micro.getWjm(), options);
            mEventShowImage.setAdapter(imageShowAdapter);
            mImageShowName = micro.getWjm();
            mEventShowImage.setVisibility(View.VISIBLE);
            tvLocalPhoto.setText("剿劣前照片：");
        } else {
            tvLocalPhoto.setText("剿劣前照片：暂无剿劣前照片");
            mEventShowImage.setVisibility(View.GONE);
        }
        // The finish time and the second photo grid, built from "yjm", are only looked up and
        // shown when state is 1.
        if (micro.getState() == 1) {
            mLlDonetime = findViewById(R.id.ll_donetime);
            tvWaterLevel = findViewById(R.id.tv_waterlevel);
            tvFinishTime = findViewById(R.id.tv_finishtime);
            tvDealPhoto = findViewById(R.id.tv_dealphoto);
            mLlDonetime.setVisibility(View.VISIBLE);
            tvWaterLevel.setVisibility(View.VISIBLE);
            if (micro.getDonetime() != 0) {
                tvFinishTime.setText(DateUtil.formatDate(micro.getDonetime(), "yyyy-MM-dd"));
            }
            if (micro.getYjm().size() > 0 && micro.getYjm() != null) {
                tvDealPhoto.setVisibility(View.VISIBLE);
                mEventDealImage = findViewById(R.id.deal_grid);
                mEventDealImage.setVisibility(View.VISIBLE);
                imageDealAdapter = new ImageWebAdapter(this, micro.getYjm(), options);
                mEventDealImage.setAdapter(imageDealAdapter);
                mImageDealName = micro.getYjm();
                mEventDealImage.setOnItemClickListener(onDealItemClick);
            }
        }
    }

    private void getMicroDetailFromSever(final String id) {
        // Created once and reused, so repeated resumes show the same dialog.
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(this, R.string.dialog_load_data);
        }
        mDialog.show();
        // The network call and parsing run on the shared executor; results reach the UI thread
        // only through mHandler.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                // Starts as failure; only a JSONException keeps it, since every other path sets
                // success below.
                msg.what = BaseConstant.RESULT_FAILURE;
                String param = "key="
                        + ApplicationEx.getInstance().getLoginUser().getKey()
                        + "&micro=" + id;
                String url = Config.HOST_URLs + "/micro/detail" + "?"
                        + param;
                String result = ToolUtil.getWebGetData(url);
                List<Micro> taskList = new ArrayList<>(16);
                try {
                    // A "failure" reply or a non-"success" result leaves taskList empty but still
                    // reports success, and the handler then skips the UI update.
                    if (!"failure".equals(result)) {
                        JSONObject object = new JSONObject(result);
                        if ("success".equals(object.getString("result"))) {
                            JSONObject dataobj = object.getJSONObject("data");
                            Micro micro = new Micro();
                            micro.setId(dataobj.optString("id"));
                            // getString and getInt throw JSONException on a missing key, so any
                            // absent required field turns the whole reply into a failure message;
                            // fields checked with isNull are optional.
                            micro.setName(dataobj.getString("name"));
                            if (!dataobj.isNull("quality")) {
                                micro.setQuality(dataobj.getInt("quality"));
                            }
                            micro.setSectionid(dataobj.getString("sectionid"));
                            micro.setState(dataobj.getInt("state"));
                            micro.setUserId(dataobj.getString("userid"));
                            micro.setUsername(dataobj.getString("username"));
                            micro.setCellphone(dataobj.getString("cellphone"));
                            micro.setProvince(dataobj.getString("province"));
                            micro.setCity(dataobj.getString("city"));
                            micro.setCounty(dataobj.getString("county"));
                            micro.setTown(dataobj.getString("town"));
                            micro.setVillage(dataobj.getString("village"));
                            if (!dataobj.isNull("longitude")) {
                                micro.setLongitude(dataobj
                                        .getDouble("longitude"));
                            }
                            if (!dataobj.isNull("latitude")) {
                                micro.setLatitude(dataobj.getDouble("latitude"));
                            }
                            micro.setCategory(dataobj.getString("category"));
                            micro.setFactor(dataobj.getString("factor"));
                            micro.setReason(dataobj.getString("reason"));
                            micro.setPlan(dataobj.getString("plan"));
                            // Null times are stored as 0, which initData reads as "no date".
                            if (dataobj.isNull("complete")) {
                                micro.setComplete(0);
                            } else {
                                micro.setComplete(dataobj.getLong("complete"));
                            }

                            if (dataobj.isNull("donetime")) {
                                micro.setDonetime(0);
                            } else {
                                micro.setDonetime(dataobj.getLong("donetime"));
                            }
                            List<String> showlist = new ArrayList<>();
                            List<String> deallist = new ArrayList<>();
                            if (!dataobj.isNull("wjm")) {
                                JSONArray array = dataobj.getJSONArray("wjm");
                                for (int ii = 0; ii < array.length(); ii++) {
                                    // Array entries that read back as the string "null" are
                                    // skipped, so JSON null entries never reach the image
                                    // adapters.
                                    if (!"null".equals(array.getString(ii))) {
                                        showlist.add(array.getString(ii));
                                    }
                                }
                            }
                            if (!dataobj.isNull("yjm")) {
                                JSONArray array = dataobj.getJSONArray("yjm");
                                for (int ii = 0; ii < array.length(); ii++) {
                                    if (!"null".equals(array.getString(ii))) {
                                        deallist.add(array.getString(ii));
                                    }
                                }
                            }
                            micro.setWjm(showlist);
                            micro.setYjm(deallist);
                            taskList.add(micro);
                        }
                    }
                    // Reached for any reply that parsed without error, including an empty
                    // taskList.
                    msg.what = BaseConstant.RESULT_SUCCESS;
                    msg.obj = taskList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg.sendToTarget();
            }
        });
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every message, so failures also end the loading state.
            hideWaitDialog();
            switch (msg.what) {
                case BaseConstant.RESULT_SUCCESS:
                    if (msg.obj != null) {
                        microList.clear();
                        // Unchecked cast: the worker always sends a List<Micro> with the success
                        // code.
                        microList.addAll((List<Micro>) msg.obj);
                        // 请求失败时列表为空，不刷新界面
                        if (!microList.isEmpty()) {
                            initData();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Checks that the dialog is showing so a second dismiss is never issued.
     */
    protected void hideWaitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    AdapterView.OnItemClickListener onShowItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(MicroDetailActivity.this, ShowPhotoActivity.class);
            // The viewer gets the tapped position under "__flag__" and the full URL list under
            // "data", so it can page through every photo in this grid.
            intent.putExtra("__flag__", position);
            intent.putStringArrayListExtra("data", (ArrayList<String>) mImageShowName);
            startActivity(intent);
            MicroDetailActivity.this.overridePendingTransition(
                    R.anim.in_from_right,
                    R.anim.out_from_left);
        }
    };

    AdapterView.OnItemClickListener onDealItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(MicroDetailActivity.this, ShowPhotoActivity.class);
            intent.putExtra("__flag__", position);
            intent.putStringArrayListExtra("data", (ArrayList<String>) mImageDealName);
            startActivity(intent);
            MicroDetailActivity.this.overridePendingTransition(
                    R.anim.in_from_right,
                    R.anim.out_from_left);
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_label) {
            // Ignores rapid repeat taps and taps made before a record has loaded, which would
            // otherwise make get(0) fail on the empty list.
            if (DateUtil.isFastDoubleClick() || microList.isEmpty()) {
                return;
            }
            Intent intent = new Intent(MicroDetailActivity.this, MicroLabelActivity.class);
            // Passes the loaded record itself rather than the id, so the next screen does not have
            // to fetch it again.
            intent.putExtra("micro", microList.get(0));
            startActivity(intent);
        }
    }
}
