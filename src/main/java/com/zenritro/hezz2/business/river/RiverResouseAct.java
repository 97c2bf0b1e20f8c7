/*
 * Activity that lists rivers for a chosen region and lets the user bind one of them under a chosen
 * role. On start it reads the logged-in user, asks for the user's roles and, when a province is
 * known, loads that province's rivers and its sub-areas at level 1. Each request goes through
 * httpUtils with a MyCallBack that posts the reply to the single handler under a numeric code, and
 * the handler fills the grids, the river list or the role fields from it. Tapping an area reloads
 * the rivers and the next level of areas. Tapping bind on a river opens a dialog for level,
 * assessment and role, then posts the binding; on success it returns the bound river to the caller
 * with result code 587 and finishes.
 */
package com.zenritro.hezz2.business.river;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.HttpParameters;
import com.zenritro.hezz2.HttpUrl;
import com.zenritro.hezz2.MyCallBack;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.RiveResouseAdapter;
import com.zenritro.hezz2.adapter.RiverAreaAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseInfo;
import com.zenritro.hezz2.entity.BindRiverInfo;
import com.zenritro.hezz2.entity.BindRoleInfo;
import com.zenritro.hezz2.entity.RiverAreaInfo;
import com.zenritro.hezz2.entity.RiverInfo;
import com.zenritro.hezz2.util.StatusBarUtils;
import com.zenritro.hezz2.view.EmptyRecyclerView;
import com.zenritro.hezz2.view.FlowRadioGroup;
import com.zenritro.hezz2.view.SuperSlidingPaneLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 委河长河道资源
 */

public class RiverResouseAct extends BaseActivity implements View.OnClickListener, RiveResouseAdapter.BindRiverListener, RiverAreaAdapter.OnAreaClickListenr, SwipeRefreshLayout.OnRefreshListener {
    private TextView tv_province;
    /**
     * Sub-areas from the latest area reply. Each reply replaces this list and hands it to a fresh
     * RiverAreaAdapter.
     */
    private List<RiverAreaInfo.DataBean> data;
    private GridView gv_rustic;
    private GridView gv_city;
    private GridView gv_area;
    /**
     * Region whose rivers are listed and refreshed. initView sets it to the province and
     * areaOnClickListener sets it to a tapped area.
     */
    private String regionId;
    /**
     * Level of regionId, with 1 meaning the province. The area reply reads this value when it
     * arrives to pick its grid, e.g. 1 puts the list into gv_city and 4 into gv_rustic.
     */
    private int regionlevel;
    private GridView gv_town;
    private RiverAreaAdapter areaAdapter;
    private String message;
    private EmptyRecyclerView river_rylv;
    private RadioButton rb_userLevel;
    private RadioButton rb_riverLevel;
    private RadioGroup rg_rank;
    private RadioGroup rg_kaohe;
    private FlowRadioGroup rg_juese;
    private RadioButton rbUserLevle;
    private RadioButton rbRiverLevle;
    /**
     * Level sent with the binding. It is userLevel while the user-level button is checked and
     * reachLevel once the river-level button is chosen.
     */
    private int defaultLevel;
    private TextView tv_cancel;
    private View menu;
    private TextView tv_affirm;
    private AlertDialog optionDialog;
    private int sinceLevel = 1;
    private int userLevel;
    private LinearLayout ll_role;
    /**
     * Assessment flag sent as "Y" or "N". Only the rg_kaohe buttons change it, and it keeps its
     * value between dialog openings.
     */
    private String isKaohe = "Y";
    /**
     * Sent as the chairman type string. No shown code changes it, so each binding posts "1".
     */
    private int chairmanType = 1;
    /**
     * riverId, riverName and reachLevel are set by bindRiver from the tapped row. The dialog and
     * the success branch of the handler read them later.
     */
    private String riverId;
    private String riverName;
    private int reachLevel;
    private RiveResouseAdapter riveResouseAdapter;
    /**
     * Starts empty so that the size check in bindRiver works before the role reply arrives. That
     * reply then replaces the list.
     */
    private List<BindRoleInfo.DataBean> roleData = new ArrayList<>();
    private String key;
    private RelativeLayout rl_empty_view;
    private View empty_view;
    private RiverInfo riverInfo;
    private List<RiverInfo.DataBean> riverData;
    private DbUtils dbUtils;
    private SuperSlidingPaneLayout superSlidingPaneLayout;
    /**
     * Role value posted with the binding and role name returned to the caller. Both are preset to
     * the first role when roles arrive and change when a dialog role button is checked.
     */
    private String dictValue;
    private String dictName;
    private String provinceId;
    private int dataType;
    private SwipeRefreshLayout refresh;
    /**
     * Result code given to setResult together with the bound river.
     */
    private final int resultCode = 587;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_river_resouse);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.title_blue);
        dbUtils = ApplicationEx.getInstance().getDbUtils();
        // initView must run first because initListener uses tv_province, which initView looks up.
        initView();
        initListener();
    }

    private void initListener() {
        tv_province.setOnClickListener(this);
    }

    /**
     * 获取下级区域列表
     * @param provinceId
     */
    private void getAreaCity(String provinceId) {
        // Posts the user key and the parent region id. The reply comes to the handler as code 1,
        // and regionlevel at that moment chooses the grid that shows it.
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.GRT_AREA, HttpParameters.getInstence(mContext).getAreaCities(key, provinceId),
                new MyCallBack<RiverAreaInfo>(new RiverAreaInfo(), handler, 1));
    }

    private void initView() {
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        refresh.setColorSchemeResources(R.color.colorBlue);
        gv_rustic = (GridView) findViewById(R.id.gv_rustic);
        gv_town = (GridView) findViewById(R.id.gv_towns);
        gv_city = (GridView) findViewById(R.id.gv_city);
        gv_area = (GridView) findViewById(R.id.gv_area);
        river_rylv = (EmptyRecyclerView) findViewById(R.id.river_rylv);
        LinearLayoutManager hearderRLVManager = new LinearLayoutManager(mContext);
        hearderRLVManager.setOrientation(LinearLayoutManager.VERTICAL);
        river_rylv.setLayoutManager(hearderRLVManager);
        empty_view = View.inflate(mContext, R.layout.empty_view, null);

        superSlidingPaneLayout = (SuperSlidingPaneLayout) findViewById(R.id.superSlidingPaneLayout);
        menu = findViewById(R.id.menu);
        // A fade color of 0 is fully transparent, so the content is not dimmed while the pane
        // slides.
        superSlidingPaneLayout.setSliderFadeColor(0);
        superSlidingPaneLayout.setMode(SuperSlidingPaneLayout.Mode.DEFAULT);
        superSlidingPaneLayout.openPane();
        menu = findViewById(R.id.menu);
        //设置内容区域的宽度 给左右滑动 提供一些空间。
        ViewGroup.LayoutParams layoutParams = menu.getLayoutParams();
        // The menu gets 85% of the screen width, e.g. 1080 px wide gives (int)(1080 * 0.85f) = 918
        // px.
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
        menu.setLayoutParams(layoutParams);
        tv_province = (TextView) findViewById(R.id.tv_province);
        // Without a logged-in user no request is sent, and the list and grids stay empty.
        if(user != null){
            key = user.getKey();
            userLevel = user.getUserLevel();
            if(!TextUtils.isEmpty(key)){
                // Roles are fetched at start because bindRiver refuses to open the dialog while
                // roleData is empty.
                getUserRole();
            }
            if(!TextUtils.isEmpty(user.getProvinceName())){
                tv_province.setText(user.getProvinceName());
                provinceId = user.getProvinceId();
                Log.d("getAreaCity","--------provinceId:"+provinceId);
                if(!TextUtils.isEmpty(provinceId)){
                    // The province counts as level 1, so its sub-area reply goes into gv_city.
                    regionlevel = 1;
                    regionId = provinceId;
                    getRiverData(regionId, ""+regionlevel);
                    getAreaCity(provinceId);
                }
            }else{
                tv_province.setText("未知区域");
            }
        }
    }

    /**
     * 获取用户角色
     */
    private void getUserRole(){
        // The reply comes as code 35, which fills roleData and presets the first role.
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.SELECT_ROLE, HttpParameters.getInstence(mContext).selectRole(key),
                new MyCallBack<BindRoleInfo>(new BindRoleInfo(), handler, 35));
    }

    /**
     * 获取河道数据
     * @param regionId
     * @param regionlevel
     */
    private void getRiverData(String regionId, String regionlevel) {
        Log.d("GET_MY_RIVER_LIST","regionId:"+regionId+",regionLevel:"+regionlevel);
        // The reply comes as code 3, where a new adapter replaces whatever the list showed before.
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.GET_MY_RIVER_LIST,
                HttpParameters.getInstence(mContext).getRiverList(key,regionId,regionlevel),
                new MyCallBack<RiverInfo>(new RiverInfo(), handler, 3));
    }

    @Override
    protected void initState() {

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The back button closes the pane if it is open, then leaves without setting a result.
            case R.id.btnLeft:
                if(superSlidingPaneLayout.isOpen()){
                    superSlidingPaneLayout.closePane();
                }
                finish();
                break;
            case R.id.btnRight:
                if(!superSlidingPaneLayout.isOpen()){
                    superSlidingPaneLayout.openPane();
                }
                break;
            // Highlights the province label and reloads the province's rivers. Resetting
            // regionlevel to 1 sends the next area reply to gv_city.
            case R.id.tv_province://当前区域被选着状态
                tv_province.setBackgroundResource(R.drawable.shap_lacation_selected_bg);
                tv_province.setTextColor(getResources().getColor(R.color.white));
                regionlevel = 1;
                getRiverData(provinceId,"1");
                break;
        }
    }
    /**
     * Receives every request reply on the main thread, keyed by msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Runs for every message, so the binding progress dialog closes whichever reply
            // arrives.
            hideWaitingDialog();
            switch (msg.what) {
                case 3://数据列表
                    // A null obj leaves both the list and the refresh spinner as they were.
                    if (msg.obj != null) {
                        refresh.setRefreshing(false);
                        riverInfo = (RiverInfo) msg.obj;
                        if(riverInfo != null){
                            riverData = riverInfo.getData();
                            // Passing this activity as the BindRiverListener routes row taps to
                            // bindRiver.
                            riveResouseAdapter = new RiveResouseAdapter(mContext, RiverResouseAct.this);
                            riveResouseAdapter.addData(riverData);
                            river_rylv.setAdapter(riveResouseAdapter);
                        }
                    }
                    break;
                // Cases 2, 4, 33 and 36 each take a String from msg.obj and show it as a toast.
                case 4:
                    message = (String) msg.obj;
                    Toast.makeText(app,message.toString(),Toast.LENGTH_SHORT).show();
                    break;
                //获取地区数据
                case 1://区域列表
                    // Stops the spinner even when obj is null.
                    refresh.setRefreshing(false);
                    if (msg.obj != null) {
                        RiverAreaInfo riverAreaInfo = (RiverAreaInfo) msg.obj;
                        data = riverAreaInfo.getData();
                        Log.d("RiverAreaInfo","data:"+data.size());
                        // The activity is the area click listener, so taps in any grid come back
                        // to areaOnClickListener.
                        areaAdapter = new RiverAreaAdapter(data, mContext, RiverResouseAct.this);
                        // Levels 1 to 4 map to the city, district, town and village grids. Any
                        // other level leaves every grid unchanged.
                        if (regionlevel == 1) {//市
                            gv_city.setAdapter(areaAdapter);
                        }
                        if (regionlevel == 2) {//区
                            gv_area.setAdapter(areaAdapter);
                        }
                        if (regionlevel == 3) {//乡镇
                            gv_town.setAdapter(areaAdapter);
                        }
                        if (regionlevel == 4) {//村
                            gv_rustic.setAdapter(areaAdapter);
                        }
                    }
                    break;
                case 2:
                    message = (String) msg.obj;
                    Toast.makeText(app,message.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case 32://绑定河道
                    if(msg.obj != null){
                        BaseInfo baseInfo = (BaseInfo) msg.obj;
                        if(baseInfo != null){
                            String result = baseInfo.getResult();
                            // Only the exact text "success" counts. Any other result shows the
                            // server message and keeps the activity open.
                            if("success".equals(result)){
                                Toast.makeText(app,"绑定成功！",Toast.LENGTH_SHORT).show();
                                // Built from the values stored by bindRiver and the dialog, so the
                                // caller gets the river without reloading it.
                                BindRiverInfo.DataBean bindBean = new BindRiverInfo.DataBean();
                                bindBean.setId(riverId);
                                bindBean.setName(riverName);
                                bindBean.setIsAssess(isKaohe);
                                bindBean.setReachLevel(defaultLevel);
                                bindBean.setChairmanRole(dictName);
                                Intent intent = new Intent();
                                intent.putExtra("bindBean",bindBean);
                                setResult(resultCode, intent);
                                finish();
                            }else{
                                Toast.makeText(app, baseInfo.getMessage().toString(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case 33:
                    message = (String) msg.obj;
                    Toast.makeText(app,message.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case 35://获取角色
                    if(msg.obj != null){
                        BindRoleInfo bindRoleInfo = (BindRoleInfo) msg.obj;
                        roleData = bindRoleInfo.getData();
                        // The first role is preselected, matching the first radio button checked
                        // when the dialog is built.
                        if(roleData.size()>0){
                            dictValue = roleData.get(0).getDictValue();
                            dictName = roleData.get(0).getDictName();
                        }
                    }
                    break;
                case 36:
                    message = (String) msg.obj;
                    Toast.makeText(app,message.toString(),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 添加河道
     * @param bindID
     * @param riverName
     */
    @Override
    public void bindRiver(String bindID, String riverName, int riverlevel) {
        // Stored before the checks, so these fields hold the last tapped river even when the
        // binding is refused.
        this.riverId = bindID;
        this.riverName = riverName;
        this.reachLevel = riverlevel;
        if(TextUtils.isEmpty(bindID)){
            Toast.makeText(app,"添加出错！",Toast.LENGTH_SHORT).show();
            return;
        }
        if(roleData.size() <= 0){
            Toast.makeText(app,"暂无可选角色！无法绑定河道",Toast.LENGTH_SHORT).show();
            return;
        }
        showOptionDialog();
    }

    private void showOptionDialog() {
        // The dialog and its role buttons are built once. Role buttons come from roleData as it
        // stands at that first build, and later calls just show the dialog again.
        if (optionDialog == null) {
            optionDialog = new AlertDialog.Builder(this).create();
            optionDialog.setCancelable(true);
            // The dialog is shown before its window content is set, so the custom layout replaces
            // the default dialog content.
            optionDialog.show();
            Window window = optionDialog.getWindow();
            // Clearing this flag lets views inside the dialog get the soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setContentView(R.layout.dialog_bind_river);

            window.setBackgroundDrawableResource(R.color.transparent);
            tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
            tv_affirm = (TextView) window.findViewById(R.id.tv_affirm);
            rg_rank = (RadioGroup) window.findViewById(R.id.rg_rank);
            rg_kaohe = (RadioGroup) window.findViewById(R.id.rg_kaohe);
            rg_juese = (FlowRadioGroup) window.findViewById(R.id.rg_juese);
            rb_userLevel = (RadioButton) window.findViewById(R.id.rb_userLevel);
            rb_riverLevel = (RadioButton) window.findViewById(R.id.rb_riverLevel);
            // User levels 1 to 5 map to the province to village labels. Any other level keeps the
            // layout's own text.
            switch (userLevel){
                case 1:
                    rb_userLevel.setText("省（用户级别）");
                    break;
                case 2:
                    rb_userLevel.setText("市（用户级别）");
                    break;
                case 3:
                    rb_userLevel.setText("区（用户级别）");
                    break;
                case 4:
                    rb_userLevel.setText("乡镇（用户级别）");
                    break;
                case 5:
                    rb_userLevel.setText("村（用户级别）");
                    break;
            }
            for(int i=0; i<roleData.size(); i++){
                RadioButton rb = (RadioButton) View.inflate(mContext, R.layout.radio_button, null);
                if(i == 0){
                    rb.setChecked(true);
                }else{
                    rb.setChecked(false);
                }
                rb.setText(roleData.get(i).getDictName());
                // Each button's id is its index in roleData, so the checked id in the rg_juese
                // listener indexes roleData directly.
                rb.setId(i);
                rg_juese.addView(rb,i);

            }

        }else{
            optionDialog.show();
        }
        // Each time the dialog opens the user level is checked again, and the line below sets
        // defaultLevel to match it until the user changes the choice.
        rb_userLevel.setChecked(true);
        rb_riverLevel.setChecked(false);
        defaultLevel = userLevel;
        // Runs on every opening because reachLevel changes with each tapped river.
        switch (reachLevel){
            case 1:
                rb_riverLevel.setText("省（河道级别）");
                break;
            case 2:
                rb_riverLevel.setText("市（河道级别）");
                break;
            case 3:
                rb_riverLevel.setText("区（河道级别）");
                break;
            case 4:
                rb_riverLevel.setText("乡镇（河道级别）");
                break;
            case 5:
                rb_riverLevel.setText("村（河道级别）");
                break;
        }
        // Listeners are attached on every opening and replace the ones set on the same views
        // before.
        rg_rank.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i){
                    case R.id.rb_userLevel:
                        defaultLevel = userLevel;
                        break;
                    case R.id.rb_riverLevel:
                        defaultLevel = reachLevel;
                        break;
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
            }
        });
        rg_kaohe.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i){
                    case R.id.rb_yes:
                        isKaohe = "Y";
                        break;
                    case R.id.rb_no:
                        isKaohe = "N";
                        break;
                }
            }
        });
        rg_juese.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // i is the index given by setId in the build loop, e.g. checking the second role
                // gives i = 1 and roleData.get(1).
                dictValue = roleData.get(i).getDictValue();
                dictName = roleData.get(i).getDictName();
                Log.d("CompoundButton","isChecked:"+i+",dictValue:"+dictValue+",name:"+roleData.get(i).getDictName());
            }
        });
        tv_affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the post. doBindRiver then shows a waiting dialog, and
                // the handler hides it on any reply.
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                doBindRiver();
            }
        });
    }

    /**
     *绑定河道
     */
    private void doBindRiver() {
        showWaitingDialog("正在绑定河道...");
        // Posts the key, river id, chairman type, chosen level, assessment flag and role value.
        // The reply comes as code 32.
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.DO_BIND_RIVER, HttpParameters.getInstence(mContext).bindRiver(key,riverId,chairmanType+"",defaultLevel+"",isKaohe,dictValue),
                new MyCallBack<BaseInfo>(new BaseInfo(), handler, 32));
    }

    /**
     * 选择区域
     * @param regionId
     * @param i
     */
    @Override
    public void areaOnClickListener(String regionId, int i) {
        // i is the level the tapped area reports. For example, 2 loads rivers at level "2" and
        // sends the sub-area reply into gv_area.
        regionlevel = i;
        this.regionId = regionId;
        // Returns the province label to its normal look because a sub-area is now the selection.
        tv_province.setBackgroundResource(R.drawable.shap_lacation_normal_bg);
        tv_province.setTextColor(getResources().getColor(R.color.text_five));
        getRiverData(regionId, i+"");
        getAreaCity(regionId);
    }

    /**
     * SwipeRefreshLayout刷新监听
     */
    @Override
    public void onRefresh() {
        // Repeats the river request for the stored region and level. The area grids are not
        // reloaded.
        getRiverData(regionId, regionlevel+"");
    }
}
