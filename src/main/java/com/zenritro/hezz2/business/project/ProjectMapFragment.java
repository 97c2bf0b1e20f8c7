/*
 * Draws a set of projects as flag markers on a map, filtered by a search box and six type check
 * boxes. Projects come from the "data" argument into listData, and listDataShow holds those whose
 * name matches the search. showProjectsOnMap clears the graphics layer and adds one marker for
 * each checked type a shown project belongs to. Text changes and check changes do not redraw
 * directly; they post a CLICK_OVER message that the handler turns into a redraw. Tapping the type
 * icon toggles the check box panel, and the list button calls the callback set by setAction. The
 * map is hidden and paused along with the fragment. Once the activity exists, the map is centred
 * on a fixed point at a resolution chosen from the logged-in user's level.
 */
package com.zenritro.hezz2.business.project;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.entity.Project;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.util.Dialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectMapFragment extends Fragment {

    private View view;
    private EditText etSearch;
    private ImageView ivType;
    private LinearLayout llSelect;
    private CheckBox cbType1;
    private CheckBox cbType2;
    private CheckBox cbType3;
    private CheckBox cbType4;
    private CheckBox cbType5;
    private CheckBox cbType6;
    private MapView mapView;
    private TextView tvCount;
    /**
     * Whether the type panel llSelect is currently open. Each tap on ivType flips it.
     */
    private boolean checked = false;
    private ImageView ivClear;
    private Button btnChange;
    private ArrayList<Project> listData = new ArrayList<>();
    private Dialog mDialog;
    private GraphicsLayer projectLayer;
    /**
     * Used both as the message what that triggers a redraw and as the last argument of every
     * marker Graphic.
     */
    private static final int CLICK_OVER = 1;
    /**
     * Projects whose name contains the search text. It starts as a copy of listData, so before any
     * typing every project is a candidate for drawing.
     */
    private ArrayList<Project> listDataShow = new ArrayList<>();
    private ChangeTolist changeTolist;
    /**
     * One marker symbol per type, matched by index to Global.PROJECT_TYPE and to cbType1 through
     * cbType6.
     */
    private Symbol symbol1;
    private Symbol symbol2;
    private Symbol symbol3;
    private Symbol symbol4;
    private Symbol symbol5;
    private Symbol symbol6;
    //消息机制
    private Handler handler = new Handler() {
        // Uses the default constructor, so each redraw runs on the looper of the thread that made
        // the fragment, after the listener that posted it has returned.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLICK_OVER:
                    showProjectsOnMap();
                    break;
            }
        }
    };

    /**
     * Shared by all six boxes. It ignores which box changed, because the redraw reads the state of
     * every box.
     */
    CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Redraws are posted through the handler rather than run inline, so each check change
            // leads to one later call to showProjectsOnMap.
            Message msg = handler.obtainMessage();
            msg.what = CLICK_OVER;
            msg.sendToTarget();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read and the view is built only the first time. Later calls return the
        // cached view, so listDataShow is not filled twice.
        if (view == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                listData = (ArrayList<Project>) bundle.getSerializable("data");
                listDataShow.addAll(listData);
            }
            view = inflater.inflate(R.layout.fragment_projects_map, null);
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, once mapView exists, and replaces the starting resolution set
        // in initView.
        updateMapCenter(BaseConstant.adminregion_center_longitude, BaseConstant.adminregion_center_latitude);
    }

    private void initView() {
        ivClear = (ImageView) view.findViewById(R.id.iv_search_del);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        //监听
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //获取编辑框中的字符
                String tem = etSearch.getText().toString();
                // The filter is rebuilt here, before afterTextChanged posts the redraw, so the
                // redraw always sees the updated listDataShow. Matching uses the project name
                // only, which must be non-null, and keeps listData order.
                listDataShow.clear();
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i).getName().contains(s)) {
                        listDataShow.add(listData.get(i));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Message msg = handler.obtainMessage();
                msg.what = CLICK_OVER;
                msg.sendToTarget();
            }
        });
        ivType = (ImageView) view.findViewById(R.id.iv_select);
        ivType.setOnClickListener(onClick);
        cbType1 = (CheckBox) view.findViewById(R.id.cb_type1);
        cbType2 = (CheckBox) view.findViewById(R.id.cb_type2);
        cbType3 = (CheckBox) view.findViewById(R.id.cb_type3);
        cbType4 = (CheckBox) view.findViewById(R.id.cb_type4);
        cbType5 = (CheckBox) view.findViewById(R.id.cb_type5);
        cbType6 = (CheckBox) view.findViewById(R.id.cb_type6);
        cbType1.setOnCheckedChangeListener(changeListener);
        cbType2.setOnCheckedChangeListener(changeListener);
        cbType3.setOnCheckedChangeListener(changeListener);
        cbType4.setOnCheckedChangeListener(changeListener);
        cbType5.setOnCheckedChangeListener(changeListener);
        cbType6.setOnCheckedChangeListener(changeListener);
        llSelect = (LinearLayout) view.findViewById(R.id.ll_select);
        btnChange = (Button) view.findViewById(R.id.btn_change_list);
        btnChange.setOnClickListener(onClick);
        mapView = (MapView) view.findViewById(R.id.mapview);
        mapView.setMapBackground(4699108, 0xFFFFFF, 0, 0);
        // Initial extent and resolution limits are fixed here. The starting resolution is later
        // replaced by updateMapCenter.
        mapView.setExtent(new Envelope(120.81, 30.43, 118.04, 27.94));
        //限制地图显示范围
        mapView.setMaxResolution(0.17578125);
        mapView.setMinResolution(1.0728836059570312e-05);
        mapView.setResolution(0.000115);
        tvCount = (TextView) view.findViewById(R.id.tv_project_count);
        // setCount counts all of listData, so the label ignores the search text and the type
        // boxes.
        setCount();
        // The symbols must exist before the first showProjectsOnMap call below, which uses them
        // for every marker.
        symbol1 = new PictureMarkerSymbol(getActivity().getResources().getDrawable(R.drawable.flag1));
        symbol2 = new PictureMarkerSymbol(getActivity().getResources().getDrawable(R.drawable.flag2));
        symbol3 = new PictureMarkerSymbol(getActivity().getResources().getDrawable(R.drawable.flag3));
        symbol4 = new PictureMarkerSymbol(getActivity().getResources().getDrawable(R.drawable.flag4));
        symbol5 = new PictureMarkerSymbol(getActivity().getResources().getDrawable(R.drawable.flag5));
        symbol6 = new PictureMarkerSymbol(getActivity().getResources().getDrawable(R.drawable.flag6));

        MapTool.loadTianDiTu(mapView);
        // projectLayer is created and added before the first draw, because showProjectsOnMap calls
        // removeAll on it.
        projectLayer = new GraphicsLayer();
        mapView.addLayer(projectLayer);
        // This first draw reflects the check states the layout gives the boxes. A type whose box
        // is unchecked shows no markers until the box is ticked.
        showProjectsOnMap();
    }
    /**
     * Same three-digit padding as the list screen: 5 gives "005", 80 gives "080", and anything
     * above 999 is capped at "999".
     */
    private void setCount() {
        if (listData.size() < 10) {
            tvCount.setText("00" + listData.size());
        }
        if (listData.size() >= 10 && listData.size() < 100) {
            tvCount.setText("0" + listData.size());
        }
        if (listData.size() >= 100) {
            tvCount.setText(listData.size() + "");
        }
        if (listData.size() > 999) {
            tvCount.setText("999");
        }
    }

    private void showProjectsOnMap() {
        // Every redraw starts from an empty layer, so markers never pile up across redraws.
        projectLayer.removeAll();
        if (listDataShow != null && listDataShow.size() > 0) {
            Map<String, Object> myAttr;
            for (Project project : listDataShow) {
                // The "event" attribute carries the project id on each marker drawn for this
                // project.
                myAttr = new HashMap<String, Object>(1);
                myAttr.put("event", project.getId());
               // The six checks are independent rather than else-if. A project whose type name
               // contains two of the type strings gets two markers at the same point when both
               // boxes are ticked. Longitude and latitude are parsed with Double.valueOf, so they
               // must be numeric strings, and the point is projected from Global.WGS1984 into the
               // map's spatial reference.
               if (project.getMainclassname().contains(Global.PROJECT_TYPE[0])&&cbType1.isChecked()) {
                   projectLayer.addGraphic(new Graphic(GeometryEngine.project(
                           new com.esri.core.geometry.Point(Double.valueOf(project.getLongitude()), Double.valueOf(project.getLatitude())),
                           Global.WGS1984, mapView.getSpatialReference()),
                           symbol1, myAttr, CLICK_OVER));
               }
                if (project.getMainclassname().contains(Global.PROJECT_TYPE[1])&&cbType2.isChecked()) {
                    projectLayer.addGraphic(new Graphic(GeometryEngine.project(
                            new com.esri.core.geometry.Point(Double.valueOf(project.getLongitude()), Double.valueOf(project.getLatitude())),
                            Global.WGS1984, mapView.getSpatialReference()),
                            symbol2, myAttr, CLICK_OVER));
                }
                if (project.getMainclassname().contains(Global.PROJECT_TYPE[2])&&cbType3.isChecked()) {
                    projectLayer.addGraphic(new Graphic(GeometryEngine.project(
                            new com.esri.core.geometry.Point(Double.valueOf(project.getLongitude()), Double.valueOf(project.getLatitude())),
                            Global.WGS1984, mapView.getSpatialReference()),
                            symbol3, myAttr, CLICK_OVER));
                }
                if (project.getMainclassname().contains(Global.PROJECT_TYPE[3])&&cbType4.isChecked()) {
                    projectLayer.addGraphic(new Graphic(GeometryEngine.project(
                            new com.esri.core.geometry.Point(Double.valueOf(project.getLongitude()), Double.valueOf(project.getLatitude())),
                            Global.WGS1984, mapView.getSpatialReference()),
                            symbol4, myAttr, CLICK_OVER));
                }
                if (project.getMainclassname().contains(Global.PROJECT_TYPE[4])&&cbType5.isChecked()) {
                    projectLayer.addGraphic(new Graphic(GeometryEngine.project(
                            new com.esri.core.geometry.Point(Double.valueOf(project.getLongitude()), Double.valueOf(project.getLatitude())),
                            Global.WGS1984, mapView.getSpatialReference()),
                            symbol5, myAttr, CLICK_OVER));
                }
                if (project.getMainclassname().contains(Global.PROJECT_TYPE[5])&&cbType6.isChecked()) {
                    projectLayer.addGraphic(new Graphic(GeometryEngine.project(
                            new com.esri.core.geometry.Point(Double.valueOf(project.getLongitude()), Double.valueOf(project.getLatitude())),
                            Global.WGS1984, mapView.getSpatialReference()),
                            symbol6, myAttr, CLICK_OVER));
                }
            }

        }
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_select:
                    // An open panel is hidden and its icon switched off; a closed panel is shown
                    // and its icon switched on.
                    if (checked) {
                        checked = false;
                        ivType.setBackgroundResource(R.drawable.project_type_select_off);
                        llSelect.setVisibility(View.GONE);
                    } else {
                        checked = true;
                        ivType.setBackgroundResource(R.drawable.project_type_select_on);
                        llSelect.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btn_change_list:
                    // changeTolist must have been set through setAction before this tap, since it
                    // is called directly.
                    changeTolist.tolist();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Shows and unpauses the map, reversing onPause, which hides it and pauses it.
        mapView.setVisibility(View.VISIBLE);
        mapView.unpause();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.setVisibility(View.INVISIBLE);
        mapView.pause();
    }

    protected void hideWaitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void showWaitDialog() {
        mDialog = Dialogs.createProgressDialog(getContext(), "数据发送中, 请稍后...");
        mDialog.show();
    }

    public interface ChangeTolist {
        void tolist();
    }

    public void setAction(ChangeTolist changeTolist) {
        this.changeTolist = changeTolist;
    }

    /**
     * Centres without animation, then picks a resolution by user level. Level 1 and any unlisted
     * level share one value, levels 4 and 5 share another, and levels 2 and 3 each have their own.
     * A login user must be set when this runs.
     */
    private void updateMapCenter(double lon, double lat) {
        com.esri.core.geometry.Point center = new com.esri.core.geometry.Point(lon, lat);
        mapView.centerAt(center, false);
        switch (ApplicationEx.getInstance().getLoginUser().getUserLevel()) {
            case 1:
                mapView.setResolution(0.003115);
                break;
            //二级
            case 2:
                mapView.setResolution(0.000915);
                break;
            //三级
            case 3:
                mapView.setResolution(0.000115);
                break;
            //四级
            case 4:
                mapView.setResolution(0.000055);
                break;
            //五级
            case 5:
                mapView.setResolution(0.000055);
                break;
            default:
                mapView.setResolution(0.003115);
                break;

        }
    }
}
