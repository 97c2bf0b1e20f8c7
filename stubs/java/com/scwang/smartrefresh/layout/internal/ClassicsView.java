/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: own
 * code written from the app's callers, with only the members they use.
 */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;

/**
 * A centred line of text telling the pull state, with a spinner beside it while loading.
 */
public abstract class ClassicsView extends LinearLayout implements RefreshInternal {
    protected final TextView mTitle;
    protected final ProgressBar mProgress;

    protected ClassicsView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = dp(16);
        setPadding(0, pad, 0, pad);
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(dp(20), dp(20)));
        mTitle = new TextView(context);
        mTitle.setTextSize(14);
        mTitle.setTextColor(0xff666666);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        addView(mTitle, lp);
        onStateChanged(STATE_PULL);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        mProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mTitle.setText(getText(state));
    }

    protected abstract String getText(int state);

    protected void setProgressSize(float dp) {
        LayoutParams lp = (LayoutParams) mProgress.getLayoutParams();
        lp.width = lp.height = dp(dp);
        mProgress.setLayoutParams(lp);
    }

    protected int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
