/*
 * Shows the gesture screen that SPGestureHolder builds, with this activity as its listener, and
 * leaves through the default back handling when it closes, whether or not the gesture was
 * verified.
 */
package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import com.garvira.sportal.sdk.gesture.SPGestureHolder;

public class SPGestureActivity extends Activity implements SPGestureHolder.OnGestureListener {

    private SPGestureHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHolder = SPGestureHolder.build(this, false, this);
        setContentView(mHolder.rootView());
    }


    @Override
    public void OnGestureClose(boolean verified) {
        super.onBackPressed();
    }
}
