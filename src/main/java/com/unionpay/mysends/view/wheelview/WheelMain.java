/*
 * Ties the year, month, day, hour and minute wheels of one inflated layout into a date and time
 * picker. The constructor only looks the wheels up. initDateTimePicker gives each wheel its range
 * and starting value, sizes the text from screenheight, and hides the date or time wheels by mode.
 * It also hooks the year and month wheels so the day wheel's length follows them. getTime reads
 * the wheels back as text, and screenheight must be set before initDateTimePicker to affect the
 * text size.
 */
package com.unionpay.mysends.view.wheelview;

import android.view.View;

import com.unionpay.mysends.R;

import java.util.Calendar;

/**
 * 日期时间选择器：timepicker布局中的年、月、日、时、分五个滚轮。
 * hasSelectTime为1时选日期和时间，2只选日期，3只选时间
 */
public class WheelMain {

	private static final int START_YEAR = 1990, END_YEAR = 2100;

	/**
	 * Screen height in pixels, set by the caller. Zero or less makes the text size fall back to
	 * 30.
	 */
	public int screenheight;

	private int hasSelectTime;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;

	public WheelMain(View view, int hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	/**
	 * @param month 0起的月份（Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year.setRange(START_YEAR, END_YEAR, "%d");
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setRange(1, 12, "%02d");
		// The wheel shows 1 to 12, but its index is the zero-based month, so a month of 0 selects
		// January.
		wv_month.setCurrentItem(month);
		// The day range must exist before the day is selected, because setCurrentItem clamps to
		// the current range. Day 31 selects index 30 only once the range is 1 to 31.
		updateDays();
		wv_day.setCurrentItem(day - 1);
		wv_hours.setRange(0, 23, "%02d");
		wv_hours.setCurrentItem(h);
		wv_mins.setRange(0, 59, "%02d");
		wv_mins.setCurrentItem(m);

		// 年或月变了，日的天数跟着变
		OnWheelScrollListener daysListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// This runs when a drag ends. setRange then clamps a day past the new month's end,
				// so the 31st becomes the 29th on moving to February of a leap year.
				updateDays();
			}
		};
		wv_year.addScrollingListener(daysListener);
		wv_month.addScrollingListener(daysListener);

		// 字号按屏幕高度
		int textSize = screenheight > 0 ? screenheight / 50 : 30;
		WheelView[] wheels = { wv_year, wv_month, wv_day, wv_hours, wv_mins };
		for (WheelView wheel : wheels) {
			wheel.setTextSize(textSize);
		}
		int dateVisibility = hasSelectTime == 3 ? View.GONE : View.VISIBLE;
		int timeVisibility = hasSelectTime == 2 ? View.GONE : View.VISIBLE;
		wv_year.setVisibility(dateVisibility);
		wv_month.setVisibility(dateVisibility);
		wv_day.setVisibility(dateVisibility);
		wv_hours.setVisibility(timeVisibility);
		wv_mins.setVisibility(timeVisibility);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// After clear only the year and month are set, so those two alone decide the month's
		// length.
		c.clear();
		c.set(Calendar.YEAR, getYear());
		c.set(Calendar.MONTH, wv_month.getCurrentItem());
		// getActualMaximum gives 29 for February in a leap year and 28 otherwise, so the range
		// follows leap years.
		wv_day.setRange(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d");
	}

	private int getYear() {
		// The wheel's index counts from its minimum, so index 10 on a wheel starting at 1990 is
		// 2000.
		return wv_year.getMinValue() + wv_year.getCurrentItem();
	}

	/**
	 * @return 日期"yyyy-MM-dd"、时间"HH:mm"，或两者以空格相连
	 */
	public String getTime() {
		// Month and day indexes are zero-based, so one is added to each. The hour and minute
		// wheels start at 0, so their index is the value itself.
		String date = String.format("%d-%02d-%02d", getYear(), wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		String time = String.format("%02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
		if (hasSelectTime == 2) {
			return date;
		} else if (hasSelectTime == 3) {
			return time;
		}
		return date + " " + time;
	}
}
