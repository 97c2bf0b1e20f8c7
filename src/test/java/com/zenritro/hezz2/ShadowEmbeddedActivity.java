/*
 * Robolectric shadow for Activity whose getParent reads the framework's mParent field from the
 * real activity by reflection. It falls back to ShadowActivity's own answer when that field is
 * null. The nested Group class applies the same override to ActivityGroup.
 */
package com.zenritro.hezz2;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host side: Robolectric's ShadowActivity.getParent() answers null for an activity that a
 * LocalActivityManager embeds (PagerActivity's tabs); this one answers the real mParent.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {

    @Implementation
    protected Activity getParent() {
        // mParent is non-null for an activity embedded by a LocalActivityManager; for a top-level
        // activity it is null and the superclass answer is kept.
        Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
        return parent != null ? parent : super.getParent();
    }

    /** The same for ActivityGroup, which has its own shadow. */
    @Implements(ActivityGroup.class)
    public static class Group extends ShadowEmbeddedActivity {
    }
}
