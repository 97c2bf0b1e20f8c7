/*
 * Draws an image clipped to a rounded rectangle whose corners use either one uniform radius or
 * eight per-corner radii read from XML attributes. The constructor captures the drawable set in
 * the layout, then replaces the view's own image with a transparent resource. onDraw paints the
 * captured image itself: it fills the rounded shape in an offscreen layer, then draws the bitmap
 * with SRC_IN so only pixels inside the shape remain. clipX and clipY animate the shape's
 * horizontal and vertical inset and redraw on each frame, which grows or shrinks the visible
 * region. Wrap-content sizes fall back to fixed pixel defaults.
 */
package com.zenritro.hezz2.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zenritro.hezz2.R;

/**
 * 自定义圆角图片
 */

public class CustomImageView extends ImageView {
    private final String TAG = getClass().getSimpleName();

    /**
     * Pixel size used for an AT_MOST axis in onMeasure; it is not scaled by screen density.
     */
    private static final int DEFAULT_WIDTH = 500;
    private static final int DEFAULT_HEIGHT = 300;
    /**
     * Shared by the shape pass and the image pass in onDraw; its transfer mode must be null when
     * onDraw starts, or the shape itself is drawn with SRC_IN into an empty layer and nothing
     * appears.
     */
    private Paint mPaint;
    /**
     * Horizontal inset of the rounded shape on each side, in pixels, updated by clipX's animator.
     */
    private int dx;
    private int dy;
    private Path mPath;
    /**
     * Captured once in the constructor; onDraw draws this drawable rather than the view's current
     * image, so later setImage calls do not change what is shown while this is non-null.
     */
    private Drawable drawable;
    /**
     * Per-corner radii as x,y pairs, used only when roundPx is not positive.
     */
    private float leftTopY;
    private float leftTopX;
    private float rightBottomY;
    private float rightBottomX;
    private float leftBottomY;
    private float leftBottomX;
    private float rightTopX;
    private float rightTopY;
    /**
     * Uniform corner radius; any positive value overrides all eight per-corner radii.
     */
    private float roundPx;

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //构建画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setColor(Color.WHITE);//设置颜色

        //构建路径
        mPath = new Path();

        // Must run before setImageResource below, which swaps the view's image for a transparent
        // one; after that getDrawable would return the transparent image instead.
        drawable = getDrawable();
        //告诉系统可以在ViewGroup中调用自定义的View的onDraw方法 默认ViewGroup不执行自定义View的ondraw方法
        setWillNotDraw(false);

        obtainStyledAttributes(attrs);

        setImageResource(R.drawable.transparent);

    }

    /**
     * Reads the corner attributes; unset corners default to 10 horizontally and 15 vertically, and
     * roundPx defaults to 0, so by default the per-corner path is drawn.
     */
    private void obtainStyledAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomImageView);
        leftTopX = array.getFloat(R.styleable.CustomImageView_leftTopX, 10);
        leftTopY = array.getFloat(R.styleable.CustomImageView_leftTopY, 15);
        rightTopX = array.getFloat(R.styleable.CustomImageView_rightTopX, 10);
        rightTopY = array.getFloat(R.styleable.CustomImageView_rightTopY, 15);
        rightBottomX = array.getFloat(R.styleable.CustomImageView_rightBottomX, 10);
        rightBottomY = array.getFloat(R.styleable.CustomImageView_rightBottomY, 15);
        leftBottomX = array.getFloat(R.styleable.CustomImageView_leftBottomX, 10);
        leftBottomY = array.getFloat(R.styleable.CustomImageView_leftBottomY, 15);
        roundPx = array.getFloat(R.styleable.CustomImageView_roundPx, 0);
        array.recycle();//回收
    }

    /**
     * An AT_MOST axis gets the fixed default and any other mode takes the spec size unchanged,
     * with padding ignored; e.g. AT_MOST width with an exact 200 px height measures 500x200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {

            setMeasuredDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(DEFAULT_WIDTH, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            Log.d(TAG, "onMeasure: " + widthSpecSize);
            setMeasuredDimension(widthSpecSize, DEFAULT_HEIGHT);
        } else {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no captured drawable, ImageView's own drawing runs, which shows the transparent
        // image.
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        //得到绘制的源图片Bitmap
        Bitmap bitmap;
        // A non-bitmap drawable is rasterised into a newly allocated bitmap on every call.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = drawableToBitmap(drawable);
        }
        // dx and dy are set only by clipX and clipY; until then the rounded shape insets by zero
        // and fills the whole view.
        RectF rectF = new RectF(dx, dy, getWidth() - dx, getHeight() - dy);

        // The shape and image are composited in the offscreen layer opened next, so SRC_IN keeps
        // image pixels only where the shape was drawn in that layer, not wherever the underlying
        // canvas is already opaque.
        canvas.drawARGB(0, 0, 0, 0);
        //保存canvas的全部状态
        int saveCount = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG |
                        Canvas.ALL_SAVE_FLAG);

        // src covers the whole bitmap and dst covers the whole view, so the image is stretched to
        // the view regardless of dx and dy; the inset shape only decides which part of it shows.
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        //1.绘制圆角矩形
        if (roundPx > 0) {
            canvas.drawRoundRect(rectF, roundPx, roundPx, mPaint);
        } else {
            // Eight radii in x,y pairs for top-left, top-right, bottom-right and bottom-left, the
            // order Path.addRoundRect expects.
            float[] data = new float[]{leftTopX, leftTopY, rightTopX
                    , rightTopY, rightBottomX, rightBottomY, leftBottomX,
                    leftBottomY};
            // The path is reused across frames, so it is cleared before this frame's shape is
            // added.
            mPath.reset();
            mPath.addRoundRect(rectF, data, Path.Direction.CCW);
            canvas.drawPath(mPath, mPaint);
        }

        //为画笔设置PorterDuff.Mode的SRC_IN模式
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //2.绘制图片
        canvas.drawBitmap(bitmap, src, dst, mPaint);

        //清除PorterDuff.Mode，避免对下次绘制流程产生影响
        mPaint.setXfermode(null);

        //还原画布
        canvas.restoreToCount(saveCount);

    }

    /**
     * 在给定时间内匀速播放动画，并不断重绘view
     *
     * @param start    起始位置
     * @param end      终点位置
     * @param duration 动画时间
     */
    public void clipX(int start, int end, long duration) {
        //创建动画
        ValueAnimator animatorX = ValueAnimator.ofInt(start, end);
        animatorX.setDuration(duration);
        //插值器，设置变化率，匀速的
        animatorX.setInterpolator(new LinearInterpolator());
        //监听动画变化，使用重绘view的方法来实现动画效果
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Values move linearly from start to end; e.g. clipX(0, 100, 1000) gives dx of
                // about 50 at 500 ms, so the shape spans 50 to width-50. postInvalidate schedules
                // onDraw from any thread.
                dx = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorX.start();
    }

    /**
     * Vertical counterpart of clipX: animates dy, the top and bottom inset, with the same linear
     * timing and per-frame redraw.
     */
    public void clipY(int start, int end, long duration) {
        //创建动画
        ValueAnimator animatorY = ValueAnimator.ofInt(start, end);
        animatorY.setDuration(duration);
        //插值器，设置变化率，匀速的
        animatorY.setInterpolator(new LinearInterpolator());
        //监听动画变化，使用重绘view的方法来实现动画效果
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dy = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorY.start();
    }

    /**
     * Renders the drawable into an ARGB_8888 bitmap at its intrinsic size; a drawable with no
     * intrinsic size (0 or -1) takes the view's size, floored at 1 px because a zero-sized bitmap
     * cannot be created.
     */
    private Bitmap drawableToBitmap(Drawable d) {
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : Math.max(getWidth(), 1);
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : Math.max(getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return b;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Returns a same-sized copy of the bitmap with corners cut to the same rounded shape as
     * onDraw, in bitmap coordinates with no inset.
     */
    private Bitmap getRoundBitmap(@NonNull Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        mPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        mPaint.setColor(0xff424242);
        Path path = new Path();
        if (roundPx > 0) {
            canvas.drawRoundRect(rectF, roundPx, roundPx, mPaint);
            Log.d(TAG, "getRoundBitmap: ");
        } else {
            path.addRoundRect(rectF, new float[]{leftTopX, leftTopY, rightTopX
                    , rightTopY, rightBottomX, rightBottomY, leftBottomX, leftBottomY}, Path.Direction.CCW);
            canvas.drawPath(path, mPaint);
        }
        // After this returns, the shared mPaint keeps the grey colour and the SRC_IN mode, and
        // onDraw's shape pass uses the same paint.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, mPaint);
        return output;
    }

}
