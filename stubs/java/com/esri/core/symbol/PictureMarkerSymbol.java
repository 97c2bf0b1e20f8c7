// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

/** A point drawn as a picture centred on it. */
public class PictureMarkerSymbol implements Symbol {
    private final Drawable drawable;

    public PictureMarkerSymbol(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
