/*
 * ImageView that clips its drawing to the largest circle centered in the view, rebuilding the
 * circle path from the current size on every draw.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁剪为控件内切圆
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before layout the view has no area, so nothing is drawn.
        if (w == 0 || h == 0) {
            return;
        }
        clipPath.reset();
        // The radius is half the shorter side; a 200x100 view gets a circle of radius 50 centered
        // at (100, 50).
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Removes the clip again, so drawing that follows on this canvas is not clipped.
        canvas.restoreToCount(save);
    }
}
