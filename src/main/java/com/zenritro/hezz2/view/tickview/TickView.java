/*
 * Draws a circular check box whose size follows screen density, and toggles it on click. The click
 * handler flips checked through setChecked, which repaints, then reports the new value to the
 * listener held in the view's Config. onDraw reads only checked and the current size on each
 * frame.
 */
package com.zenritro.hezz2.view.tickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形勾选框：选中为绿底白勾，未选为灰色圆圈；点击切换并通知 getConfig() 中的监听，
 * setChecked 只改显示不通知
 */
public class TickView extends View {

    public static class Config {
        private OnCheckedChangeListener listener;

        public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
            this.listener = listener;
        }
    }

    private final Config config = new Config();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state changes before the listener runs, so the callback sees the new value,
                // and a listener that calls setChecked has the last word.
                setChecked(!checked);
                if (config.listener != null) {
                    config.listener.onCheckedChanged(TickView.this, checked);
                }
            }
        });
    }

    public Config getConfig() {
        return config;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24 dp in pixels, e.g. 72 px at density 3; resolveSize lets an exact spec, or a smaller
        // at-most spec, override it.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is 1.5 dp but never under 2 px. Subtracting it from the half-size keeps the
        // ring inside the bounds: a 72 px view at density 3 gives a stroke of 4.5 and a radius of
        // 31.5.
        float stroke = Math.max(2f, getResources().getDisplayMetrics().density * 1.5f);
        float r = Math.min(cx, cy) - stroke;
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0x2E, 0xB8, 0x5C));
            canvas.drawCircle(cx, cy, r, paint);
            // The tick path is rebuilt from the radius on every draw, so it scales with the view.
            tick.reset();
            tick.moveTo(cx - r * 0.5f, cy);
            tick.lineTo(cx - r * 0.1f, cy + r * 0.4f);
            tick.lineTo(cx + r * 0.5f, cy - r * 0.35f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
