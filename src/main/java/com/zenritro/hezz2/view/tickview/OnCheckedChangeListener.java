/*
 * The view itself is passed, so one listener can serve several TickViews.
 */
package com.zenritro.hezz2.view.tickview;

/**
 * TickView 被点击改变选中状态时回调
 */
public interface OnCheckedChangeListener {
    void onCheckedChanged(TickView tickView, boolean isChecked);
}
