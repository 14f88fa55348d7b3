/*
 * Handles reminder broadcasts while the "scheduleReminders" preference is on, which it is by
 * default. A killed alarm gets its notification rewritten as silenced, and a snooze cancel clears
 * the saved snooze through Reminder. An alert broadcast rebuilds the Remind from raw parcel bytes,
 * updates scheduling through Reminder, and then posts a notification only if the alarm is less
 * than half an hour old. The remind's id serves both as notification id and as pending-intent
 * request code, so a later notification for the same remind replaces the earlier one.
 */
package com.belvalor.xiangla.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.util.Log;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.ui.CalendarActivity;
import com.belvalor.xiangla.util.Utils;

/**
 * Receives remind broadcasts and shows the matching notifications.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/** If the alarm is older than STALE_WINDOW, ignore. */
	private final static int STALE_WINDOW = 30 * 60 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("action:" + intent.getAction());
		// The setting is read through the application context with a default of true; when it is
		// false, every action is ignored.
		if (Utils.getSharedPreferences(XianglaApplication.getContext(), "scheduleReminders", true)) {
			if ("alarm_killed".equals(intent.getAction())) {
				// The alarm has been killed, update the notification
				updateNotification(context, (Remind) intent.getParcelableExtra("intent.extra.alarm"), intent.getIntExtra("alarm_killed_timeout", -1));
				return;
			} else if ("cancel_snooze".equals(intent.getAction())) {
				Reminder.saveSnoozeAlert(context, -1, -1L);
				return;
			} else if ("com.belvalor.xiangla.remind.ALARM_ALERT".equals(intent.getAction())) {
				Remind alarm = null;
				// Grab the alarm from the intent.
				byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
				// The remind comes as marshalled bytes; setDataPosition(0) is needed because
				// unmarshall leaves the position at the end, and the CREATOR reads from the
				// current position.
				if (data != null) {
					Parcel in = Parcel.obtain();
					in.unmarshall(data, 0, data.length);
					in.setDataPosition(0);
					alarm = Remind.CREATOR.createFromParcel(in);
				}

				if (alarm == null) {
					Log.v("RemindDebug", "Failed to parse the alarm from the intent");
					// With no parsable remind, nothing is shown and only the next alert is
					// rescheduled.
					Reminder.setNextAlert(context);
					return;
				}

				// Disable this snooze alert 
				Reminder.disableSnoozeAlert(context, alarm.id);

				// One-shot reminds are disabled after firing, while repeating ones have their next
				// alert scheduled; both happen even when the alarm turns out to be stale.
				if (alarm.repeatType == Remind.NOT_REPEAT) {
					Reminder.enableRemind(context, alarm.id, false);
				} else {
					Reminder.setNextAlert(context);
				}

				long time = System.currentTimeMillis();
				// STALE_WINDOW is 30*60*1000 = 1,800,000 ms; an alarm due at 10:00 that arrives at
				// 10:31 is ignored, while one arriving at 10:29 is shown.
				if (time > alarm.time + STALE_WINDOW) {
					Log.v("RemindDebug", "Ignoring stale alarm");
				} else {
					// Hold a cpu wake lock while the alert is shown.
					AlarmAlertWakeLock.acquireCpuWakeLock(context);

					/* Close dialogs and window shade */
					Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					context.sendBroadcast(closeDialogs);

					Intent notify = new Intent(context, CalendarActivity.class);
					notify.putExtra("intent.extra.alarm", alarm);
					// Using alarm.id as request code keeps the pending intents of different
					// reminds apart.
					PendingIntent pendingIndent = PendingIntent.getActivity(context, alarm.id, notify, 0);

					String title = alarm.getTitleOrDefault(context);
					String label = alarm.getLabelOrDefault(context);

					// Create the notification
					Notification notification = new Notification(R.drawable.ic_menu_alarms, label, alarm.time);
					// The ticker text is the label and the timestamp is the remind's own time, not
					// the time of arrival.
					notification.setLatestEventInfo(context, title, label, pendingIndent);
					// FLAG_AUTO_CANCEL removes the notification on tap, and FLAG_ONGOING_EVENT
					// keeps it from being swiped away.
					notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT
							| Notification.FLAG_SHOW_LIGHTS;
					notification.defaults |= Notification.DEFAULT_SOUND;

					NotificationManager nm = getNotificationManager(context);
					// Posting under alarm.id lets updateNotification later replace this same
					// entry.
					nm.notify(alarm.id, notification);
				}
			}
		}
	}

	private NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Replaces the notification of a killed alarm with one whose text formats timeout into the
	 * silenced message; tapping it opens CalendarActivity with the remind's id as "alarm_id".
	 */
	private void updateNotification(Context context, Remind alarm, int timeout) {
		NotificationManager nm = getNotificationManager(context);
		if (alarm == null) {
			Log.v("RemindDebug", "Cannot update notification for killer callback");
		} else {
			/* Open the calendar for this silenced alarm */
			Intent viewAlarm = new Intent(context, CalendarActivity.class);
			viewAlarm.putExtra("alarm_id", alarm.id);
			PendingIntent intent = PendingIntent.getActivity(context, alarm.id, viewAlarm, 0);

			/* Update the notification to indicate that the alert has been silenced */
			String label = alarm.getLabelOrDefault(context);
			Notification n = new Notification(R.drawable.stat_notify_alarm, label, alarm.time);
			n.setLatestEventInfo(context, label, context.getString(R.string.alarm_alert_alert_silenced, timeout), intent);
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// The old entry for this id is cancelled before the silenced one is posted under the
			// same id.
			nm.cancel(alarm.id);
			nm.notify(alarm.id, n);
		}
	}
}
