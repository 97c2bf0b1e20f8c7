/*
 * Fills the micro-site overlay from a remote ArcGIS feature layer that initView adds to the map.
 * getMicroRegionData queries that layer on a shared executor, filtered by region level, and the
 * callback posts the features, or null, to the base handler as MICRO_REGION_DATA. showMicroOnMap
 * caches them and, while the switch is on, turns them into marker graphics on a background task
 * that adds them to the same layer in batches of 100. mGraphics and mMicroTask are shared by the
 * reply path and the toggle path, both on the UI thread.
 */
package com.zenritro.hezz2.business;

import android.os.AsyncTask;
import android.os.Message;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapTabGisActivity extends MapTabBaseActivity {

    private ArcGISFeatureLayer mFeatureLayer;
    /**
     * Last feature array received; kept when showMicroOnMap is called with null from the toggle.
     */
    private Graphic[] mGraphics;
    /**
     * Task adding the current batches; cancelled when a newer redraw starts.
     */
    private AsyncTask<Void, Graphic[], Void> mMicroTask;

    @Override
    protected void initView() {
        super.initView();
        // The same object serves as the base's micro layer field and, cast, as mFeatureLayer for
        // queries and drawing.
        mMicroSymbolLayer = new ArcGISFeatureLayer(
                "http://203.0.113.10:6080/arcgis/rest/services/appmap/md_micro_app/MapServer/0",
                ArcGISFeatureLayer.MODE.SELECTION);
        mFeatureLayer = (ArcGISFeatureLayer) mMicroSymbolLayer;
        mMapView.addLayer(mFeatureLayer);
    }

    @Override
    protected void getMicroRegionData(final int regionLevel,
                                      final long regionId) {
        ToolUtil.executorService.submit(new Runnable() {

            @Override
            public void run() {

                Query query = new Query();
                query.setReturnGeometry(true);
                // Levels 1 to 5 filter on province, city, county, town or village id; for example,
                // level 3 with id 42 gives countyid='42'. Any other level sets no where clause.
                if (regionLevel == 1) {
                    query.setWhere("provinceid=" + "'" + regionId + "'");
                } else if (regionLevel == 2) {
                    query.setWhere("cityid=" + "'" + regionId + "'");
                } else if (regionLevel == 3) {
                    query.setWhere("countyid=" + "'" + regionId + "'");
                } else if (regionLevel == 4) {
                    query.setWhere("townid=" + "'" + regionId + "'");
                } else if (regionLevel == 5) {
                    query.setWhere("villageid=" + "'" + regionId + "'");
                }

                mFeatureLayer.queryFeatures(query, new CallbackListener<FeatureSet>() {
                    @Override
                    public void onCallback(FeatureSet featureSet) {
                        // A null feature set yields a null array, which showMicroOnMap treats as
                        // no data.
                        Graphic[] result = null;
                        if (featureSet != null) {
                            result = featureSet.getGraphics();
                        }
                        Message message = mHandler.obtainMessage();
                        message.what = DataHelper.MICRO_REGION_DATA;
                        message.obj = result;
                        message.sendToTarget();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On error obj stays null, so the cache is emptied and, with the switch
                        // on, the no-data toast appears.
                        Message message = mHandler.obtainMessage();
                        message.what = DataHelper.MICRO_REGION_DATA;
                        message.sendToTarget();
                    }
                });
            }
        });

    }

    @Override
    protected void showMicroOnMap(Message msg) {
        if (msg != null) {
            mGraphics = (Graphic[]) msg.obj;
        }
        // The layer is cleared every time, so turning the switch off removes the points and
        // turning it on never adds duplicates. A task still adding the previous batches is
        // cancelled with its dialog, and batches are added on the UI thread only while their task
        // is not cancelled, so none lands after the clear.
        if (mMicroTask != null && mMicroTask.getStatus() != AsyncTask.Status.FINISHED) {
            mMicroTask.cancel(false);
            hideWaitDialog();
        }
        mFeatureLayer.clear();

        if (chooseMicro) {
            showWaitDialog("load");
            if (mGraphics != null && mGraphics.length > 0) {
                // Captured in a local so the task keeps this array even if mGraphics is replaced
                // by a later reply.
                final Graphic[] graphics = mGraphics;
                mMicroTask = new AsyncTask<Void, Graphic[], Void>() {

                    @Override
                    protected Void doInBackground(Void... arg0) {
                        // Example: 250 features publish batches of 100, 100 and 50.
                        List<Graphic> all = new ArrayList<Graphic>();
                        for (Graphic g : graphics) {
                            Map<String, Object> att = new HashMap<String, Object>();
                            att.put("micros", g.getAttributeValue("id"));
                            all.add(new Graphic(g.getGeometry(), symbolMicro,
                                    att, 1));
                            // 每满100个点位批量添加一次
                            if (all.size() == 100) {
                                publishProgress(all.toArray(new Graphic[0]));
                                all.clear();
                            }
                        }
                        if (all.size() > 0) {
                            publishProgress(all.toArray(new Graphic[0]));
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Graphic[]... batch) {
                        if (!isCancelled()) {
                            mFeatureLayer.addGraphics(batch[0]);
                        }
                    }

                    // AsyncTask skips this after a cancel, which is why the cancelling code hides
                    // the dialog itself.
                    protected void onPostExecute(Void result) {
                        hideWaitDialog();
                    }
                };
                mMicroTask.execute();
            } else {
                hideWaitDialog();
                ToastUtils.show(this, "暂无剿劣数据!");
            }
        }

    }

}
