// Stand-in for the AndroidPicker library (cn.qqtheme.framework.picker), which can't be had here.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** 年/月/日三列 NumberPicker 的对话框，确定时回调选中的日期（月、日补足两位）。 */
public class DatePicker {
    public static final int YEAR_MONTH_DAY = 0;

    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int startYear = 1970, endYear = 2050;
    private int year = 2000, month = 1, day = 1;
    private OnDatePickListener listener;

    /**
     * The mode is ignored, so three year, month and day columns always show. The real DatePicker
     * drops a column in its year-month and month-day modes.
     */
    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final NumberPicker y = column(startYear, endYear, year);
        final NumberPicker m = column(1, 12, month);
        final NumberPicker d = column(1, days(y.getValue(), m.getValue()), day);
        NumberPicker.OnValueChangeListener fixDays = (p, oldVal, newVal) -> d.setMaxValue(days(y.getValue(), m.getValue()));
        y.setOnValueChangedListener(fixDays);
        m.setOnValueChangedListener(fixDays);
        LinearLayout layout = new LinearLayout(activity);
        for (NumberPicker p : new NumberPicker[]{y, m, d}) {
            layout.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(activity).setView(layout).setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Only year-month-day listeners get a callback. Any other OnDatePickListener
                    // is never answered in this stub.
                    if (listener instanceof OnYearMonthDayPickListener) {
                        ((OnYearMonthDayPickListener) listener).onDatePicked(String.valueOf(y.getValue()),
                                String.format("%02d", m.getValue()), String.format("%02d", d.getValue()));
                    }
                }).show();
    }

    private NumberPicker column(int min, int max, int value) {
        NumberPicker p = new NumberPicker(activity);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(Math.max(min, Math.min(value, max))); // 不能让 NumberPicker 把越界值绕回
        return p;
    }

    private static int days(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
