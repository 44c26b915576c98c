/*
 * Shows a full-screen popup with year, month and day wheels for picking a date from 1950 up to the
 * current year, and reports the pick as suffixed text through OnDateSelectedListener. The
 * constructor fills the year, month and day lists, binds each one to a DateAdapter and positions
 * the wheels on today's date. Changing the year or month updates year and month, recomputes maxDay
 * through updateMaxDay and refills the day list, which the day adapter shares, so the day wheel
 * follows the month's length. Confirm hands selectedYearText, selectedMonthText and
 * selectedDayText to the listener, and the popup is then dismissed.
 */
package com.zentezo.safeschool.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePickerPopup extends PopupWindow implements View.OnClickListener {

	private TextView confirmButton;
	private TextView cancelButton;
	private DateWheelView yearWheel;
	private DateWheelView monthWheel;
	private DateWheelView dayWheel;

	private ArrayList<String> years = new ArrayList<String>();
	private ArrayList<String> months = new ArrayList<String>();
	private ArrayList<String> days = new ArrayList<String>();

	private DateAdapter yearAdapter;
	private DateAdapter monthAdapter;
	private DateAdapter dayAdapter;

	/**
	 * Text sizes for the item matching the selection and for all other items, applied by
	 * highlightSelected through TextView.setTextSize, which reads them as sp.
	 */
	private int selectedTextSize = 24;
	private int normalTextSize = 14;

	/**
	 * Bare numbers stored as strings, such as "2000", "3" and "5"; the field initializers set them
	 * to today before the constructor body runs.
	 */
	private String year = currentYear();
	private String month = currentMonth();
	private String day = currentDay();
	/**
	 * String forms of the last selectable month and of the month's day count, later parsed with
	 * Integer.parseInt; getYearIndex or setDate must set maxMonth, and updateMaxDay must set
	 * maxDay, before they are read.
	 */
	private String maxMonth;
	private String maxDay;

	/**
	 * Wheel texts with their 年, 月 or 日 suffix, such as "2000年", as passed to the listener on
	 * confirm.
	 */
	private String selectedYearText;
	private String selectedMonthText;
	private String selectedDayText;
	private Context context;
	private OnDateSelectedListener listener;

	private boolean initialized = false;

	public DatePickerPopup(Context context) {
		super(context);
		this.context = context;
		View popview = View
				.inflate(context, R.layout.dialog_myinfo_changedate, null);
		yearWheel = (DateWheelView) popview.findViewById(R.id.wv_birth_year);
		monthWheel = (DateWheelView) popview.findViewById(R.id.wv_birth_month);
		dayWheel = (DateWheelView) popview.findViewById(R.id.wv_birth_day);
		confirmButton = (TextView) popview.findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView) popview.findViewById(R.id.btn_myinfo_cancel);
		setContentView(popview);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可获得焦点
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x88000000);
		setBackgroundDrawable(dw);

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// setDate is the only code that sets initialized, and it cannot have run yet, so this
		// always resets to today.
		if (!initialized) {
			resetToToday();
		}
		fillYears();
		// getYearIndex also sets maxMonth, which the fillMonths call below reads, so it must run
		// first.
		yearAdapter = new DateAdapter(context, years, getYearIndex(year),
				selectedTextSize, normalTextSize);
		yearWheel.setVisibleItems(5);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(getYearIndex(year));

		fillMonths(Integer.parseInt(maxMonth));
		monthAdapter = new DateAdapter(context, months, getMonthIndex(month),
				selectedTextSize, normalTextSize);
		monthWheel.setVisibleItems(5);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(getMonthIndex(month));

		fillDays(Integer.parseInt(maxDay));
		dayAdapter = new DateAdapter(context, days, Integer.parseInt(day) - 1,
				selectedTextSize, normalTextSize);
		dayWheel.setVisibleItems(5);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(Integer.parseInt(day) - 1);

		yearWheel.addChangingListener(new DateWheelChangeListener() {

			@Override
			public void onValueChanged(DateWheelView wheel, int oldValue,
					int newValue) {
				String currentYear = (String) yearAdapter.getItemText(wheel
						.getCurrentItem());
				selectedYearText = currentYear;
				highlightSelected(selectedYearText, yearAdapter);
				// Strips the trailing 年 to keep the bare number. getYearIndex is called here only
				// for its side effect on maxMonth. The day list follows the year (February).
				year = currentYear.substring(0, currentYear.length() - 1)
						.toString();
				Log.d("currentYear==", year);
				getYearIndex(year);
				refillDays();
			}
		});
		// As with the month and day wheels, re-applies the text sizes once scrolling stops, so the
		// item that settled under the selection is enlarged.
		yearWheel.addScrollingListener(new DateWheelStateListener() {
			@Override
			public void onScrollStarted(DateWheelView wheel) {
			}

			@Override
			public void onScrollEnded(DateWheelView wheel) {
				String currentYear = (String) yearAdapter.getItemText(wheel
						.getCurrentItem());
				highlightSelected(currentYear, yearAdapter);
			}
		});

		monthWheel.addChangingListener(new DateWheelChangeListener() {

			@Override
			public void onValueChanged(DateWheelView wheel, int oldValue,
					int newValue) {
				String currentMonth = (String) monthAdapter.getItemText(wheel
						.getCurrentItem());
				selectedMonthText = currentMonth;
				highlightSelected(selectedMonthText, monthAdapter);
				// Strips the trailing 月: 3月 gives "3", and 11月 gives "11".
				month = selectedMonthText.substring(0, selectedMonthText.length() - 1);
				getMonthIndex(month);
				refillDays();
			}

		});
		monthWheel.addScrollingListener(new DateWheelStateListener() {
			@Override
			public void onScrollStarted(DateWheelView wheel) {

			}

			@Override
			public void onScrollEnded(DateWheelView wheel) {
				String currentMonth = (String) monthAdapter.getItemText(wheel
						.getCurrentItem());
				highlightSelected(currentMonth, monthAdapter);
			}
		});

		dayWheel.addChangingListener(new DateWheelChangeListener() {

			@Override
			public void onValueChanged(DateWheelView wheel, int oldValue,
					int newValue) {
				String currentDay = (String) dayAdapter.getItemText(wheel
						.getCurrentItem());
				highlightSelected(currentDay, dayAdapter);
				selectedDayText = currentDay;
			}
		});
		dayWheel.addScrollingListener(new DateWheelStateListener() {
			@Override
			public void onScrollStarted(DateWheelView wheel) {
			}

			@Override
			public void onScrollEnded(DateWheelView wheel) {
				String currentDay = (String) dayAdapter.getItemText(wheel
						.getCurrentItem());
				highlightSelected(currentDay, dayAdapter);
			}
		});

	}

	/**
	 * Returns the year's position in the list by counting up from 1950: "2000" gives 50. A year
	 * outside 1950 to the current year gives the list's length, one past its end. Also sets
	 * maxMonth to the current month for the current year and to "12" for any other year.
	 */
	public int getYearIndex(String year) {

		int offset = 0;

		if (!year.equals(currentYear())) {
			maxMonth = "12";
		} else {
			maxMonth = currentMonth();
		}

		for (int i = 1950; i <= Integer.parseInt(currentYear()); i++) {
			if (i == Integer.parseInt(year)) {
				break;
			} else {
				offset++;
			}
		}

		return offset;
	}

	public void fillYears() {
		for (int i = 1950; i <= Integer.parseInt(currentYear()); i++) {
			String text = i + "年";
			years.add(text);
		}
	}

	public void fillMonths(int maxMonth) {
		months.clear();
		for (int i = 1; i <= 12; i++) {
			String text = i + "月";
			months.add(text);
		}
	}

	public void setOnDateSelectedListener( OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Compares each item view's text with selectedText, so the selection must be given in its
	 * suffixed form, such as "3月".
	 */
	public void highlightSelected(String selectedText, DateAdapter adapter) {
		ArrayList<View> items = adapter.getItemViews();
		int count = items.size();
		for (int i = 0; i < count; i++) {
			TextView textView = (TextView) items.get(i);
			String text = textView.getText().toString();
			if (selectedText.equals(text)) {
				textView.setTextSize(selectedTextSize);
			} else {
				textView.setTextSize(normalTextSize);
			}
		}
	}

	public void updateMaxDay(String year, String month) {
		// Gregorian rule: 2000 and 2016 are leap years and 1900 is not, so February gets 29 days
		// only for the first two.
		boolean isLeapYear = ((Integer.parseInt(year) % 4 == 0)
				&& (Integer.parseInt(year) % 100 != 0))
				|| (Integer.parseInt(year) % 400 == 0);
		for (int i = 1; i <= 12; i++) {

			switch (Integer.parseInt(month)) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				maxDay = "31";
				break;

			case 2:
				if (isLeapYear) {
					maxDay = "29";
				} else {
					maxDay = "28";
				}
				break;

			case 4:
			case 6:
			case 9:
			case 11:
				maxDay = "30";
				break;
			}
		}

	}

	/**
	 * Takes bare numbers and stores both the suffixed texts reported on confirm and the bare
	 * values that the wheel listeners work from; it does not move the wheels.
	 */
	public void setDate(String year, String month, String day) {
		selectedYearText = year + "年";
		selectedMonthText = month + "月";
		selectedDayText = day + "日";
		initialized = true;
		this.year = year;
		this.month = month;
		this.day = day;
		if (year == currentYear()) {
			maxMonth = currentMonth();
		} else {
			maxMonth = "12";
		}
		updateMaxDay(year, month);
	}

	/**
	 * Sets maxDay for the stored year and the given month, then returns month - 1: "3" gives 2,
	 * and "12" gives 11 because the loop ends with offset at 11.
	 */
	public int getMonthIndex(String month) {
		updateMaxDay(year, month);
		int offset = 0;
		for (int i = 1; i < 12; i++) {
			if (Integer.parseInt(month) == i) {
				break;
			} else {
				offset++;
			}
		}
		return offset;
	}

	public String currentYear() {
		return Calendar.getInstance().get(Calendar.YEAR) + "";
	}

	/**
	 * Refills the day wheel with the days of the selected year and month. A selected day the
	 * month lacks moves to the month's last day.
	 */
	private void refillDays() {
		// fillDays refills the same list instance that dayAdapter holds, so setting the adapter
		// again makes the wheel pick up the new count.
		updateMaxDay(year, month);
		fillDays(Integer.parseInt(maxDay));
		int current = dayWheel.getCurrentItem();
		dayWheel.setViewAdapter(dayAdapter);
		// Example: 31日 sits at index 30, and switching to April leaves 30 items, so the wheel
		// moves to index 29, which is 30日.
		if (current >= days.size()) {
			dayWheel.setCurrentItem(days.size() - 1);
		}
	}

	public void fillDays(int maxDay) {
		days.clear();
		for (int i = 1; i <= maxDay; i++) {
			String text = i + "日";
			days.add(text);
		}
	}

	public String currentMonth() {
		// Calendar.MONTH counts from 0, so January gives 0 and this returns "1".
		return (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";
	}

	public String currentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
	}

	public void resetToToday() {
		setDate(currentYear(), currentMonth(), currentDay());
		day = currentDay();
		month = currentMonth();
	}

	@Override
	public void onClick(View v) {
		// Compares by reference with the stored button; any other click, such as the cancel
		// button, only dismisses.
		if (v == confirmButton) {
			if (listener != null) {
				// The listener gets the suffixed texts, for example "2000年", "3月" and "5日"; with
				// no listener the popup still closes.
				listener.onClick(selectedYearText, selectedMonthText,
						selectedDayText);
				Log.d("cy", selectedYearText + selectedMonthText + selectedDayText);
			}
		} else {
			dismiss();
		}
		dismiss();
	}

	/**
	 * Serves a live view of one of the shared lists, so getItemsCount follows a clear and refill
	 * without needing a new adapter.
	 */
	private class DateAdapter extends AbstractWheelAdapter {

		ArrayList<String> items;

		protected DateAdapter(Context context, ArrayList<String> items,
				int currentItem, int selectedSize, int normalSize) {
			super(context, R.layout.item_birth_year, 0, currentItem, selectedSize,
					normalSize);
			this.items = items;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "" + items.get(index);
		}

	}

	public interface OnDateSelectedListener {
		abstract void onClick(String year, String month, String day);
	}

}
