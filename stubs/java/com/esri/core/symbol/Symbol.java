// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.symbol;

/** How a graphic is drawn. */
public interface Symbol {
}
