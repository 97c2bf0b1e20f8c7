// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.map;

/** The graphics a feature query answers. */
public class FeatureSet {
    private final Graphic[] graphics;

    public FeatureSet(Graphic[] graphics) {
        this.graphics = graphics;
    }

    public Graphic[] getGraphics() {
        return graphics;
    }
}
