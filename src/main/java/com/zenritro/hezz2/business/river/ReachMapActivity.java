/*
 * Draws the river reaches visible to the current user on a map. It sets up the map view with two
 * graphics layers, then asks DataHelper for reach records at the user's level. When the reply
 * reaches the handler, each reach's line text is parsed into polylines plus one name label per
 * reach. Parsing and drawing run in an AsyncTask behind a waiting dialog. Label bitmaps are sized
 * by a density level that is measured before the request is sent.
 */
package com.zenritro.hezz2.business.river;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;
import java.util.List;

public class ReachMapActivity extends BaseActivity {

    /**
     * User level passed to the reach query; it is read from user in initData.
     */
    private int level = 0;
    private MapView mMapView = null;

    private List<Polyline> polylineList = new ArrayList<Polyline>();
    private List<Graphic> textGraphicList = new ArrayList<Graphic>();
    private GraphicsLayer lineLayer;
    private GraphicsLayer textLayer;
    private Symbol lineSymbol;
    private List<Reach> reaches = new ArrayList<Reach>();
    /**
     * Holds 1 or 2, as returned by getDpiLevel, and picks the label text size and bitmap height in
     * createMapBitMap.
     */
    private int dpilevel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reach_map);
        // init must run before initData, because the reply handler draws into mMapView, lineLayer
        // and textLayer, which are created in init.
        init();
        initData();
    }

    private void init() {
        mMapView = (MapView) findViewById(R.id.mapview);
        mMapView.setMapBackground(0x47B3E4, 0xffffff, 0, 0);
        mMapView.setExtent(new Envelope(120.81, 30.43, 118.04, 27.94));
        mMapView.setMaxResolution(0.17578125);
        mMapView.setMinResolution(0.0000107288360595703125);
        // The starting resolution lies between the minimum and maximum set just above, so the
        // first view is within the allowed zoom range.
        mMapView.setResolution(0.000115);
        MapTool.loadTianDiTu(mMapView);
        lineSymbol = new SimpleLineSymbol(Color.BLUE,3,
                SimpleLineSymbol.STYLE.SOLID);
        lineLayer = new GraphicsLayer();
        textLayer = new GraphicsLayer();
        mMapView.addLayer(lineLayer);
        // textLayer is added after lineLayer, so name labels draw above the reach lines.
        mMapView.addLayer(textLayer);
        double x = BaseConstant
                .adminregion_center_longitude;
        double y = BaseConstant
                .adminregion_center_latitude;
        // A zero in either coordinate is treated as unset, which leaves the view at the extent set
        // above.
        if (x != 0 && y != 0) {
            Point p1 = new Point(x, y);
            mMapView.centerAt(p1, false);
        }
    }

    private void initData() {
        // Measured before the request so that any label built from the reply uses the real density
        // level.
        dpilevel = getDpiLevel();
        level = user.getUserLevel();
        // The reply arrives on mHandler with what equal to GET_REACH_POINT.
        DataHelper.getReachPoint(mHandler.obtainMessage(),level);

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelper.GET_REACH_POINT:
                    if (DataHelper.isOk(msg)) {
                        // The previous reach list is replaced by the new reply before parsing
                        // begins.
                        reaches.clear();
                        reaches.addAll((List<Reach>) msg.obj);
                        // Parsing and graphic creation run off the UI thread. The dialog is shown
                        // before this work starts and hidden after it finishes.
                        final android.os.AsyncTask<Void, Void, Void> task = new android.os.AsyncTask<Void, Void, Void>() {
                            protected void onPreExecute() {
                                showWaitingDialog(R.string.dialog_parts_title);
                            }

                            protected Void doInBackground(Void... params) {
                                wktToLine();
                                showLineOnMap(polylineList, textGraphicList);
                                return null;
                            }

                            protected void onPostExecute(Void result) {
                                hideWaitingDialog();
                            }

                        };
                        task.execute();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Turns each reach's line text into polylines. The text after "((" loses its last two
     * characters and is split on "),(" into parts. Each part's comma-separated "x y" pairs become
     * one polyline.
     */
    private void wktToLine() {
        if (reaches.size() > 0) {
            for (int i = 0; i < reaches.size(); i++) {
                if (!TextUtils.isEmpty((reaches.get(i)).getLinePoints())) {
                    String[] points = reaches.get(i)
                            .getLinePoints().split("\\(\\(");
                    String[] lines = points[1].substring(0,
                            points[1].length() - 2).split("\\),\\(");
                    // flag is reset for every reach, so each reach gets exactly one label, placed
                    // on its first part.
                    boolean flag = true;
                    for (int j = 0; j < lines.length; j++) {
                        String[] xys = lines[j].split(",");
                        Polyline p = new Polyline();
                        for (int k = 0; k < xys.length; k++) {
                            String[] xy = xys[k].split(" ");
                            if (k == 0) {
                                p.startPath(Double.parseDouble(xy[0]),
                                        Double.parseDouble(xy[1]));
                            } else {
                                p.lineTo(Double.parseDouble(xy[0]),
                                        Double.parseDouble(xy[1]));
                            }
                            // xys.length / 2 is integer division, so floor changes nothing: a part
                            // with 5 vertices or 4 vertices is labelled at index 2.
                            if (k == Math.floor(xys.length / 2) && flag) {
                                Drawable d = createMapBitMap(reaches.get(i).getReachName());
                                PictureMarkerSymbol textSymbol = new PictureMarkerSymbol(d);
                                // The label point is converted from WGS 1984 into the map's
                                // spatial reference before it is placed.
                                Graphic graphic = new Graphic(
                                        GeometryEngine.project(new Point(Double
                                                        .parseDouble(xy[0]),
                                                Double.parseDouble(xy[1])),
                                                Global.WGS1984,
                                                mMapView.getSpatialReference()),
                                        textSymbol);
                                textLayer.addGraphic(graphic);
                                flag = false;
                            }
                        }
                        // Each comma-separated part becomes a separate polyline in the list.
                        polylineList.add(p);
                    }
                }
            }
        }
    }

    private void showLineOnMap(List<Polyline> polyline, List<Graphic> name) {
        // Earlier line graphics are cleared first. Then one graphic per polyline is added, all
        // sharing the blue, 3-wide line symbol.
        lineLayer.removeAll();
        for (int i = 0; i < polyline.size(); i++) {
            Graphic graphic = new Graphic(polyline.get(i), lineSymbol);
            lineLayer.addGraphic(graphic);
        }
    }

    /**
     * A densityDpi above 400 returns 2, otherwise 1. For example, 480 gives 2, while 400 and 320
     * give 1.
     */
    private int getDpiLevel(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dpi = metrics.densityDpi;
        if (dpi > 400) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Renders text into a transparent bitmap for use as a marker symbol. Level 1 uses 26 px text
     * in a 72 px high image; level 2 uses 60 px text in a 144 px high image.
     */
    public Drawable createMapBitMap(String text) {
        int density = dpilevel;
        int ly = 72;
        int textSize = 60;
        if (density == 1) {
            textSize = 26;
            ly = 36;
        } else if (density == 2) {
            textSize = 60;
            ly = 72;
        }

        // 把文字转化为bitmap
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        int width = (int) paint.measureText(text); // 得到总体长度

        // The bitmap is twice the text width, and the text starts at x = width with its baseline
        // at y = textSize, so it fills the right half. For example, a 100 px text at level 1 gives
        // a 200 by 72 bitmap with text from x 100 to 200 and baseline 26. Empty text measures 0
        // wide, and Bitmap.createBitmap rejects a zero width.
        Bitmap bitmap = Bitmap.createBitmap(width * 2, ly * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.parseColor("#00000000"));
        // 设置抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawText(text, width, textSize, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return new BitmapDrawable(bitmap);
    }

}
