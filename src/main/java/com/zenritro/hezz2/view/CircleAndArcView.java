/*
 * Draws a two-value circular progress indicator: a grey disc, then an arc shaded with a sweep
 * gradient for the first percentage, then a solid blue arc for the second. Both arcs start at the
 * top. Every size scales from a 320-unit design height: onMeasure derives the scale factor and
 * width, initSize places the arc bounds and gradient, and onDraw reads them. setData only stores
 * the values, so callers must request a redraw themselves.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环形进度条
 */
public class CircleAndArcView extends View {

    private Paint mBackgroundPaint;
    private SweepGradient mSweepGradient;
    /**
     * Scale factor, measured height divided by 320; a 640-pixel height gives 2.
     */
    private float mMinSize;
    private int mWidth, mHeight;
    private int mArcCenterX;
    private int mArcCenterY;
    private int mHeightUp;

    private Paint mStrokePaint1;
    private Paint mStrokePaint;
    private RectF mArcRect;
    private int mBackgroundCorner;
    private int mStrokeWidth;
    /**
     * Percentages of a full turn, expected from 0 to 100; 25 maps to a 90-degree sweep.
     */
    private float mPercent1 = 0, mPercent2 = 0;

    public CircleAndArcView(Context context) {
        this(context, null, 0);
    }

    public CircleAndArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor reaches this, so the paints exist before the first draw.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        init();
    }

    public CircleAndArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mStrokePaint = new Paint();
        mStrokePaint1 = new Paint();

        mBackgroundPaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setDither(true);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Corner radius 10 rounds sharp corners in any path stroked with this paint.
        PathEffect cornerPathEffect1 = new CornerPathEffect(10);
        mStrokePaint.setPathEffect(cornerPathEffect1);


        mStrokePaint1.setStyle(Paint.Style.STROKE);
        mStrokePaint1.setDither(true);
        mStrokePaint1.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint1.setStrokeCap(Paint.Cap.ROUND);
        PathEffect cornerPathEffect2 = new CornerPathEffect(10);
        mStrokePaint1.setPathEffect(cornerPathEffect2);
        mArcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制背景圆
        mBackgroundPaint.setColor(0xFFF0F0F0);
        // With FILL style, a full 360-degree sweep fills the whole oval, giving a solid grey disc
        // under both arcs.
        canvas.drawArc(mArcRect, 0, 360, false, mBackgroundPaint);
        // Stroke width is 40 design units. Half of it lies outside mArcRect, so at scale 1 the
        // ring reaches 20 pixels beyond the 125-pixel radius.
        mStrokePaint.setStrokeWidth(40 * mMinSize);
        mStrokePaint.setShader(mSweepGradient);
        // -90 degrees is twelve o'clock and the sweep runs clockwise; 50 percent gives 180 degrees
        // and ends at six o'clock.
        canvas.drawArc(mArcRect, -90, (float) (mPercent1 / 100.0 * 360), false, mStrokePaint);


        mStrokePaint1.setStrokeWidth(40 * mMinSize);
        mStrokePaint1.setColor(0xFF0088FB);
        // Drawn after the gradient arc, so it covers that arc wherever both sweeps overlap.
        canvas.drawArc(mArcRect, -90, (float) (mPercent2 / 100.0 * 360), false, mStrokePaint1);
    }

    private void initSize() {
        // At scale 1, the radius is 125, so the bounds form a 250-pixel square.
        int iconArcRadius = (int) (125 * mMinSize);

        mBackgroundCorner = (int) (13 * mMinSize);
        mStrokeWidth = (int) (30 * mMinSize);

        mArcCenterX = (int) (mWidth / 2 - 2.5 * mMinSize);
        // 160 is half the 320-unit design height, so the ring is centred vertically. Its outer
        // edge spans 15 to 305 at scale 1.
        mArcCenterY = (int) (160 * mMinSize);
        mArcRect.left = mArcCenterX - iconArcRadius;
        mArcRect.top = mArcCenterY - iconArcRadius;
        mArcRect.right = mArcCenterX + iconArcRadius;
        mArcRect.bottom = mArcCenterY + iconArcRadius;

        int[] mColors = new int[]{0xFF0088FB, 0xFF73CDFF, 0xFF0088FB};
        float[] mPositions = new float[]{0, 0.5f, 1.0f};
        // Gradient colours start and end with the same blue, so the seam at three o'clock, where
        // the sweep wraps, is invisible.
        mSweepGradient = new SweepGradient(mArcCenterX, mArcCenterY, mColors, mPositions);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = heightSize;
        } else {
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(Integer.MAX_VALUE, heightSize);
            } else {
                // With UNSPECIFIED height the 320-unit design height is used, giving a scale of 1.
                heightSize = 320;
            }
        }
        // The scale factor comes from height alone, so a wide, short view gets a small ring.
        mMinSize = heightSize / 320f;

        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = widthSize;
        } else {
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(Integer.MAX_VALUE, widthSize);
            } else {
                widthSize = Integer.MAX_VALUE;
            }
        }
        // The width must be set before initSize, which uses it for the horizontal centre.
        mWidth = widthSize;
        // Runs on every measure pass, so the bounds and gradient follow size changes.
        initSize();
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * No invalidate() is called here; call it after setData for the new values to appear.
     */
    public void setData(float p1, float p2) {
        mPercent1 = p1;
        mPercent2 = p2;
    }
}
