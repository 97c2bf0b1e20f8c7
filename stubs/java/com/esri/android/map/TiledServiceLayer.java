// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.android.map;

import android.graphics.Canvas;

import com.esri.core.geometry.SpatialReference;

/** A base map of tiles from a tile server: it sets the map's spatial reference, and draws nothing here. */
public class TiledServiceLayer extends Layer {
    private final SpatialReference spatialReference;

    public TiledServiceLayer(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    @Override
    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    @Override
    void draw(Canvas canvas) {
    }
}
