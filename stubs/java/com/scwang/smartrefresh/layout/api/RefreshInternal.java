/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: own
 * code written from the app's callers, with only the members they use.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * A header or footer: the view the layout shows while pulled, told which state the pull is in.
 */
public interface RefreshInternal {
    int STATE_PULL = 1;
    int STATE_RELEASE = 2;
    int STATE_LOADING = 3;
    int STATE_FINISH = 4;
    int STATE_NO_MORE = 5;

    View getView();

    /**
     * In the library this gets the layout plus old and new RefreshState values, not one int state.
     */
    void onStateChanged(int state);
}
