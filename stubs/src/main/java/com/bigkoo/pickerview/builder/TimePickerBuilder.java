// Stand-in for the TimePickerBuilder of Android-PickerView (not served): builds a bottom dialog with year, month and day
// wheels inside a date range; confirming hands the chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview.builder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * On Android-PickerView the content text size applies to the wheels on every Android version. Here
 * NumberPicker.setTextSize exists only from Android 10 (API 29), so on older devices
 * setContentTextSize changes only the row height worked out in build, and the wheels keep the
 * platform's text size.
 */
public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private int subCalSize = 17;
    private int contentTextSize = 18;
    private int submitColor = 0xFF057DFF;
    private int cancelColor = 0xFF057DFF;
    private int titleBgColor = 0xFFF5F5F5;
    private int dividerColor = 0xFFD5D5D5;
    private float lineSpacingMultiplier = 1.6f;
    private Calendar date;
    private Calendar start;
    private Calendar end;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Text size (sp) of the cancel and confirm buttons. */
    public TimePickerBuilder setSubCalSize(int size) {
        subCalSize = size;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    /** The day the wheels start on. */
    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /** The first and last day that can be chosen. */
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    /** Text size (sp) of the wheels. */
    public TimePickerBuilder setContentTextSize(int size) {
        contentTextSize = size;
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int color) {
        titleBgColor = color;
        return this;
    }

    /** Colour of the line between the button bar and the wheels. */
    public TimePickerBuilder setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    /** Row height of the wheels, as a multiple of their text size. */
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        return this;
    }

    public TimePickerView build() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button("取消", cancelColor);
        final TextView submit = button("确定", submitColor);
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2)));

        Calendar first = start != null ? start : day(1900, 0, 1);
        Calendar last = end != null ? end : day(2100, 11, 31);
        Calendar initial = date != null ? date : Calendar.getInstance();
        if (initial.before(first)) {
            initial = first;
        } else if (initial.after(last)) {
            initial = last;
        }
        final DateWheels wheels = new DateWheels(first, last);
        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.addView(wheels.year, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheelRow.addView(wheels.month, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheelRow.addView(wheels.day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.set(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH) + 1, initial.get(Calendar.DAY_OF_MONTH));
        root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(5 * lineSpacingMultiplier * sp(contentTextSize))));

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onTimeSelect(day(wheels.year.getValue(), wheels.month.getValue() - 1, wheels.day.getValue()).getTime(), submit);
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new TimePickerView(dialog);
    }

    private TextView button(String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, subCalSize);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }

    /** Year, month (1-12) and day wheels kept inside [first, last]. */
    private class DateWheels {
        final NumberPicker year = wheel();
        final NumberPicker month = wheel();
        final NumberPicker day = wheel();
        private final Calendar first;
        private final Calendar last;

        DateWheels(Calendar first, Calendar last) {
            this.first = first;
            this.last = last;
            NumberPicker.OnValueChangeListener onChange = (picker, oldValue, newValue) -> set(year.getValue(), month.getValue(), day.getValue());
            year.setOnValueChangedListener(onChange);
            month.setOnValueChangedListener(onChange);
        }

        private NumberPicker wheel() {
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setWrapSelectorWheel(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.setTextSize(sp(contentTextSize));
            }
            return picker;
        }

        /** Shows this day, moved into the range, narrowing each wheel to the values the range allows. */
        void set(int y, int m, int d) {
            int firstYear = first.get(Calendar.YEAR), lastYear = last.get(Calendar.YEAR);
            y = range(year, firstYear, lastYear, y, "年");
            int firstMonth = y == firstYear ? first.get(Calendar.MONTH) + 1 : 1;
            int lastMonth = y == lastYear ? last.get(Calendar.MONTH) + 1 : 12;
            m = range(month, firstMonth, lastMonth, m, "月");
            int firstDay = y == firstYear && m == firstMonth ? first.get(Calendar.DAY_OF_MONTH) : 1;
            int lastDay = y == lastYear && m == lastMonth ? last.get(Calendar.DAY_OF_MONTH)
                    : day(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            range(day, firstDay, lastDay, d, "日");
        }

        private int range(NumberPicker picker, int min, int max, int value, String unit) {
            value = Math.max(min, Math.min(max, value));
            String[] labels = new String[max - min + 1];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = (min + i) + unit;
            }
            // The labels are dropped first: the picker refuses a range longer than the labels it holds.
            picker.setDisplayedValues(null);
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setDisplayedValues(labels);
            picker.setValue(value);
            return value;
        }
    }
}
