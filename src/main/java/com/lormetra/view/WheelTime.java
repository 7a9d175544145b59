/*
 * Drives five WheelViews taken from a view: year, month, day, hour and minute. The year wheel runs
 * from this year to getEND_YEAR() + 2, and its last three items show labels instead of numbers.
 * The day adapter is rebuilt whenever the year or month changes, so the day count matches that
 * month. setPicker turns values into wheel indices, and getTime turns indices back into
 * "yyyy-MM-dd HH:mm" by adding each wheel's first value.
 */
package com.lormetra.view;

import android.view.View;

import com.lormetra.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 年、月、日、时、分五个滚轮（TimePopupWindow 的内容）。
 * 年份从今年到 getEND_YEAR()+2，最后三项显示为“一万年”“一辈子”“无期限”。
 */
public class WheelTime {
	private static final String[] END_LABELS = {"一万年", "一辈子", "无期限"};

	private final WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	private final int startYear;

	/** 今年 + 100：这一年及后两年代表 一万年 / 一辈子 / 无期限 */
	public static int getEND_YEAR() {
		// The value is read from the clock on each call, while the constructor captures it once.
		return Calendar.getInstance().get(Calendar.YEAR) + 100;
	}

	public WheelTime(View view) {
		startYear = Calendar.getInstance().get(Calendar.YEAR);
		final int endYear = getEND_YEAR();
		wv_year = (WheelView) view.findViewById(R.id.wheel_year);
		wv_month = (WheelView) view.findViewById(R.id.wheel_month);
		wv_day = (WheelView) view.findViewById(R.id.wheel_day);
		wv_hours = (WheelView) view.findViewById(R.id.wheel_hour);
		wv_mins = (WheelView) view.findViewById(R.id.wheel_min);
		// The wheel has (endYear + 2) - startYear + 1 = 103 items, and indices 100 to 102 are the
		// label years.
		wv_year.setAdapter(new NumberAdapter(startYear, endYear + 2, "%d年") {
			@Override
			public String getItem(int index) {
				int year = startYear + index;
				// year - endYear is 0, 1 or 2, which picks one of the three labels.
				return year >= endYear ? END_LABELS[year - endYear] : super.getItem(index);
			}
		});
		wv_month.setAdapter(new NumberAdapter(1, 12, "%d月"));
		wv_hours.setAdapter(new NumberAdapter(0, 23, "%02d时"));
		wv_mins.setAdapter(new NumberAdapter(0, 59, "%02d分"));
		updateDays();
		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}

			@Override
			public void onChanged(WheelViews wheels, int oldValue, int newValue) {
			}
		};
		wv_year.addChangingListener(dayUpdater);
		wv_month.addChangingListener(dayUpdater);
	}

	/** 日的个数随年月变化 */
	private void updateDays() {
		// The month index 0..11 already matches Calendar's 0-based month. Example: year index 1
		// with month index 1 is February of next year, 28 or 29 days. Label years use their real
		// number, startYear + index.
		int days = new GregorianCalendar(startYear + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setAdapter(new NumberAdapter(1, days, "%d日"));
	}

	/** month 从 0 开始；早于今年的取今年 */
	public void setPicker(int year, int month, int day, int hour, int minute) {
		int yearIndex = year - startYear;
		// The index is clamped: an earlier year selects index 0, and a year past the range selects
		// the last label.
		wv_year.setCurrentItem(Math.max(0, Math.min(wv_year.getAdapter().getItemsCount() - 1, yearIndex)));
		wv_month.setCurrentItem(month);
		// Days are rebuilt before the day is set, so the clamp uses the chosen month's length: day
		// 31 in April gives min(31, 30) - 1 = 29, which is the 30th.
		updateDays();
		wv_day.setCurrentItem(Math.min(day, wv_day.getAdapter().getItemsCount()) - 1);
		wv_hours.setCurrentItem(hour);
		wv_mins.setCurrentItem(minute);
	}

	public void setCyclic(boolean cyclic) {
		wv_year.setCyclic(cyclic);
		wv_month.setCyclic(cyclic);
		wv_day.setCyclic(cyclic);
		wv_hours.setCyclic(cyclic);
		wv_mins.setCyclic(cyclic);
	}

	/** 选中的时间，格式 yyyy-MM-dd HH:mm */
	public String getTime() {
		// A label year still prints its numeric year, for example startYear + 100 for the first
		// label.
		return String.format(Locale.US, "%d-%02d-%02d %02d:%02d", startYear + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1, wv_hours.getCurrentItem(),
				wv_mins.getCurrentItem());
	}

	/** min..max 的数字项 */
	private static class NumberAdapter implements WheelAdapter {
		private final int min, max;
		private final String format;

		NumberAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive: 0..59 gives 60 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format(Locale.US, format, min + index);
		}

		@Override
		public int getMaximumLength() {
			// The width is that of the largest value formatted: "%02d分" with 59 gives "59分", 3
			// chars.
			return String.format(Locale.US, format, max).length();
		}
	}
}
