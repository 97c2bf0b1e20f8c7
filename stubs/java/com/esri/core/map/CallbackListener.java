// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.map;

public interface CallbackListener<V> {
    void onCallback(V result);

    void onError(Throwable e);
}
