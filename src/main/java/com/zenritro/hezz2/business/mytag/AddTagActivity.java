/*
 * Lets the user create a tag record tied to a river reach. The user picks a tag type, an
 * administrative region, a reach and a component, takes one photo, and may link related
 * components; the set is then posted as a multipart request to the server's tag endpoint. For the
 * PublicityCard type the screen instead lists the cards of one of the user's own reaches and hands
 * adding or editing to other activities. Pickers and callbacks write shared fields such as
 * regionId, reachId, tagComponent and bindComponents, which uploadTag reads at submit time.
 * Worker-thread, HTTP and data-helper results come back through mHandler, which updates lists and
 * views on the main thread.
 */
package com.zenritro.hezz2.business.mytag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageAdapter;
import com.zenritro.hezz2.adapter.PublicCardAdapter;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.base.TagType;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.AppUtil;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.MathUtil;
import com.zenritro.hezz2.util.ReachUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.CityPickerFragment;
import com.zenritro.hezz2.view.CommonPickerFragment;
import com.zenritro.hezz2.view.ImageGridView;
import com.zenritro.hezz2.view.ListViewNoScroll;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for photo deletion from the image adapter, region changes
 * from the city picker, choices in the reach picker, level radio changes and taps on the card
 * list; the type, my-reach and component pickers use the separate listener fields declared further
 * down.
 */
public class AddTagActivity extends BaseActivity implements ImageAdapter.ImageAction,
        CityPickerFragment.OnCityChangedListener, CommonPickerFragment.OnSelectedListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Shows the name of a linked component after RelationActivity returns; most taps on the picker
     * fields hide it again.
     */
    private TextView tvBinder;
    private DbUtils dbUtils;
    private Button btnBack;

    private PublicCardAdapter adapter;
    private TextView tvType; // 类别选择

    private CommonPickerFragment typePickerFragment;
    private CommonPickerFragment hedaoPickerFragment;
    private CommonPickerFragment reachPickerFragment;
    private CommonPickerFragment componentPickerFragment;

    private CityPickerFragment cityPickerFragment;
    private TextView tvMyHedao;// 河道name
    private TextView tvReach;// 河道选择
    private TextView tvAdminRegion; // 行政区域选择
    private TextView tvComponent; // 所属部件
    /**
     * onCityChanged fills these from the city picker: cityId receives the province code, countyId
     * the city code and townId the town code, and the three name fields below are shifted the same
     * way.
     */
    private String cityId = "";
    private String countyId = "";
    private String townId = "";
    /**
     * Passed back to cityPickerFragment.setCurrentItem when a reach list arrives as REACH_SUCCESS,
     * so the picker shows the place last chosen.
     */
    private String cityName, countyName, townName;
    private Button btnSubmit;
    private Button btnRelation;
    private ListViewNoScroll gspListView;
    private LinearLayout llImage;
    /**
     * Holds the user's reach list as JSON, read in initView when there is no connection; both the
     * file name and the key end with the username.
     */
    private SharedPreferences hedaoPreferences;
    private SharedPreferences mData;

    private ImageAdapter imageAdapter;
    private ImageGridView gvImage;
    /**
     * Photos taken so far, kept in the same order as mPicMaps (without its last tile) and ppList,
     * so one position addresses all three lists.
     */
    private List<PhotoInfo> photoInfoList; // 图片基本信息list
    private PhotoInfo photoInfo; // 相片基本信息
    private Component tagComponent; // 当前标注选中的部件
    /**
     * Bitmaps shown in the photo grid; the last element is the add tile decoded in initView, and
     * each new photo is inserted just before it.
     */
    private List<Bitmap> mPicMaps;
    /**
     * Receives the camera base name of each photo added in the IMAGE_HANDLER case.
     */
    private List<String> mPicNameList = new ArrayList<>();
    /**
     * Cache file paths of the photos, handed to ShowPhotoActivity for viewing.
     */
    private List<String> ppList;
    /**
     * Components chosen in RelationActivity; each id is sent as a relationIds value on upload, and
     * the list is emptied whenever the tag type changes.
     */
    private ArrayList<Component> bindComponents = new ArrayList<>();
    private ImageCache mCache;
    private Dialog dialog;
    private String longitude;
    private String latitude;
    private File photoFile;
    private List<Component> componentList;
    private TagType tagType;
    /**
     * Starts as the user's level in initView and is replaced by the tag of whichever level radio
     * button gets checked.
     */
    private int level;
    private boolean cardFlag = false;
    private boolean haveComponent = false;
    /**
     * Base name of the photo being taken, built in showPhotos from time and coordinates; picPath
     * is Config.CameraSavePath plus this name plus .jpg.
     */
    private String mNamePic = "";
    private String picPath = "";
    private List<Reach> reaches = new ArrayList<>();
    private List<Component> cards = new ArrayList<>();

    /**
     * Private codes for the component load; they share mHandler's switch with the BaseConstant and
     * DataHelper codes, so a duplicate value would not compile there.
     */
    private static final int LOAD_COMPONENT_SUCCESS = 9001;
    private static final int LOAD_COMPONENT_FAILURE = 9002;
    /**
     * Request code for RelationActivity, matched in onActivityResult.
     */
    private static final int BIND_RELATION = 1000;
    // 行政区域
    private String regionId = "";
    private String regionName;
    private String Type;
    private String AdminRegion;
    private String Reach;

    // 河道
    private Reach reach;
    /**
     * Reaches of the chosen region, set by ReachUtil's callback in onCityChanged before
     * REGION_SUCCESS is posted; positions in the reach picker index this list.
     */
    private List<Reach> reachList;
    /**
     * Set from the first reach of a new list or from a picker choice, and sent as reachId on
     * upload.
     */
    private String reachId;
    private String reachName;
    private int reachLevel;
    private LinearLayout llLevel;
    private RadioGroup rgLevel;

    /**
     * Created together with the activity on the main thread, so every message is handled there;
     * this is where results from the worker thread, the HTTP callback and the data helpers reach
     * the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any incoming message ends the progress dialog, whichever request it belongs to.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                // The worker builds a fresh list; copying it into componentList keeps the single
                // list that onComponentSelectedListener indexes by picker position.
                case LOAD_COMPONENT_SUCCESS: {
                    componentList.clear();
                    componentList.addAll((List<Component>) msg.obj);
                    int size = componentList.size();
                    // Names go to the picker in list order, so picker position i maps to
                    // componentList.get(i); an empty result clears the picker with null.
                    if (size > 0) {
                        String[] names = new String[size];
                        for (int i = 0; i < size; i++) {
                            names[i] = componentList.get(i).getName();
                        }
                        componentPickerFragment.initData(names);
                    } else {
                        componentPickerFragment.initData(null);
                    }
                    // A new list may not contain the earlier choice, so the chosen component is
                    // dropped on success as well as on failure.
                    tvComponent.setText(null);
                    tagComponent = null;
                    break;
                }
                case LOAD_COMPONENT_FAILURE:
                    Toast.makeText(ApplicationEx.getInstance(), R.string.msg_load_data_failure,
                            Toast.LENGTH_SHORT).show();
                    tvComponent.setText(null);
                    tagComponent = null;
                    break;
                // Posted by startPhotoZoom(String) and setPicToView once a picture is ready;
                // photoInfo is the record that showPhotos set up before the camera opened.
                case BaseConstant.IMAGE_HANDLER: {// 拍照后的图片
                    Bundle data = msg.getData();
                    if (data != null) {
                        Bitmap bitmap = data.getParcelable("pic_bitmap");
                        if (bitmap != null && photoInfo != null) {
                            photoInfo.setImage(bitmap);
                            photoInfoList.add(photoInfo);
                            // Inserting at size - 1 keeps the add tile last: with only the tile,
                            // [tile] becomes [photo, tile].
                            mPicMaps.add(mPicMaps.size() - 1, bitmap);
                            imageAdapter.notifyDataSetChanged();
                            // Drops the cache entry under the camera base name, then records the
                            // name and stores the bitmap under the photo's own name, the same path
                            // that goes into ppList.
                            mCache.deleteImage(mNamePic);
                            mPicNameList.add(mNamePic);
                            ppList.add(Config.ImageCachePath + "/" + photoInfo.getPhotoNameWithSuffix());
                            mCache.saveBmpToSd(bitmap, photoInfo.getPhotoNameWithSuffix());
                        }
                    }
                    break;
                }
                // Broadcasts msg_reload_mytag so receivers can reload their tag lists, then closes
                // this screen.
                case BaseConstant.RESULT_SUCCESS: {// 标注成功
                    Toast.makeText(AddTagActivity.this, "标注成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("msg_reload_mytag");
                    sendBroadcast(intent);
                    finishActivity();
                    break;
                }
                // Both codes show the server's message when uploadTag put one in msg.obj,
                // otherwise the default text.
                case BaseConstant.RESULT_FAILURE:
                case BaseConstant.RESULT_TIMEOUT: {
                    String message = (String) msg.obj;
                    Toast.makeText(AddTagActivity.this, message == null ? "标注失败" : message,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // Preselects the first reach of the list together with its region code and name,
                // and moves the city picker to the stored names.
                case BaseConstant.REACH_SUCCESS:
                    if (reachList != null && reachList.size() > 0) {
                        int size = reachList.size();
                        String[] names = new String[size];
                        for (int i = 0; i < size; i++) {
                            names[i] = reachList.get(i).getReachName();
                        }
                        reachPickerFragment.initData(names);
                        Reach first = reachList.get(0);
                        regionId = String.valueOf(first.getRegionCode());
                        regionName = first.getRegionName();
                        reachId = first.getId();
                        reachName = first.getReachName();
                        reachLevel = first.getGrade();
                        tvAdminRegion.setText(regionName);
                        tvReach.setText(reachName);
                        cityPickerFragment.setCurrentItem(cityName, countyName, townName);
                    }
                    break;
                // Posted by the ReachUtil callback in onCityChanged. A non-empty list preselects
                // its first reach and leaves through the inner break; an empty or null list falls
                // through to clearing the reach picker and its text, so no reach of an earlier
                // region stays on screen.
                case BaseConstant.REGION_SUCCESS:// 按行政区域查到的河道
                    if (reachList != null && reachList.size() > 0) {
                        int size = reachList.size();
                        String[] names = new String[size];
                        for (int i = 0; i < size; i++) {
                            names[i] = reachList.get(i).getReachName();
                        }
                        reachPickerFragment.initData(names);
                        Reach first = reachList.get(0);
                        reachId = first.getId();
                        reachLevel = first.getGrade();
                        reachName = first.getReachName();
                        tvReach.setText(reachName);
                        break;
                    }
                    reachPickerFragment.initData(new String[0]);
                    tvReach.setText(null);
                    break;
                // Reply to getReach: the user's own reaches, shown in the my-reach picker of the
                // PublicityCard layout.
                case DataHelperNew.PATROL_REACH:// 我的河道
                    if (DataHelper.isOk(msg)) {
                        reaches.clear();
                        // The list in the message replaces the field; onHedaoSelectedListener
                        // indexes this list by picker position.
                        reaches = (List<Reach>) msg.obj;
                        if (reaches != null && reaches.size() > 0) {
                            String[] names = new String[reaches.size()];
                            for (int i = 0; i < reaches.size(); i++) {
                                names[i] = reaches.get(i).getReachName();
                            }
                            hedaoPickerFragment.initData(names);
                        }
                    }
                    break;
                // Reply to DataHelper.ReachsTag from onHedaoSelectedListener: the cards of the
                // chosen reach.
                case DataHelper.REACH_TAG:// 河道的公示牌
                    if (DataHelper.isOk(msg)) {
                        // Cleared and refilled rather than reassigned, because PublicCardAdapter
                        // was built on this exact list in initView.
                        cards.clear();
                        cards.addAll((List<Component>) msg.obj);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The no-title feature has to be requested before setContentView; initView then needs the
     * layout's views and picker fragments to exist.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tag_add);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks DataHelperNew for the user's reaches; the reply arrives on mHandler as PATROL_REACH.
     * The dialog is created if absent so the handler has one to check.
     */
    private void getReach() {
        if (dialog == null) {
            dialog = Dialogs.createProgressDialog(this, "处理中,请稍等...");
        }
        DataHelperNew.patrolReachList(mHandler.obtainMessage());
    }

    /**
     * Looks up the views, builds the photo and card adapters, wires the four common pickers and
     * the city picker, then loads the user's reaches, from preferences when offline or from the
     * server when online. The type starts as PublicityCard at picker position 0.
     */
    public void initView() {
        hedaoPreferences = AddTagActivity.this.getSharedPreferences("my_reaches" + user.getUsername(), MODE_PRIVATE);
        mData = getSharedPreferences("user_data", MODE_PRIVATE);
        mCache = ImageCache.getInstance(this);
        // Without a user the level falls back to 1, which hides no level option below.
        int roleLevel;
        if (user != null) {
            roleLevel = user.getUserLevel();
        } else {
            roleLevel = 1;
        }
        level = roleLevel;
        // Created before any load so handler cases and the type listener can clear and fill it.
        componentList = new ArrayList<>(16);
        ppList = new ArrayList<>();
        rgLevel = (RadioGroup) findViewById(R.id.daily_group);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnSubmit = (Button) findViewById(R.id.add_tag);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvAdminRegion = (TextView) findViewById(R.id.tv_adminregion);
        tvReach = (TextView) findViewById(R.id.tv_reach);
        tvComponent = (TextView) findViewById(R.id.tv_component);//所属部件
        tvBinder = (TextView) findViewById(R.id.tv_bind);//关联部件
        gspListView = (ListViewNoScroll) findViewById(R.id.lv_mygsp);

        // cards is handed to the adapter by reference, which is why the REACH_TAG case refills it
        // in place.
        adapter = new PublicCardAdapter(this, cards);
        gspListView.setAdapter(adapter);
        gspListView.setOnItemClickListener(this);
        llLevel = (LinearLayout) findViewById(R.id.ll_level);
        llImage = (LinearLayout) findViewById(R.id.ll_image);
        tvMyHedao = (TextView) findViewById(R.id.tv_myHedao);
        btnRelation = (Button) findViewById(R.id.btn_add_relation);
        btnBack.setOnClickListener(onClick);
        tvMyHedao.setOnClickListener(onClick);

        btnSubmit.setOnClickListener(onClick);
        tvType.setOnClickListener(onClick);
        tvAdminRegion.setOnClickListener(onClick);
        tvReach.setOnClickListener(onClick);
        tvComponent.setOnClickListener(onClick);
        btnRelation.setOnClickListener(onClick);

        gvImage = (ImageGridView) findViewById(R.id.gv_photo);
        photoInfoList = new ArrayList(4);
        mPicMaps = new ArrayList(4);
        // The add tile: the last grid item, whose tap opens the camera menu.
        mPicMaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.jia));
        imageAdapter = new ImageAdapter(this, mPicMaps);
        imageAdapter.setAction(this);
        imageAdapter.setIsShow(false);
        gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvImage.setAdapter(imageAdapter);
        gvImage.setOnItemClickListener(onItemClick);

        typePickerFragment = (CommonPickerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fgmt_typepicker);
        typePickerFragment.setTitle(R.string.title_tagtype_select);
        typePickerFragment.setOnSelectedListener(onTypeSelectedListener);
        typePickerFragment.hide();
        // Picker position p is read as TagType.values()[p] in onTypeSelectedListener, which is how
        // a choice becomes tagType.
        typePickerFragment.initData(TagType.names());
        typePickerFragment.setPosition(0); // 默认选中第一项
        // Set directly rather than through onTypeSelectedListener, so only the label changes here
        // and the layout keeps its own visibilities.
        tagType = TagType.PublicityCard;
        tvType.setText(tagType.getName());

        cityPickerFragment = (CityPickerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fgmt_citypicker);
        cityPickerFragment.setNullModel(true);
        cityPickerFragment.setOnCityChangedListener(this);
        // Hidden through a fragment transaction; tapping the region text shows it.
        getSupportFragmentManager().beginTransaction().hide(cityPickerFragment).commit();

        // 选择河道
        reachPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(
                R.id.fgmt_reachpicker);
        reachPickerFragment.setTitle(R.string.patrol_reachchoose);
        reachPickerFragment.setOnSelectedListener(this);
        reachPickerFragment.hide();

        hedaoPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(
                R.id.fgmt_hedaopicker);
        hedaoPickerFragment.setTitle(R.string.patrol_reachchoose);
        hedaoPickerFragment.setOnSelectedListener(onHedaoSelectedListener);
        hedaoPickerFragment.hide();

        // 初始化数据库对象
        dbUtils = ApplicationEx.getInstance().getDbUtils();

        componentPickerFragment = (CommonPickerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fgmt_componentpicker);
        componentPickerFragment.setTitle(R.string.title_component_select);
        componentPickerFragment.setOnSelectedListener(onComponentSelectedListener);
        componentPickerFragment.hide();

        // Offline: reaches come from the JSON cached in hedaoPreferences; with nothing cached the
        // my-reach picker stays empty and tapping it shows the no-reach message.
        if (!app.isConnected()) {
            reaches.clear();
            String hedao = hedaoPreferences.getString("my_reaches" + user.getUsername(), null);
            if (hedao != null) {
                reaches = DataHelper.toList(hedao, Reach.class);
                String[] names = new String[reaches.size()];
                for (int i = 0; i < reaches.size(); i++) {
                    names[i] = reaches.get(i).getReachName();
                }
                hedaoPickerFragment.initData(names);
            }

        } else {
            // Online: requests the reach list and sets up the level row by role. GZRY shows it, HZ
            // or HZZL hide it, and any other role keeps the layout's visibility.
            String roles = user.getRoles();
            getReach();
            boolean isAdmin = AppUtil.judgeRole(roles, AppRole.HZ) || AppUtil.judgeRole
                    (roles, AppRole.HZZL);
            if (AppUtil.judgeRole(roles, AppRole.GZRY)) {
                llLevel.setVisibility(View.VISIBLE);
            } else if (isAdmin) {
                llLevel.setVisibility(View.GONE);
            }

            // Options below the user's level are hidden by tag: level 2 hides tag 1, level 3 hides
            // tags 1 and 2, level 4 hides 1 to 3, and level 5 hides the row. Child index roleLevel
            // - 1 is then checked, so level 3 checks the third button.
            if (llLevel.getVisibility() == View.VISIBLE) {
                switch (roleLevel) {
                    case 1:
                        break;
                    case 2:
                        AppUtil.showViewByTag(rgLevel, "1", false);
                        break;
                    case 3:
                        AppUtil.showViewByTag(rgLevel, "1", false);
                        AppUtil.showViewByTag(rgLevel, "2", false);
                        break;
                    case 4:
                        AppUtil.showViewByTag(rgLevel, "1", false);
                        AppUtil.showViewByTag(rgLevel, "2", false);
                        AppUtil.showViewByTag(rgLevel, "3", false);
                        break;
                    case 5:
                        llLevel.setVisibility(View.GONE);
                        break;
                }
                RadioButton rb = (RadioButton) rgLevel.getChildAt(roleLevel - 1);
                rb.setChecked(true);
            }

            // Attached after the programmatic check, so that check does not fire onCheckedChanged
            // and request the reach list a second time.
            rgLevel.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Fetches the components of the current tag type in the current region. The request runs on
     * ToolUtil.executorService, and the outcome returns to mHandler as LOAD_COMPONENT_SUCCESS or
     * LOAD_COMPONENT_FAILURE, where the dialog shown here is dismissed.
     */
    private void loadComponentFromServer() {
        if (dialog == null) {
            dialog = Dialogs.createProgressDialog(this);
        }
        dialog.setTitle(R.string.dialog_load_data);
        dialog.show();
        ToolUtil.executorService.submit(new Runnable() {

            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                // Starts as failure, so a failure reply, a result other than success, or a parse
                // exception all report failure.
                msg.what = LOAD_COMPONENT_FAILURE;
                StringBuffer sb = new StringBuffer(1024 * 4);
                // The key comes from the logged-in user, the type from tagType and the region from
                // regionId, each read on the worker thread when the task runs.
                sb.append(Config.HOST_URLs)
                        .append("/tag?")
                        .append("key=")
                        .append(ApplicationEx.getInstance().getLoginUser().getKey())
                        .append("&type=")
                        .append(tagType.getId())
                        .append("&region=")
                        .append(regionId);
                Log.w("==sb.toString()==", sb.toString());
                // 10000 is passed as the timeout; the code treats the literal reply failure as no
                // response.
                String res = ToolUtil.getWebGetData(sb.toString(), 10000);
                try {
                    if (!"failure".equals(res)) {
                        JSONObject jsonObj = new JSONObject(res);
                        String result = jsonObj.getString("result");
                        if ("success".equals(result)) {
                            List<Component> list = new ArrayList<>(16);
                            JSONArray jsonArr = jsonObj.getJSONArray("data");
                            if (jsonArr != null) {
                                int size = jsonArr.length();
                                if (size > 0) {
                                    for (int i = 0; i < size; i++) {
                                        JSONObject jo = jsonArr.getJSONObject(i);
                                        Component component = new Component();
                                        component.setId(jo.optString("id"));
                                        component.setType(jo.optString("type"));
                                        component.setName(jo.optString("name"));
                                        // Entries without coordinates get 0 for longitude and
                                        // latitude.
                                        component.setLongitude(jo.optDouble("longitude", 0));
                                        component.setLatitude(jo.optDouble("latitude", 0));
                                        component.setImgUrl(jo.optString("imgUrl"));
                                        list.add(component);
                                    }
                                }
                            }
                            // A success reply with no entries still counts as success and yields
                            // an empty list, which the handler turns into an empty picker.
                            msg.what = LOAD_COMPONENT_SUCCESS;
                            msg.obj = list;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after the try block whether parsing succeeded or not, so the handler
                // dismisses the dialog either way.
                msg.sendToTarget();
            }
        });
    }

    /**
     * 上传标注
     */
    private void uploadTag() {
        // Gathers the current selections into a multipart POST to the tag endpoint. Server replies
        // come back on mHandler as RESULT_SUCCESS or RESULT_FAILURE; a transport failure is
        // handled directly in onFailure.
        if (dialog == null) {
            dialog = Dialogs.createProgressDialog(this);
        }
        dialog.setTitle(R.string.dialog_addEvent_title);
        dialog.show();
        final Message msg = mHandler.obtainMessage();
        // Default outcome; onSuccess switches it only when the reply contains success.
        msg.what = BaseConstant.RESULT_FAILURE;
        // Here the key comes from the user_data preferences, while loadComponentFromServer reads
        // it from the logged-in user.
        String key = mData.getString("user_key", "");
        String url = Config.HOST_URLs + "/tag";
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("type", tagType.getId());
        params.addBodyParameter("regionId", regionId + "");
        params.addBodyParameter("reachId", reachId + "");
        if (tagComponent != null) {
            params.addBodyParameter("componentId", tagComponent.getId());
        }
        // Prefers the current location fix; without one, the coordinates captured when the photo
        // was taken are sent.
        if (LocationHelper.strlonglat[0] != null && LocationHelper.strlonglat[1] != null) {
            params.addBodyParameter("longitude", LocationHelper.strlonglat[0]);
            params.addBodyParameter("latitude", LocationHelper.strlonglat[1]);
        } else {
            params.addBodyParameter("longitude", longitude);
            params.addBodyParameter("latitude", latitude);
        }

        // Each photo is attached under the repeated files field, looked up by its photo name plus
        // .jpg.
        for (PhotoInfo p : photoInfoList) {
            params.addBodyParameter(new String("files"), getPhotoFile(p.getPhotoName() + ".jpg"), "image/jpg");
        }
        // One relationIds value per linked component.
        if (bindComponents != null && bindComponents.size() > 0) {
            for (Component bindComponent : bindComponents) {
                params.addBodyParameter("relationIds", bindComponent.getId());
            }
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String arg1) {
                e.printStackTrace();
                Toast.makeText(AddTagActivity.this, "网络错误", 1000).show();
                // This path does not post to mHandler, so the dialog is dismissed here.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> respInfo) {
                // A reply counts as success if its text contains success anywhere. Otherwise,
                // unless it is exactly failure, it is parsed as JSON and its message becomes
                // msg.obj, which the handler shows instead of the default text.
                if (respInfo != null && respInfo.result.contains("success")) {
                    msg.what = BaseConstant.RESULT_SUCCESS;
                } else if (!"failure".equals(respInfo.result)) {
                    try {
                        JSONObject jsonObj = new JSONObject(respInfo.result);
                        String mean = jsonObj.getString("message");
                        msg.obj = mean;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Offers a two-item menu whose first item starts a photo: it builds a new photoInfo and camera
     * file path, then opens the camera, whose result returns in onActivityResult.
     */
    public void showPhotos() {
        String item[] = {"拍照", "取消"};
        new AlertDialog.Builder(this).setItems(item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        long timeStamp = AppTimeHelper.get().nowInMillis();
                        // A missing fix becomes 0 in both the stored coordinates and the file
                        // name.
                        longitude = LocationHelper.strlonglat[0] == null ? "0" : LocationHelper.strlonglat[0];
                        latitude = LocationHelper.strlonglat[1] == null ? "0" : LocationHelper.strlonglat[1];
                        photoInfo = new PhotoInfo();
                        photoInfo.setLongitude(longitude);
                        photoInfo.setLatitude(latitude);
                        photoInfo.setCreatetime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
                        // Name format is time_longitude_latitude: for time t at longitude 120.5
                        // and latitude 30.2 it is t_120.5_30.2, and picPath is
                        // Config.CameraSavePath + t_120.5_30.2.jpg.
                        mNamePic = timeStamp + "_" + longitude + "_" + latitude;
                        picPath = Config.CameraSavePath + mNamePic + ".jpg";
                        photoFile = new File(picPath);
                        // Parent directories are created first so the camera has somewhere to
                        // write the file.
                        if (!photoFile.getParentFile().exists()) {
                            photoFile.getParentFile().mkdirs();
                        }
                        Log.w("=[onClick=picPath==", picPath);
                        Uri uri = Uri.fromFile(photoFile);
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // EXTRA_OUTPUT makes the camera write the full picture to photoFile;
                        // onActivityResult then loads it from picPath.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, BaseConstant.PHOTOINTENTREQUESTCODE);
                        break;
                    default:
                        break;
                }

            }
        }).create().show();
    }

    /**
     * One listener serves the back button, the submit and link buttons and the picker text fields.
     */
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finishActivity();
                    break;
                case R.id.tv_type:// 选择类别标签
                    // Choosing the type hides tvBinder.
                    tvBinder.setVisibility(View.GONE);
                    break;
                case R.id.tv_adminregion:// 选择行政区域
                    cityPickerFragment.show();
                    tvBinder.setVisibility(View.GONE);
                    break;
                case R.id.tv_reach:// 选择河道
                    tvBinder.setVisibility(View.GONE);
                    // The reach picker opens only when reachList holds reaches for the chosen
                    // region.
                    if (reachList != null && reachList.size() > 0) {
                        reachPickerFragment.show();
                    } else {
                        Toast.makeText(ApplicationEx.getInstance(), R.string.msg_no_reach,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tv_component:// 所属部件
                    tvBinder.setVisibility(View.GONE);
                    if (componentList != null && componentList.size() > 0) {
                        componentPickerFragment.show();
                    } else {
                        Toast.makeText(ApplicationEx.getInstance(), R.string.msg_no_component,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_add_relation:
                    // Linking needs a chosen component; RelationActivity receives the type, region
                    // and current links and returns the new list under data with result code 1.
                    if (tagComponent != null) {
                        Intent intent = new Intent(AddTagActivity.this, RelationActivity.class);
                        intent.putExtra("type", tagType.getId());
                        intent.putExtra("region", regionId);
                        intent.putExtra("data", bindComponents);// 已绑定的关联部件
                        startActivityForResult(intent, BIND_RELATION);
                    } else {
                        Toast.makeText(ApplicationEx.getInstance(), R.string.msg_select_component,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.add_tag:
                    // The submit button has two roles set by onTypeSelectedListener: with the
                    // upload label it validates and calls uploadTag; with any other label, as the
                    // PublicityCard layout sets, it opens AddBiaozhuActivity for the reach shown
                    // in tvMyHedao.
                    if(DateUtil.isFastDoubleClick()||!btnSubmit.getText().equals("上传")){

                        Intent intent1 = new Intent(AddTagActivity.this, AddBiaozhuActivity.class);
                        // The reach name shown and the Reach object chosen in
                        // onHedaoSelectedListener are both passed along.
                        if(tvMyHedao.getText().toString()!=null && !tvMyHedao.getText().toString().equals("")){
                            intent1.putExtra("addbuaizgy",tvMyHedao.getText().toString());
                            intent1.putExtra("reach",reach);
                            startActivity(intent1);
                        }else {
                            Toast.makeText(AddTagActivity.this, "请选择河道", Toast.LENGTH_SHORT).show();

                        }

                    }else{
                        // Checks run in order and stop at the first failure: region text, reach
                        // text, at least one photo, then a component unless tvType shows the
                        // literal compared below.
                        if (TextUtils.isEmpty(tvAdminRegion.getText().toString().trim())) {
                            Toast.makeText(AddTagActivity.this, "请选择区域", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(tvReach.getText().toString().trim())) {
                            Toast.makeText(AddTagActivity.this, "请选择河道", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (photoInfoList.size() == 0) {
                            Toast.makeText(AddTagActivity.this, "请拍照", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The type label is compared as text here, while the rest of the screen
                        // switches on tagType.
                        if (!tvType.getText().toString().equals("公示牌") && TextUtils.isEmpty(tvComponent.getText().toString().trim())) {
                            Toast.makeText(AddTagActivity.this, "没有部件无法上传", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        uploadTag();
                    }
                    break;
                case R.id.tv_myHedao:
                    // The my-reach picker opens only once reaches have been loaded or read from
                    // the cache.
                    if (reaches != null && reaches.size() > 0) {
                        hedaoPickerFragment.show();
                    } else {
                        Toast.makeText(ApplicationEx.getInstance(), R.string.msg_no_reach,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    };

    /*
     * 相片浏览事件
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        // Taps on the photo grid: the last cell is the add tile and the others are photos.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taking a photo needs a location fix, since coordinates go into the file name and
            // photo record.
            if (!LocationHelper.isOk) {
                Toast.makeText(AddTagActivity.this, "定位失败，不能拍照", Toast.LENGTH_SHORT).show();
                return;
            }
            // The camera file is written under external storage, which must be mounted.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(AddTagActivity.this, "请先插入内存卡!", Toast.LENGTH_SHORT).show();
                return;
            }
            // One photo at most: with [photo, tile] the size is 2, so tapping the tile shows the
            // limit message while tapping the photo at position 0 still opens the viewer.
            if (mPicMaps.size() == 2 && position == mPicMaps.size() - 1) {
                Toast.makeText(AddTagActivity.this, "最多拍摄1张照片!", Toast.LENGTH_SHORT).show();
            } else {
                if (position == mPicMaps.size() - 1) {
                    showPhotos();
                } else {
                    Intent intent = new Intent(AddTagActivity.this, ShowPhotoActivity.class);
                    intent.putExtra("localphone", "localphone");
                    intent.putExtra("__flag__", position);
                    // ppList was created as an ArrayList in initView; ShowPhotoActivity starts at
                    // the tapped position given in __flag__.
                    intent.putStringArrayListExtra("data", (ArrayList<String>) ppList);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 选择标注类别
     */
    CommonPickerFragment.OnSelectedListener onTypeSelectedListener = new CommonPickerFragment.OnSelectedListener() {
        // Switches the layout to the chosen type. PublicityCard hides the region, reach,
        // component, link and photo controls and shows the my-reach picker with its card list;
        // every other type shows the reverse and sets the upload label. Every branch empties
        // bindComponents.
        @Override
        public void onSelected(int position) {
            // The picker was filled from TagType.names(), so position p becomes
            // TagType.values()[p].
            tagType = TagType.values()[position];
            tvType.setText(tagType.getName());
            switch (tagType) {
                case PublicityCard:
                    btnSubmit.setText("新增");
                    tvComponent.setVisibility(View.GONE);
                    btnRelation.setVisibility(View.GONE);
                    tvAdminRegion.setVisibility(View.GONE);//区域选择
                    tvReach.setVisibility(View.GONE);//河道选择
                    llImage.setVisibility(View.GONE);//拍照

                    tvMyHedao.setVisibility(View.VISIBLE);//选择河道
                    gspListView.setVisibility(View.VISIBLE);//显示河道
                    componentList.clear();
                    // With componentList empty, tapping the component field shows the no-component
                    // message until components load again.
                    haveComponent = false;
                    bindComponents.clear();

                    break;
                // Components depend on type and region, so they are reloaded for the new type when
                // a region is already known.
                case Section:
                    btnSubmit.setText("上传");
                    bindComponents.clear();

                    tvComponent.setVisibility(View.VISIBLE);
                    btnRelation.setVisibility(View.VISIBLE);
                    tvAdminRegion.setVisibility(View.VISIBLE);//区域选择
                    tvReach.setVisibility(View.VISIBLE);//河道选择
                    llImage.setVisibility(View.VISIBLE);//拍照

                    tvMyHedao.setVisibility(View.GONE);//选择河道
                    gspListView.setVisibility(View.GONE);//显示河道
                    haveComponent = true;
                    // Without a region the query cannot run yet, so onSelected returns here;
                    // onCityChanged loads the components once a region is picked.
                    if (regionId == null || "".equals(regionId)) {
                        return;
                    }
                    loadComponentFromServer();
                    break;
                // Video, SewagePlant, Pollution and Outfall repeat the Section steps; only tagType
                // differs, and it is what loadComponentFromServer sends as the type.
                case Video:
                    btnSubmit.setText("上传");
                    bindComponents.clear();


                    tvComponent.setVisibility(View.VISIBLE);
                    btnRelation.setVisibility(View.VISIBLE);
                    tvAdminRegion.setVisibility(View.VISIBLE);//区域选择
                    tvReach.setVisibility(View.VISIBLE);//河道选择
                    llImage.setVisibility(View.VISIBLE);//拍照

                    tvMyHedao.setVisibility(View.GONE);//选择河道
                    gspListView.setVisibility(View.GONE);//显示河道

                    haveComponent = true;
                    // 行政区域、部件类别及部件名
                    if (regionId == null || "".equals(regionId)) {
                        return;
                    }
                    loadComponentFromServer();
                    break;
                case SewagePlant:// 污水处理厂
                    btnSubmit.setText("上传");
                    bindComponents.clear();

                    tvComponent.setVisibility(View.VISIBLE);
                    btnRelation.setVisibility(View.VISIBLE);
                    tvAdminRegion.setVisibility(View.VISIBLE);//区域选择
                    tvReach.setVisibility(View.VISIBLE);//河道选择
                    llImage.setVisibility(View.VISIBLE);//拍照

                    tvMyHedao.setVisibility(View.GONE);//选择河道
                    gspListView.setVisibility(View.GONE);//显示河道

                    haveComponent = true;
                    // 行政区域、部件类别及部件名
                    if (regionId == null || "".equals(regionId)) {
                        return;
                    }
                    loadComponentFromServer();

                    break;
                case Pollution://排污口
                    btnSubmit.setText("上传");
                    bindComponents.clear();


                    tvComponent.setVisibility(View.VISIBLE);
                    btnRelation.setVisibility(View.VISIBLE);
                    tvAdminRegion.setVisibility(View.VISIBLE);//区域选择
                    tvReach.setVisibility(View.VISIBLE);//河道选择
                    llImage.setVisibility(View.VISIBLE);//拍照

                    tvMyHedao.setVisibility(View.GONE);//选择河道
                    gspListView.setVisibility(View.GONE);//显示河道
                    haveComponent = true;
                    // 行政区域、部件类别及部件名
                    if (regionId == null || "".equals(regionId)) {
                        return;
                    }
                    loadComponentFromServer();
                    break;
                case Outfall:// 入河口
                    btnSubmit.setText("上传");
                    bindComponents.clear();

                    tvComponent.setVisibility(View.VISIBLE);
                    btnRelation.setVisibility(View.VISIBLE);
                    tvAdminRegion.setVisibility(View.VISIBLE);//区域选择
                    tvReach.setVisibility(View.VISIBLE);//河道选择
                    llImage.setVisibility(View.VISIBLE);//拍照

                    tvMyHedao.setVisibility(View.GONE);//选择河道
                    gspListView.setVisibility(View.GONE);//显示河道

                    haveComponent = true;
                    // 行政区域、部件类别及部件名
                    if (regionId == null || "".equals(regionId)) {
                        return;
                    }
                    loadComponentFromServer();
                    break;
            }

        }
    };

    /**
     * 选择河道
     */
    CommonPickerFragment.OnSelectedListener onHedaoSelectedListener = new CommonPickerFragment.OnSelectedListener() {
        // Picks one of the user's reaches for the card layout and requests its cards, which the
        // REACH_TAG case puts in the list.
        @Override
        public void onSelected(int position) {
            // A negative position only clears the text and keeps the earlier reach and reachId.
            if (position >= 0) {
                tvMyHedao.setText(reaches.get(position).getReachName());
                reach = reaches.get(position);
                reachId = reach.getId();
                reachName = reach.getReachName();
                // Runs with the user's key and the reach just chosen.
                DataHelper.ReachsTag(mHandler.obtainMessage(), user.getKey(), reachId);
            } else {
                tvMyHedao.setText(null);
            }

        }

    };

    /**
     * 选择部件
     */
    CommonPickerFragment.OnSelectedListener onComponentSelectedListener = new CommonPickerFragment.OnSelectedListener() {
        // Position indexes componentList, whose names filled the picker in the same order; a
        // negative position clears the choice.
        @Override
        public void onSelected(int position) {
            if (position >= 0) {
                tagComponent = componentList.get(position);
            } else {
                tagComponent = null;
            }
            tvComponent.setText(tagComponent != null ? tagComponent.getName() : null);
        }

    };

    /**
     * Camera results go to startPhotoZoom(picPath), crop results to setPicToView, and
     * RelationActivity results with code 1 replace the linked components.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BaseConstant.PHOTOINTENTREQUESTCODE:// 拍照返回
                // picPath was set in showPhotos and is restored in onRestoreInstanceState, so it
                // is still known if the activity was recreated while the camera was open.
                startPhotoZoom(picPath);
                break;
            case BaseConstant.PHOTORESOULTQUESTCODE:// 裁剪返回
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case BIND_RELATION:
                if (resultCode == 1) {
                    // The returned list replaces the linked components. An empty list leaves
                    // tvBinder and the link button as they were; a non-empty one shows tvBinder
                    // and hides the button, and the loop leaves the last name in tvBinder.
                    bindComponents = (ArrayList<Component>) data.getSerializableExtra("data");
                    if (bindComponents != null) {
                        for (int i = 0; i < bindComponents.size(); i++) {
                            tvBinder.setVisibility(View.VISIBLE);
                            tvBinder.setText(bindComponents.get(i).getName());
                            btnRelation.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }

    }

    /**
     * 将图片裁剪为指定的大小
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {

        // Sends the crop action for the image at uri; the result arrives as PHOTORESOULTQUESTCODE
        // and is read by setPicToView.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的View可以剪裁
        intent.putExtra("crop", "true");
        // return-data asks for the cropped bitmap to come back in the result extras under data.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, BaseConstant.PHOTORESOULTQUESTCODE);
    }

    /**
     * 读取缩放后的图片并交给界面显示
     *
     * @param imagepath
     */
    public void startPhotoZoom(String imagepath) {
        // Loads a scaled copy of the camera file and posts it as IMAGE_HANDLER; an empty path or a
        // file that cannot be decoded posts nothing, so no photo is added.
        if (imagepath != null && !"".equals(imagepath)) {
            Bitmap src = ToolUtil.getScaleBitmap(imagepath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (src != null) {
                src.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                Message msg = mHandler.obtainMessage();
                msg.what = BaseConstant.IMAGE_HANDLER;
                Bundle data = new Bundle();
                // The bitmap travels in the message Bundle under pic_bitmap, the key the handler
                // reads.
                data.putParcelable("pic_bitmap", src);
                msg.setData(data);
                Log.w("=msg==", "" + msg.getData());
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // Takes the bitmap the crop result carries under data and posts it as
        // startPhotoZoom(String) does; results without extras are ignored.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            Message msg = mHandler.obtainMessage();
            msg.what = BaseConstant.IMAGE_HANDLER;
            Bundle data = new Bundle();
            data.putParcelable("pic_bitmap", photo);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Removes the same position from photoInfoList, mPicMaps and ppList; photo cells come before
     * the add tile, so one index matches all three lists.
     */
    @Override
    public void delImage(int position) {
        photoInfoList.remove(position);
        mPicMaps.remove(position);
        ppList.remove(position);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the region chosen in the city picker, derives the most specific code and name, asks
     * ReachUtil for that region's reaches and, for types other than PublicityCard, reloads
     * components for the new region.
     */
    @Override//获取city区域名称回调函数
    public void onCityChanged(String provinceCode, String province, String cityCode, String city,
                              String homtownCode, String homtown, String countyCode, String county) {
        this.cityId = provinceCode;
        this.countyId = cityCode;
        this.townId = homtownCode;
        this.cityName = province;
        this.countyName = city;
        this.townName = homtown;
        // The most specific non-empty code wins: town, else city, else province; province P, city
        // C and an empty town give C.
        regionId = homtownCode.equals("") ? (cityCode.equals("") ? provinceCode : cityCode)
                : homtownCode;
        // Names follow the same order, and the label joins all three names.
        regionName = homtown.equals("") ? (city.equals("") ? province : city) : homtown;
        tvAdminRegion.setText(province + city + homtown);
        int regionLevel = 0;

        Log.w("==============" + provinceCode, cityCode + "==" + homtownCode);

        // The level sent to ReachUtil counts the filled levels: all three codes give 4 with the
        // town code, province and city give 3 with the city code, and province alone gives 2. With
        // no province the code is null and the level 0. provinceCode is reused to carry the chosen
        // code.
        if (homtownCode != null && !"".equals(homtownCode) && (cityCode != null && !"".equals(cityCode))
                && (provinceCode != null && !"".equals(provinceCode))) {
            regionLevel = 4;
            provinceCode = homtownCode;
        } else if ((cityCode != null && !"".equals(cityCode))
                && (provinceCode != null && !"".equals(provinceCode))) {
            regionLevel = 3;
            provinceCode = cityCode;
        } else if (provinceCode != null && !"".equals(provinceCode)) {
            regionLevel = 2;
        } else {
            provinceCode = null;
        }
        //根据行政区域查询河道
        ReachUtil.queryReachByRegion(provinceCode, regionLevel, new ReachUtil.IReachCallback() {

                    // Stores the list in reachList and posts REGION_SUCCESS, so the picker and
                    // text update on the main thread.
                    @Override
                    public void onSuccess(List<Reach> reachList) {
                        AddTagActivity.this.reachList = reachList;
                        Message msg = mHandler.obtainMessage();
                        msg.what = BaseConstant.REGION_SUCCESS;
                        mHandler.sendMessage(msg);
                    }
                }
        );
        // Runs right after the reach query starts and uses the regionId just set.
        if (tagType != TagType.PublicityCard) {
            loadComponentFromServer();
        }
    }

    /**
     * 选择河道名
     */
    @Override
    public void onSelected(int position) {
        // Position indexes reachList, whose names filled the picker in REGION_SUCCESS or
        // REACH_SUCCESS; a negative position or no list changes nothing.
        if (reachList != null && position > -1) {
            Reach reach = reachList.get(position);
            reachId = reach.getId();
            reachLevel = reach.getGrade();
            reachName = reach.getReachName();
            tvReach.setText(reachName);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Saves the region and reach labels, ids, coordinates, current photo record, chosen component,
     * linked components and camera path, so a recreation, for example while the camera app is in
     * front, can bring them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Rebuilt from mNamePic so the saved path matches the file the camera was told to write.
        picPath = Config.CameraSavePath + mNamePic + ".jpg";

        AdminRegion = tvAdminRegion.getText().toString();
        Reach = tvReach.getText().toString();

        outState.putString("picPath", picPath);
        outState.putString("AdminRegion", AdminRegion);
        outState.putString("Reach", Reach);
        outState.putString("regionId", regionId);
        outState.putString("reachId", reachId);
        outState.putString("longitude", longitude);
        outState.putString("latitude", latitude);
        outState.putParcelable("photoInfo", photoInfo);
        outState.putSerializable("tagComponent", tagComponent);
        outState.putSerializable("bindComponents", bindComponents);

    }

    /**
     * Runs after onCreate has called initView, so the views and pickers already exist when the
     * saved values are put back.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picPath = savedInstanceState.getString("picPath");
        // The type label is set from tagType as it stands after initView.
        tvType.setText(tagType.getName());
        tvAdminRegion.setText(savedInstanceState.getString("AdminRegion"));
        tvReach.setText(savedInstanceState.getString("Reach"));
        regionId = savedInstanceState.getString("regionId");
        reachId = savedInstanceState.getString("reachId");
        longitude = savedInstanceState.getString("longitude");
        latitude = savedInstanceState.getString("latitude");
        photoInfo = savedInstanceState.getParcelable("photoInfo");
        tagComponent = (Component) savedInstanceState.getSerializable("tagComponent");
        bindComponents = (ArrayList<Component>) savedInstanceState.getSerializable("bindComponents");
    }

    /**
     * A level radio change stores the checked button's tag in level and requests the reach list
     * again.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View view = group.findViewById(checkedId);
        if (view != null) {
            // The tag is converted with MathUtil.toInteger before it is stored.
            level = MathUtil.toInteger(view.getTag());
            getReach();
        }
    }

    /**
     * Opens EditBiaozhuActivity with the current reach and the tapped card, cards being the list
     * the adapter shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,EditBiaozhuActivity.class);
        intent.putExtra("reach",reach);
        intent.putExtra("mybiaozhu",cards.get(position));
        startActivity(intent);
    }
}
