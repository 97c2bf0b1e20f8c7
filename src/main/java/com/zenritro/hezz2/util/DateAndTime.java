/*
 * Shows a dialog of NumberPickers for year, month and, optionally, day, seeded from initialDate or
 * the current date. show derives the year range from maxDate and minDate, or from fixed offsets
 * around the initial year, and builds each picker through picker. When the user confirms, it
 * rebuilds a Date from the picked values, clamps it into [minDate, maxDate] and passes it to the
 * listener. Cancelling calls nothing.
 */
package com.zenritro.hezz2.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 年月（日）选择对话框，所选日期限制在 minDate 与 maxDate 之间（为 null 时不限）
 */
public class DateAndTime {

    public interface DateTimeListener {
        void getDate(Date date);
    }

    private final Context context;
    private final String title;
    private final Date initialDate;
    private final Date maxDate;
    private final Date minDate;
    private final boolean monthOnly;

    public DateAndTime(Context context, String title, Date initialDate, Date maxDate, Date minDate,
                       boolean monthOnly) {
        this.context = context;
        this.title = title;
        this.initialDate = initialDate;
        this.maxDate = maxDate;
        this.minDate = minDate;
        this.monthOnly = monthOnly;
    }

    public void show(final DateTimeListener listener) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(initialDate != null ? initialDate : new Date());
        // Without maxDate, the upper year is the initial year plus 10.
        int maxYear = maxDate != null ? yearOf(maxDate) : cal.get(Calendar.YEAR) + 10;
        // Without minDate, the floor is 20 below the smaller of maxYear and the initial year, so
        // an initial date past maxDate still gets a range that ends at maxYear.
        int minYear = minDate != null ? yearOf(minDate) : Math.min(maxYear, cal.get(Calendar.YEAR)) - 20;

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        final NumberPicker year = picker(layout, minYear, maxYear, cal.get(Calendar.YEAR));
        final NumberPicker month = picker(layout, 1, 12, cal.get(Calendar.MONTH) + 1);
        // The day picker always spans 1 to 31; the real month length is applied only on confirm.
        final NumberPicker day = monthOnly ? null : picker(layout, 1, 31, cal.get(Calendar.DAY_OF_MONTH));

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar c = Calendar.getInstance();
                        // clear() zeroes the time fields, so the result is midnight of the chosen
                        // day, or of the 1st when monthOnly is set.
                        c.clear();
                        c.set(year.getValue(), month.getValue() - 1, 1);
                        if (day != null) {
                            // Caps the day at the month's real length; picking 31 with month 2 in
                            // a non-leap year gives the 28th.
                            c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        }
                        Date date = c.getTime();
                        // The clamp returns the bound object itself, so the listener can receive
                        // the same Date instance that was passed to the constructor.
                        if (maxDate != null && date.after(maxDate)) {
                            date = maxDate;
                        } else if (minDate != null && date.before(minDate)) {
                            date = minDate;
                        }
                        if (listener != null) {
                            listener.getDate(date);
                        }
                    }
                })
                .show();
    }

    private NumberPicker picker(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamps the starting value into [min, max]; an initial year above maxYear shows maxYear.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Blocks focus on the picker's inner text field, so the value changes only by scrolling,
        // not by typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker);
        return picker;
    }

    private static int yearOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }
}
