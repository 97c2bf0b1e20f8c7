/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import cn.qqtheme.framework.util.ConvertUtils;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A dialog at the bottom of the screen with year, month and day wheels limited to a range of
 * dates. 确定 hands the chosen date to the listener as "2024", "03", "07".
 */
public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity mActivity;
    private boolean mCanceledOnTouchOutside = true, mUseWeight, mResetWhileWheel = true;
    private int mTopPadding;
    private int mStartYear = 1970, mStartMonth = 1, mStartDay = 1;
    private int mEndYear = 2100, mEndMonth = 12, mEndDay = 31;
    private int mSelectedYear = -1, mSelectedMonth = 1, mSelectedDay = 1;
    private OnYearMonthDayPickListener mListener;
    private WheelView mYearWheel, mMonthWheel, mDayWheel;
    private int mMonthFirst, mDayFirst;

    public DatePicker(Activity activity) {
        mActivity = activity;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    /** Whether the three wheels share the width equally. */
    public void setUseWeight(boolean useWeight) {
        mUseWeight = useWeight;
    }

    /** Space above the wheels, in pixels. */
    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
    }

    public void setRangeStart(int year, int month, int day) {
        mStartYear = year;
        mStartMonth = month;
        mStartDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        mEndYear = year;
        mEndMonth = month;
        mEndDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
    }

    /** Whether turning the year or month wheel sets the wheels after it back to their first item. */
    public void setResetWhileWheel(boolean reset) {
        mResetWhileWheel = reset;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        mListener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mActivity);
        bar.setBackgroundColor(0xfff5f5f5);
        TextView cancel = button("取消");
        TextView ok = button("确定");
        bar.addView(cancel);
        bar.addView(new View(mActivity), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(mActivity);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(0, mTopPadding, 0, ConvertUtils.toPx(mActivity, 10));
        mYearWheel = wheel(wheels, "年");
        mMonthWheel = wheel(wheels, "月");
        mDayWheel = wheel(wheels, "日");
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int year = mSelectedYear < 0 ? mStartYear : mSelectedYear;
        setOptions(mYearWheel, mStartYear, mEndYear, year, 4);
        showMonths(mSelectedYear < 0 ? mStartMonth : mSelectedMonth, mSelectedYear < 0 ? mStartDay : mSelectedDay);
        mYearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showMonths(mResetWhileWheel ? 1 : month(), mResetWhileWheel ? 1 : day());
            }
        });
        mMonthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showDays(mResetWhileWheel ? 1 : day());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onDatePicked(String.valueOf(mStartYear + mYearWheel.getCurrentItem()),
                            pad(month()), pad(day()));
                }
            }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private int month() {
        return mMonthFirst + mMonthWheel.getCurrentItem();
    }

    private int day() {
        return mDayFirst + mDayWheel.getCurrentItem();
    }

    /** Fills the month wheel with the months of the chosen year inside the range. */
    private void showMonths(int month, int day) {
        int year = mStartYear + mYearWheel.getCurrentItem();
        mMonthFirst = year == mStartYear ? mStartMonth : 1;
        setOptions(mMonthWheel, mMonthFirst, year == mEndYear ? mEndMonth : 12, month, 2);
        showDays(day);
    }

    /** Fills the day wheel with the days of the chosen month inside the range. */
    private void showDays(int day) {
        int year = mStartYear + mYearWheel.getCurrentItem(), month = month();
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        mDayFirst = year == mStartYear && month == mStartMonth ? mStartDay : 1;
        int last = year == mEndYear && month == mEndMonth ? Math.min(mEndDay, days) : days;
        setOptions(mDayWheel, mDayFirst, last, day, 2);
    }

    private void setOptions(WheelView wheel, int first, int last, int selected, int digits) {
        String[] items = new String[Math.max(0, last - first + 1)];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.format(Locale.US, "%0" + digits + "d", first + i);
        }
        wheel.setViewAdapter(new ArrayWheelAdapter<>(mActivity, items));
        wheel.setCurrentItem(Math.max(0, Math.min(selected - first, items.length - 1)));
    }

    private static String pad(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    private WheelView wheel(LinearLayout parent, String unit) {
        WheelView wheel = new WheelView(mActivity);
        parent.addView(wheel, mUseWeight ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView label = new TextView(mActivity);
        label.setText(unit);
        label.setTextColor(0xff333333);
        label.setPadding(0, 0, ConvertUtils.toPx(mActivity, 8), 0);
        parent.addView(label);
        return wheel;
    }

    private TextView button(String text) {
        TextView button = new TextView(mActivity);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(0xff3399ff);
        int pad = ConvertUtils.toPx(mActivity, 14);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }
}
