/*
 * Checks that the settings checkbox reached from home's bottom-left button turns reminder
 * notifications off and on. A one-shot reminder an hour ahead is added and the alarm it scheduled
 * is taken from the shadow alarm manager. That alarm is then fired through CalendarTest's helpers
 * with the switch in each position. Each toggle reopens home and settings, so the box's state is
 * read from what was stored, not from the last screen.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.remind.Remind;
import com.belvalor.xiangla.remind.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Job 31: the settings screen's reminder switch, which the reminder receiver obeys. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppHarness {

    private static CheckBox openSwitch() {
        // A fresh home each time, whose bottom-left button starts the settings screen read back
        // below.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.nav_bottom_left_iv).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        return (CheckBox) settings.findViewById(R.id.setting_schedule_reminders_cb);
    }

    @Test
    public void reminderSwitchStopsAndRestartsNotifications() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 1);
        Remind remind = new Remind(later);
        remind.title = "取快递";
        Reminder.addRemind(RuntimeEnvironment.getApplication(), remind);
        // Kept so the same alarm can be fired even after it has been cancelled.
        ShadowAlarmManager.ScheduledAlarm alarm = CalendarTest.alarms().peekNextScheduledAlarm();

        CheckBox scheduleReminders = openSwitch();
        assertTrue(scheduleReminders.isChecked());
        // The switch starts on; one tap turns it off.
        scheduleReminders.performClick();
        CalendarTest.goOff(alarm);
        // With the switch off, the alarm going off posts no notification.
        assertTrue(shadowOf(CalendarTest.notifications()).getAllNotifications().isEmpty());
        // The alarm that went off is spent; switching on sets it again.
        ((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);

        scheduleReminders = openSwitch();
        // The off state outlives the screen that set it.
        assertFalse(scheduleReminders.isChecked());
        scheduleReminders.performClick();
        // Switching on schedules the reminder again at the same trigger time.
        assertEquals(alarm.getTriggerAtMs(), CalendarTest.alarms().peekNextScheduledAlarm().getTriggerAtMs());
        CalendarTest.goOff(alarm);
        // The notification is posted under the reminder's id, with its title.
        assertEquals("取快递", shadowOf(shadowOf(CalendarTest.notifications()).getNotification(remind.id)).getContentTitle());
        // The one-shot reminder has gone off: no alarm is left.
        assertNull(CalendarTest.alarms().peekNextScheduledAlarm());
    }
}
