/*
 * Robolectric shadow for LocationManager that accepts every GpsStatus listener and ignores its
 * removal, so a caller that registers one gets true and is never called back.
 */
package com.zenritro.hezz2;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host side: Robolectric's LocationManager refuses GpsStatus listeners above API 30 whatever the
 * app's target; LocationHelper.start() adds one. This one takes it (no satellite events follow).
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // Always true, yet the listener is not stored anywhere, so no satellite event ever reaches
        // it.
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
