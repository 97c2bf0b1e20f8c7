/*
 * Lays out radio buttons in wrapping rows instead of a single line. onMeasure and onLayout walk
 * the visible children with the same rule: each child takes its measured width plus 10 px, and a
 * new row starts when the running width would pass the available width. Sharing that rule keeps
 * the measured height in step with the rows that get laid out. The measured height uses the height
 * of the last visible child for every row, so it matches only when the children are equally tall.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {
    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获得它的父容器为它设置的测量模式和大小
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        // 记录当前行所有item的宽度
        int width = 0;
        // 记录总高度
        int height = 0;
        // 行数（从0开始）
        int row = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            //测量每个子view宽和高
            childView.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so these are each child's natural sizes,
            // ignoring the group's width.
            int measuredWidth = childView.getMeasuredWidth();
            int measuredHeight = childView.getMeasuredHeight();
            // 如果加入当前行后不超过该viewgroup的宽度则不换行
            if ((width + measuredWidth + 10) <= sizeWidth) {
                width += measuredWidth + 10;
            } else {// 换行
                // Example: sizeWidth 300 and children 100 px wide give running widths 110, 220,
                // then 330 > 300, so the third child starts row 1 with width 110. With 40 px tall
                // children the height becomes 50 * 2 = 100.
                row++;
                width = measuredWidth + 10;
            }
            // 行高（含间距）乘以行数
            height = (measuredHeight + 10) * (row + 1);
        }

        // The width is always the full spec size. The height stays 0 when no child is visible.
        setMeasuredDimension(sizeWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // 行容器的宽度
        int width = r - l;
        // 当前行已占用的宽度
        int lineWidth = 0;
        // 行数
        int row = 0;

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }

            // 获得childview的宽和高
            int measuredWidth = childView.getMeasuredWidth();
            int measuredHeight = childView.getMeasuredHeight();

            // Each child gets a 10px margin, and onMeasure breaks rows with the same width+10.
            // Change both together to keep the measured height matching the drawn rows.
            int actWidth = measuredWidth + 10;
            int actHeight = measuredHeight + 10;
            lineWidth += actWidth;

            //对子view重新布局
            int lineHeight = actHeight * (row + 1);
            // lineWidth > width is the exact negation of the <= test in onMeasure, so both passes
            // break rows at the same child.
            if (lineWidth > width) {//换行
                row++;
                lineHeight = actHeight * (row + 1);
                lineWidth = actWidth;
            }
            // The child spans from 10 px past the row's previous end to lineWidth, and from 10 px
            // below the row top to 4 px above the row bottom. Example: a first child 100 x 40 gets
            // layout(10, 10, 110, 46).
            childView.layout(lineWidth - actWidth + 10, lineHeight - actHeight + 10, lineWidth, lineHeight - 4);
        }
    }

}
