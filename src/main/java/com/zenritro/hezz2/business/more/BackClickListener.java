/*
 * Click listener that finishes the activity given to its constructor, for use as a screen's back
 * button.
 */
package com.zenritro.hezz2.business.more;

import android.app.Activity;
import android.view.View;

/**
 * 返回按钮：关闭所在界面
 */
public class BackClickListener implements View.OnClickListener {

    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
