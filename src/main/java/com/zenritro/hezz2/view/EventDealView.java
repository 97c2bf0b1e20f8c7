/*
 * Draws a four-row chart of event counts (completed, postponed, in progress, cancelled). Each row
 * has a coloured segment of a vertical bar, a triangle marker, a line out to a ring showing that
 * row's share of the total, and a label with the count. All geometry lives in a 720x270 design
 * space scaled by mMinSize, which onMeasure derives from the height before initSize fixes each
 * row's bar segment and centre y. setData only stores the counts. Each onDraw calls sortAndInit,
 * which turns counts into percentages and ranks, and the rank sets how far right a row's ring
 * sits, so larger counts land further right.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 已完成x件,延期,处理中,撤销  百分比饼图,横向比较图
 */

public class EventDealView extends View {
    private Paint mPaint;
    /**
     * Pixels per design unit, the measured height divided by 270; it stays 0 until onMeasure runs.
     */
    private float mMinSize;
    private Paint mTextPaint;
    /**
     * Bounds of each row's ring, recomputed in sortAndInit from that row's rank.
     */
    private RectF mArcRect1;
    private RectF mArcRect2;
    private RectF mArcRect3;
    private RectF mArcRect4;
    /**
     * Bar segments per row; segments 1 and 4 overlap their neighbours by 5 units, so their rounded
     * ends show only at the bar's outer top and bottom.
     */
    private RectF mRect1;
    private RectF mRect2;
    private RectF mRect3;
    private RectF mRect4;
    private float arcRadius;
    private Paint mArcPaint;
    private int event1 = 0;
    private int event2 = 0;
    private int event3 = 0;
    private int event4 = 0;
    private int eventNum = 0;
    /**
     * Truncated integer percentages, so together they may total less than 100.
     */
    private int percent1 = 0;
    private int percent2 = 0;
    private int percent3 = 0;
    private int percent4 = 0;
    private Path path1;
    private Path path2;
    private Path path3;
    private Path path4;
    /**
     * Vertical centre of each row, set in initSize.
     */
    private float y1 = 0;
    private float y2 = 0;
    private float y3 = 0;
    private float y4 = 0;
    /**
     * End of each row's line and base for its ring, equal to rank * 65 units.
     */
    private float x1 = 0;
    private float x2 = 0;
    private float x3 = 0;
    private float x4 = 0;
    private int eventRank1 = 1;
    private int eventRank2 = 1;
    private int eventRank3 = 1;
    private int eventRank4 = 1;

    public EventDealView(Context context) {
        this(context, null);

    }

    public EventDealView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventDealView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setDither(true);
        mArcPaint.setStrokeJoin(Paint.Join.ROUND);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND); // 两端圆角
        CornerPathEffect effect = new CornerPathEffect(10);
        mArcPaint.setPathEffect(effect);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.rgb(123, 138, 151));

        mRect1 = new RectF();
        mRect2 = new RectF();
        mRect3 = new RectF();
        mRect4 = new RectF();

        path1 = new Path();
        path2 = new Path();
        path3 = new Path();
        path4 = new Path();

        mArcRect1 = new RectF();
        mArcRect2 = new RectF();
        mArcRect3 = new RectF();
        mArcRect4 = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int height = 0;
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                // AT_MOST takes the whole allowed height.
                height = Math.min(Integer.MAX_VALUE,
                        heightSpecSize);
            } else {
                // With no height bound the 270-unit design height is used, giving a scale of 1.
                height = 270;
            }
        }

        // Example: an exact height of 540 gives mMinSize 2 and a preferred width of 1440, which
        // AT_MOST then caps at the available width.
        mMinSize = (float) height / 270;
        int width = (int) (720 * mMinSize);
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSpecSize);
        }
        // Row geometry depends on mMinSize, so it is rebuilt on every measure.
        initSize();
        setMeasuredDimension(width, height);
    }

    //初始化矩形大小
    private void initSize() {
        //先把最大区域等分4份
        float aveSize = mMinSize * (240 / 4);
        // aveSize is 60 units (240/4 in integer arithmetic), so the rows fill the top 240 of 270
        // design units; at mMinSize 2 each row is 120 px.
        mRect1.left = 0;
        mRect1.top = 0;//这种上来就是4等分的位置，再对其根据列表的位置排序,平均是矩形高的1/8处为基准点
        mRect1.right = mMinSize * 20;
        // Extended 5 units into row 2, so rectangle 2, drawn after it, hides this segment's
        // rounded bottom corners.
        mRect1.bottom = aveSize + mMinSize * 5;

        mRect2.left = 0;
        mRect2.top = aveSize;
        mRect2.right = mMinSize * 20;
        mRect2.bottom = aveSize * 2;

        mRect3.left = 0;
        mRect3.top = aveSize * 2;
        mRect3.right = mMinSize * 20;
        mRect3.bottom = aveSize * 3;

        mRect4.left = 0;
        // Raised 5 units into row 3; onDraw draws rectangle 3 after rectangle 4 so that its square
        // edge hides these rounded top corners.
        mRect4.top = aveSize * 3 - mMinSize * 5;
        mRect4.right = mMinSize * 20;
        mRect4.bottom = aveSize * 4;

        //平均等分饼状图
        y1 = aveSize / 2;
        // Row centres fall at 30, 90, 150 and 210 units.
        y2 = aveSize + y1;
        y3 = aveSize * 2 + y1;
        y4 = aveSize * 3 + y1;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Must run first: it sets the x positions, ring bounds and percentages that every later
        // step reads.
        sortAndInit();//排序 对应x坐标

        //绘制矩形1 绿色
        mPaint.setStrokeWidth(mMinSize * 2);
        mPaint.setColor(Color.rgb(156, 206, 64));
        canvas.drawRoundRect(mRect1, mMinSize * 5, mMinSize * 5, mPaint);
        //绘制三角形
        path1.reset();
        // Triangle marker 50 units tall, centred on the row and pointing right to x = 25 units.
        path1.moveTo(0, y1 - mMinSize * 25);
        path1.lineTo(0, y1 + mMinSize * 25);
        path1.lineTo(mMinSize * 25, y1);
        path1.close();
        canvas.drawPath(path1, mPaint);
        //绘制线
        canvas.drawLine(0, y1, x1, y1, mPaint);

        //矩形2 绿松石色
        mPaint.setColor(Color.rgb(68, 193, 163));
        canvas.drawRect(mRect2, mPaint);
        path2.reset();
        path2.moveTo(0, y2 - mMinSize * 25);
        path2.lineTo(0, y2 + mMinSize * 25);
        path2.lineTo(mMinSize * 25, y2);
        path2.close();
        canvas.drawPath(path2, mPaint);
        //绘制线
        canvas.drawLine(0, y2, x2, y2, mPaint);

        // Row 4 is drawn before row 3 so that rectangle 3 covers rectangle 4's overlapping rounded
        // top.
        mPaint.setColor(Color.rgb(55, 167, 111));
        canvas.drawRoundRect(mRect4, mMinSize * 5, mMinSize * 5, mPaint);
        path4.reset();
        path4.moveTo(0, y4 - mMinSize * 25);
        path4.lineTo(0, y4 + mMinSize * 25);
        path4.lineTo(mMinSize * 25, y4);
        path4.close();
        canvas.drawPath(path4, mPaint);
        //绘制线
        canvas.drawLine(0, y4, x4, y4, mPaint);

        //矩形3
        mPaint.setColor(Color.rgb(78, 179, 207));
        canvas.drawRect(mRect3, mPaint);
        path3.reset();
        path3.moveTo(0, y3 - mMinSize * 25);
        path3.lineTo(0, y3 + mMinSize * 25);
        path3.lineTo(mMinSize * 25, y3);
        path3.close();
        canvas.drawPath(path3, mPaint);
        //绘制线
        canvas.drawLine(0, y3, x3, y3, mPaint);


        //圆环
        mArcPaint.setStrokeWidth(mMinSize * 9);
        // A full light-grey ring is drawn under each coloured arc as its track.
        mArcPaint.setColor(Color.rgb(240, 240, 240));
        //外环底图   mArcRect1是变量，因为他的位置不固定。
        canvas.drawArc(mArcRect1, 0, 360, false, mArcPaint);
        canvas.drawArc(mArcRect2, 0, 360, false, mArcPaint);
        canvas.drawArc(mArcRect3, 0, 360, false, mArcPaint);
        canvas.drawArc(mArcRect4, 0, 360, false, mArcPaint);
        //扇形旋转角度，位置不固定，所以也是变量, 顺时针从圆的右边开始
        mArcPaint.setColor(Color.rgb(156, 206, 64));
        // Arcs start at 0 degrees, the ring's rightmost point, and sweep clockwise; e.g. 25%
        // sweeps 90 degrees.
        canvas.drawArc(mArcRect1, 0, (float) (percent1 / 100. * 360), false, mArcPaint);
        mArcPaint.setColor(Color.rgb(68, 193, 163));
        canvas.drawArc(mArcRect2, 0, (float) (percent2 / 100. * 360), false, mArcPaint);
        mArcPaint.setColor(Color.rgb(78, 179, 207));
        canvas.drawArc(mArcRect3, 0, (float) (percent3 / 100. * 360), false, mArcPaint);
        mArcPaint.setColor(Color.rgb(55, 167, 111));
        canvas.drawArc(mArcRect4, 0, (float) (percent4 / 100. * 360), false, mArcPaint);

        //圆中文字
        mTextPaint.setTextSize(mMinSize * 14);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // right minus arcRadius is the ring's centre x, so the centred percentage sits in the ring
        // with its baseline 5 units below the row centre.
        canvas.drawText(percent1 + "%", mArcRect1.right - arcRadius, y1 + mMinSize * 5, mTextPaint);
        canvas.drawText(percent2 + "%", mArcRect2.right - arcRadius, y2 + mMinSize * 5, mTextPaint);
        canvas.drawText(percent3 + "%", mArcRect3.right - arcRadius, y3 + mMinSize * 5, mTextPaint);
        canvas.drawText(percent4 + "%", mArcRect4.right - arcRadius, y4 + mMinSize * 5, mTextPaint);

        //文字
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        // Labels start 6 units right of the ring's bounds.
        canvas.drawText("已完成 " + event1 + "件", mArcRect1.right + mMinSize * 6,
                y1 + mMinSize * 5, mTextPaint);
        canvas.drawText("延期 " + event2 + "件", mArcRect2.right + mMinSize * 6,
                y2 + mMinSize * 5, mTextPaint);
        canvas.drawText("处理中 " + event3 + "件", mArcRect3.right + mMinSize * 6,
                y3 + mMinSize * 5, mTextPaint);
        canvas.drawText("撤销 " + event4 + "件", mArcRect4.right + mMinSize * 6,
                y4 + mMinSize * 5, mTextPaint);
    }

    /**
     * Only stores the counts and does not invalidate, so the chart changes on the next redraw.
     */
    public void setData(int event1, int event2, int event3, int event4) {
        this.event1 = event1;
        this.event2 = event2;
        this.event3 = event3;
        this.event4 = event4;
    }

    private void sortAndInit() {
        // With a total of zero, the percentages keep their previous values (0 initially) and no
        // division runs.
        eventNum = event1 + event2 + event3 + event4;

        if (eventNum != 0) {
            // Integer division truncates: counts 1, 1, 1, 0 give 33% each, which totals 99.
            percent1 = event1 * 100 / eventNum;
            percent2 = event2 * 100 / eventNum;
            percent3 = event3 * 100 / eventNum;
            percent4 = event4 * 100 / eventNum;
        }


        //排名，数值越大名次数越大
        int[] score = {event1, event2, event3, event4};
        // Rank is 1 plus the number of strictly smaller counts, so ties share a rank: counts 5, 3,
        // 3, 0 give ranks 4, 2, 2, 1.
        int[] tempRank = new int[score.length];
        for (int i = 0; i < score.length; i++) {
            int rank = 1;
            for (int j = 0; j < score.length; j++) {
                if (score[i] > score[j]) {
                    rank++;
                }
            }
            tempRank[i] = rank;
        }
        eventRank1 = tempRank[0];
        eventRank2 = tempRank[1];
        eventRank3 = tempRank[2];
        eventRank4 = tempRank[3];

        /*
        计算出每一个number对应的X坐标，
         */
        x1 = eventRank1 * 65 * mMinSize;
        // Rows end between 65 and 260 units; ranks 4, 2, 2, 1 put the line ends at 260, 130, 130
        // and 65.
        x2 = eventRank2 * 65 * mMinSize;
        x3 = eventRank3 * 65 * mMinSize;
        x4 = eventRank4 * 65 * mMinSize;
        // Ring radius is 22 units, centred 28 units right of the line end; e.g. x = 65 gives a
        // centre at 93 and bounds from 71 to 115 units.
        arcRadius = mMinSize * 22;
        mArcRect1.left = x1 + mMinSize * 28 - arcRadius;
        mArcRect1.top = y1 - arcRadius;
        mArcRect1.right = x1 + mMinSize * 28 + arcRadius;
        mArcRect1.bottom = y1 + arcRadius;

        mArcRect2.left = x2 + mMinSize * 28 - arcRadius;
        mArcRect2.top = y2 - arcRadius;
        mArcRect2.right = x2 + mMinSize * 28 + arcRadius;
        mArcRect2.bottom = y2 + arcRadius;

        mArcRect3.left = x3 + mMinSize * 28 - arcRadius;
        mArcRect3.top = y3 - arcRadius;
        mArcRect3.right = x3 + mMinSize * 28 + arcRadius;
        mArcRect3.bottom = y3 + arcRadius;

        mArcRect4.left = x4 + mMinSize * 28 - arcRadius;
        mArcRect4.top = y4 - arcRadius;
        mArcRect4.right = x4 + mMinSize * 28 + arcRadius;
        mArcRect4.bottom = y4 + arcRadius;
    }
}
