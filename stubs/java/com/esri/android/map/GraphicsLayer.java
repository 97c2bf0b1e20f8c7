// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.android.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds graphics under ids and draws them in map coordinates: points as their picture (or a small
 * dot), polylines as lines in the symbol's colour and width. Safe to fill from any thread.
 */
public class GraphicsLayer extends Layer {
    private final Map<Integer, Graphic> graphics = new LinkedHashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int nextId = 1;

    public synchronized int addGraphic(Graphic graphic) {
        graphics.put(nextId, graphic);
        refresh();
        return nextId++;
    }

    public int[] addGraphics(Graphic[] added) {
        int[] ids = new int[added.length];
        for (int i = 0; i < added.length; i++) ids[i] = addGraphic(added[i]);
        return ids;
    }

    public synchronized void updateGraphic(int id, Geometry geometry) {
        Graphic g = graphics.get(id);
        if (g == null) return;
        graphics.put(id, new Graphic(geometry, g.getSymbol(), g.getAttributes(), g.getDrawOrder()));
        refresh();
    }

    public synchronized void removeGraphic(int id) {
        graphics.remove(id);
        refresh();
    }

    public synchronized void removeAll() {
        graphics.clear();
        refresh();
    }

    public synchronized Graphic getGraphic(int id) {
        return graphics.get(id);
    }

    public synchronized int[] getGraphicIDs() {
        int[] ids = new int[graphics.size()];
        int i = 0;
        for (int id : graphics.keySet()) ids[i++] = id;
        return ids;
    }

    /** Ids of the graphics drawn within tolerance pixels of the screen point, the top one first. */
    public int[] getGraphicIDs(float x, float y, int tolerance) {
        List<Map.Entry<Integer, Graphic>> drawn = drawn();
        List<Integer> hits = new ArrayList<>();
        for (int i = drawn.size() - 1; map != null && i >= 0; i--) {
            Graphic g = drawn.get(i).getValue();
            Geometry geometry = g.getGeometry();
            boolean hit = false;
            if (geometry instanceof Point) {
                RectF r = marker(g.getSymbol(), (Point) geometry);
                r.inset(-tolerance, -tolerance);
                hit = r.contains(x, y);
            } else if (geometry instanceof Polyline) {
                Polyline line = (Polyline) geometry;
                float reach = tolerance + width(g.getSymbol()) / 2;
                for (int p = 0; !hit && p < line.getPathCount(); p++) {
                    for (int k = line.getPathStart(p); !hit && k < line.getPathEnd(p); k++) {
                        Point a = line.getPoint(Math.max(k - 1, line.getPathStart(p))), b = line.getPoint(k);
                        hit = distance(x, y, map.screenX(a.getX()), map.screenY(a.getY()),
                                map.screenX(b.getX()), map.screenY(b.getY())) <= reach;
                    }
                }
            }
            if (hit) hits.add(drawn.get(i).getKey());
        }
        int[] ids = new int[hits.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = hits.get(i);
        return ids;
    }

    @Override
    void draw(Canvas canvas) {
        // Only Point and Polyline geometries are drawn or hit-tested in this stub. A Polygon
        // graphic is kept and listed but never drawn, unlike ArcGIS, which fills polygons with
        // their fill symbol.
        for (Map.Entry<Integer, Graphic> e : drawn()) {
            Graphic g = e.getValue();
            Symbol symbol = g.getSymbol();
            if (g.getGeometry() instanceof Point) {
                RectF r = marker(symbol, (Point) g.getGeometry());
                Drawable d = symbol instanceof PictureMarkerSymbol ? ((PictureMarkerSymbol) symbol).getDrawable() : null;
                if (d != null) {
                    d.setBounds(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
                    d.draw(canvas);
                } else {
                    // Any point symbol without a picture, a SimpleMarkerSymbol included, becomes
                    // an 8 dp dot in a fixed blue here. ArcGIS instead draws a simple marker in
                    // its own colour, size and style.
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color(symbol));
                    canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
                }
            } else if (g.getGeometry() instanceof Polyline) {
                Polyline line = (Polyline) g.getGeometry();
                Path path = new Path();
                for (int p = 0; p < line.getPathCount(); p++) {
                    for (int k = line.getPathStart(p); k < line.getPathEnd(p); k++) {
                        float sx = map.screenX(line.getPoint(k).getX()), sy = map.screenY(line.getPoint(k).getY());
                        if (k == line.getPathStart(p)) path.moveTo(sx, sy);
                        else path.lineTo(sx, sy);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(width(symbol));
                paint.setColor(color(symbol));
                canvas.drawPath(path, paint);
            }
        }
    }

    private synchronized List<Map.Entry<Integer, Graphic>> drawn() {
        List<Map.Entry<Integer, Graphic>> list = new ArrayList<>();
        for (Map.Entry<Integer, Graphic> e : graphics.entrySet()) list.add(new AbstractMap.SimpleImmutableEntry<>(e));
        Collections.sort(list, (a, b) -> Integer.compare(a.getValue().getDrawOrder(), b.getValue().getDrawOrder()));
        return list;
    }

    /** Screen bounds of a point's marker: its picture's own size, else an 8 dp dot. */
    private RectF marker(Symbol symbol, Point p) {
        float dot = 8 * map.getResources().getDisplayMetrics().density, x = map.screenX(p.getX()), y = map.screenY(p.getY());
        Drawable d = symbol instanceof PictureMarkerSymbol ? ((PictureMarkerSymbol) symbol).getDrawable() : null;
        float w = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : dot;
        float h = d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : dot;
        return new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    }

    private float width(Symbol symbol) {
        float w = symbol instanceof SimpleLineSymbol ? ((SimpleLineSymbol) symbol).getWidth() : 1;
        return w * map.getResources().getDisplayMetrics().density;
    }

    private static int color(Symbol symbol) {
        return symbol instanceof SimpleLineSymbol ? ((SimpleLineSymbol) symbol).getColor() : 0xFF1565C0;
    }

    private static float distance(float px, float py, float ax, float ay, float bx, float by) {
        float dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
        float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
        return (float) Math.hypot(px - ax - t * dx, py - ay - t * dy);
    }

    private void refresh() {
        if (map != null) map.postInvalidate();
    }
}
