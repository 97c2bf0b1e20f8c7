// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.tasks.ags.query;

public enum OrderByFields { ASC, DESC }
