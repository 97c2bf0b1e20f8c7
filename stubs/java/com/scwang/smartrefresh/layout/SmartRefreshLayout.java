/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: own
 * code written from the app's callers, with only the members they use.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh container around one content view. A downward drag when the content can
 * scroll no further up shows the header; released past the header's height it starts a refresh.
 * An upward drag at the bottom does the same with the footer for load-more, unless there is no
 * more data. The content moves with the drag unless told not to.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private final int mTouchSlop;
    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true, mEnableLoadMore = true;
    private boolean mHeaderTranslationContent = true, mFooterTranslationContent = true;
    private boolean mNoMoreData, mRefreshing, mLoading;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mDrag;
    private float mDownY, mOffset;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
    }

    public void setEnableHeaderTranslationContent(boolean enable) {
        mHeaderTranslationContent = enable;
    }

    public void setEnableFooterTranslationContent(boolean enable) {
        mFooterTranslationContent = enable;
    }

    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null && !mLoading) {
            mFooter.onStateChanged(noMoreData ? RefreshInternal.STATE_NO_MORE : RefreshInternal.STATE_PULL);
        }
    }

    /**
     * In the library the finish, setter and listener methods return the layout so calls can be
     * chained; in this stub they return nothing.
     */
    public void finishRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.onStateChanged(RefreshInternal.STATE_FINISH);
            animateTo(0);
        }
    }

    public void finishLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooter.onStateChanged(mNoMoreData ? RefreshInternal.STATE_NO_MORE : RefreshInternal.STATE_FINISH);
            animateTo(0);
        }
    }

    public void finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        finishLoadMore();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachParts();
    }

    /** Takes the first child as the content and adds the header and footer above it. */
    private void attachParts() {
        if (mHeader != null) {
            return;
        }
        // The library can also take header and footer views from the layout's own children; this
        // stub always treats child 0 as the content and builds its own header and footer.
        mContent = getChildCount() > 0 ? getChildAt(0) : null;
        Context context = getContext();
        mHeader = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        mFooter = sFooterCreator != null ? sFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        addView(mHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(mFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setNoMoreData(mNoMoreData);
        moveTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev.getY());
                break;
        }
        return mDrag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0) {
                    startDrag(ev.getY());
                } else {
                    float offset = (ev.getY() - mDownY) / 2;
                    moveTo(mDrag > 0 ? Math.max(offset, 0) : Math.min(offset, 0));
                    RefreshInternal part = mDrag > 0 ? mHeader : mFooter;
                    if (mDrag < 0 && mNoMoreData) {
                        part.onStateChanged(RefreshInternal.STATE_NO_MORE);
                    } else {
                        part.onStateChanged(Math.abs(mOffset) >= threshold(part)
                                ? RefreshInternal.STATE_RELEASE : RefreshInternal.STATE_PULL);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDrag != 0) {
                    release();
                }
                mDrag = 0;
                break;
        }
        return true;
    }

    /** Starts a pull once the finger has moved past the slop and the content is at that end. */
    private void startDrag(float y) {
        float dy = y - mDownY;
        if (mHeader == null || mRefreshing || mLoading) {
            return;
        }
        if (dy > mTouchSlop && mEnableRefresh && !canScroll(mContent, -1)) {
            mDrag = 1;
        } else if (dy < -mTouchSlop && mEnableLoadMore && !canScroll(mContent, 1)) {
            mDrag = -1;
        }
        if (mDrag != 0) {
            mDownY = y;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
    }

    private void release() {
        if (mDrag > 0 && mRefreshListener != null && mOffset >= threshold(mHeader)) {
            mRefreshing = true;
            mHeader.onStateChanged(RefreshInternal.STATE_LOADING);
            animateTo(threshold(mHeader));
            mRefreshListener.onRefresh(this);
        } else if (mDrag < 0 && mLoadMoreListener != null && !mNoMoreData && -mOffset >= threshold(mFooter)) {
            mLoading = true;
            mFooter.onStateChanged(RefreshInternal.STATE_LOADING);
            animateTo(-threshold(mFooter));
            mLoadMoreListener.onLoadMore(this);
        } else {
            animateTo(0);
        }
    }

    private int threshold(RefreshInternal part) {
        int height = part.getView().getHeight();
        return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
    }

    /** Places header, footer and content for a pull of the given distance (down is positive). */
    private void moveTo(float offset) {
        mOffset = offset;
        View header = mHeader.getView(), footer = mFooter.getView();
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        header.setTranslationY(offset - header.getHeight());
        footer.setTranslationY(offset + footer.getHeight());
        if (mContent != null) {
            boolean follow = offset > 0 ? mHeaderTranslationContent : mFooterTranslationContent;
            mContent.setTranslationY(follow ? offset : 0);
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Whether the view, or any visible view inside it, can still scroll in that direction. */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
