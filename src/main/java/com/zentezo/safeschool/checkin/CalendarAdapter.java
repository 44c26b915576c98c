/*
 * Builds the whole month grid in the constructor. It works out the column of day 1 and the month's
 * length, then fills the parallel marks and abnormal arrays, indexed by grid position, from the
 * class check-in list or the kid's records. getView only reads those arrays, so new data needs a
 * new adapter. The second constructor takes the kid's records from GlobalContext's month map and
 * passes no check entity. Weekend positions are added to the shared weekList on each construction,
 * and that list is never cleared here.
 */
package com.zentezo.safeschool.checkin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.model.CheckEntity;
import com.zentezo.safeschool.model.CheckInItem;
import com.zentezo.safeschool.model.MonthOfKidKaoqin;
import com.zentezo.safeschool.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 考勤日历: one month in a 7-column grid, position 0 a Sunday. Under each day number it shows the
 * class's "checked/total" count (class flow) or the kid's 刷卡/异常 (parent flow). Weekend days
 * go into globalContext.weekList, whose positions CalendarActivity does not open.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * Marked days are drawn green when the day is complete or shows 刷卡, and orange when it is
	 * abnormal.
	 */
	private static final int COLOR_NORMAL = Color.rgb(0x2e, 0x8b, 0x57);
	private static final int COLOR_ABNORMAL = Color.rgb(0xe0, 0x60, 0x20);

	private Context context;
	private int year;
	private int month;
	/** Today's day of the month, marked when the grid shows the current month. */
	private int today;
	/**
	 * This is the column of day 1. It is 0 for Sunday because DAY_OF_WEEK counts from SUNDAY = 1.
	 */
	private int startPosition;
	private int daysOfMonth;
	/**
	 * A null mark means the day has no record. These two arrays are sized with getCount, so they
	 * cover the padding cells too.
	 */
	private String[] marks;
	private boolean[] abnormal;

	public CalendarAdapter(Context context, Resources res, int year, int month, int day,
			String classId, String kidId, CheckEntity checkEntity, List<MonthOfKidKaoqin> kidRecords) {
		this.context = context;
		this.year = year;
		this.month = month;
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is 0-based, so one is added before it is compared with the 1-based month.
		boolean currentMonth = calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) + 1 == month;
		// A value of 0 turns the today highlight off for any month that is not the current one.
		this.today = currentMonth ? day : 0;
		// clear() resets every field, so set() gives exactly the first of the month and
		// DAY_OF_WEEK is computed for that day.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		startPosition = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// getCount depends on startPosition and daysOfMonth, so these arrays must be created after
		// both are set.
		marks = new String[getCount()];
		abnormal = new boolean[getCount()];

		List<Integer> weekList = GlobalContext.getInstance().weekList;
		// Positions with pos % 7 equal to 0 are Sundays and 6 are Saturdays. The contains check
		// keeps the shared list free of duplicates, since every month's grid uses the same
		// positions.
		for (int pos = startPosition; pos <= getEndPosition(); pos++) {
			if ((pos % 7 == 0 || pos % 7 == 6) && !weekList.contains(pos)) {
				weekList.add(pos);
			}
		}
		if (checkEntity != null && checkEntity.getCheckInList() != null) {
			for (CheckInItem item : checkEntity.getCheckInList()) {
				// toPosition gives -1 for a day it cannot parse or one outside this month, and
				// such records are skipped.
				int pos = toPosition(item.getDay());
				if (pos >= 0) {
					marks[pos] = item.getCheckedNum() + "/" + item.getCheckNum();
					// Only isAll "1" counts as normal; any other value, null included, marks the
					// day abnormal.
					abnormal[pos] = !"1".equals(item.getIsAll());
				}
			}
		}
		// Kid records are applied after the class list, so they overwrite it at the same position.
		if (kidRecords != null) {
			for (MonthOfKidKaoqin record : kidRecords) {
				int pos = toPosition(record.getDay());
				if (pos >= 0) {
					abnormal[pos] = !"1".equals(record.getCheckinType());
					marks[pos] = abnormal[pos] ? "异常" : "刷卡";
				}
			}
		}
	}

	/**
	 * For the kid flow: the month's records are those cached under kidId + "yyyy-MM".
	 */
	public CalendarAdapter(Context context, Resources res, int startYear, int startMonth, int year,
			int month, int day, String classId, String kidId) {
		// The map key is kidId followed by DateUtils.formatYearMonth(year, month).
		this(context, res, year, month, day, classId, kidId, null, GlobalContext.getInstance()
				.getMonthKaoqinMap().get(kidId + DateUtils.formatYearMonth(year, month)));
	}

	/**
	 * Grid position of a day given as "d" or "yyyy-MM-dd"; -1 when it is not a day of this month.
	 */
	private int toPosition(String day) {
		try {
			// The last dash-separated part is the day, so a value ending in "-09" gives 9 and a
			// bare "9" gives 9 too. A null day or text that is not a number throws, and the catch
			// turns that into -1.
			String[] parts = day.split("-");
			int number = Integer.parseInt(parts[parts.length - 1].trim());
			if (number >= 1 && number <= daysOfMonth) {
				// For example, with startPosition 3, day 9 lands at 3 + 9 - 1 = 11.
				return startPosition + number - 1;
			}
		} catch (Exception e) {
		}
		return -1;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public int getEndPosition() {
		return startPosition + daysOfMonth - 1;
	}

	/**
	 * The day number at this position, "" outside the month.
	 */
	public String getDateString(int position) {
		if (position < getStartPosition() || position > getEndPosition()) {
			return "";
		}
		return String.valueOf(position - startPosition + 1);
	}

	public String getYear() {
		return String.valueOf(year);
	}

	public String getMonth() {
		return String.valueOf(month);
	}

	@Override
	public int getCount() {
		// Rounds up to whole weeks. For a month that starts on a Wednesday (3) and has 31 days, (3
		// + 31 + 6) / 7 * 7 = 35 cells.
		return (startPosition + daysOfMonth + 6) / 7 * 7;
	}

	@Override
	public Object getItem(int position) {
		return getDateString(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			// The 56dp minimum height is converted to pixels by the screen density.
			cell.setMinHeight((int) (56 * context.getResources().getDisplayMetrics().density));
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		String date = getDateString(position);
		// Padding cells get an empty date and never have a mark.
		cell.setText(marks[position] == null ? date : date + "\n" + marks[position]);
		if (marks[position] != null) {
			cell.setTextColor(abnormal[position] ? COLOR_ABNORMAL : COLOR_NORMAL);
		} else {
			cell.setTextColor(position % 7 == 0 || position % 7 == 6 ? Color.GRAY : Color.DKGRAY);
		}
		// Day d sits at startPosition + d - 1, so today's cell is found the same way.
		boolean isToday = today > 0 && position == startPosition + today - 1;
		cell.setBackgroundColor(isToday ? Color.rgb(0xff, 0xf3, 0xc0) : Color.WHITE);
		return cell;
	}
}
