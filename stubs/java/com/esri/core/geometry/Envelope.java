// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.geometry;

/** An axis-aligned rectangle; the corners may come in either order. */
public class Envelope extends Geometry {
    private final double xmin, ymin, xmax, ymax;

    public Envelope(double x1, double y1, double x2, double y2) {
        xmin = Math.min(x1, x2);
        ymin = Math.min(y1, y2);
        xmax = Math.max(x1, x2);
        ymax = Math.max(y1, y2);
    }

    public double getXMin() {
        return xmin;
    }

    public double getYMin() {
        return ymin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMax() {
        return ymax;
    }
}
