/*
 * Drives the calendar's reminder flow end to end under Robolectric. It goes from the home screen
 * into the month view, through the reminder screen and its three choice dialogs, and into the
 * reminder provider, the alarm manager and the notification raised when the alarm's broadcast
 * arrives. The static helpers read the shadowed alarm and notification managers and the provider,
 * so each step can be checked as it happens. goOff stands in for the system delivering the alarm.
 * Each test expects the store to start empty, as its counts of one show. Two more tests check
 * which cells the month grid marks and how the grid lays out weekdays and rows.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.remind.AlarmReceiver;
import com.belvalor.xiangla.remind.Remind;
import com.belvalor.xiangla.remind.Reminder;
import com.belvalor.xiangla.widget.CalendarView;
import com.belvalor.xiangla.widget.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Job 30: reminders from the calendar, their alarm and notification. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends AppHarness {

    /**
     * Returns the Robolectric shadow of the app's AlarmManager, which lets tests peek at scheduled
     * alarms and the PendingIntents they carry.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Queries every reminder row with no projection, selection or order; the caller owns the
     * cursor and closes it.
     */
    static Cursor reminds() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(Remind.Columns.CONTENT_URI,
                null, null, null, null);
    }

    /** Taps the cell of that day in the month the calendar shows. */
    private static Cell touchDay(CalendarView view, int day) {
        // Searches getMonthCells, the cells the month-marking test treats as the shown month's
        // own, so the match is that month's day and never a neighbouring month's padding cell.
        for (Cell cell : view.getMonthCells()) {
            if (cell.getDayOfMonth() == day) {
                Rect r = cell.getBound();
                // A down event alone at the cell centre is enough; the assertions after each call
                // show that CalendarView selects the day on it.
                CardEditing.touch(view, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
                return cell;
            }
        }
        // Reached when the day is not in the shown month, for instance when the caller did not
        // page to the right month first.
        throw new AssertionError("no day " + day);
    }

    /** Opens one of the three choice rows of the reminder screen, and returns its dialog. */
    private static Dialog open(AddNoticeActivity screen, int row) {
        // The click shows the row's dialog, and getLatestDialog returns the one just shown, so
        // rows must be opened one at a time.
        screen.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog dialog) {
        // btn_queding confirms the dialog. Idling the main looper runs any posted work, so the
        // row's label is updated before the caller reads it.
        dialog.findViewById(R.id.btn_queding).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The alarm goes off: Android hands its broadcast to the receiver the manifest names for it
     * (Robolectric registers no manifest receivers, so the test hands it over).
     */
    static void goOff(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm's PendingIntent keeps the broadcast intent it was built with, and
        // getSavedIntent recovers it.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // The first receiver the package manager resolves must be AlarmReceiver, which shows the
        // manifest routes this intent there before the test calls the receiver by hand.
        assertEquals(AlarmReceiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name);
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        // Lets work the receiver posts, such as the notification and any new alarm, finish before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reminderAddedOnTheCalendarAlarmsAndNotifies() {
        // CalendarActivity is built from the intent the home screen's date button actually
        // started, so the test follows the real navigation.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_page_date_btn).performClick();
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        CalendarActivity calendar = controller.get();
        CalendarView month = (CalendarView) calendar.findViewById(R.id.calendar_view);

        // Tomorrow, on the month view.
        Calendar day = Calendar.getInstance();
        // Tomorrow may fall in the next month, for example when today is the 31st. In that case
        // the next button pages forward once so the day is on screen.
        day.add(Calendar.DAY_OF_MONTH, 1);
        if (day.get(Calendar.MONTH) != month.getMonth()) {
            calendar.findViewById(R.id.calendar_next_btn).performClick();
        }
        // The title uses a 1-based month: March 2030 reads 2030年3月.
        assertEquals(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月", text(calendar, R.id.calendar_month_tv));
        Cell cell = touchDay(month, day.get(Calendar.DAY_OF_MONTH));
        // Neither month nor day is zero-padded, e.g. 2030-3-5, matching the day label.
        String date = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        assertEquals(date + " 的提醒", text(calendar, R.id.calendar_day_tv));
        assertFalse(cell.hasReminds());

        // "添加提醒": title, content, 10:00, 15 minutes ahead, every week.
        calendar.findViewById(R.id.nav_bottom_middle_tv).performClick();
        // The flag extra "add" is what makes the reminder screen create a new reminder; the edit
        // test checks for "edit".
        Intent add = shadowOf(calendar).getNextStartedActivity();
        assertEquals("add", add.getStringExtra("flag"));
        AddNoticeActivity notice = Robolectric.buildActivity(AddNoticeActivity.class, add).setup().get();
        ((EditText) notice.findViewById(R.id.et_biaoti)).setText("妈妈生日");
        ((EditText) notice.findViewById(R.id.et_content)).setText("记得打电话");
        Dialog time = open(notice, R.id.tv_shijian);
        // The time dialog opens on the day picked in the calendar, which shows the chosen date is
        // handed over.
        assertEquals(day.get(Calendar.DAY_OF_MONTH), ((DatePicker) time.findViewById(R.id.datepicker)).getDayOfMonth());
        ((TimePicker) time.findViewById(R.id.timepicker)).setHour(10);
        ((TimePicker) time.findViewById(R.id.timepicker)).setMinute(0);
        ok(time);
        // The label puts a weekday between the date and the time and writes the minute unpadded,
        // so 10:00 shows as " 10:0". The label itself is the failure message.
        assertTrue(text(notice, R.id.tv_shijian), text(notice, R.id.tv_shijian).startsWith(date + " 周") && text(notice, R.id.tv_shijian).endsWith(" 10:0"));
        Dialog advance = open(notice, R.id.tv_tixing);
        // radiobutton_2 is the 15-minute advance, as the label and the stored 900 seconds below
        // confirm.
        advance.findViewById(R.id.radiobutton_2).performClick();
        ok(advance);
        assertEquals("提前15分钟", text(notice, R.id.tv_tixing));
        Dialog repeat = open(notice, R.id.tv_chongfu);
        repeat.findViewById(R.id.radiobutton_repeat_4).performClick();
        ok(repeat);
        assertEquals("按周重复", text(notice, R.id.tv_chongfu));
        // Opened again and confirmed as they are, both keep their choice and its label.
        ok(open(notice, R.id.tv_tixing));
        ok(open(notice, R.id.tv_chongfu));
        assertEquals("提前15分钟", text(notice, R.id.tv_tixing));
        assertEquals("按周重复", text(notice, R.id.tv_chongfu));
        notice.findViewById(R.id.nav_bottom_right_tv).performClick();
        assertEquals("添加成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(notice.isFinishing());

        // Stored by the provider, and the alarm set for 09:45 tomorrow.
        Calendar due = (Calendar) day.clone();
        // 10:00 minus the 15-minute advance gives 09:45 tomorrow, with seconds and milliseconds
        // zeroed. stored.time and the alarm trigger must both equal this, while stored.hour stays
        // 10.
        due.set(Calendar.HOUR_OF_DAY, 9);
        due.set(Calendar.MINUTE, 45);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        Cursor c = reminds();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        Remind stored = new Remind(c);
        c.close();
        assertEquals("妈妈生日", stored.title);
        assertEquals("记得打电话", stored.label);
        assertEquals(10, stored.hour);
        // 900 seconds = 15 × 60.
        assertEquals(900, stored.advanceSeconds);
        assertEquals(Remind.WEEKLY_REPEAT, stored.repeatType);
        assertTrue(stored.enabled);
        assertEquals(due.getTimeInMillis(), stored.time);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // RTC_WAKEUP means a wall-clock trigger that wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(due.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.belvalor.xiangla.remind.ALARM_ALERT", broadcast.getAction());
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

        // Back on the calendar: the day lists it, and it marks that weekday from that day on.
        controller.pause().resume();
        // The pause and resume stand for coming back from the reminder screen. The list and marks
        // read after it show the calendar rebuilt them from the provider.
        ListView list = (ListView) calendar.findViewById(R.id.calendar_remind_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("妈妈生日", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.remind_tv)).getText());
        for (Cell other : month.getMonthCells()) {
            // d counts days from the reminder's day within this month. Weekly repeats mark d = 0,
            // 7, 14, … and no earlier day; a reminder on the 10th marks the 10th, 17th, 24th and
            // 31st.
            int d = other.getDayOfMonth() - day.get(Calendar.DAY_OF_MONTH);
            assertEquals("day " + other.getDayOfMonth(), d >= 0 && d % 7 == 0, other.hasReminds());
        }

        // The alarm goes off: the notification, which opens the calendar on the reminder's day.
        goOff(alarm);
        // The notification is posted under the reminder's row id.
        Notification n = shadowOf(notifications()).getNotification(stored.id);
        assertEquals("妈妈生日", shadowOf(n).getContentTitle());
        assertEquals("记得打电话", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CalendarActivity.class.getName(), open.getComponent().getClassName());
        // Building the calendar from the notification's intent must select the reminder's date, as
        // the day label shows.
        CalendarActivity opened = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
        assertEquals(date + " 的提醒", text(opened, R.id.calendar_day_tv));
        // A weekly reminder stays on, its alarm set again.
        c = reminds();
        // A weekly reminder stays enabled after firing, and the next scheduled alarm is still at
        // the due moment.
        c.moveToFirst();
        assertTrue(new Remind(c).enabled);
        c.close();
        assertEquals(due.getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    /**
     * A daily reminder that started a year ago applies to every date. Any marked cell outside the
     * shown month would therefore be a cell the view marked from another month.
     */
    @Test
    public void theMonthMarksOnlyItsOwnDays() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -1);
        Remind daily = new Remind(start);
        daily.repeatType = Remind.DAILY_REPEAT;
        // The reminder is added straight through Reminder, with no screens involved.
        Reminder.addRemind(RuntimeEnvironment.getApplication(), daily);
        CalendarView month = (CalendarView) Robolectric.buildActivity(CalendarActivity.class).setup().get()
                .findViewById(R.id.calendar_view);
        List<List<Cell[]>> shown = new ArrayList<List<Cell[]>>();
        // Every grid the view lays out is recorded, so the last entry is the current one,
        // including padding cells from neighbouring months.
        month.setOnCellsChangedListener(shown::add);
        month.refresh();
        for (Cell[] week : shown.get(shown.size() - 1)) {
            for (Cell cell : week) {
                // A cell must be marked exactly when it belongs to the shown month.
                assertEquals(month.getMonthCells().contains(cell), cell.hasReminds());
            }
        }
    }

    /**
     * Where weeks start on Monday too, each day sits under its weekday's title, whose columns start
     * on Sunday; the view is as tall as the rows of the month it shows, whichever way it got there.
     */
    @Test
    public void theGridShowsEachMonthsWeekdaysAndRows() {
        Locale before = Locale.getDefault();
        // Germany's locale starts weeks on Monday. The default is restored in finally so later
        // tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
            CalendarView month = (CalendarView) calendar.findViewById(R.id.calendar_view);
            List<List<Cell[]>> shown = new ArrayList<List<Cell[]>>();
            month.setOnCellsChangedListener(shown::add);
            // A year has months of five rows and of six.
            for (int i = 0; i < 12; i++) {
                calendar.findViewById(R.id.calendar_next_btn).performClick();
                checkGrid(month, shown);
            }
            // Then a month of the other number of rows than this one (February 2030 has five, June six).
            Calendar other = Calendar.getInstance();
            other.set(Calendar.DAY_OF_MONTH, 1);
            // The rows needed are the 1st's offset from Sunday plus the month's length; over 35
            // means six rows. For a 31-day month starting on Friday, 5 + 31 = 36 gives six rows,
            // so the test picks February 2030: it starts on Friday with 5 + 28 = 33, five rows.
            // Otherwise it picks June 2030, which starts on Saturday with 6 + 30 = 36, six rows.
            int m = other.get(Calendar.DAY_OF_WEEK) - 1 + other.getActualMaximum(Calendar.DAY_OF_MONTH) > 35
                    ? Calendar.FEBRUARY : Calendar.JUNE;
            // Day 15 keeps the date inside the month whatever day the calendar held.
            other.set(2030, m, 15);
            month.setTimeInMillis(other.getTimeInMillis());
            // Year × 12 + month compares year and month in one number.
            assertEquals(2030 * 12 + m, month.getYear() * 12 + month.getMonth());
            checkGrid(month, shown);
            // Going back to today must resize the view again.
            month.goToday();
            checkGrid(month, shown);
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Checks that each day sits in its weekday's column and that the view is exactly as tall as
     * the last grid's rows.
     */
    private static void checkGrid(CalendarView month, List<List<Cell[]>> shown) {
        // Lets the relayout after a month change finish before bounds and height are read.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar date = Calendar.getInstance();
        for (Cell cell : month.getMonthCells()) {
            date.set(month.getYear(), month.getMonth(), cell.getDayOfMonth());
            // left / width is the column index, 0 to 6. DAY_OF_WEEK − SUNDAY is 0 for Sunday, so
            // columns run from Sunday in every locale. A cell at left 300 with width 100 is column
            // 3, Wednesday.
            assertEquals(date.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, cell.getBound().left / cell.getBound().width());
        }
        List<Cell[]> rows = shown.get(shown.size() - 1);
        // The bottom of the last row's first cell must equal the view height, so a five-row month
        // leaves no blank sixth row.
        assertEquals(rows.get(rows.size() - 1)[0].getBound().bottom, month.getHeight());
    }

    @Test
    public void reminderEditedFromTheDayListAndIncompleteOnesRefused() {
        // The home screen is built only so the end of the test can check that saving an edit
        // leaves it open.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
        CalendarActivity calendar = controller.get();
        calendar.findViewById(R.id.nav_bottom_middle_tv).performClick();
        AddNoticeActivity notice = Robolectric.buildActivity(AddNoticeActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        ((EditText) notice.findViewById(R.id.et_biaoti)).setText("开会");
        ((EditText) notice.findViewById(R.id.et_content)).setText("   ");
        // Content of spaces only counts as empty. Saving is refused with a toast, the screen stays
        // open and no row is written.
        notice.findViewById(R.id.nav_bottom_right_tv).performClick();
        assertEquals("请完整填写您的提醒信息~", ShadowToast.getTextOfLatestToast());
        assertFalse(notice.isFinishing());
        assertEquals(0, reminds().getCount());
        ((EditText) notice.findViewById(R.id.et_content)).setText("三楼会议室");
        // Later today: a one-shot reminder due in two minutes (or just past, near midnight).
        Dialog time = open(notice, R.id.tv_shijian);
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        // The pickers are set only when two minutes from now is still today. Near midnight they
        // keep their default time, so the reminder may be just past.
        if (soon.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            ((TimePicker) time.findViewById(R.id.timepicker)).setHour(soon.get(Calendar.HOUR_OF_DAY));
            ((TimePicker) time.findViewById(R.id.timepicker)).setMinute(soon.get(Calendar.MINUTE));
        }
        ok(time);
        notice.findViewById(R.id.nav_bottom_right_tv).performClick();

        // Today's list shows it; a tap edits it.
        controller.pause().resume();
        ListView list = (ListView) calendar.findViewById(R.id.calendar_remind_lv);
        // populateItems makes the ListView create its rows, so there is a child at position 0 to
        // click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent edit = shadowOf(calendar).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("flag"));
        AddNoticeActivity editor = Robolectric.buildActivity(AddNoticeActivity.class, edit).setup().get();
        assertEquals("开会", text(editor, R.id.et_biaoti));
        ((EditText) editor.findViewById(R.id.et_biaoti)).setText("改期开会");
        // The editor opened from the list; the new date and time below move the reminder to 15
        // January 2100, 08:30.
        Dialog time2 = open(editor, R.id.tv_shijian);
        ((DatePicker) time2.findViewById(R.id.datepicker)).updateDate(2100, 0, 15);
        ((TimePicker) time2.findViewById(R.id.timepicker)).setHour(8);
        ((TimePicker) time2.findViewById(R.id.timepicker)).setMinute(30);
        // DatePicker months are 0-based, so updateDate(2100, 0, 15) means 15 January.
        ok(time2);
        // Other choices picked and then left, by picking the first again or by cancelling, are not kept.
        Dialog advance = open(editor, R.id.tv_tixing);
        // Picking option 3 and then option 1 leaves option 1, the immediate reminder with 0
        // seconds of advance.
        advance.findViewById(R.id.radiobutton_3).performClick();
        advance.findViewById(R.id.radiobutton_1).performClick();
        ok(advance);
        Dialog repeat = open(editor, R.id.tv_chongfu);
        repeat.findViewById(R.id.radiobutton_repeat_2).performClick();
        repeat.findViewById(R.id.radiobutton_repeat_1).performClick();
        ok(repeat);
        // A choice followed by btn_cancel must be dropped, leaving the labels checked below
        // unchanged.
        open(editor, R.id.tv_tixing).findViewById(R.id.radiobutton_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        open(editor, R.id.tv_chongfu).findViewById(R.id.radiobutton_repeat_3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("即时提醒", text(editor, R.id.tv_tixing));
        assertEquals("不重复", text(editor, R.id.tv_chongfu));
        editor.findViewById(R.id.nav_bottom_right_tv).performClick();
        assertEquals("修改成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // Saving the edit finishes only the editor, not the home screen beneath it.
        assertFalse(home.isFinishing());
        Cursor c = reminds();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        Remind r = new Remind(c);
        c.close();
        assertEquals("改期开会", r.title);
        assertEquals(2100, r.year);
        assertEquals(0, r.advanceSeconds);
        assertEquals(Remind.NOT_REPEAT, r.repeatType);
        Calendar due = Calendar.getInstance();
        // With no advance, the stored time and the alarm both fall at 08:30 on the new date.
        due.set(2100, 0, 15, 8, 30, 0);
        due.set(Calendar.MILLISECOND, 0);
        assertEquals(due.getTimeInMillis(), r.time);
        assertEquals(due.getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
        // Exactly one alarm is left, so the edit replaced the reminder's alarm rather than adding
        // a second.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
