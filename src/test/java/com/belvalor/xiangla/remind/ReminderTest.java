/*
 * Checks the reminder rules through Reminder.addRemind and AlarmReceiver: when a reminder falls
 * due, which alarm is scheduled, and what happens to an alarm that arrives late. remind() stores a
 * reminder offset from now. goesOff() hands the receiver the broadcast the alarm would bring.
 * enabled() reads the stored row back through the content provider. The application's alarm and
 * notification managers are shared within a test, so the next scheduled alarm reflects every
 * reminder added before it.
 */
package com.belvalor.xiangla.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;

import com.belvalor.xiangla.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The rules reminders rest on: when they fall due, and what the receiver does with late alarms. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppHarness {


    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The title carries the offset, so -10 gives 提醒-10, which the notification checks match on.
     * The later steps read r.id and r.time after addRemind has run.
     */
    private static Remind remind(int minutesFromNow, int repeatType) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        Remind r = new Remind(c);
        r.title = "提醒" + minutesFromNow;
        r.repeatType = repeatType;
        Reminder.addRemind(app(), r);
        return r;
    }

    /** The broadcast the alarm brings when the reminder goes off at its first moment. */
    private static void goesOff(Remind r) {
        // The copy's time is set to the reminder's own first moment, so the receiver sees the
        // alarm as due at that moment and not at a later recomputed one.
        Remind fired = new Remind(r.getRemindCalendar());
        fired.id = r.id;
        fired.title = r.title;
        fired.repeatType = r.repeatType;
        fired.time = r.getRemindCalendar().getTimeInMillis();
        // The broadcast carries the Remind as marshalled parcel bytes under the raw-alarm extra,
        // not as a Parcelable extra.
        Parcel p = Parcel.obtain();
        fired.writeToParcel(p, 0);
        Intent intent = new Intent("com.belvalor.xiangla.remind.ALARM_ALERT").setClass(app(), AlarmReceiver.class)
                .putExtra("intent.extra.alarm_raw", p.marshall());
        // The byte array from marshall() outlives the parcel, so the parcel can be recycled before
        // delivery.
        p.recycle();
        // onReceive is called directly, so the receiver runs synchronously and its effects can be
        // asserted straight after.
        new AlarmReceiver().onReceive(app(), intent);
    }

    private static boolean enabled(Remind r) {
        // The _id filter selects this reminder's row, which is read into a Remind only for its
        // enabled flag.
        Cursor c = app().getContentResolver().query(Remind.Columns.CONTENT_URI, null, "_id=?",
                new String[] { String.valueOf(r.id) }, null);
        c.moveToFirst();
        boolean on = new Remind(c).enabled;
        c.close();
        return on;
    }

    @Test
    public void lateAlarmsNotifyWithinHalfAnHourAndRepeatsMoveOn() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Ten and sixty minutes ago fall on either side of half an hour. The first one is still
        // notified when it goes off; the second is disabled without a notification.
        Remind late = remind(-10, Remind.NOT_REPEAT);
        Remind stale = remind(-60, Remind.NOT_REPEAT);
        // A one-shot reminder keeps its passed moment and sets no alarm.
        assertEquals(late.getRemindCalendar().getTimeInMillis(), late.time);
        // Neither past one-shot reminder has scheduled an alarm.
        assertNull(shadowOf(am).peekNextScheduledAlarm());

        goesOff(late);
        assertEquals("提醒-10", shadowOf(shadowOf(nm).getNotification(late.id)).getContentTitle());
        // A one-shot reminder is disabled after going off, whether it notified or not.
        assertFalse(enabled(late));
        goesOff(stale);
        assertNull(shadowOf(nm).getNotification(stale.id));
        assertFalse(enabled(stale));

        // A daily reminder that went off five minutes ago notifies and is due again tomorrow.
        Remind daily = remind(-5, Remind.DAILY_REPEAT);
        goesOff(daily);
        assertEquals("提醒-5", shadowOf(shadowOf(nm).getNotification(daily.id)).getContentTitle());
        assertTrue(enabled(daily));
        // The expected alarm is the first moment plus one calendar day, that is five minutes ago
        // plus a day, about 23 h 55 min from now.
        Calendar next = daily.getRemindCalendar();
        next.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(next.getTimeInMillis(), shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void monthlyAndYearlyRepeatsSkipMissingDays() {
        // now bounds every due time from below, since each must lie after the moment the test
        // began.
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        // The 31st, long past, repeats monthly. The next due moment must still be a 31st at 10:00,
        // so months without a 31st are skipped.
        c.set(2020, Calendar.JANUARY, 31, 10, 0);
        Remind monthly = new Remind(c);
        monthly.repeatType = Remind.MONTHLY_REPEAT;
        Calendar due = Calendar.getInstance();
        long soonest = Reminder.addRemind(app(), monthly);
        due.setTimeInMillis(soonest);
        assertEquals(31, due.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, due.get(Calendar.HOUR_OF_DAY));
        // 62 days is enough because months with 31 days are never more than 61 days apart, 31st to
        // 31st.
        assertTrue(due.getTimeInMillis() > now && due.getTimeInMillis() < now + 62L * 86400000);

        // A leap day repeating yearly must next fall on another 29th of February. That can be up
        // to four years away, hence the 4 × 366-day bound.
        c.set(2020, Calendar.FEBRUARY, 29, 8, 0);
        Remind yearly = new Remind(c);
        yearly.repeatType = Remind.YEARLY_REPEAT;
        due.setTimeInMillis(Reminder.addRemind(app(), yearly));
        // soonest keeps the earlier of the monthly and yearly due times. The final assertion
        // compares the next scheduled alarm with the least of these and the weekly one, because a
        // single next alarm serves all reminders added here.
        soonest = Math.min(soonest, due.getTimeInMillis());
        assertEquals(Calendar.FEBRUARY, due.get(Calendar.MONTH));
        assertEquals(29, due.get(Calendar.DAY_OF_MONTH));
        assertTrue(due.getTimeInMillis() > now && due.getTimeInMillis() < now + 4L * 366 * 86400000);

        // The advance counts: a weekly reminder at 10:00 one hour ahead falls due at 09:00.
        c = Calendar.getInstance();
        // Two days ahead at 10:00 puts both 10:00 and the 09:00 due moment in the future, so the
        // first weekly occurrence is that day itself.
        c.add(Calendar.DAY_OF_MONTH, 2);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        Remind weekly = new Remind(c);
        weekly.repeatType = Remind.WEEKLY_REPEAT;
        weekly.advanceSeconds = 3600;
        due.setTimeInMillis(Reminder.addRemind(app(), weekly));
        assertEquals(9, due.get(Calendar.HOUR_OF_DAY));
        // A one-hour advance keeps the due moment on the same day of the year.
        assertEquals(c.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        // The weekday shown beside the date is the date's own, though the advance crosses midnight.
        weekly.advanceSeconds = 86400;
        // With a full day of advance, the due moment lands on the day before. Yet the weekday
        // shown must be that of the date itself: Remind.weeks indexed by DAY_OF_WEEK minus one,
        // where Sunday is 1.
        assertEquals(Remind.weeks[c.get(Calendar.DAY_OF_WEEK) - 1], weekly.getDayOfWeekStr());
        // The soonest of the three is the alarm.
        assertEquals(Math.min(soonest, due.getTimeInMillis()), shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().getTriggerAtMs());
    }
}
