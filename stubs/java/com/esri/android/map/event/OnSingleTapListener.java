// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.android.map.event;

/** Told of a tap on the map, in screen pixels. */
public interface OnSingleTapListener {
    void onSingleTap(float x, float y);
}
