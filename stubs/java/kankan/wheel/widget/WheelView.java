/*
 * Stand-in for android-wheel (kankan.wheel), which no registry serves: own code written from the
 * app's callers, with only the members they use.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel of text items, drawn in code. Dragging turns it, a fling spins it, a tap on
 * an item turns it there; it always comes to rest with one item centred between two lines, the
 * current item. Listeners hear every change of the current item, and the start and end of each
 * turn by the user.
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private final int mItemHeight, mTouchSlop, mMinFling, mMaxFling;
    private WheelViewAdapter mAdapter;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private int mCurrentItem;
    /** Scroll position in pixels; at rest it is mCurrentItem * mItemHeight. */
    private float mPos;
    private boolean mScrolling, mDragging;
    private float mDownY, mLastY;
    private VelocityTracker mVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFling = config.getScaledMinimumFlingVelocity();
        mMaxFling = config.getScaledMaximumFlingVelocity();
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xffcccccc);
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mScroller.forceFinished(true);
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, count() - 1));
        mPos = mCurrentItem * mItemHeight;
        requestLayout();
        invalidate();
    }

    /** How many items show at once; below 1 the wheel shows its default of five. */
    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes the item current at once, telling the changing listeners if it differs. Without an
     * adapter the index is kept as given, for the adapter set next.
     */
    public void setCurrentItem(int index) {
        if (count() > 0) {
            index = Math.max(0, Math.min(index, count() - 1));
        }
        if (index < 0) {
            return;
        }
        mScroller.forceFinished(true);
        mPos = index * mItemHeight;
        setItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void setItem(int index) {
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = mVisibleItems > 0 ? mVisibleItems : DEFAULT_VISIBLE_ITEMS;
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(rows * mItemHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getHeight() / 2f;
        canvas.drawLine(0, center - mItemHeight / 2f, getWidth(), center - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, center + mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mLinePaint);
        int count = count();
        int first = Math.max(0, (int) Math.floor((mPos - center) / mItemHeight));
        int last = Math.min(count - 1, (int) Math.ceil((mPos + center) / mItemHeight));
        float textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = first; i <= last; i++) {
            CharSequence label = mAdapter.getLabel(i);
            if (label == null) {
                continue;
            }
            float y = center + i * mItemHeight - mPos;
            float fade = Math.min(1f, Math.abs(y - center) / center);
            mPaint.setColor(i == mCurrentItem ? 0xff222222 : 0xff888888);
            mPaint.setAlpha((int) (255 * (1 - 0.7f * fade)));
            CharSequence text = TextUtils.ellipsize(label, mPaint, textWidth, TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), getPaddingLeft() + textWidth / 2,
                    y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) {
            return false;
        }
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        mVelocity.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDragging = true;
                mDownY = mLastY = y;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && Math.abs(y - mDownY) > mTouchSlop) {
                    startScrolling();
                }
                if (mScrolling) {
                    scrollTo(mPos + mLastY - y);
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mVelocity.computeCurrentVelocity(1000, mMaxFling);
                float velocity = mVelocity.getYVelocity();
                mVelocity.recycle();
                mVelocity = null;
                if (mScrolling && Math.abs(velocity) > mMinFling) {
                    mScroller.fling(0, (int) mPos, 0, (int) -velocity, 0, 0, 0, (count() - 1) * mItemHeight);
                } else if (!mScrolling && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int target = Math.round((mPos + y - getHeight() / 2f) / mItemHeight);
                    target = Math.max(0, Math.min(target, count() - 1));
                    if (target != mCurrentItem) {
                        startScrolling();
                        mScroller.startScroll(0, (int) mPos, 0, target * mItemHeight - (int) mPos, 300);
                    }
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (mScrolling && !mDragging) {
            int target = Math.round(mPos / mItemHeight) * mItemHeight;
            if (Math.abs(mPos - target) >= 1) {
                mScroller.startScroll(0, (int) mPos, 0, target - (int) mPos, 200);
                postInvalidateOnAnimation();
            } else {
                mPos = target;
                mScrolling = false;
                for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                    listener.onScrollingFinished(this);
                }
                invalidate();
            }
        }
    }

    private void startScrolling() {
        mScrolling = true;
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void scrollTo(float pos) {
        mPos = Math.max(0, Math.min(pos, (count() - 1) * mItemHeight));
        setItem(Math.round(mPos / mItemHeight));
        invalidate();
    }
}
