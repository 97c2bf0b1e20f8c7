// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

/** One or more paths of vertices: startPath begins a path, lineTo extends the last one. */
public class Polyline extends Geometry {
    private final List<Point> points = new ArrayList<>();
    private final List<Integer> starts = new ArrayList<>();

    public void startPath(double x, double y) {
        starts.add(points.size());
        points.add(new Point(x, y));
    }

    public void lineTo(double x, double y) {
        points.add(new Point(x, y));
    }

    public void setEmpty() {
        points.clear();
        starts.clear();
    }

    public int getPointCount() {
        return points.size();
    }

    public Point getPoint(int index) {
        return points.get(index);
    }

    public int getPathCount() {
        return starts.size();
    }

    public int getPathStart(int path) {
        return starts.get(path);
    }

    public int getPathEnd(int path) {
        return path + 1 < starts.size() ? starts.get(path + 1) : points.size();
    }
}
