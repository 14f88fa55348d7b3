/*
 * Static helpers keep three stores in step: the reminder rows in the provider, the snooze id and
 * time in the "RemindClock" preferences, and one AlarmManager alarm. Every change to a reminder or
 * a snooze ends in setNextAlert. It reads all enabled rows, takes each one's due time from
 * calculateRemind (or the snooze time), and sets the single alarm for the earliest. Rows and
 * preferences must be saved before setNextAlert runs, because it reads only what is stored.
 */
package com.belvalor.xiangla.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import java.util.Calendar;

/**
 * Stores reminders in the reminder provider and keeps one system alarm set for the next one due.
 * When it goes off, AlarmReceiver gets ALARM_ALERT with the reminder marshalled in
 * "intent.extra.alarm_raw".
 */
public class Reminder {

	private static final String ALARM_ALERT_ACTION = "com.belvalor.xiangla.remind.ALARM_ALERT";
	private static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";

	private static final String PREFERENCES = "RemindClock";
	private static final String PREF_SNOOZE_ID = "snooze_id";
	private static final String PREF_SNOOZE_TIME = "snooze_time";

	private Reminder() {
	}

	/**
	 * Stores a new reminder (its id is set from the new row) and sets the next alarm. Returns the
	 * time it is due.
	 */
	public static long addRemind(Context context, Remind remind) {
		// Worked out before the insert so that the row's ALARM_TIME is stored with it.
		remind.time = calculateRemind(remind);
		Uri uri = context.getContentResolver().insert(Remind.Columns.CONTENT_URI,
				createContentValues(remind));
		// The URL the provider returns ends in the new row id.
		remind.id = (int) ContentUris.parseId(uri);
		// Only an enabled reminder can be due before the snooze and replace it; see
		// clearSnoozeIfNeeded.
		if (remind.enabled) {
			clearSnoozeIfNeeded(context, remind.time);
		}
		setNextAlert(context);
		return remind.time;
	}

	/**
	 * Saves the changed reminder under its id and sets the next alarm. Returns the time it is due.
	 */
	public static long setRemind(Context context, Remind remind) {
		remind.time = calculateRemind(remind);
		context.getContentResolver().update(
				ContentUris.withAppendedId(Remind.Columns.CONTENT_URI, remind.id),
				createContentValues(remind), null, null);
		if (remind.enabled) {
			clearSnoozeIfNeeded(context, remind.time);
		}
		setNextAlert(context);
		return remind.time;
	}

	/** Switches a reminder on or off and sets the next alarm. */
	public static void enableRemind(Context context, int id, boolean enabled) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(Remind.Columns.CONTENT_URI, id);
		ContentValues values = new ContentValues(2);
		values.put(Remind.Columns.ENABLED, enabled ? 1 : 0);
		// Switching a reminder on recomputes ALARM_TIME from the stored row, because the old value
		// may already be past. A missing row leaves ALARM_TIME untouched.
		if (enabled) {
			Remind remind = getRemind(resolver, id);
			if (remind != null) {
				values.put(Remind.Columns.ALARM_TIME, calculateRemind(remind));
			}
		} else {
			// Switching a reminder off drops a snooze held for it, so setNextAlert below does not
			// still fire it.
			disableSnoozeAlert(context, id);
		}
		resolver.update(uri, values, null, null);
		setNextAlert(context);
	}

	private static Remind getRemind(ContentResolver resolver, int id) {
		Cursor cursor = resolver.query(ContentUris.withAppendedId(Remind.Columns.CONTENT_URI, id),
				Remind.Columns.ALARM_QUERY_COLUMNS, null, null, null);
		Remind remind = null;
		// Stays null when no row has this id.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				remind = new Remind(cursor);
			}
			cursor.close();
		}
		return remind;
	}

	private static ContentValues createContentValues(Remind remind) {
		ContentValues values = new ContentValues(13);
		values.put(Remind.Columns.YEAR, remind.year);
		values.put(Remind.Columns.MONTH, remind.month);
		values.put(Remind.Columns.DAY, remind.day);
		values.put(Remind.Columns.HOUR, remind.hour);
		values.put(Remind.Columns.MINUTES, remind.minutes);
		values.put(Remind.Columns.ALARM_TIME, remind.time);
		values.put(Remind.Columns.ENABLED, remind.enabled ? 1 : 0);
		values.put(Remind.Columns.VIBRATE, remind.vibrate ? 1 : 0);
		values.put(Remind.Columns.TITLE, remind.title);
		values.put(Remind.Columns.MESSAGE, remind.label);
		// ALERT holds "silent", the sound's URI as text, or "" when neither is set.
		values.put(Remind.Columns.ALERT, remind.silent ? "silent"
				: (remind.alert == null ? "" : remind.alert.toString()));
		values.put(Remind.Columns.REPEAT_TYPE, remind.repeatType);
		values.put(Remind.Columns.ADVANCE_SECONDS, remind.advanceSeconds);
		return values;
	}

	/**
	 * When the reminder is due next: its first moment (date and time less the advance) while that
	 * is still ahead, otherwise the first repeat after now. A one-shot reminder keeps its first
	 * moment, even when it has passed.
	 */
	static long calculateRemind(Remind remind) {
		Calendar first = remind.getRemindCalendar();
		long now = System.currentTimeMillis();
		if (remind.repeatType == Remind.NOT_REPEAT || first.getTimeInMillis() > now) {
			return first.getTimeInMillis();
		}
		// Each try adds k whole steps to the first moment, not to the previous try, so a short
		// month does not shift later repeats and day 31 stays day 31. Example: a daily reminder at
		// 8:00 from day 1, with now at 10:00 on day 3. k=1 and k=2 give 8:00 on days 2 and 3,
		// neither after now, so k=3 returns 8:00 on day 4.
		for (int k = 1;; k++) {
			Calendar c = (Calendar) first.clone();
			switch (remind.repeatType) {
			case Remind.DAILY_REPEAT:
				c.add(Calendar.DAY_OF_YEAR, k);
				break;
			case Remind.WEEKLY_REPEAT:
				c.add(Calendar.WEEK_OF_YEAR, k);
				break;
			case Remind.MONTHLY_REPEAT:
				// Calendar.add clamps the day to the month's last day, so the 31st plus one month
				// lands on the 30th or earlier, and the check below catches that.
				c.add(Calendar.MONTH, k);
				// A month without that day (the 31st, say) has no repeat.
				if (c.get(Calendar.DAY_OF_MONTH) != first.get(Calendar.DAY_OF_MONTH)) {
					continue;
				}
				break;
			case Remind.YEARLY_REPEAT:
				c.add(Calendar.YEAR, k);
				// February 29 repeats in leap years only.
				if (c.get(Calendar.DAY_OF_MONTH) != first.get(Calendar.DAY_OF_MONTH)) {
					continue;
				}
				break;
			default:
				// An unknown repeat type falls back to the first moment.
				return first.getTimeInMillis();
			}
			if (c.getTimeInMillis() > now) {
				return c.getTimeInMillis();
			}
		}
	}

	/**
	 * Sets the system alarm for the enabled reminder due soonest (a snoozed one at its snooze
	 * time), or cancels it when none is ahead.
	 */
	public static void setNextAlert(Context context) {
		Remind next = null;
		long minTime = Long.MAX_VALUE;
		long now = System.currentTimeMillis();
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// -1 stands for "no snooze saved".
		int snoozeId = prefs.getInt(PREF_SNOOZE_ID, -1);
		long snoozeTime = prefs.getLong(PREF_SNOOZE_TIME, -1);
		Cursor cursor = context.getContentResolver().query(Remind.Columns.CONTENT_URI,
				Remind.Columns.ALARM_QUERY_COLUMNS, Remind.Columns.ENABLED + "=?",
				new String[] { "1" }, Remind.Columns.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Remind remind = new Remind(cursor);
					// The snoozed reminder is due at its snooze time rather than at its next
					// scheduled time.
					long time = remind.id == snoozeId ? snoozeTime : calculateRemind(remind);
					// "time > now" drops one-shot reminders that have passed. The strict "<" keeps
					// the earlier row in sort order when two times are equal.
					if (time > now && time < minTime) {
						minTime = time;
						// Set so the parcel in the alarm carries the time the alarm fires at.
						remind.time = time;
						next = remind;
					}
				}
			} finally {
				cursor.close();
			}
		}
		if (next != null) {
			enableAlert(context, next, minTime);
		} else {
			disableAlert(context);
		}
	}

	/**
	 * Request code 0 with the same action and class makes every PendingIntent built here match the
	 * previous one. FLAG_CANCEL_CURRENT replaces it, so only one alarm is pending. Extras do not
	 * count in the match, so disableAlert's intent without a reminder still cancels it.
	 */
	private static PendingIntent alertIntent(Context context, Remind remind) {
		Intent intent = new Intent(ALARM_ALERT_ACTION);
		intent.setClass(context, AlarmReceiver.class);
		if (remind != null) {
			// The receiver gets a byte array, not a Parcelable, and has to rebuild the Remind from
			// it in writeToParcel's order.
			Parcel out = Parcel.obtain();
			remind.writeToParcel(out, 0);
			out.setDataPosition(0);
			intent.putExtra(ALARM_RAW_DATA, out.marshall());
			out.recycle();
		}
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private static void enableAlert(Context context, Remind remind, long atTimeInMillis) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at a wall-clock time and wakes the device.
		am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, alertIntent(context, remind));
	}

	private static void disableAlert(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alertIntent(context, null));
	}

	/**
	 * Remembers a snoozed reminder (id -1 clears the snooze) and sets the next alarm.
	 */
	public static void saveSnoozeAlert(Context context, int id, long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// -1 is the same "no snooze" value that setNextAlert reads as its default.
		if (id == -1) {
			clearSnoozePreference(prefs);
		} else {
			// commit writes at once, before setNextAlert reads the preferences.
			prefs.edit().putInt(PREF_SNOOZE_ID, id).putLong(PREF_SNOOZE_TIME, time).commit();
		}
		setNextAlert(context);
	}

	/** Clears the snooze when it belongs to this reminder. */
	public static void disableSnoozeAlert(Context context, int id) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (prefs.getInt(PREF_SNOOZE_ID, -1) == id) {
			clearSnoozePreference(prefs);
		}
	}

	/** A reminder due before the snoozed one makes the snooze moot. */
	private static void clearSnoozeIfNeeded(Context context, long remindTime) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// The default is 0, so with no snooze saved no due time is below it and nothing is
		// cleared. With a snooze at 9:10 and a reminder now due at 9:05, the snooze is removed.
		long snoozeTime = prefs.getLong(PREF_SNOOZE_TIME, 0);
		if (remindTime < snoozeTime) {
			clearSnoozePreference(prefs);
		}
	}

	private static void clearSnoozePreference(SharedPreferences prefs) {
		prefs.edit().remove(PREF_SNOOZE_ID).remove(PREF_SNOOZE_TIME).commit();
	}
}
