/*
 * Shared map screen for monitoring points: it inflates the layout, sets up the map view's extent
 * and resolution, and then asks the subclass to load points through getMicroRegionData and to draw
 * them through handleShowMicroData once mHandler receives the result. Subclasses override
 * initView, call super first and then assign mMicroSymbolLayer, because both the tap handler and
 * the drawing code read that layer. Broadcasts registered on the activity drive the rest of the
 * behaviour. A region change or a map-fragment click reloads the points, a list click hides the
 * summary popup, and each map tap sends a broadcast of its own. The wait dialog is shown before
 * each load and is hidden on the handler's result path.
 */
package com.zenritro.hezz2.business.micro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.business.event.EventReportActivity;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.DataHelper;

/**
 * Implements OnClickListener so that the count and create radio buttons send their clicks to
 * onClick.
 */
public abstract class MicroMapBaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls, so a recreated fragment view reuses this inflated layout
     * instead of inflating a new one.
     */
    private View view;
    private Dialog mDialog;
    /**
     * Child fragment holding the summary panel; initView calls hide on it directly, so the layout
     * must contain it under fgmt_popup.
     */
    protected MicroTotalFragment popupFragment;
    private RegionChangeBroadcastReceiver regionChangeBroadcastReceiver;
    private RadioGroup mRadioGroup;
    private RadioButton rbCount, rbCreate;
    protected TextView tvNewTime;
    private RelativeLayout llTotal;
    private MicroListFragmentBroadcastReceiver microListFragmentBroadcastReceiver;
    private MicroMapFragmentBroadcastReceiver microMapFragmentBroadcastReceiver;
    protected MapView mMapView = null;
    protected Drawable micronoDrawable, microokDrawable;
    /**
     * Point marker layer; it is null here and each subclass sets it after super.initView, and the
     * tap listener hit-tests it.
     */
    protected GraphicsLayer mMicroSymbolLayer;
    private GraphicsLayer locationLayer = null;
    private Callout callout = null;
    private RelativeLayout rlayoutContent;
    private RelativeLayout.LayoutParams contentParams;
    /**
     * Screen width in pixels, applied as the width of the content panel.
     */
    private int disPlayWidth = 0;
    private DbUtils mdbUtils;
    private DisplayMetrics dm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.activity_tag_map, null);

        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mdbUtils = ApplicationEx.getInstance().getDbUtils();

        // initView must run before updateMapCenter because it creates mMapView, and mdbUtils must
        // already be set because updateMapCenter queries it; loading comes last so that the
        // subclass layer exists before any data arrives.
        initView();
        // 更新地图
        updateMapCenter(BaseConstant.adminregion_center_longitude, BaseConstant.adminregion_center_latitude);
        showWaitDialog("load");
        getMicroRegionData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause, which pauses the same map view.
        mMapView.unpause();
    }

    protected void initView() {

        popupFragment = (MicroTotalFragment) getChildFragmentManager().findFragmentById(R.id.fgmt_popup);
        popupFragment.hide();



        mRadioGroup = view.findViewById(R.id.rgp_daily);
        mRadioGroup.setVisibility(View.VISIBLE);
        // The count button starts checked; onClick toggles the popup on each click whatever the
        // checked state.
        mRadioGroup.check(R.id.radio_count);
        rbCount = view.findViewById(R.id.radio_count);
        rbCount.setOnClickListener(this);
        rbCreate = view.findViewById(R.id.radio_create);
        rbCreate.setOnClickListener(this);
        //测点统计，测点增加删除
        tvNewTime = view.findViewById(R.id.tv_newtime);
        //标注图标
        micronoDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.tag_micro1, null);
        microokDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.tag_micro2, null);

        //获取设备的分辨率，用像素表示
        disPlayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        rlayoutContent = view.findViewById(R.id.middleview);

        llTotal = view.findViewById(R.id.ll_total);
        llTotal.setVisibility(View.VISIBLE);

        //获取content原有的layout，才可以设置宽和高，否则默认为0就不显示了
        contentParams = (RelativeLayout.LayoutParams) rlayoutContent.getLayoutParams();
        // Forces the content panel to the full display width measured above.
        contentParams.width = disPlayWidth;


        //显示地图天地图
        mMapView = view.findViewById(R.id.mapview);
        mMapView.setMapBackground(0x47b3e4, 0xffffff, 0, 0);
        Envelope env = new Envelope(120.81, 30.43, 118.04, 27.94);
        // Initial extent, then the allowed zoom range; initMapCenter then picks a starting
        // resolution from the user level, which updateMapCenter may replace based on the region
        // grade.
        mMapView.setExtent(env);
        mMapView.setMaxResolution(0.17578125);
        mMapView.setMinResolution(1.0728836059570312E-5);
        initMapCenter();
        // The base map is loaded after extent and resolution are set, and locationLayer is added
        // above it; subclasses add their point layer later, so that layer draws on top.
        MapTool.loadTianDiTu(mMapView);

        locationLayer = new GraphicsLayer();//用来标注测点
        mMapView.addLayer(locationLayer);

        // 设置地图中心点,本次事件定位。
        double mapCenterLongitude = BaseConstant.adminregion_center_longitude;
        double mapCenterLatitude = BaseConstant.adminregion_center_latitude;
        // A zero longitude or latitude counts as unset, so the map keeps the center of its extent.
        if (mapCenterLongitude != 0 && mapCenterLatitude != 0) {
            Point eventPoint = new Point(mapCenterLongitude, mapCenterLatitude);
            mMapView.centerAt(eventPoint, false);
        }
        mMapView.setOnSingleTapListener(new OnSingleTapListener() {

            @Override
            public void onSingleTap(float x, float y) {
                // This broadcast goes out on every tap, before the loaded check, so listeners hear
                // taps even while the map is still loading.
                Intent totalHideIntent=new Intent("microMap_click");
                getActivity().sendBroadcast(totalHideIntent);

                if (!mMapView.isLoaded())
                    return;

                if ((callout != null) && callout.isShowing()) {
                    callout.hide();
                }

                //查找指定屏幕范围周边10像素的图标
                int[] graphicID = mMicroSymbolLayer.getGraphicIDs(x, y, 10);
                // A tap on empty map hides the summary popup; isAdded keeps hide from being called
                // on a popup that is not attached.
                if (graphicID == null || graphicID.length <= 0) {
                    if (popupFragment != null && popupFragment.isAdded())
                        popupFragment.hide();
                    return;
                }
                // When markers overlap, only the first hit is opened; its graphic_id attribute,
                // which the subclass sets when it builds each marker, is passed on as the id
                // extra.
                Graphic graphicW = mMicroSymbolLayer.getGraphic(graphicID[0]);
                String graphic_id = (String) graphicW.getAttributeValue("graphic_id");
                Intent intent = new Intent(getContext(), MicroDetailActivity.class);
                intent.putExtra("id", graphic_id);
                startActivity(intent);

            }
        });


        //接收发送过来的广播
        // These receivers are registered on the activity once per fragment, since a recreated view
        // runs initView again, so onDestroy must unregister all three or the activity leaks them.
        if (regionChangeBroadcastReceiver == null) {
            regionChangeBroadcastReceiver = new RegionChangeBroadcastReceiver();
            getActivity().registerReceiver(regionChangeBroadcastReceiver, new IntentFilter("microWhere_change"));
            microListFragmentBroadcastReceiver = new MicroListFragmentBroadcastReceiver();
            getActivity().registerReceiver(microListFragmentBroadcastReceiver, new IntentFilter("microListFragment_click"));
            microMapFragmentBroadcastReceiver = new MicroMapFragmentBroadcastReceiver();
            getActivity().registerReceiver(microMapFragmentBroadcastReceiver, new IntentFilter("microMapFragment_click"));
        }
    }

    /**
     * 初始化地图的分辨率
     */
    private void initMapCenter() {

        // Starting resolution by login user level: levels 1 to 3 get successively finer values,
        // levels 4 and 5 share the finest, and any other level falls back to the level 1 value;
        // for example, level 2 gives 0.000915.
        int grade1 = ApplicationEx.getInstance().getLoginUser().getUserLevel();
        switch (grade1) {
            case 1:
                mMapView.setResolution(0.003115);
                break;

            case 2:
                mMapView.setResolution(0.000915);
                break;

            case 3:
                mMapView.setResolution(0.000115);
                break;

            case 4:
                mMapView.setResolution(0.000055);
                break;

            case 5:
                mMapView.setResolution(0.000055);
                break;

            default:
                mMapView.setResolution(0.003115);
                break;
        }
    }

    /**
     * 更新地图中心和分辨率
     *
     * @param longitude
     * @param latitude
     */
    private void updateMapCenter(double longitude, double latitude) {

        // 设置地图中心
        if (longitude != 0 && latitude != 0) {
            Point defaultPoint = new Point(longitude, latitude);
            mMapView.centerAt(defaultPoint, false);
        }

        try {

            // Resolution may be set twice here: first when the region name equals this literal,
            // then again from the stored region's grade, which wins whenever a row with areaCode
            // equal to regionid exists.
            if ("全流域".equals(BaseConstant.regionname)) {
                mMapView.setResolution(0.003115);
            }

            AdminRegion region = mdbUtils.findFirst(Selector.from(AdminRegion.class).where("areaCode", "=", BaseConstant.regionid));
            if (region != null) {
                // Grades map to resolutions the same way initMapCenter maps user levels, so grade
                // 3 gives 0.000115 and an unknown grade gives 0.003115.
                switch (region.getGrade()) {

                    case 1:
                        mMapView.setResolution(0.003115);
                        break;

                    case 2:
                        mMapView.setResolution(0.000915);
                        break;

                    case 3:
                        mMapView.setResolution(0.000115);
                        break;

                    case 4:
                        mMapView.setResolution(0.000055);
                        break;

                    case 5:
                        mMapView.setResolution(0.000055);
                        break;

                    default:
                        mMapView.setResolution(0.003115);
                        break;
                }
            }


        } catch (DbException e) {
            // A database error is only logged; the map keeps the center and resolution it already
            // had.
            e.printStackTrace();
        }
    }


    // 地图view的生命周期=====================================================================================================
    @Override
    public void onPause() {
        super.onPause();
        // Pause the MapView
        mMapView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(regionChangeBroadcastReceiver);
        getActivity().unregisterReceiver(microListFragmentBroadcastReceiver);
        getActivity().unregisterReceiver(microMapFragmentBroadcastReceiver);
    }

    /**
     * Starts an asynchronous load for the current region; the result is expected to reach mHandler
     * as a MICRO_REGION_DATA message, which, like RESULT_TIMEOUT, leads to the wait dialog being
     * hidden.
     */
    protected abstract void getMicroRegionData();

    @Override
    public void onClick(View v) {

        // The count button toggles the popup; the create button opens event reporting with the
        // micro extra set to true.
        switch (v.getId()) {
            case R.id.radio_count:
                if (popupFragment.isHidden())
                    popupFragment.show();
                else
                    popupFragment.hide();
                break;
            case R.id.radio_create:
                Intent intent = new Intent(getContext(), EventReportActivity.class);
                intent.putExtra("micro", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * 显示等待框。
     */
    private void showWaitDialog(String params) {
        // The suffix picks the dialog: a name ending in up always builds a new upload dialog,
        // while one ending in load reuses any dialog that already exists. For example, calling
        // showWaitDialog("load") twice creates one dialog and shows it twice.
        if (params.endsWith("up"))
            mDialog = Dialogs.createProgressDialog(getContext(), "上传中, 请稍候...");
        else {
            if (mDialog == null && params.endsWith("load"))
                mDialog = Dialogs.createProgressDialog(getContext(), "加载数据,请稍候...");
        }
        mDialog.show();// 显示

    }

    /**
     * 隐藏等待框。
     */
    protected void hideWaitDialog() {
        // Does nothing when no dialog exists or it is already dismissed, so every result path can
        // call it without checking first.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();

    }

    /**
     * 微物联地图handler处理.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Built with the no-argument constructor, so it runs on the looper of the thread that
            // created the fragment; worker callbacks post here to reach the views, and other what
            // values are ignored.
            switch (msg.what) {

                // 获取微物联数据成功
                case DataHelper.MICRO_REGION_DATA:
                    handleShowMicroData(msg);
                    break;

                case BaseConstant.RESULT_TIMEOUT:
                    Toast.makeText(getContext(), "获取数据失败!", Toast.LENGTH_SHORT).show();
                    hideWaitDialog();
                    break;
            }
        }
    };

    /**
     * Receives the MICRO_REGION_DATA message on the handler's thread; the implementations draw the
     * points, update tvNewTime and hide the wait dialog.
     */
    protected abstract void handleShowMicroData(Message msg);

    /**
     * 接收地区切换消息。
     */
    class RegionChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits this receiver to
            // microWhere_change.
            if (intent.getAction().equals("microWhere_change")) {
                // Users at level 4 ignore region changes entirely: the popup is left as it is and
                // nothing reloads.
                if (ApplicationEx.getInstance().getLoginUser().getUserLevel() != 4) {

                    if (!popupFragment.isHidden())
                        popupFragment.hide();//选择地区后弹出隐藏

                    // The dialog appears at once to cover the delay below; the later
                    // showWaitDialog call in the reload reuses this same dialog.
                    showWaitDialog("load");
                    // Waits three one-second sleeps before reloading; an interrupt only cuts a
                    // sleep short, so the loop still reaches 3 and the reload always happens. The
                    // reload, including showWaitDialog, is posted to the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            int sleep = 0;
                            while (sleep < 3) {
                                sleep++;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (sleep == 3) {
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //重新获取地图上的测点数据
                                        showWaitDialog("load");
                                        getMicroRegionData();
                                    }
                                });
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Only hides the summary popup when the list fragment reports a click; no data is reloaded.
     */
    class MicroListFragmentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("microListFragment_click")) {
                if (!popupFragment.isHidden())
                    popupFragment.hide();//fragment弹出隐藏
            }
        }
    }

    class MicroMapFragmentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("microMapFragment_click")) {
                // Reloads at once, without the three-second delay that the region receiver uses.
                showWaitDialog("load");
                getMicroRegionData();
            }
        }
    }
}
