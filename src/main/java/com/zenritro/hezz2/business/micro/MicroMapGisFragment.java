/*
 * Loads monitoring points from a remote map feature service and draws them as markers on a feature
 * layer. initView adds the feature layer after the base map. getMicroRegionData runs a query on a
 * shared executor, filtered by the region column that matches the user level and sorted newest
 * first by donetime, and sends the resulting graphics, or null, to mHandler. handleShowMicroData
 * then rebuilds the markers in an AsyncTask, writes the newest done time and the count of points
 * without coordinates into tvNewTime, and hides the wait dialog.
 */
package com.zenritro.hezz2.business.micro;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.map.InfoTemplate;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.tasks.ags.query.OrderByFields;
import com.esri.core.tasks.ags.query.Query;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroMapGisFragment extends MicroMapBaseFragment {

    /**
     * Same object as mMicroSymbolLayer, kept with its concrete type so that the query and batch
     * add calls can be made on it.
     */
    private ArcGISFeatureLayer mFeatureLayer;

    @Override
    protected void initView() {
        super.initView();

        // Created in selection mode; the markers it shows come from the graphics that showTagOnMap
        // adds.
        mMicroSymbolLayer = new ArcGISFeatureLayer("http://203.0.113.1:6080/arcgis/rest/services/appmap/md_micro_app/MapServer/0",
                ArcGISFeatureLayer.MODE.SELECTION);
        mFeatureLayer = (ArcGISFeatureLayer) mMicroSymbolLayer;
        mMapView.addLayer(mFeatureLayer);
    }

    @Override
    protected void getMicroRegionData() {
        // The query and its callback run off the UI thread; only the message to mHandler brings
        // the result back to the views.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Query query = new Query();
                query.setReturnGeometry(true);
                int level = ApplicationEx.getInstance().getLoginUser().getUserLevel();
                // The user level picks the filter column: for example, level 3 with regionid R
                // gives countyid='R', and a level outside 1 to 5 sets no where clause.
                if (level == 1) {
                    query.setWhere("provinceid='" + BaseConstant.regionid + "'");
                } else if (level == 2) {
                    query.setWhere("cityid='" + BaseConstant.regionid + "'");
                } else if (level == 3) {
                    query.setWhere("countyid='" + BaseConstant.regionid + "'");
                } else if (level == 4) {
                    query.setWhere("townid='" + BaseConstant.regionid + "'");
                } else if (level == 5) {
                    query.setWhere("villageid='" + BaseConstant.regionid + "'");
                }
                Map<String, OrderByFields> orderBy = new HashMap<>();
                // Sorting by donetime descending puts the newest point first, and onPostExecute
                // relies on that for the update time.
                orderBy.put("donetime", OrderByFields.DESC);
                query.setOrderByFields(orderBy);
                mFeatureLayer.queryFeatures(query, new CallbackListener<FeatureSet>() {
                    @Override
                    public void onCallback(FeatureSet featureSet) {
                        // A null feature set passes null on to the handler, which then clears the
                        // markers and reports zero points without coordinates.
                        Graphic[] graphics = null;
                        if (featureSet != null) {
                            graphics = featureSet.getGraphics();
                        }
                        Message message = mHandler.obtainMessage();
                        message.what = DataHelper.MICRO_REGION_DATA;
                        message.obj = graphics;
                        message.sendToTarget();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors send the same message type with no object, so they are handled
                        // like an empty result rather than through RESULT_TIMEOUT, and the dialog
                        // is still hidden.
                        Message message = mHandler.obtainMessage();
                        message.what = DataHelper.MICRO_REGION_DATA;
                        message.sendToTarget();
                    }
                });
            }
        });
    }

    @Override
    protected void handleShowMicroData(final Message msg) {
        final Graphic[] graphics = (Graphic[]) msg.obj;

        // onPreExecute shows the popup on the UI thread before the markers are rebuilt in the
        // background.
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected void onPreExecute() {
                if (popupFragment.isHidden())
                    popupFragment.show();
            }

            @Override
            protected Long doInBackground(Void... voids) {
                return showTagOnMap(graphics);
            }

            @Override
            protected void onPostExecute(Long noLatlngCount) {

                // 显示类容
                if (graphics != null && graphics.length > 0) {
                    // Only the first graphic is read, because the query sorts newest first; its
                    // donetime must be a digits-only string, otherwise updatetime stays 0 and the
                    // label keeps its previous text.
                    long updatetime = 0;
                    Graphic firstGraphic = graphics[0];
                    if (null != firstGraphic) {
                        Object object = firstGraphic.getAttributeValue("donetime");
                        if (object != null) {
                            String time_infect = (String) object;
                            if (!TextUtils.isEmpty(time_infect) && TextUtils.isDigitsOnly(time_infect)) {
                                updatetime = Long.parseLong(time_infect);
                            }
                        }
                    }
                    if (updatetime != 0) {
                        tvNewTime.setText("更新时间：" + DateUtil.formatDate(updatetime, "yyyy-MM-dd") + "\t\t" + "无经纬度数量：" + noLatlngCount);
                    }
                }
                hideWaitDialog();
            }
        }.execute();
    }

    /**
     * 地图上显示所有的测点，返回无经纬度的测点数量。
     */
    private long showTagOnMap(Graphic[] graphics) {

        long noLatlngCount = 0;

        // Clearing first makes each load replace the markers instead of adding to them.
        mFeatureLayer.clear();

        if (graphics != null && graphics.length > 0) {

            List<Graphic> addLayer = new ArrayList<>();

            // set up the info template
            InfoTemplate template = new InfoTemplate("", "");
            Graphic graphic;

            for (int i = 0; i < graphics.length; i++) {

                graphic = graphics[i];
                // These casts assume numeric longitude and latitude attributes; a missing
                // attribute counts as 0.
                double longitude = graphic.getAttributeValue("longitude") != null ? (double) graphic.getAttributeValue("longitude") : 0;
                double latitude = graphic.getAttributeValue("latitude") != null ? (double) graphic.getAttributeValue("latitude") : 0;

                Map<String, Object> map = new HashMap<>();
                // These keys match the ones the base tap handler reads, graphic_id in particular.
                map.put("graphic_id", graphic.getAttributeValue("id"));
                map.put("graphic_name", graphic.getAttributeValue("name"));
                map.put("graphic_longitude", longitude);
                map.put("graphic_latitude", latitude);

                // A missing or non-numeric state falls back to 0 and the first icon; for example,
                // "2" gives the second icon.
                int state = 0;
                Object object = graphic.getAttributeValue("state");
                if (object != null) {
                    String _state = (String) object;
                    if (!TextUtils.isEmpty(_state) && TextUtils.isDigitsOnly(_state)) {
                        state = Integer.parseInt(_state);
                    }
                }
                PictureMarkerSymbol resultSymbol;
                if (0 == state) {
                    resultSymbol = new PictureMarkerSymbol(micronoDrawable);
                } else {
                    resultSymbol = new PictureMarkerSymbol(microokDrawable);
                }

                // A zero in either coordinate skips the point and counts it as lacking a location.
                // Located points are added in batches of 100: with 250 of them, two calls add 100
                // each and the remaining 50 go in after the loop.
                if (longitude != 0 && latitude != 0) {
                    // The new graphic reuses the feature's own geometry without projecting it,
                    // paired with the chosen symbol and the new attributes.
                    addLayer.add(new Graphic(graphic.getGeometry(), resultSymbol, map, template));
                    if (addLayer.size() == 100) {
                        mFeatureLayer.addGraphics(addLayer.toArray(new Graphic[]{}));
                        addLayer.clear();
                    }
                } else {
                    noLatlngCount++;
                }
            }

            if (addLayer.size() > 0) {
                mFeatureLayer.addGraphics(addLayer.toArray(new Graphic[]{}));
            }
        }

        return noLatlngCount;
    }
}
