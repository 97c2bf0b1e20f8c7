/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: own
 * code written from the app's callers, with only the members they use.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

/**
 * The text footer: pull, release, loading, done, and no more data.
 */
public class ClassicsFooter extends ClassicsView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    /** Size of the loading spinner, in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        // The library resizes both the arrow and the spinner; this stub has no arrow, so only the
        // spinner changes.
        setProgressSize(size);
        return this;
    }

    @Override
    protected String getText(int state) {
        switch (state) {
            case STATE_RELEASE:
                return "释放立即加载";
            case STATE_LOADING:
                return "正在加载...";
            case STATE_FINISH:
                return "加载完成";
            case STATE_NO_MORE:
                return "没有更多数据了";
            default:
                return "上拉加载更多";
        }
    }
}
