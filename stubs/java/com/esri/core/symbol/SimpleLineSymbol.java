// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.symbol;

/** A line in one colour and a width in dp. */
public class SimpleLineSymbol implements Symbol {
    public enum STYLE { SOLID }

    private final int color;
    private final float width;

    /**
     * The style is ignored and every line is solid, while ArcGIS also draws dashed and dotted
     * styles.
     */
    public SimpleLineSymbol(int color, float width, STYLE style) {
        this.color = color;
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
