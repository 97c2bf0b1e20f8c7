// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map view: a centre and a resolution (map units per pixel) map screen pixels to map points
 * linearly, y growing northwards. It draws its background and its layers in order, shows one
 * Callout, reports taps and pans on a drag.
 */
public class MapView extends FrameLayout {
    private final List<Layer> layers = new CopyOnWriteArrayList<>();
    private final GestureDetector gestures;
    private SpatialReference spatialReference;
    private double centerX, centerY, resolution = 1, minResolution, maxResolution;
    private Envelope pendingExtent;
    private int background = 0xFFF2EFE9;
    private boolean paused;
    private OnSingleTapListener onSingleTapListener;
    private Callout callout;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onSingleTapListener != null) onSingleTapListener.onSingleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                centerX += dx * resolution;
                centerY -= dy * resolution;
                changed();
                return true;
            }
        });
    }

    /** The first layer with a spatial reference (the base map) sets the map's. */
    public void addLayer(Layer layer) {
        layer.map = this;
        layers.add(layer);
        if (spatialReference == null) spatialReference = layer.getSpatialReference();
        postInvalidate();
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /** Loaded once laid out with a size. */
    public boolean isLoaded() {
        return getWidth() > 0 && getHeight() > 0;
    }

    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
        postInvalidate();
    }

    /** Draws the colour opaque; the callers ask for no grid (size 0). */
    public void setMapBackground(int color, int gridColor, float gridSize, float gridLineSize) {
        // gridColor, gridSize and gridLineSize are ignored, so no grid is drawn even for a
        // non-zero size, unlike ArcGIS, which draws a grid of that colour, spacing and line width
        // over the background.
        background = 0xFF000000 | color;
        postInvalidate();
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    /**
     * The animated flag is ignored and the view jumps at once, whereas ArcGIS animates the pan
     * when it is true.
     */
    public void centerAt(Point point, boolean animated) {
        centerX = point.getX();
        centerY = point.getY();
        changed();
    }

    /** Centres on the extent now; the resolution that fits it waits until the view has a size. */
    public void setExtent(Envelope extent) {
        centerX = (extent.getXMin() + extent.getXMax()) / 2;
        centerY = (extent.getYMin() + extent.getYMax()) / 2;
        pendingExtent = extent;
        fit();
    }

    public double getResolution() {
        return resolution;
    }

    public void setResolution(double resolution) {
        pendingExtent = null;
        zoom(resolution);
    }

    public void setMaxResolution(double max) {
        maxResolution = max;
        zoom(resolution);
    }

    public void setMinResolution(double min) {
        minResolution = min;
        zoom(resolution);
    }

    public void zoomin() {
        setResolution(resolution / 2);
    }

    public void zoomout() {
        setResolution(resolution * 2);
    }

    public Point toMapPoint(float x, float y) {
        return new Point(centerX + (x - getWidth() / 2f) * resolution, centerY - (y - getHeight() / 2f) * resolution);
    }

    float screenX(double x) {
        return (float) ((x - centerX) / resolution + getWidth() / 2f);
    }

    float screenY(double y) {
        return (float) ((centerY - y) / resolution + getHeight() / 2f);
    }

    public Callout getCallout() {
        if (callout == null) {
            callout = new Callout(this);
            addView(callout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return callout;
    }

    private void zoom(double r) {
        if (maxResolution > 0) r = Math.min(r, maxResolution);
        if (minResolution > 0) r = Math.max(r, minResolution);
        resolution = r;
        changed();
    }

    private void fit() {
        if (pendingExtent == null || getWidth() == 0 || getHeight() == 0) return;
        Envelope e = pendingExtent;
        pendingExtent = null;
        zoom(Math.max((e.getXMax() - e.getXMin()) / getWidth(), (e.getYMax() - e.getYMin()) / getHeight()));
    }

    private void changed() {
        postInvalidate();
        if (callout != null && callout.isShowing()) post(this::requestLayout);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** The callout sits above its map point, centred on it, moved by its offset. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (callout == null || !callout.isShowing()) return;
        int w = callout.getMeasuredWidth(), h = callout.getMeasuredHeight();
        int x = Math.round(screenX(callout.anchor.getX()) - w / 2f) + callout.offsetX;
        int y = Math.round(screenY(callout.anchor.getY())) - h + callout.offsetY;
        callout.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(background);
        if (paused) return;
        for (Layer layer : layers) layer.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a single tap and a one-finger drag are handled here, so pinch and double-tap do not
        // zoom, unlike the ArcGIS MapView.
        return !paused && gestures.onTouchEvent(event);
    }
}
