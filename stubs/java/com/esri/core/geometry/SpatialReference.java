// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.geometry;

/** A coordinate system named by its well-known id (4326 longitude/latitude, 102100/3857 Web Mercator). */
public class SpatialReference {
    public static final int WKID_WGS84 = 4326;
    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid);
    }

    public int getID() {
        return wkid;
    }
}
