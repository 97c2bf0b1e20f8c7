/*
 * Collects and uploads a photo report. Choosing a region loads its reaches into a picker and
 * preselects the first one. A tag list is fetched from the server at start, and photos are added
 * through the picker view. Submitting first posts the report details as an album, then sends every
 * photo path held by the picker view to the album id that comes back. Worker threads and HTTP
 * callbacks report back through mHandler, which runs their results on the main thread. The shared
 * Photograph object is filled in by the pickers and listeners and read by uploadPhotograph.
 */
package com.zenritro.hezz2.business.photograph;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yuyh.library.imgsel.common.Constant;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageAdapter;
import com.zenritro.hezz2.adapter.SelectPhotographItemAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.business.mediarecord.PopupWindowFactory;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Photograph;
import com.zenritro.hezz2.entity.PhotographTag;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.EditTextUtil;
import com.zenritro.hezz2.util.ReachUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.Utils;
import com.zenritro.hezz2.view.CityPickerFragment;
import com.zenritro.hezz2.view.CommonPickerFragment;
import com.zenritro.hezz2.view.ImageGridView;
import com.zenritro.hezz2.view.MyMultiPickResultView;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上报
 */
@SuppressLint("HandlerLeak")
public class AddPhotographActivity extends BaseActivity implements ImageAdapter.ImageAction,
        CityPickerFragment.OnCityChangedListener {
    /**
     * Reaches for the chosen region, replaced by each region query callback; an index here is the
     * same index as in the reach picker's name array.
     */
    private List<Reach> reachList;
    /**
     * Stays null unless the tag request returns result "success"; the handler hides the tag view
     * while it is null or empty.
     */
    private List<PhotographTag> tagList;
    /**
     * Holds the report fields as the user makes choices; uploadPhotograph reads it, it is parceled
     * on save, and it is replaced as a whole on restore.
     */
    private Photograph photograph = new Photograph();
    // 头部
    private Button btnBack, btnSubmit;
    private TextView mTvRegion, tvReach, tvTag;
    private EditText edtContent;
    private RelativeLayout mReachLayout, mTagLayout;
    /**
     * Its getPhotos list decides whether submit is allowed and is the list of files the second
     * upload request sends.
     */
    private MyMultiPickResultView recycler_view;
    private CityPickerFragment cityPickerFragment;
    /**
     * Picker fragments taken from the layout; the click handler hides the other two whenever one
     * is shown.
     */
    private CommonPickerFragment reachPickerFragment, tagPickerFragment;
    // 所选区域的参数
    private String mRegionId = "", mRegionName = "";
    // 湖流、标签选择
    private static final int TYPE_REACH = 0, TYPE_TAG = 1;
    /**
     * Private message codes handled in the same switch in mHandler as the BaseConstant codes.
     */
    private static final int GET_PHOTOGRAPH_TAG = 1001;// 上报标签查询
    private static final int UPLOAD_PHOTOGRAPH_SUCCESS = 1002;// 图片上传成功
    private static final int UPLOAD_PHOTOGRAPH_FAILURE = 1003;// 图片上传失败
    /**
     * Set in onCityChanged to 2 for province, 3 for city, 4 for district and 5 for town, and
     * passed to the reach query; 0 until a region is chosen.
     */
    private int mRegionLevel = 0;
    // 图片GridView
    private ImageGridView gvImage;
    private ImageAdapter imageAdapter;
    /**
     * Shared image cache; the gallery branch deletes and saves scaled bitmaps through it.
     */
    private ImageCache mCache;

    /**
     * One PhotoInfo per gallery image added by the SELECT_IAMGES message; delImage removes entries
     * by grid index.
     */
    private List<PhotoInfo> photoInfoList;
    /**
     * Output file handed to the camera app; it is rebuilt for each capture from picPath.
     */
    private File photoFile;
    /**
     * Path the camera writes to; onActivityResult adds it to the picker view on RESULT_OK, and it
     * is kept across recreation through the saved state.
     */
    private String picPath;
    /**
     * Name of the latest capture, built as millis_longitude_latitude in showPhtoes; it is null
     * until the first capture.
     */
    private String mNamePic;

    /**
     * Receives capture names and gallery paths, saved and restored with the instance state and
     * trimmed by index in delImage.
     */
    public List<String> mNameList = new ArrayList<>();
    private List<String> ppList;
    /**
     * Bitmaps shown in the grid. initView puts the add tile here first, and each later bitmap is
     * inserted at size() - 1 so the tile stays last.
     */
    private List<Bitmap> mPicMaps;

    // 恢复picMaps里的图片
    private List<Bitmap> mRestorPicMaps;

    private List<String> imagesList;

    /**
     * One listener for the back, submit, region, reach and tag views, told apart by view id.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finishActivity();
                    break;
                case R.id.btn_submit:
                    // Only the picker view's list is checked here; bitmaps in the grid do not
                    // count as photos for submit.
                    if (recycler_view.getPhotos().size() == 0) {
                        Toast.makeText(AddPhotographActivity.this, "照片不能为空", Toast.LENGTH_LONG).show();
                        btnSubmit.setEnabled(true);
                        return;
                    } else {
                        // 联网判断
                        if (!Utils.checkNetworkInfo(AddPhotographActivity.this)) {
                            Toast.makeText(AddPhotographActivity.this,
                                    "网络不可用，上传失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The description is read once at submit time, not as the user types.
                        photograph.setDescription(String.valueOf(edtContent.getText()));
                        // Stays up until uploadPhotograph, or the request it starts, posts a
                        // message; mHandler hides it first for every message.
                        showWaitingDialogUp(R.string.dialog_addEvent_title);
                        uploadPhotograph();
                    }
                    break;
                case R.id.river_tag:
                    if (tvTag.getTag() != null) {
                        int position = (int)tvTag.getTag();
                        tagPickerFragment.setPosition(position);
                    }
                    tagPickerFragment.show();
                    reachPickerFragment.hide();
                    cityPickerFragment.hide();
                    break;
                case R.id.tv_reach:
                    // Reaches depend on a region, so the reach picker opens only once the region
                    // text is filled.
                    if (Strings.isNullOrEmpty(mTvRegion.getText().toString())) {
                        ToastUtils.show(AddPhotographActivity.this, R.string.mytag_addtag_choosearea);
                        return;
                    }
                    // Index stored in the reach view's tag by a selection or by REGION_SUCCESS; it
                    // falls back to 0 when none is stored.
                    int position = 0;
                    if (tvReach.getTag() != null) {
                        position = (int) tvReach.getTag();
                    }
                    reachPickerFragment.setPosition(position);
                    reachPickerFragment.show();
                    tagPickerFragment.hide();
                    cityPickerFragment.hide();
                    break;
                case R.id.tv_region:
                    cityPickerFragment.show();
                    reachPickerFragment.hide();
                    tagPickerFragment.hide();
                    break;
            }
        }
    };
    /**
     * Runs results from worker threads and HTTP callbacks on the main thread. Both waiting dialogs
     * are hidden before any case runs, so every posted message closes them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitingDialog();
            hideWaitingDialogUp();
            switch (msg.what) {
                case GET_PHOTOGRAPH_TAG:
                    // Null means the request failed or did not return success; empty means the
                    // server sent no tags. In both cases the tag view is hidden.
                    if (tagList != null) {
                        int tagNum = tagList.size();
                        if (tagNum > 0) {
                            String[] tags = new String[tagNum];
                            // Names are copied in list order, so the picker's positions match
                            // indexes into tagList in onTagSelectedListener.
                            for (int i = 0; i < tagNum; i++) {
                                tags[i] = tagList.get(i).getName();
                            }
                            tagPickerFragment.setPosition(0);
                            tagPickerFragment.initData(tags);
                            tvTag.setOnClickListener(onClick);
                        } else {
                            tvTag.setVisibility(View.GONE);
                        }
                    } else {
                        tvTag.setVisibility(View.GONE);
                    }
                    break;
                case BaseConstant.RESULT_TIMEOUT:
                    Toast.makeText(AddPhotographActivity.this,
                            R.string.alltimepat_timeout_fail, Toast.LENGTH_LONG).show();
                    btnSubmit.setEnabled(true);
                    break;
                // Sent by startPhotoZoom(String); the bitmap goes in front of the add tile and is
                // also kept for restore.
                case BaseConstant.IMAGE_HANDLER:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        Bitmap bitmap = bundle.getParcelable("pic_bitmap");
                        if (bitmap != null) {
                            mPicMaps.add(mPicMaps.size() - 1, bitmap);
                            mRestorPicMaps.add(bitmap);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case UPLOAD_PHOTOGRAPH_SUCCESS:
                    // Album id taken from the "data" field of the first response. The second
                    // request is built on the executor because it reads files and coordinates off
                    // the main thread.
                    final String id = (String)msg.obj;
                    ToolUtil.executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            String path = Config.HOST_URLs3 + "/pictures/v1/multimedia/upload";
                            RequestParams requestParams = new RequestParams();
                            requestParams.addBodyParameter("albumId", id);
                            //上传经纬度
                            requestParams.addBodyParameter("longitude", Double.toString(LocationHelper.longlat[0]));
                            requestParams.addBodyParameter("latitude", Double.toString(LocationHelper.longlat[1]));

                            // 上传图片
                            for (int i = 0; i < recycler_view.getPhotos().size(); i++) {
                                String photoPath = recycler_view.getPhotos().get(i);
                                requestParams.addBodyParameter(new String("files"), new File(photoPath), "image/jpg");
                            }

                            httpUtils.send(HttpRequest.HttpMethod.POST, path, requestParams, new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException e, String s) {
                                    e.printStackTrace();
                                    Toast.makeText(AddPhotographActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    if (responseInfo == null || "failure".equals(responseInfo.result)) return;

                                    JSONObject json;
                                    try {
                                        json = new JSONObject(responseInfo.result);
                                        int code = json.optInt("resCode");
                                        // resCode 1 means the files were stored: setResult(1) lets
                                        // the calling screen see that a report was made, then the
                                        // screen closes.
                                        if (code == 1) {
                                            Toast.makeText(AddPhotographActivity.this, R.string.alltimepat_report_success, Toast.LENGTH_LONG).show();
                                            setResult(1);
                                            finishActivity();
                                        } else {
                                            ToastUtils.show(AddPhotographActivity.this, "图片上传失败!");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                    break;
                case UPLOAD_PHOTOGRAPH_FAILURE:
                    // Holds the server's "message" text, or null when the request failed, the
                    // result was "failure" or the JSON did not parse; the fixed text is used for
                    // null or empty.
                    String resultMessage = (String)msg.obj;
                    if (TextUtils.isEmpty(resultMessage)) {
                        resultMessage = "上传失败";
                    }
                    Toast.makeText(AddPhotographActivity.this, resultMessage, Toast.LENGTH_LONG).show();
                    btnSubmit.setEnabled(true);
                    break;
                case BaseConstant.REACH_SUCCESS:
                    if (reachList != null) {
                        int reachNum = reachList.size();
                        if (reachNum > 0) {

                            // Only the first reach is taken into the report and shown here; the
                            // reach picker's entries are left as they are.
                            Reach reach = reachList.get(0);
                            photograph.setReachId(reach.getId());
                            photograph.setReachName(reach.getReachName());
                            photograph.setRegionId(String.valueOf(reach.getRegionCode()));
                            tvReach.setText(reach.getReachName());
                            tvReach.setOnClickListener(onClick);
                        } else {
                            tvReach.setText(R.string.photograph_no_reach_hint);
                        }
                    } else {
                        tvReach.setText(R.string.photograph_no_reach_hint);
                    }
                    break;
                // Posted by the region query in onCityChanged with reachList already replaced. The
                // picker is refilled in list order and the first reach is preselected.
                case BaseConstant.REGION_SUCCESS:
                    if (reachList != null) {
                        int reachNum = reachList.size();
                        if (reachNum > 0) {
                            String[] reachs = new String[reachNum];
                            for (int i = 0; i < reachNum; i++) {
                                reachs[i] = reachList.get(i).getReachName();
                            }
                            reachPickerFragment.initData(reachs);

                            // 默认第一条
                            int position = 0;
                            Reach reach = reachList.get(position);
                            photograph.setReachId(reach.getId());
                            photograph.setReachName(reach.getReachName());
                            photograph.setRegionId(String.valueOf(reach.getRegionCode()));
                            // Storing index 0 lets the reach picker open on the entry that is
                            // preselected.
                            tvReach.setTag(position);
                            tvReach.setText(reach.getReachName());
                        } else {
                            // 重置
                            reachPickerFragment.initData(new String[0]);
                            tvReach.setText(null);
                        }
                    } else {
                        // 重置
                        reachPickerFragment.initData(new String[0]);
                        tvReach.setText(null);
                    }
                    break;
                case BaseConstant.SELECT_IAMGES:
                    if (msg.obj != null) {
                        // A list of image paths; for each path a scaled bitmap goes in front of
                        // the add tile, with a PhotoInfo stamped with the current coordinates and
                        // time.
                        imagesList = (List<String>) msg.obj;
                        if (imagesList.size() > 0) {
                            for (String imgPath : imagesList) {
                                Log.d("SelectImagesList", "imgPath:" + imgPath);
                                Bitmap scaleBitmap = ToolUtil.getScaleBitmap(imgPath);
                                mPicMaps.add(mPicMaps.size() - 1, scaleBitmap);
                                imageAdapter.notifyDataSetChanged();
                                mRestorPicMaps.add(scaleBitmap);
                                PhotoInfo photoInfo = new PhotoInfo();
                                photoInfo.setLongitude(LocationHelper.strlonglat[0]);
                                photoInfo.setLatitude(LocationHelper.strlonglat[1]);
                                photoInfo.setCreatetime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
                                photoInfo.setImage(scaleBitmap);
                                photoInfoList.add(photoInfo);
                                // The cache name comes from mNamePic, the latest capture name, not
                                // from imgPath, so every image in this loop is deleted and saved
                                // under the same name.
                                mCache.deleteImage(mNamePic);
                                mNameList.add(imgPath);
                                String extraName = ImageCache.convertIDtoFileName(mNamePic);
                                ppList.add(imgPath);
                                mCache.saveBmpToSd(scaleBitmap, extraName);

                            }
                        }

                    }
                    break;
            }
        }
    };


    /**
     * Grid taps: the last cell is the add tile and the other cells are photos. Nothing happens
     * unless external storage is mounted.
     */
    AdapterView.OnItemClickListener onGvImageItemClickListenner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Toast.makeText(AddPhotographActivity.this, "请先插入内存卡",
                        Toast.LENGTH_LONG).show();
                return;
            } else {

                // Six entries mean five photos plus the tile, so tapping the tile only shows the
                // limit toast; for example, size 6 and position 5 lands here.
                if (mPicMaps.size() == 6 && position == (mPicMaps.size() - 1)) {
                    Toast.makeText(AddPhotographActivity.this, "最多拍摄5张照片.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // With fewer entries, tapping the tile opens the source menu, provided the
                    // adapter reports no more than six items.
                    if ((position == (mPicMaps.size() - 1))) {
                        if (imageAdapter.getCount() <= 6) {
                            showPhtoes();
                        } else {
                            Toast.makeText(mContext, "只能选择提交6张照片！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Other cells open the viewer at the tapped position over the shared
                        // Constant.imageList paths, marked as local photos.
                        Intent intent = new Intent(AddPhotographActivity.this, ShowPhotoActivity.class);
                        intent.putExtra("localphone", "localphone");
                        intent.putExtra("__flag__", position);
                        intent.putStringArrayListExtra("data", Constant.imageList);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Window features must be requested before setContentView, which is why the title bar is
     * removed between super.onCreate and the layout. The upload date and user are fixed when the
     * screen opens, not at submit. The tag fetch starts after initView because its handler case
     * uses tvTag and the tag picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photograph_add);

        // Without a logged-in user the screen closes before initView, so none of the views or lists
        // are set up.
        if (null == user) {
            Toast.makeText(this, "登录异常，请退出重新登录!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 初始化基本信息
        photograph.setUserId(user.getId());
        photograph.setUploadDate(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
        photograph.setUploadUser(user.getUsername());

        mCache = ImageCache.getInstance(this);
        // 初始化控件
        initView();
        getPhotographTagFromServer();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Wires the views, builds the grid with the add tile as its only item, and takes the three
        // picker fragments from the layout hidden, each with its own selection listener.
        ppList = new ArrayList<>();

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClick);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(onClick);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvRegion.setOnClickListener(onClick);
        tvReach = (TextView) findViewById(R.id.tv_reach);
        tvReach.setOnClickListener(onClick);
        recycler_view = (MyMultiPickResultView) findViewById(R.id.recycler_view);
        recycler_view.init(this, 1, null);


        tvTag = (TextView) findViewById(R.id.river_tag);
        tvTag.setOnClickListener(onClick);

        edtContent = (EditText) findViewById(R.id.river_content);
        EditTextUtil.addTextChangedListener(edtContent, this);
        // Caps the description at 200 characters.
        edtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        mReachLayout = (RelativeLayout) findViewById(R.id.reach_layout);
        mTagLayout = (RelativeLayout) findViewById(R.id.tag_layout);

        photoInfoList = new ArrayList<PhotoInfo>();
        mPicMaps = new ArrayList<>();
        mRestorPicMaps = new ArrayList<>();

        // The add tile is the first and, for now, only grid bitmap; inserts at size() - 1 keep it
        // last.
        mPicMaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.add_photo_b));
        imageAdapter = new ImageAdapter(this, mPicMaps);
        imageAdapter.setIsShow(false);
        imageAdapter.setAction(this);
        gvImage = (ImageGridView) findViewById(R.id.gv_photo);
        gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvImage.setAdapter(imageAdapter);

        gvImage.setOnItemClickListener(onGvImageItemClickListenner);

        // The region picker reports through onCityChanged, which this activity implements.
        cityPickerFragment = (CityPickerFragment)getSupportFragmentManager().findFragmentById(R.id.fgmt_citypicker);
        cityPickerFragment.setOnCityChangedListener(this);
        cityPickerFragment.hide();

        reachPickerFragment = (CommonPickerFragment)getSupportFragmentManager().findFragmentById(R.id.fgmt_reachpicker);
        reachPickerFragment.setTitle(R.string.patrol_reachchoose);
        reachPickerFragment.setOnSelectedListener(onReachSelectedListener);
        reachPickerFragment.hide();

        tagPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_tagpicker);
        tagPickerFragment.setTitle(R.string.photograph_select_tag_title);
        tagPickerFragment.setOnSelectedListener(onTagSelectedListener);
        tagPickerFragment.hide();
    }


    /**
     * Position indexes reachList, which holds the names given to initData in REGION_SUCCESS in the
     * same order. The index is kept in the view's tag so the picker can reopen there.
     */
    private CommonPickerFragment.OnSelectedListener onReachSelectedListener = new CommonPickerFragment.OnSelectedListener() {
        @Override
        public void onSelected(int position) {
            Reach reach = reachList.get(position);
            photograph.setReachId(reach.getId());
            photograph.setReachName(reach.getReachName());
            photograph.setRegionId(String.valueOf(reach.getRegionCode()));
            tvReach.setTag(position);
            tvReach.setText(reach.getReachName());
        }
    };

    /**
     * Position indexes tagList, in the same order as the names given to the tag picker in the
     * GET_PHOTOGRAPH_TAG case.
     */
    private CommonPickerFragment.OnSelectedListener onTagSelectedListener = new CommonPickerFragment.OnSelectedListener() {
        @Override
        public void onSelected(int position) {
            PhotographTag tag = tagList.get(position);
            photograph.setTagId(tag.getId());
            photograph.setTagName(tag.getName());
            tvTag.setText(tag.getName());
        }
    };

    /**
     * 获取上报标签
     */
    private void getPhotographTagFromServer() {
        // Without a connection nothing is requested and no dialog is shown. Otherwise a GET runs
        // on the executor, and GET_PHOTOGRAPH_TAG is always posted afterwards, even after a
        // failure, so the waiting dialog closes.
        if (app.isConnected()) {
            showWaitingDialog(R.string.dialog_parts_title);
            ToolUtil.executorService.submit(new Runnable() {
                @Override
                public void run() {
                    String path = Config.HOST_URLs + "/album/tag";
                    String result = ToolUtil.getWebGetData(path);
                    try {
                        // A null result throws inside the try and is caught like a parse error, so
                        // the message below is still posted with tagList left as it was.
                        if (!result.equals("failure")) {
                            JSONObject objData = new JSONObject(result);
                            String operResultStr = objData.getString("result");
                            if ("success".equals(operResultStr)) {
                                tagList = new ArrayList<>(8);
                                JSONArray jsonArray = objData.getJSONArray("data");
                                int tagCount = jsonArray.length();
                                for (int i = 0; i < tagCount; i++) {
                                    JSONObject tagObject = jsonArray.getJSONObject(i);
                                    PhotographTag tag = new PhotographTag();
                                    // The server's "key" becomes the tag id that is sent as "tag",
                                    // and "value" becomes the name that is shown.
                                    tag.setId(tagObject.getString("key"));
                                    tag.setName(tagObject.getString("value"));
                                    tagList.add(tag);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.what = GET_PHOTOGRAPH_TAG;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    private void uploadPhotograph() {
        // The message starts as a failure and becomes UPLOAD_PHOTOGRAPH_SUCCESS only when resCode
        // is 1. Each callback path sends it once. For example, a body that does not parse is
        // caught and sent as a failure with a null obj, which the handler turns into its fixed
        // text.
        final Message msg = mHandler.obtainMessage();
        msg.what = UPLOAD_PHOTOGRAPH_FAILURE;

        String path = Config.HOST_URLs3 + "/pictures/v1/album/add";
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("reachId", photograph.getReachId());
        requestParams.addBodyParameter("regionId", photograph.getRegionId());
        // The region name from onCityChanged is sent as the address.
        requestParams.addBodyParameter("address", photograph.getRegionName());
        // Tag and description are left out of the request entirely when they are empty.
        if (!TextUtils.isEmpty(photograph.getTagId()))
            requestParams.addBodyParameter("tag", photograph.getTagId());
        if (!TextUtils.isEmpty(photograph.getDescription()))
            requestParams.addBodyParameter("description", photograph.getDescription());
        // If either string coordinate is missing, both are sent as "0".
        if (LocationHelper.strlonglat[0] != null && LocationHelper.strlonglat[1] != null) {
            requestParams.addBodyParameter("longitude", LocationHelper.strlonglat[0]);
            requestParams.addBodyParameter("latitude", LocationHelper.strlonglat[1]);
        } else {
            requestParams.addBodyParameter("longitude","0");
            requestParams.addBodyParameter("latitude", "0");
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, path, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                Toast.makeText(AddPhotographActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null || "failure".equals(responseInfo.result)) {
                    mHandler.sendMessage(msg);
                    return;
                }

                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    int code = json.optInt("resCode");
                    if (code == 1) {
                        msg.what = UPLOAD_PHOTOGRAPH_SUCCESS;
                        // The album id that the handler passes to the second, file-carrying
                        // request.
                        msg.obj = json.optString("data");
                    } else {
                        msg.obj = json.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Offers camera, album and cancel. Only index 0 has a case, so the other two items just close
     * the dialog.
     */
    public void showPhtoes() {
        String[] strings = new String[]{"拍照", "相册", "取消"};
        new AlertDialog.Builder(this).setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (LocationHelper.longlat[0] != 0 && LocationHelper.longlat[1] != 0) {
                            // Example: time 1700 with longitude 120.5 and latitude 30.2 gives
                            // "1700_120.5_30.2". If either coordinate is 0, both are written as
                            // "0".
                            mNamePic = AppTimeHelper.get().nowInMillis() + "_" + LocationHelper.longlat[0] + "_" + LocationHelper.longlat[1];
                        } else {
                            mNamePic = AppTimeHelper.get().nowInMillis() + "_" + "0" + "_" + "0";
                        }
                        // The name is recorded before the camera returns, so it stays in the list
                        // even if the capture is cancelled.
                        mNameList.add(mNamePic);

                        picPath = Config.CameraSavePath + mNamePic + ".jpg";
                        photoFile = new File(picPath);
                        // 父级File对象不存在
                        if (!photoFile.getParentFile().exists()) {
                            photoFile.getParentFile().mkdirs();
                        }

                        Intent intentImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intentImg.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(
                                    AddPhotographActivity.this,
                                    getPackageName() + ".fileprovider",
                                    photoFile);
                            intentImg.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                        } else {
                            Uri imgUri = Uri.fromFile(photoFile);
                            intentImg.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                        }
                        startActivityForResult(intentImg, BaseConstant.PHOTOINTENTREQUESTCODE);
                }
            }
        }).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Constant.imageList is a static list shared with the viewer and the picker, so it is
        // emptied when this screen goes away.
        Constant.imageList.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the picker view first so it can handle its own requests before the
        // capture check below.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("SelectImagePaths", "requestCode:" + requestCode);

        recycler_view.onActivityResult(requestCode, resultCode, data);
        // A photo taken through the grid's capture option joins the picker view's list, which
        // shows it and is the list submit sends.
        if (requestCode == BaseConstant.PHOTOINTENTREQUESTCODE && resultCode == RESULT_OK) {
            recycler_view.getPhotos().add(picPath);
            recycler_view.init(this, 1, null);
        }
        ArrayList<String> photosPath = recycler_view.getPhotos();
        for (int k = 0; k < photosPath.size(); ++k) {
            Log.d("SelectImagePaths", "photosPath:" + photosPath.get(k));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // picPath must survive recreation while the camera app is in front, or the capture result
        // could not be matched to its file.
        outState.putString("picPath", picPath);
        outState.putString("tvReach", tvReach.getText().toString());
        outState.putString("tvTag", tvTag.getText().toString());
        outState.putString("edtContent", edtContent.getText().toString());
        outState.putParcelable("photograph",photograph);
        // Each list is stored only when it has entries; restore checks for null before replacing
        // the field.
        if(mNameList.size()>0&&mNameList!=null){
            outState.putStringArrayList("mNameList",(ArrayList<String>)mNameList);
        }
        if(mRestorPicMaps.size()>0&&mRestorPicMaps!=null){
            outState.putParcelableArrayList("mRestorPicMaps",(ArrayList<? extends Parcelable>)mRestorPicMaps);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so initView has already put the add tile in mPicMaps; the restored
        // bitmaps are inserted in front of it. The saved text fields are not read back here.
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!=null){
            picPath=savedInstanceState.getString("picPath");
            photograph= (Photograph) savedInstanceState.getParcelable("photograph");
            if(savedInstanceState.getStringArrayList("mNameList")!=null){
                mNameList= savedInstanceState.getStringArrayList("mNameList");
            }
            if(savedInstanceState.getParcelableArrayList("mRestorPicMaps")!=null){
                mRestorPicMaps=savedInstanceState.getParcelableArrayList("mRestorPicMaps");
                for (int i=0;i<mRestorPicMaps.size();i++){
                        mPicMaps.add(mPicMaps.size() - 1, mRestorPicMaps.get(i));
                }
            }
        }
    }

    /**
     * 启动图片裁剪
     *
     * @param uri
     */

    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for the image with the bitmap returned in the result data,
        // under request code PHOTORESOULTQUESTCODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 是否可裁剪
        intent.putExtra("crop", "true");

        // 启动裁剪程序
        intent.putExtra("return-data", true);
        startActivityForResult(intent, BaseConstant.PHOTORESOULTQUESTCODE);

    }

    /**
     * Adds the path to the shared Constant.imageList and posts a scaled bitmap to mHandler in a
     * Bundle under "pic_bitmap". A null path or a failed scale posts nothing.
     */
    public void startPhotoZoom(String pathForURI) {
        if (pathForURI != null) {
            Constant.imageList.add(pathForURI);
            Bitmap resizeBmpPh = ToolUtil.getScaleBitmap(pathForURI);
            // 变成字节流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (resizeBmpPh != null) {
                resizeBmpPh.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                Message msg = mHandler.obtainMessage();
                msg.what = BaseConstant.IMAGE_HANDLER;
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("pic_bitmap", resizeBmpPh);
                msg.setData(mBundle);
                mHandler.sendMessage(msg);

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void delImage(int index) {
        photoInfoList.remove(index);
        mPicMaps.remove(index);
        ppList.remove(index);
        mNameList.remove(index);
        Constant.imageList.remove(index);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens a list popup for reaches or tags below the given view. Its height runs from the view's
     * top to the screen bottom, minus the navigation bar; for example 1920 - 600 - 96 = 1224
     * pixels.
     */
    private void showPopup(int type, View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_photograph_popup, null);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels - location[1] - getNavBarHeight();

        PopupWindowFactory popupWindow = new PopupWindowFactory(this, view, width, height);

        TextView title = (TextView)view.findViewById(R.id.title);
        ListView listView = (ListView)view.findViewById(R.id.list_view);

        listView.setOnItemClickListener(new OnPopupItemClickListener(type, popupWindow));

        if (type == TYPE_REACH) {
            title.setText(R.string.patrol_reachchoose);
            SelectPhotographItemAdapter adapter = new SelectPhotographItemAdapter(this, reachList);
            listView.setAdapter(adapter);
        } else if (type == TYPE_TAG) {
            title.setText(R.string.photograph_select_tag_title);
            SelectPhotographItemAdapter adapter = new SelectPhotographItemAdapter(this, tagList);
            listView.setAdapter(adapter);
        }

        popupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Looks up the system dimension by name. getIdentifier returns 0 when there is no such
     * resource, and getDimensionPixelSize then throws Resources.NotFoundException.
     */
    private int getNavBarHeight() {
        Resources res = getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }

    /**
     * Its type, fixed at construction, picks which list and view a tap updates. Null entries are
     * skipped, but the popup is dismissed either way.
     */
    private final class OnPopupItemClickListener implements AdapterView.OnItemClickListener {
        private final int mType;

        @NonNull
        private final PopupWindowFactory mPopupWindow;

        OnPopupItemClickListener(int type, @NonNull PopupWindowFactory popupWindow) {
            this.mType = type;
            this.mPopupWindow = popupWindow;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mType == TYPE_REACH) {
                Reach reach = reachList.get(position);
                if (reach != null) {
                    photograph.setReachId(reach.getId());
                    photograph.setReachName(reach.getReachName());
                    photograph.setRegionId(String.valueOf(reach.getRegionCode()));
                    tvReach.setText(reach.getReachName());
                }
            } else if (mType == TYPE_TAG) {
                PhotographTag tag = tagList.get(position);
                if (tag != null) {
                    photograph.setTagId(tag.getId());
                    photograph.setTagName(tag.getName());
                    tvTag.setText(tag.getName());
                }
            }

            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onCityChanged(String provinceId, String provinceName, String cityId, String cityName,
                              String districtId, String districtName, String townId, String townName) {
        // Picks the deepest level whose ids down from the province are all present. For example,
        // province, city and district without a town gives district level 4. The & operator checks
        // every id. If the province id is empty, the earlier region stays.
        if (!Strings.isNullOrEmpty(townId) & !Strings.isNullOrEmpty(districtId)
                & !Strings.isNullOrEmpty(cityId) & !Strings.isNullOrEmpty(provinceId)) {
            mRegionId = townId;
            mRegionName = townName;
            mRegionLevel = 5;
        } else if (!Strings.isNullOrEmpty(districtId) & !Strings.isNullOrEmpty(cityId)
                & !Strings.isNullOrEmpty(provinceId)) {
            mRegionId = districtId;
            mRegionName = districtName;
            mRegionLevel = 4;
        } else if (!Strings.isNullOrEmpty(cityId) & !Strings.isNullOrEmpty(provinceId)) {
            mRegionId = cityId;
            mRegionName = cityName;
            mRegionLevel = 3;
        } else if (!Strings.isNullOrEmpty(provinceId)) {
            mRegionId = provinceId;
            mRegionName = provinceName;
            mRegionLevel = 2;
        }

        mTvRegion.setText(mRegionName);
        photograph.setRegionName(mRegionName);

        // The callback replaces reachList and posts REGION_SUCCESS, so the reach picker is
        // refilled on the main thread.
        ReachUtil.queryReachByRegion(mRegionId, mRegionLevel, new ReachUtil.IReachCallback() {
            @Override
            public void onSuccess(List<Reach> data) {
                reachList = data;
                Message msg;
                msg = mHandler.obtainMessage(BaseConstant.REGION_SUCCESS);
                mHandler.sendMessage(msg);
            }
        });

    }

}
