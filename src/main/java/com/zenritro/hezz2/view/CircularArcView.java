/*
 * Draws four concentric ring progress gauges, each with a dot on its track, a boxed two-line
 * label, a leader line and a percentage figure. The layout comes from a 570×650 design grid scaled
 * to the measured width. onMeasure derives the scale factor mMinSize and calls initSize, which
 * turns it into every ring rectangle, dot, label box and text anchor. onDraw only reads those
 * cached values and the four percentages stored by setData. The paints and RectF objects are
 * created once by init from each constructor, before any measure or draw.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircularArcView  extends View {
    private int mWidth; //控件宽度
    /**
     * Pixels per design unit, equal to the measured width divided by 570; every size and position
     * in initSize and onDraw is multiplied by it.
     */
    private float mMinSize; //缩放比例

    private int mArcCenterX;//圆心X坐标
    private int mArcCenterY;//圆心Y坐标

    /**
     * Set in initSize. Screen y grows downward, so dot 1 sits at 135° on the outer ring, dot 2 at
     * 225° on ring 2, dot 3 at 315° on ring 3, and dot 4 straight below the centre on ring 4.
     */
    private int x1, x2, x3, x4;//各圆环轨迹上黑点的X坐标
    private int y1, y2, y3, y4;//各圆环轨迹上黑点的Y坐标

    private int textX1,textX2,textX3,textX4;//矩形内文字的X坐标
    private int textY1,textY2,textY3,textY4;//矩形内文字的Y坐标
    /**
     * onDraw turns each percentage into a sweep of percent/100×360 degrees, so 25 gives 90°.
     */
    private int percent1 = 0, percent2 = 0, percent3 = 0, percent4 = 0; //各圆环的百分比

    private SweepGradient mSweepGradient;

    private int mStrokeWidth;//圆笔宽度
    private Paint mStrokePaint;//圆画笔

    /**
     * Bounding boxes of the four rings, outer to inner. Each is inset from the previous one by
     * RectSpace on every side, so ring k's radius is circleRadius minus (k−1)·RectSpace.
     */
    private RectF mArcRect1;// 宽度为STROKEWIDTH的圆
    private RectF mArcRect2;
    private RectF mArcRect3;
    private RectF mArcRect4;
    private Paint mRectPaint;
    /**
     * Label boxes: 1 and 2 on the left, 3 and 4 on the right. Each is joined by a horizontal line
     * to the dot on the ring with the same number.
     */
    private RectF mRect1;
    private RectF mRect2;
    private RectF mRect3;
    private RectF mRect4;

    private Paint mBlackPaint; //黑色画笔
    private Paint mTextPaint;

    public CircularArcView(Context context) {
        super(context, null);
        init();
    }

    public CircularArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CircularArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // Width follows the spec; under AT_MOST the min with Integer.MAX_VALUE simply yields
        // widthSize.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(Integer.MAX_VALUE, widthSize);
        } else {
            width = Integer.MAX_VALUE;
        }
        // Example: an exact width of 1080 px gives mMinSize ≈ 1.895 and a design height of
        // (int)(650 × 1.895) = 1231 px.
        mMinSize = width/570f; //设计效果图的宽为570
        height = (int) (650f * mMinSize);
        // initSize must run after the scale is assigned because it reads mMinSize; calling it here
        // rebuilds the geometry on every measure pass.
        initSize();
        // An exact height replaces the scaled design height and AT_MOST only clamps it. The
        // drawing is scaled by width alone, so another height does not rescale it.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //处理轨迹画笔
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        //画灰色背景路
        mStrokePaint.setColor(Color.rgb(240, 240, 240));
        // Full grey 360° tracks are drawn first so the coloured progress arcs painted afterwards
        // lie on top. The stroke width is reapplied on each draw because initSize may have changed
        // it.
        canvas.drawArc(mArcRect1, 0, 360, false, mStrokePaint);
        //画灰色背景路
        mStrokePaint.setColor(Color.rgb(240, 240, 240));
        canvas.drawArc(mArcRect2, 0, 360, false, mStrokePaint);
        //画灰色背景路
        mStrokePaint.setColor(Color.rgb(240, 240, 240));
        canvas.drawArc(mArcRect3, 0, 360, false, mStrokePaint);
        //画灰色背景路
        mStrokePaint.setColor(Color.rgb(240, 240, 240));
        canvas.drawArc(mArcRect4, 0, 360, false, mStrokePaint);
        //画绿色进度路

        mStrokePaint.setColor(Color.rgb(138,208,110));
        // Each progress arc starts at 0°, the 3 o'clock position, and sweeps clockwise; percent1 =
        // 25 yields 90°. The round cap set in init extends each end by half the stroke width.
        canvas.drawArc(mArcRect1, 0, (float) (percent1 / 100.0 * 360), false, mStrokePaint);
        //画蓝色进度路

        mStrokePaint.setColor(Color.rgb(0,208,168));
        canvas.drawArc(mArcRect2, 0, (float) (percent2 / 100.0 * 360), false, mStrokePaint);
        //画蓝色进度路

        mStrokePaint.setColor(Color.rgb(0,213,223));
        canvas.drawArc(mArcRect3, 0, (float) (percent3/ 100.0 * 360), false, mStrokePaint);
        //画蓝色进度路

        mStrokePaint.setColor(Color.rgb(0,168,223));
        canvas.drawArc(mArcRect4, 0, (float) (percent4/ 100.0 * 360), false, mStrokePaint);

        //圆环轨迹上的小黑点
        mBlackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Dots are drawn after the arcs so they stay visible over the coloured stroke; their
        // radius is 3 design units.
        canvas.drawCircle(x1, y1, mMinSize * 3, mBlackPaint);
        canvas.drawCircle(x2, y2, mMinSize * 3, mBlackPaint);
        canvas.drawCircle(x3, y3, mMinSize * 3, mBlackPaint);
        canvas.drawCircle(x4, y4, mMinSize * 3, mBlackPaint);

        //文字外框矩形
        mBlackPaint.setStyle(Paint.Style.STROKE);
        // The shared black paint is switched to STROKE so the boxes are drawn as outlines; the
        // leader lines at the end reuse this paint.
        canvas.drawRect(mRect1, mBlackPaint);
        canvas.drawRect(mRect2, mBlackPaint);
        canvas.drawRect(mRect3, mBlackPaint);
        canvas.drawRect(mRect4, mBlackPaint);

        //画小数字
        float textPaintSize = mMinSize * 20;
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(textPaintSize);
        mTextPaint.setColor(Color.rgb(138, 208, 110));
        // Percent figures for the left boxes are placed near the view's left edge. A value
        // rendered as "100" starts at x = 0, and any other value is shifted 10 design units right.
        // The baseline sits half a text size below the label's first line.
        canvas.drawText(String.valueOf(percent1),
                (String.valueOf(percent1).equals("100"))?0:(0+mMinSize*10), textY1 + textPaintSize / 2, mTextPaint);

        // The % sign is at a fixed 1.7 text sizes from the left edge, so its position does not
        // depend on the figure's width.
        canvas.drawText("%",
                (float)(+1.7*textPaintSize), textY1 + textPaintSize / 2, mTextPaint);

        // Label text starts 6 design units inside the box; the second line sits one text size plus
        // 2 design units lower.
        canvas.drawText("劣V河道", textX1, textY1, mTextPaint);
        mTextPaint.setColor(Color.rgb(123, 138, 151));
        canvas.drawText("占", (float) (textX1+3.6*textPaintSize), textY1, mTextPaint);
        canvas.drawText("总河道比例", textX1, textY1 + textPaintSize + 2 * mMinSize, mTextPaint);

        mTextPaint.setColor(Color.rgb(0, 208, 168));
        canvas.drawText(String.valueOf(percent2),
                (String.valueOf(percent2).equals("100"))?0:(0+mMinSize*10), textY2 + textPaintSize / 2, mTextPaint);

        canvas.drawText("%", (float)(0+1.7*textPaintSize), textY2 + textPaintSize / 2, mTextPaint);

        canvas.drawText("劣V河道", textX2, textY2, mTextPaint);
        mTextPaint.setColor(Color.rgb(123, 138, 151));
        canvas.drawText("占", (float) (textX2+3.6*textPaintSize), textY2, mTextPaint);
        canvas.drawText("总劣V比例", textX2, textY2 + textPaintSize + 2 * mMinSize, mTextPaint);

        mTextPaint.setColor(Color.rgb(0, 213, 223));
        // Right-side figures follow the same "100" rule as the left ones, but measure from their
        // own box's right edge instead of from x = 0.
        canvas.drawText(String.valueOf(percent3),
                (String.valueOf(percent3).equals("100")?mRect3.right:(mRect3.right+mMinSize*10)), textY3 + textPaintSize / 2, mTextPaint);
        canvas.drawText("%", (float)(mRect3.right+1.7*textPaintSize), textY3 + textPaintSize / 2, mTextPaint);
        canvas.drawText("未治理", textX3, textY3, mTextPaint);
        mTextPaint.setColor(Color.rgb(123, 138, 151));
        canvas.drawText("占负", textX3+3*textPaintSize, textY3, mTextPaint);
        canvas.drawText("责河道比例", textX3, textY3 + textPaintSize + 2 * mMinSize, mTextPaint);

        mTextPaint.setColor(Color.rgb(0, 168, 223));
        canvas.drawText(String.valueOf(percent4),
                (String.valueOf(percent4).equals("100")?mRect4.right:(mRect4.right+mMinSize*10)), textY4 + textPaintSize / 2, mTextPaint);
        canvas.drawText("%", (float)(mRect4.right+1.7*textPaintSize), textY4 + textPaintSize / 2, mTextPaint);
        canvas.drawText("已治理", textX4, textY4, mTextPaint);
        mTextPaint.setColor(Color.rgb(123, 138, 151));
        canvas.drawText("占负", textX4+3*textPaintSize, textY4, mTextPaint);
        canvas.drawText("责河道比例", textX3, textY4 + textPaintSize + 2 * mMinSize, mTextPaint);

        //矩形到黑点的连线
        canvas.drawLine(mRect1.right, y1, x1, y1, mBlackPaint);
        canvas.drawLine(mRect2.right, y2, x2, y2, mBlackPaint);
        canvas.drawLine(mRect3.left, y3, x3, y3, mBlackPaint);
        canvas.drawLine(mRect4.left, y4, x4, y4, mBlackPaint);

    }

    /**
     * Only stores the values and does not call invalidate, so new values appear on the next draw
     * of the view.
     */
    public void setData(
            int percent1, int percent2, int percent3, int percent4) {
        this.percent1 = percent1;
        this.percent2 = percent2;
        this.percent3 = percent3;
        this.percent4 = percent4;
    }

    /**
     * Converts mMinSize into all cached geometry. At mMinSize ≈ 1.895 the stroke is (int)(16 ×
     * 1.895) = 30 px and the ring spacing is (int)(30 × 1.8) = 54 px. The outer radius is
     * (int)(110 × 1.895) = 208 px, which gives ring radii of 208, 154, 100 and 46.
     */
    private void initSize() {
        int statusBarHeight = -1; //状态栏的高度
        // The platform status bar height dimen is looked up by name; if no such resource exists
        // the id is 0 and statusBarHeight keeps -1.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        mWidth = (int) (570f * mMinSize);//缩放到屏幕宽度
        mStrokeWidth = (int) (16 * mMinSize);
        int RectSpace = (int) (mStrokeWidth * 1.8);
        // mWidth is the scaled design width, equal to the measured width up to float truncation;
        // dividing it by 2.1 places the centre slightly left of the middle.
        mArcCenterX = (int) (mWidth/2.1);
        // The centre is raised by 0.4 of the status bar height. With a 63 px bar: (int)(269.05 −
        // 25.2) = 243.
        int centerY = (int) (142*mMinSize - statusBarHeight/2.5);
        mArcCenterY = centerY;
        int circleRadius = (int) (110*mMinSize);

        mArcRect1.left = mArcCenterX - circleRadius;
        mArcRect1.top = mArcCenterY - circleRadius;
        mArcRect1.right = mArcCenterX + circleRadius;
        mArcRect1.bottom = mArcCenterY + circleRadius;

        mArcRect2.left = mArcRect1.left + RectSpace;
        mArcRect2.top = mArcRect1.top + RectSpace;
        mArcRect2.right = mArcRect1.right - RectSpace;
        mArcRect2.bottom = mArcRect1.bottom - RectSpace;

        mArcRect3.left = mArcRect2.left + RectSpace;
        mArcRect3.top = mArcRect2.top + RectSpace;
        mArcRect3.right = mArcRect2.right - RectSpace;
        mArcRect3.bottom = mArcRect2.bottom - RectSpace;

        mArcRect4.left = mArcRect3.left + RectSpace;
        mArcRect4.top = mArcRect3.top + RectSpace;
        mArcRect4.right = mArcRect3.right - RectSpace;
        mArcRect4.bottom = mArcRect3.bottom - RectSpace;

        //各圆环轨迹上黑点的坐标
        x1 = (int) (mArcCenterX - circleRadius / Math.sqrt(2));
        y1 = (int) (mArcCenterY + circleRadius / Math.sqrt(2));
        // Dividing each ring's radius by √2 gives equal x and y offsets, which place the dot on a
        // 45° diagonal of that ring.
        x2 = (int) (mArcCenterX - (circleRadius - RectSpace) / Math.sqrt(2));
        y2 = (int) (mArcCenterY - (circleRadius - RectSpace) / Math.sqrt(2));
        x3 = (int) (mArcCenterX + (circleRadius - 2 * RectSpace) / Math.sqrt(2));
        y3 = (int) (mArcCenterY - (circleRadius - 2 * RectSpace)/ Math.sqrt(2));
        // Ring 4's dot lies directly below the centre. In the example it sits at centre y + 208 −
        // 3 × 54 = centre y + 46.
        x4 = mArcCenterX;
        y4 = mArcCenterY + circleRadius - 3 * RectSpace;

        // Box positions are fixed design coordinates: left boxes are 108 units wide at x = 50,
        // right boxes 110 wide at x = 410, and all are 50 tall.
        mRect1.left = mMinSize * 50f;
        mRect1.top = mMinSize * 180f;
        mRect1.right = mRect1.left + mMinSize * 108f;
        mRect1.bottom = mRect1.top + mMinSize * 50f;

        mRect2.left = mMinSize * 50f;
        mRect2.top = mMinSize * 40f;
        mRect2.right = mRect2.left + mMinSize * 108f;
        mRect2.bottom = mRect2.top + mMinSize * 50f;

        mRect3.left = mMinSize * 410f;
        mRect3.top = mMinSize * 60f;
        mRect3.right = mRect3.left + mMinSize * 110f;
        mRect3.bottom = mRect3.top + mMinSize * 50f;

        mRect4.left = mMinSize * 410f;
        mRect4.top = mMinSize * 140f;
        mRect4.right = mRect4.left + mMinSize * 110f;
        mRect4.bottom = mRect4.top + mMinSize * 50f;

        // All boxes share this height, so one value serves every text anchor: baseline = top − 2
        // units + half the box height. At 1.895 the height is (int)94.7 = 94, so textY1 =
        // (int)(341.05 − 3.79 + 47) = 384.
        int height = (int) (mRect1.bottom - mRect1.top);//矩形的高度
        textX1 = (int) (mRect1.left + mMinSize * 6);
        textY1 = (int) (mRect1.top- mMinSize*2+ height / 2);
        textX2 = (int) (mRect2.left + mMinSize * 6);
        textY2 = (int) (mRect2.top - mMinSize*2+ height / 2);
        textX3 = (int) (mRect3.left + mMinSize * 6);
        textY3 = (int) (mRect3.top - mMinSize*2+ height / 2);
        textX4 = (int) (mRect4.left + mMinSize * 6);
        textY4 = (int) (mRect4.top - mMinSize*2+height / 2);

    }

    /**
     * Allocates each paint and rectangle once. onMeasure and onDraw then change these objects in
     * place rather than creating new ones.
     */
    private void init() {
        // 画弧的画笔
        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setDither(true);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        // A 10 px corner effect rounds sharp path corners; the stroke cap and join are also round.
        mStrokePaint.setPathEffect(new CornerPathEffect(10));
        // 弧线所在的RectF
        mArcRect1 = new RectF();
        mArcRect2 = new RectF();
        mArcRect3 = new RectF();
        mArcRect4 = new RectF();
        //画黑点 分隔开始两段点
        mBlackPaint = new Paint();
        mBlackPaint.setAntiAlias(true);
        mBlackPaint.setColor(Color.BLACK);
        //画小方块
        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRect1 = new RectF();
        mRect2 = new RectF();
        mRect3 = new RectF();
        mRect4 = new RectF();
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
    }

}
