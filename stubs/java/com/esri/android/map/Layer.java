// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.android.map;

import android.graphics.Canvas;

import com.esri.core.geometry.SpatialReference;

/** A layer of a MapView; the first layer with a spatial reference gives the map its own. */
public abstract class Layer {
    MapView map;

    public SpatialReference getSpatialReference() {
        return null;
    }

    abstract void draw(Canvas canvas);
}
