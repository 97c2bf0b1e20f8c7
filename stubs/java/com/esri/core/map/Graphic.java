// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

/** A geometry with its symbol and attributes; a higher draw order draws on top. */
public class Graphic {
    private final Geometry geometry;
    private final Symbol symbol;
    private final Map<String, Object> attributes;
    private final int drawOrder;

    public Graphic(Geometry geometry, Symbol symbol) {
        this(geometry, symbol, null, 0);
    }

    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, InfoTemplate template) {
        // The InfoTemplate is dropped in this stub, while an ArcGIS Graphic keeps it for its
        // pop-up.
        this(geometry, symbol, attributes, 0);
    }

    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, int drawOrder) {
        this.geometry = geometry;
        this.symbol = symbol;
        this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<>(attributes);
        this.drawOrder = drawOrder;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Object getAttributeValue(String name) {
        return attributes.get(name);
    }

    public int getDrawOrder() {
        return drawOrder;
    }
}
