/*
 * Shows a horizontally draggable row of "yyyy-MM" month labels, with the selected month centred in
 * a larger paint and the others spaced one slot width apart. initData seeds eight consecutive
 * months, from six before the current month to one after it, and selects the current month.
 * Dragging shifts the row by mAnOffset; each full slot of drag moves mCurIndex by one and notifies
 * the OnMoveListener. On release, updateData prepends the month before the first entry while the
 * index is at most 6, so earlier history grows as the user browses back. mAnInt is set on the
 * first onDraw, and the touch code depends on it.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.StringUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HorizontalMonthTextView extends View {

    private int mSeeSize = DEFAULT_SEE_SIZE; // 一屏数量
    private int mAnInt; // 每一项占用的宽度（动画中使用的）
    private float mAnOffset; // 当前的偏差（动画中使用的）

    private int mCurIndex; // 当前绘制的是哪一条

    private Paint mSelectedPaint;
    private TextPaint mTextPaint;
    private Paint mLinePaint;
    private int mTextColor;
    private int mSelectedColor;
    private float mTextSize;
    private float mSelectedTextSize;

    /**
     * Oldest month first. Entries are appended only by initData and prepended only by updateData,
     * which is why mCurIndex is raised after each prepend to keep the same month selected.
     */
    private List<String> mDataList = Collections.synchronizedList(new LinkedList<String>());

    // 默认的大小和颜色
    private static final int DEFAULT_SELECTED_TEXT_SIZE = 50;
    private static final int DEFAULT_SELECT_TEXT_COLOR = R.color.black;
    private static final int DEFAULT_NORMAL_TEXT_COLOR = R.color.darker_gray;
    private static final int DEFAULT_NORMAL_TEXT_SIZE = 40;
    private static final int DEFAULT_SEE_SIZE = 3;

    // 记录一些状态
    private float mDownX; // 按下时的x坐标
    /**
     * Guards the one-time computation of mAnInt from the view width. A later size change or
     * setSeeSize call does not recompute the slot width.
     */
    private boolean mFirstVisible = true;
    private Rect mRect = new Rect();
    /**
     * Half the sum of the selected item's two neighbours' widths, used to offset every unselected
     * label. It keeps its previous value while the selection is at either end of the list.
     */
    private int mTextWidth = 0;
    private int mTextHeight = 0;

    private OnMoveListener mOnMoveListener; // 滑动监听器。

    public HorizontalMonthTextView(Context context) {
        this(context, null);
    }

    public HorizontalMonthTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalMonthTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);

        setClickable(true);

        initAttrs(context, attrs);  //init params
        initPaint();    //init paint

        initData();
    }

    /**
     * Missing attributes fall back to 3 visible slots, a 50 px selected size, a 40 px normal size,
     * and the black and darker_gray colour resources.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalMonthTextView);
        mSeeSize = ta.getInteger(R.styleable.HorizontalMonthTextView_seeSize, DEFAULT_SEE_SIZE);
        mSelectedTextSize = ta.getDimensionPixelSize(R.styleable.HorizontalMonthTextView_selectedTextSize, DEFAULT_SELECTED_TEXT_SIZE);
        mSelectedColor = ta.getColor(R.styleable.HorizontalMonthTextView_selectedColor,
                ResourcesCompat.getColor(context.getResources(), DEFAULT_SELECT_TEXT_COLOR, null));
        mTextSize = ta.getDimensionPixelSize(R.styleable.HorizontalMonthTextView_normalTextSize, DEFAULT_NORMAL_TEXT_SIZE);
        mTextColor = ta.getColor(R.styleable.HorizontalMonthTextView_normalTextColor,
                ResourcesCompat.getColor(context.getResources(), DEFAULT_NORMAL_TEXT_COLOR, null));
        ta.recycle();
    }

    private void initPaint() {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);

        mLinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.BLUE);

        mSelectedPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setColor(mSelectedColor);
        mSelectedPaint.setTextSize(mSelectedTextSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                // At the first or last entry the drag is damped to two thirds of the finger
                // movement; for example, a 30 px move shifts the row only 20 px.
                if(mCurIndex != 0 && mCurIndex!=mDataList.size()-1) {
                    mAnOffset = curX - mDownX;
                }
                else {
                    double dx = (double)(curX - mDownX);
                    mAnOffset = (float)(dx/1.5D);
                }

                if (curX > mDownX) {
                    // A rightward drag of one full slot selects the previous month and resets
                    // mDownX, so a longer drag steps back one month per slot.
                    if ((curX - mDownX) >= mAnInt && mCurIndex > 0) {
                        mAnOffset = 0;
                        mCurIndex--;
                        mDownX = curX;
                        if (mOnMoveListener != null) {
                            mOnMoveListener.onMove();
                        }
                    }
                }
                else {
                    // canMoveLeft is false once the index reaches size - 2; leftward moves then
                    // return false here without redrawing. After initData the index is 6 of 8, so
                    // the final, future month cannot be reached by dragging.
                    if (!canMoveLeft()) return false;

                    if ((mDownX - curX) >= mAnInt && mCurIndex < mDataList.size() - 1) {
                        mAnOffset = 0;
                        mCurIndex++;
                        mDownX = curX;
                        if (mOnMoveListener != null) {
                            mOnMoveListener.onMove();
                        }
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                mAnOffset = 0;
                // updateData may prepend a month and raise mCurIndex by one, so the same month
                // stays selected after release.
                updateData();
                invalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mFirstVisible) {
            // Example: with the default 3 slots and a 900 px wide view, each slot is 300 px.
            mAnInt = getWidth() / mSeeSize; // 平分
            mFirstVisible = false;
        }

        if (mCurIndex < 0 || mCurIndex > mDataList.size() - 1) {
            return;
        }

        //绘制被选中的字段
        String text1 = mDataList.get(mCurIndex);
        mSelectedPaint.getTextBounds(text1, 0, text1.length(), mRect);
        int textWidth = mRect.width();
        int textHeight1 = mRect.height();
        // The selected label is centred with its own bounds, and its baseline sits half its text
        // height below the vertical middle.
        canvas.drawText(mDataList.get(mCurIndex), (getWidth() / 2) - (textWidth / 2) + mAnOffset,
                (getHeight() / 2) + (textHeight1 / 2), mSelectedPaint);

        for (int i = 0; i < mDataList.size(); i++) {

            int textWidth1;
            int textWidth2;
            if (mCurIndex > 0 && mCurIndex < mDataList.size() - 1) {
                mTextPaint.getTextBounds(mDataList.get(mCurIndex - 1), 0, mDataList.get(mCurIndex - 1).length(), mRect);
                textWidth1 = mRect.width();
                mTextPaint.getTextBounds(mDataList.get(mCurIndex + 1), 0, mDataList.get(mCurIndex + 1).length(), mRect);
                textWidth2 = mRect.width();
                mTextWidth = (textWidth1 + textWidth2) / 2;
            }

            if (i == 0) {
                mTextPaint.getTextBounds(mDataList.get(0), 0, mDataList.get(0).length(), mRect);
                mTextHeight = mRect.height();
            }

            // Each other label sits (i - mCurIndex) slots from the centre. With 300 px slots in a
            // 900 px view, the item two before the selection starts at -600 + 450 - mTextWidth / 2
            // + mAnOffset, which is left of the visible area.
            if(i!=mCurIndex)
            canvas.drawText(mDataList.get(i), (i - mCurIndex) * mAnInt + (getWidth() / 2) - (mTextWidth / 2) + mAnOffset,
                    (getHeight() / 2) + (mTextHeight / 2), mTextPaint);
        }

        // The two blue lines mark one third and two thirds of the width, bounding the centre slot
        // when three slots are shown. Each runs from 30 px above to 10 px below the label
        // baseline.
        canvas.drawLine(getWidth()/3, (getHeight()/2)+(mTextHeight/2)-30,
                getWidth()/3, (getHeight()/2)+(mTextHeight/2)+10, mLinePaint);

        canvas.drawLine(getWidth()/3*2, (getHeight()/2)+(mTextHeight/2)-30,
                getWidth()/3*2, (getHeight()/2)+(mTextHeight/2)+10, mLinePaint);

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setSeeSize(int mSeeSize) {
        if (mSeeSize > 0) {
            this.mSeeSize = mSeeSize;
            invalidate();
        }
    }

    public void setAnLeftOffset() {
        if (mCurIndex < mDataList.size() - 1) {
            mCurIndex += 1;
            invalidate();
        }
    }

    /**
     * Unlike setAnLeftOffset, this also calls updateData, so stepping back can prepend a further
     * month.
     */
    public void setAnRightOffset() {
        if (mCurIndex > 0) {
            mCurIndex -= 1;
            updateData();
            invalidate();
        }
    }

    public interface OnMoveListener {
        void onMove();
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.mOnMoveListener = listener;
    }

    private void updateData() {
        // Relies on the "year-month" form built by initData. A first month of 01 yields month 12
        // of the previous year; a first month of 05 yields 04, padded to two digits.
        if (mCurIndex >6) return;

        String first = mDataList.get(0);
        String[] yearmonth = TextUtils.split(first, "-");
        int year = Integer.parseInt(yearmonth[0]);
        int mon = Integer.parseInt(yearmonth[1]);
        String date;
        if(mon==1) {
            date = ""+(year-1)+"-12";
        }
        else {
            mon-=1;
            date = ""+year+"-"+((mon<10)?("0"+mon):mon);
        }

        mDataList.add(0, date);

        mCurIndex += 1;
    }

    public String getSelectedString() {
        String str = "";
        // Returns an empty string, passed through StringUtil.fixNull, when the index is past the
        // end of the list.
        if(mDataList.size()>mCurIndex) {
            str = mDataList.get(mCurIndex);
        }
        return StringUtil.fixNull(str);
    }

    public boolean canMoveLeft() {
        return mCurIndex < mDataList.size() - 2;
    }

    private void initData() {
        Calendar cal = Calendar.getInstance();
        long now = AppTimeHelper.get().nowInMillis();
        cal.setTimeInMillis(now);
        cal.add(Calendar.MONTH, -7);  //往前推7个月为了再添加8个项目
        for(int i=0;i<8; i++) {
            cal.add(Calendar.MONTH, 1);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            // Calendar.MONTH is zero-based, so 1 is added and values below 10 are padded with a
            // leading zero.
            String date = ""+year+"-"+(((month+1)<10)?("0"+(month+1)):(month+1));
            mDataList.add(date);
        }

        mCurIndex=6;//当前索引设置为倒数第二项

        invalidate();
    }
}
