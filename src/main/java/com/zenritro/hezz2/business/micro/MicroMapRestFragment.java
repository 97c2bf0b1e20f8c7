/*
 * Loads monitoring points through DataHelper for the current region id and draws them on a plain
 * graphics layer. initView adds the layer, and getMicroRegionData sends a request whose reply
 * reaches mHandler. handleShowMicroData copies the returned list into microList, rebuilds the
 * markers on a pool thread, and writes the update time and the server's count of points without
 * coordinates into tvNewTime.
 */
package com.zenritro.hezz2.business.micro;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.map.InfoTemplate;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.entity.Micro;
import com.zenritro.hezz2.entity.MicroRegionData;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MicroMapRestFragment extends MicroMapBaseFragment {

    /**
     * Holds the last successful reply; it is cleared and refilled on each result before the
     * background redraw reads it.
     */
    private ArrayList<Micro> microList = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();

        mMicroSymbolLayer = new GraphicsLayer();
        mMapView.addLayer(mMicroSymbolLayer);
    }

    @Override
    protected void getMicroRegionData() {
        String regionid = BaseConstant.regionid;
        // An empty or non-numeric region id becomes -1: "42" gives 42, and "abc" gives -1.
        long region = regionid.length() <= 0 || !TextUtils.isDigitsOnly(BaseConstant.regionid) ? -1l : Long.parseLong(regionid);
        DataHelper.getMicroRegionData(mHandler.obtainMessage(), region);
    }

    @Override
    protected void handleShowMicroData(final Message msg) {
        // A failed reply shows a network error toast and hides the dialog, leaving the previous
        // markers in place.
        if (DataHelper.isOk(msg)) {
            final MicroRegionData data = (MicroRegionData) msg.obj;

            microList.clear();
            microList.addAll(data.getData());

            if (popupFragment.isHidden())
                popupFragment.show();

            // Runs on the thread pool executor rather than the default serial one.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    showTagOnMap();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    hideWaitDialog();

                    // 显示类容
                    if (microList.size() > 0) {
                        // Falls back to the current time when the reply's updatetime is 0; nothing
                        // is written when the list is empty.
                        if (data.getUpdatetime() != 0) {
                            tvNewTime.setText("更新时间：" + DateUtil.formatDate(data.getUpdatetime(), "yyyy-MM-dd") + "\t\t" + "无经纬度数量：" + data.getNolanglat());
                        } else {
                            tvNewTime.setText("更新时间：" + DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd") + "\t\t" + "无经纬度数量：" + data.getNolanglat());
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getContext(), "网络错误!", Toast.LENGTH_SHORT).show();
            hideWaitDialog();
        }
    }

    /**
     * 地图上显示所有的测点。
     */
    private void showTagOnMap() {
        // 移除图层中所有的graphic
        mMicroSymbolLayer.removeAll();
        // set up the info template
        InfoTemplate template = new InfoTemplate("", "");

        Micro micro;
        for (int i = 0; i < microList.size(); i++) {
            micro = microList.get(i);

            // These keys match the ones the base tap handler reads.
            Map<String, Object> map = new HashMap<>();
            map.put("graphic_id", micro.getId());
            map.put("graphic_name", micro.getName());
            map.put("graphic_longitude", micro.getLongitude());
            map.put("graphic_latitude", micro.getLatitude());

            PictureMarkerSymbol resultSymbol;
            if (0 == micro.getState()) {
                resultSymbol = new PictureMarkerSymbol(micronoDrawable);
            } else {
                resultSymbol = new PictureMarkerSymbol(microokDrawable);
            }

            // Points with a zero coordinate are skipped without being counted here; the
            // missing-coordinate count on the label comes from the server reply.
            if (micro.getLongitude() != 0 && micro.getLatitude() != 0) {
                // 测点坐标为WGS84，需转换成地图的坐标系。
                Point point = new Point(micro.getLongitude(), micro.getLatitude());
                point = (Point) GeometryEngine.project(point, Global.WGS1984, mMapView.getSpatialReference());
                Graphic graphic = new Graphic(point, resultSymbol, map, template);
                mMicroSymbolLayer.addGraphic(graphic);
            }
        }
    }
}
