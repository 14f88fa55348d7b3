/*
 * onCreate builds the views and sets the chosen day to today. Every onResume reloads all
 * reminders, moves to a notification's reminder if one was passed, then redraws the month, the day
 * marks and the day's list. The chosen day (year, month, day) is shared by cell touches, the day
 * list and the add button. Paging months only moves the calendar view. CalendarView keeps its own
 * shown month, which showMonth steps toward a target.
 */
package com.belvalor.xiangla.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.RemindListAdapter;
import com.belvalor.xiangla.remind.Remind;
import com.belvalor.xiangla.widget.CalendarView;
import com.belvalor.xiangla.widget.Cell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历: a month with the days that have reminders marked, and the reminders of the chosen day
 * (today at first). A reminder opens for editing; "添加提醒" adds one on the chosen day. A reminder
 * notification opens this screen on the reminder's day (extra "intent.extra.alarm", or "alarm_id").
 */
@NavigationConfig("日历")
public class CalendarActivity extends NetworkActivity implements CalendarView.OnCellTouchListener,
		AdapterView.OnItemClickListener {

	private CalendarView calendarView;
	private TextView monthTv;
	private TextView dayTv;
	private ListView remindLv;
	private RemindListAdapter adapter;
	/**
	 * Every reminder in the provider; showDay filters this list.
	 */
	private List<Remind> reminds = new ArrayList<Remind>();
	/** The chosen day; month is zero-based as in Calendar. */
	private int year;
	private int month;
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		calendarView = (CalendarView) findViewById(R.id.calendar_view);
		monthTv = (TextView) findViewById(R.id.calendar_month_tv);
		dayTv = (TextView) findViewById(R.id.calendar_day_tv);
		remindLv = (ListView) findViewById(R.id.calendar_remind_lv);
		remindLv.setEmptyView(findViewById(R.id.calendar_remind_empty_tv));
		adapter = new RemindListAdapter(this);
		remindLv.setAdapter(adapter);
		remindLv.setOnItemClickListener(this);
		calendarView.setOnCellTouchListener(this);
		findViewById(R.id.calendar_previous_btn).setOnClickListener(this);
		findViewById(R.id.calendar_next_btn).setOnClickListener(this);
		getBottomNavigationBar().setTitle("添加提醒");

		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH);
		// Today is the first chosen day; onResume may replace it.
		day = today.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Reminders are read again on every resume, so one added or edited meanwhile shows up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Loaded before getNotifiedRemind, which looks ids up in this list.
		reminds = loadReminds();
		Remind opened = getNotifiedRemind();
		if (opened != null) {
			// The notification's reminder is shown once; later resumes keep the chosen day.
			getIntent().removeExtra("intent.extra.alarm");
			getIntent().removeExtra("alarm_id");
			Calendar c = opened.getRemindCalendar();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		showMonth(year, month);
		// All reminders are passed so the view can mark their days.
		calendarView.setReminds(reminds);
		showDay();
	}

	private List<Remind> loadReminds() {
		List<Remind> list = new ArrayList<Remind>();
		Cursor cursor = getContentResolver().query(Remind.Columns.CONTENT_URI,
				Remind.Columns.ALARM_QUERY_COLUMNS, null, null, Remind.Columns.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new Remind(cursor));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * The reminder a notification opened this screen for, or null.
	 */
	private Remind getNotifiedRemind() {
		// A full reminder in the extra is used first. Otherwise the id is looked up among the
		// loaded reminders, and an id that is not found gives null.
		Remind remind = getIntent().getParcelableExtra("intent.extra.alarm");
		if (remind == null && getIntent().hasExtra("alarm_id")) {
			int id = getIntent().getIntExtra("alarm_id", -1);
			for (Remind r : reminds) {
				if (r.id == id) {
					remind = r;
				}
			}
		}
		return remind;
	}

	/**
	 * Turns the calendar view to the given month.
	 */
	private void showMonth(int y, int m) {
		// Months are counted from year 0, so one comparison also covers year changes. From month
		// 11 of year Y (index 12Y+11) to month 1 of Y+1 (index 12Y+13) takes two nextMonth calls.
		int target = y * 12 + m;
		while (calendarView.getYear() * 12 + calendarView.getMonth() < target) {
			calendarView.nextMonth();
		}
		while (calendarView.getYear() * 12 + calendarView.getMonth() > target) {
			calendarView.previousMonth();
		}
		// Month is zero-based, hence the +1 in the label.
		monthTv.setText(calendarView.getYear() + "年" + (calendarView.getMonth() + 1) + "月");
	}

	/**
	 * Lists the reminders that fall on the chosen day.
	 */
	private void showDay() {
		List<Remind> dayReminds = new ArrayList<Remind>();
		for (Remind remind : reminds) {
			// isRemindInDay decides whether a reminder falls on the chosen day.
			if (remind.isRemindInDay(year, month, day)) {
				dayReminds.add(remind);
			}
		}
		adapter.setList(dayReminds);
		// The +1 turns the zero-based month into the usual month number.
		dayTv.setText(year + "-" + (month + 1) + "-" + day + " 的提醒");
	}

	@Override
	public void onTouch(Cell cell) {
		// Only days of the shown month can be chosen; the grey days of the months around it can't.
		if (calendarView.getMonthCells().contains(cell)) {
			year = calendarView.getYear();
			month = calendarView.getMonth();
			day = cell.getDayOfMonth();
			showDay();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's list for the chosen day, not reminds.
		AddNoticeActivity.launch(this, adapter.getList().get(position), "edit");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.calendar_previous_btn) {
			calendarView.previousMonth();
			// The view has already moved, so showMonth's loops do nothing and only the label
			// changes; the chosen day stays as it was.
			showMonth(calendarView.getYear(), calendarView.getMonth());
		} else if (v.getId() == R.id.calendar_next_btn) {
			calendarView.nextMonth();
			showMonth(calendarView.getYear(), calendarView.getMonth());
		} else if (v.getId() == R.id.nav_bottom_middle_tv) {
			// A new reminder on the chosen day, at the current time of day.
			Calendar c = Calendar.getInstance();
			// Only year, month and day are set, so the hour and minute stay those of now.
			c.set(year, month, day);
			AddNoticeActivity.launch(this, new Remind(c), "add");
		}
	}
}
