/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: own
 * code written from the app's callers, with only the members they use.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

/**
 * The text header: pull, release, refreshing, done.
 */
public class ClassicsHeader extends ClassicsView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
    }

    @Override
    protected String getText(int state) {
        // The library's header also shows an arrow and the last update time; this stub shows only
        // the text and a spinner.
        switch (state) {
            case STATE_RELEASE:
                return "释放立即刷新";
            case STATE_LOADING:
                return "正在刷新...";
            case STATE_FINISH:
                return "刷新完成";
            default:
                return "下拉可以刷新";
        }
    }
}
