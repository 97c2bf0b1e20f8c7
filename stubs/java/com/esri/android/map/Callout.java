// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.android.map;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/** A framed box on the map that shows one content view above a map point. */
public class Callout extends FrameLayout {
    Point anchor;
    int offsetX, offsetY;
    private int maxWidth, maxHeight;

    Callout(MapView map) {
        super(map.getContext());
        setVisibility(GONE);
        style(Color.WHITE, Color.GRAY, 4);
    }

    /** Reads backgroundColor, frameColor and cornerCurve (dp) from the attributes of an xml resource. */
    public void setStyle(int xmlId) {
        int background = Color.WHITE, frame = Color.GRAY;
        float corner = 4;
        try (XmlResourceParser p = getResources().getXml(xmlId)) {
            for (int t = p.getEventType(); t != XmlResourceParser.END_DOCUMENT; t = p.next()) {
                for (int i = 0; t == XmlResourceParser.START_TAG && i < p.getAttributeCount(); i++) {
                    String name = p.getAttributeName(i), value = p.getAttributeValue(i);
                    if ("backgroundColor".equals(name)) background = Color.parseColor(value);
                    else if ("frameColor".equals(name)) frame = Color.parseColor(value);
                    else if ("cornerCurve".equals(name)) corner = Float.parseFloat(value);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("bad callout style", e);
        }
        style(background, frame, corner);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        requestLayout();
    }

    public void animatedShow(Point point, View content) {
        anchor = point;
        if (content.getParent() != this) {
            removeAllViews();
            addView(content);
        }
        // The box appears at once here with no animation, where ArcGIS's animatedShow animates the
        // callout into view.
        setVisibility(VISIBLE);
        requestLayout();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void style(int background, int frame, float corner) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable box = new GradientDrawable();
        box.setColor(background);
        box.setStroke(Math.max(1, Math.round(density)), frame);
        box.setCornerRadius(corner * density);
        setBackground(box);
        int pad = Math.round(4 * density);
        setPadding(pad, pad, pad, pad);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(limit(widthSpec, maxWidth), limit(heightSpec, maxHeight));
    }

    private static int limit(int spec, int max) {
        if (max <= 0) return spec;
        int mode = MeasureSpec.getMode(spec), size = MeasureSpec.getSize(spec);
        return MeasureSpec.makeMeasureSpec(mode == MeasureSpec.UNSPECIFIED ? max : Math.min(max, size),
                mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }
}
