/*
 * Stand-in for GifView (com.ant.liao), which no registry serves: own code written from the app's
 * callers, with only the members they use.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from a raw resource, scaled to fit and centred. Where the platform cannot decode
 * the animation, the first frame is shown still.
 */
public class GifView extends View {
    private Movie mMovie;
    private Bitmap mFrame;
    private long mStart;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws through a software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImage(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            mMovie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mFrame = mMovie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
        mStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mMovie != null ? mMovie.width() : mFrame != null ? mFrame.getWidth() : 0;
        int h = mMovie != null ? mMovie.height() : mFrame != null ? mFrame.getHeight() : 0;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = mMovie != null ? mMovie.width() : mFrame != null ? mFrame.getWidth() : 0;
        int h = mMovie != null ? mMovie.height() : mFrame != null ? mFrame.getHeight() : 0;
        if (w <= 0 || h <= 0) {
            return;
        }
        int aw = getWidth() - getPaddingLeft() - getPaddingRight();
        int ah = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min((float) aw / w, (float) ah / h);
        canvas.save();
        canvas.translate(getPaddingLeft() + (aw - w * scale) / 2, getPaddingTop() + (ah - h * scale) / 2);
        canvas.scale(scale, scale);
        if (mMovie != null) {
            long now = SystemClock.uptimeMillis();
            if (mStart == 0) {
                mStart = now;
            }
            int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
            mMovie.setTime((int) ((now - mStart) % duration));
            mMovie.draw(canvas, 0, 0);
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else {
            canvas.drawBitmap(mFrame, 0, 0, null);
        }
        canvas.restore();
    }
}
