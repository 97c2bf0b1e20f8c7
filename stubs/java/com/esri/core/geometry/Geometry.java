// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.geometry;

/** A shape in the units of some spatial reference. */
public abstract class Geometry {
}
