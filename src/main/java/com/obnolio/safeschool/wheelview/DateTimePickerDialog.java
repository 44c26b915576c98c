/*
 * Holds five NumberPicker wheels for year, month, day, hour and minute, all built in the
 * constructor. onCreate adds them to the layout according to mode. Changes to the year or month
 * re-limit the day wheel through updateDays, so the wheel never offers a day past the end of the
 * month. On OK the dialog is dismissed and the listener receives the wheel values. In mode 3, day,
 * hour and minute come from the constructor arguments instead.
 */
package com.obnolio.safeschool.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Wheel picker in a dialog. Mode 2 picks date and time (year, month, day, hour, minute); mode 3 picks
 * year and month. The month is given 0-based (as Calendar.MONTH) and handed back 1-based; fields a
 * mode does not show come back as given.
 */
public class DateTimePickerDialog extends Dialog {

	public interface OnWheelSelectedListener {
		void onSelected(int year, int month, int day, int hour, int minute);
	}

	private int mode;
	private OnWheelSelectedListener listener;
	private NumberPicker yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
	private int day, hour, minute;

	public DateTimePickerDialog(Context context, int mode, OnWheelSelectedListener listener, int year, int month,
			int day, int hour, int minute) {
		super(context);
		this.mode = mode;
		this.listener = listener;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		// The year wheel spans ten years either side of the given year: year Y gives Y-10 to Y+10.
		yearWheel = newWheel(year - 10, year + 10, year);
		// The wheel runs 1 to 12, so the 0-based month is shifted up by one here. The listener
		// later receives the 1-based wheel value unchanged.
		monthWheel = newWheel(1, 12, month + 1);
		// A day of 0 or less is raised to 1 to fit the wheel's minimum. updateDays then lowers the
		// maximum to the length of the month.
		dayWheel = newWheel(1, 31, Math.max(day, 1));
		hourWheel = newWheel(0, 23, hour);
		minuteWheel = newWheel(0, 59, minute);
		// A single listener serves both wheels because a change of either year or month can change
		// the length of the month.
		NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearWheel.setOnValueChangedListener(monthChange);
		monthWheel.setOnValueChangedListener(monthChange);
		// Runs once so the starting month's length applies before the dialog is first shown.
		updateDays();
	}

	private NumberPicker newWheel(int min, int max, int value) {
		NumberPicker wheel = new NumberPicker(getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		return wheel;
	}

	/** Limits the day wheel to the days of the chosen month. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops all other fields, so set(year, month, 1) means exactly the first of the
		// chosen month; the month goes back to 0-based. For February, getActualMaximum gives 29 in
		// a leap year and 28 otherwise.
		calendar.clear();
		calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
		dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only mode 3 gets the year-and-month title; every other mode gets the time title.
		setTitle(mode == 3 ? "选择年月" : "选择时间");
		LinearLayout wheels = new LinearLayout(getContext());
		wheels.addView(yearWheel);
		wheels.addView(monthWheel);
		if (mode != 3) {
			wheels.addView(dayWheel);
			wheels.addView(hourWheel);
			wheels.addView(minuteWheel);
		}
		Button okButton = new Button(getContext());
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() runs before the listener is called.
				dismiss();
				if (listener != null) {
					// Only mode 3 is special-cased, so any other mode value shows and returns all
					// five wheels.
					boolean dateTime = mode != 3;
					listener.onSelected(yearWheel.getValue(), monthWheel.getValue(),
							dateTime ? dayWheel.getValue() : day, dateTime ? hourWheel.getValue() : hour,
							dateTime ? minuteWheel.getValue() : minute);
				}
			}
		});
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(wheels);
		content.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(content);
	}
}
