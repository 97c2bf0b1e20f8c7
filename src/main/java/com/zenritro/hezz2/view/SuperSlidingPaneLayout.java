/*
 * A SlidingPaneLayout that stores a Mode set through setMode. DEFAULT is both its initial value
 * and the enum's only constant, and the constructors only forward to the superclass.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * 侧滑面板；DEFAULT 模式即 SlidingPaneLayout 本身的滑动方式
 */
public class SuperSlidingPaneLayout extends SlidingPaneLayout {

    public enum Mode {
        DEFAULT
    }

    private Mode mode = Mode.DEFAULT;

    public SuperSlidingPaneLayout(Context context) {
        super(context);
    }

    public SuperSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
