/*
 * Shows a region's micro points on the map. getMicroRegionData asks DataHelper for the region's
 * list. showMicroOnMap stores a successful reply in mMicroList and redraws mMicroSymbolLayer when
 * chooseMicro is set. Each point is projected from WGS1984 on a pool thread, and the graphics are
 * added on the UI thread; every call first cancels any unfinished earlier task.
 */
package com.zenritro.hezz2.business;

import android.os.AsyncTask;
import android.os.Message;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.entity.Micro;
import com.zenritro.hezz2.entity.MicroRegionData;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapTabRestActivity extends MapTabBaseActivity {

    private List<Micro> mMicroList;
    /**
     * Last drawing task, kept so that a later redraw can cancel it before clearing the layer.
     */
    private AsyncTask<Void, Void, Graphic[]> mMicroTask;

    @Override
    protected void initView() {
        super.initView();
        // Created once per activity; every redraw only clears and refills this same layer.
        mMicroSymbolLayer = new GraphicsLayer();
        mMapView.addLayer(mMicroSymbolLayer);
    }

    @Override
    protected void getMicroRegionData(int regionLevel, long regionId) {
        // The Message comes from mHandler, so a reply DataHelper sends with it is delivered to
        // that handler.
        DataHelper.getMicroRegionData(mHandler.obtainMessage(), regionId);
    }

    @Override
    protected void showMicroOnMap(Message msg) {
        // A null or failed message keeps the previous mMicroList, so calling this again, for
        // example after chooseMicro changes, redraws the last good list.
        if (msg != null && DataHelper.isOk(msg)) {
            MicroRegionData microRegionData = (MicroRegionData) msg.obj;
            mMicroList = microRegionData.getData();
        }
        // Old symbols are always removed first, so turning chooseMicro off leaves the layer empty.
        // A task still drawing the previous list is cancelled with its dialog, so it adds nothing.
        if (mMicroTask != null && mMicroTask.getStatus() != AsyncTask.Status.FINISHED) {
            mMicroTask.cancel(false);
            hideWaitDialog();
        }
        mMicroSymbolLayer.removeAll();
        if (chooseMicro) {
            showWaitDialog("load");//显示等待对话框
            // The dialog is shown before the empty check, so an empty or never-loaded list hides
            // it again at once and shows a toast instead.
            if (mMicroList == null || mMicroList.size() <= 0) {
                hideWaitDialog();
                ToastUtils.show(MapTabRestActivity.this, "暂无剿劣数据!");
            } else {
                // Read here on the UI thread, so the background work only uses the captured value.
                final SpatialReference mapSR = mMapView.getSpatialReference();
                final List<Micro> microList = mMicroList;
                mMicroTask = new AsyncTask<Void, Void, Graphic[]>() {
                    @Override
                    protected Graphic[] doInBackground(Void... params) {
                        // The graphics are built from the list taken when the task started and are
                        // added on the UI thread in onPostExecute.
                        Graphic[] graphics = new Graphic[microList.size()];
                        for (int i = 0; i < microList.size(); i++) {
                            Micro micro = microList.get(i);
                            Map<String, Object> attrm = new HashMap<String, Object>();
                            attrm.put("mMicroList", micro.getId());
                            // Point takes longitude as x and latitude as y; the micro's id is
                            // stored under the attribute key "mMicroList".
                            graphics[i] = new Graphic(GeometryEngine.project(new Point(
                                    micro.getLongitude(), micro.getLatitude()), Global.WGS1984, mapSR), symbolMicro, attrm, 1);
                        }
                        return graphics;
                    }

                    @Override
                    protected void onPostExecute(Graphic[] graphics) {
                        mMicroSymbolLayer.addGraphics(graphics);
                        hideWaitDialog();
                    }
                };

                // Runs on the shared pool rather than AsyncTask's default serial executor, so it
                // is not queued behind other AsyncTasks.
                mMicroTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
