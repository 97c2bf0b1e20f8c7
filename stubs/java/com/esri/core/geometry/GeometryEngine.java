// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.geometry;

/**
 * Projection between longitude/latitude degrees and spherical Web Mercator metres; any wkid other
 * than a Web Mercator one is taken as degrees. A projected geometry is always a new copy.
 */
public class GeometryEngine {
    private static final double R = 6378137, MAX_LAT = 85.0511287798066;

    private static boolean mercator(SpatialReference sr) {
        int id = sr == null ? 0 : sr.getID();
        return id == 102100 || id == 3857 || id == 102113 || id == 900913;
    }

    public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
        int dir = mercator(from) == mercator(to) ? 0 : mercator(to) ? 1 : -1;
        if (geometry instanceof Point) return project((Point) geometry, dir);
        // Only points and polylines project in this stub; ArcGIS projects any geometry, envelopes
        // and polygons included.
        if (!(geometry instanceof Polyline)) throw new IllegalArgumentException("cannot project " + geometry);
        Polyline line = (Polyline) geometry, out = new Polyline();
        for (int p = 0; p < line.getPathCount(); p++) {
            for (int i = line.getPathStart(p); i < line.getPathEnd(p); i++) {
                Point q = project(line.getPoint(i), dir);
                if (i == line.getPathStart(p)) out.startPath(q.getX(), q.getY());
                else out.lineTo(q.getX(), q.getY());
            }
        }
        return out;
    }

    private static Point project(Point p, int dir) {
        if (dir > 0) {
            double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, p.getY())));
            return new Point(R * Math.toRadians(p.getX()), R * Math.log(Math.tan(Math.PI / 4 + lat / 2)));
        }
        if (dir < 0) {
            return new Point(Math.toDegrees(p.getX() / R), Math.toDegrees(2 * Math.atan(Math.exp(p.getY() / R)) - Math.PI / 2));
        }
        return new Point(p.getX(), p.getY());
    }

    /** Planar distance in the units of the reference (degrees for 4326), which the callers scale. */
    public static double distance(Point a, Point b, SpatialReference sr) {
        return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }
}
