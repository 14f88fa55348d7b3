/*
 * Reminder value object that can be built from a provider cursor row, from a Parcel, or from a
 * Calendar, and written back to a Parcel in the same field order the Parcel constructor reads.
 * Columns names the provider's columns and the query projection the cursor constructor expects.
 * Date fields hold Calendar values, with month zero-based; getRemindCalendar turns them into the
 * fire time minus advanceSeconds, and isRemindInDay tests that time against a day according to
 * repeatType. equals and hashCode use the schedule, time and text fields but not id, enabled,
 * vibrate, alert or silent.
 */
package com.belvalor.xiangla.remind;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.util.Log;

import com.belvalor.xiangla.activity.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Passive data bean for Remind info.
 */
public final class Remind implements Parcelable {

	// 没有重复
	public final static int NOT_REPEAT = 0;
	// 年
	public final static int YEARLY_REPEAT = 1;
	// 月
	public final static int MONTHLY_REPEAT = 2;
	// 周
	public final static int WEEKLY_REPEAT = 3;
	// 天
	public final static int DAILY_REPEAT = 4;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) maps to element 0.
	 */
	public final static String[] weeks = new String[] { "周日", "周一", "周二", "周三",
			"周四", "周五", "周六" };

	/**
	 * Unparcelling goes through the Parcel constructor, which must read fields in writeToParcel's
	 * order.
	 */
	public static final Parcelable.Creator<Remind> CREATOR = new Parcelable.Creator<Remind>() {
		public Remind createFromParcel(Parcel p) {
			return new Remind(p);
		}

		public Remind[] newArray(int size) {
			return new Remind[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Booleans travel as 1/0 ints; any change to this order must be mirrored in
		// Remind(Parcel).
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(year);
		p.writeInt(month);
		p.writeInt(day);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeLong(time);
		p.writeInt(vibrate ? 1 : 0);
		p.writeString(title);
		p.writeString(label);
		// A null alert is written as null and read back as null by readParcelable.
		p.writeParcelable(alert, flags);
		p.writeInt(silent ? 1 : 0);
		p.writeInt(repeatType);
		p.writeInt(advanceSeconds);
	}

	/**
	 * Set to -1 by the Calendar constructor; the cursor constructor takes the row's _ID.
	 */
	public int id;
	public boolean enabled;
	public int year;
	public int month;
	public int day;
	// minutes in 0-59 24 hour format
	public int minutes;
	public int hour;
	/**
	 * Only the cursor and parcel constructors set this; a remind built from a Calendar keeps 0.
	 */
	public long time;
	public boolean vibrate;
	public String title;
	public String label;
	public Uri alert;
	/**
	 * True when the stored alert string is "silent"; alert then stays null.
	 */
	public boolean silent;
	/**
	 * 是否是重复提醒。
	 * 0：不重复 1：每年 2：每月 3：每周 4：每天
	 */
	public int repeatType = NOT_REPEAT;
	/**
	 * 提前提醒时间,这个值是提前的秒数
	 */
	public int advanceSeconds = 0;

	public static class Columns implements BaseColumns {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://com.belvalor.xiangla.remind/alarm");

		/**
		 * Hours and minutes are saved in 24 hour format
		 */
		public static final String HOUR = "hour";

		/**
		 * Minutes in 0-59
		 */
		public final static String MINUTES = "minutes";

		/**
		 * Time in milliseconds since Jan 1, 1970
		 */
		public static final String ALARM_TIME = "alarmtime";

		/**
		 * True if remind is active
		 */
		public static final String ENABLED = "enabled";

		public final static String YEAR = "year";
		public final static String MONTH = "month";
		public final static String DAY = "day";

		public static final String DAYS_OF_WEEK = "daysofweek";

		/**
		 * true if remind should vibrate
		 */
		public final static String VIBRATE = "vibrate";

		/**
		 * Message displayed when remind fires
		 */
		public static final String MESSAGE = "message";

		/**
		 * 提醒的标题
		 */
		public static final String TITLE = "title";

		/**
		 * Alert to play when the remind fires
		 */
		public static final String ALERT = "alert";

		/**
		 * 是否是重复提醒。
		 * 0：不重复 1：每年 2：每月 3：每周 4：每天
		 */
		public static final String REPEAT_TYPE = "repeatType";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "year,month,day,hour, minutes ASC";

		/**
		 * Selection for enabled reminds
		 */
		public static final String WHERE_ENABLED = ENABLED + "=1";

		/**
		 * 提前提醒的时间
		 */
		public static final String ADVANCE_SECONDS = "advanceSeconds";

		/**
		 * _ID must stay first, because the cursor constructor reads the id by ALARM_ID_INDEX
		 * rather than by name.
		 */
		public static final String[] ALARM_QUERY_COLUMNS = { _ID, YEAR, MONTH, DAY,
				HOUR, MINUTES, ALARM_TIME, ENABLED, VIBRATE, TITLE, MESSAGE,
				ALERT, TITLE, REPEAT_TYPE, ADVANCE_SECONDS };

		/**
		 * Index of the id column in ALARM_QUERY_COLUMNS
		 */
		public static final int ALARM_ID_INDEX = 0;
	}

	// Cursor 构造
	public Remind(Cursor c) {
		// The id is read by fixed position 0, so the cursor's projection must start with _ID; all
		// other fields are read by column name.
		id = c.getInt(Columns.ALARM_ID_INDEX);
		enabled = c.getInt(c.getColumnIndex(Columns.ENABLED)) == 1;
		year = c.getInt(c.getColumnIndex(Columns.YEAR));
		month = c.getInt(c.getColumnIndex(Columns.MONTH));
		day = c.getInt(c.getColumnIndex(Columns.DAY));
		hour = c.getInt(c.getColumnIndex(Columns.HOUR));
		minutes = c.getInt(c.getColumnIndex(Columns.MINUTES));
		time = c.getLong(c.getColumnIndex(Columns.ALARM_TIME));
		vibrate = c.getInt(c.getColumnIndex(Columns.VIBRATE)) == 1;
		title = c.getString(c.getColumnIndex(Columns.TITLE));
		label = c.getString(c.getColumnIndex(Columns.MESSAGE));
		// Get the alarm string.
		String alert = c.getString(c.getColumnIndex(Columns.ALERT));
		// If the database alert is null or it failed to parse, use the default
		// alert.
		if ("silent".equals(alert)) {
			Log.v("RemindDebug", "Alarm is marked as silent");
			silent = true;
		} else {
			// A non-empty string is parsed as the ringtone Uri, while a null or empty one falls
			// through to the default alarm ringtone below.
			if (alert != null && alert.length() != 0) {
				this.alert = Uri.parse(alert);
			}
			if (this.alert == null) {
				this.alert = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM);
			}
		}
		repeatType = c.getInt(c.getColumnIndex(Columns.REPEAT_TYPE));
		advanceSeconds = c.getInt(c.getColumnIndex(Columns.ADVANCE_SECONDS));
	}

	// Parcel 构造
	public Remind(Parcel p) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		year = p.readInt();
		month = p.readInt();
		day = p.readInt();
		hour = p.readInt();
		minutes = p.readInt();
		time = p.readLong();
		vibrate = p.readInt() == 1;
		title = p.readString();
		label = p.readString();
		alert = p.readParcelable(null);
		silent = p.readInt() == 1;
		repeatType = p.readInt();
		advanceSeconds = p.readInt();
	}

	// new Remind 构造
	public Remind(Calendar calendar) {
		// -1 marks a remind not yet stored; the month comes from Calendar and is zero-based.
		id = -1;
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minutes = calendar.get(Calendar.MINUTE);
		vibrate = true;
		enabled = true;
		// title, label, time, repeatType and advanceSeconds keep their defaults of null, null, 0,
		// NOT_REPEAT and 0.
		alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	}

	public Remind() {
		this(Calendar.getInstance());
	}

	public String getTitleOrDefault(Context context){
		// An empty title falls back to the resource string just as a null one does.
		return (title != null && title.length() != 0) ? title : context.getString(R.string.default_remind_title);
	}
	
	public String getLabelOrDefault(Context context){
		return (label != null && label.length() != 0) ? label : context.getString(R.string.default_label);
	}
	
	/**
	 * Builds the fire time on the minute from the date fields and moves it back by advanceSeconds;
	 * for example, 9:30 with advanceSeconds 600 gives 9:20 the same day, and 00:10 with 1200 gives
	 * 23:50 the day before.
	 */
	public Calendar getRemindCalendar() {
		Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long time = c.getTimeInMillis();
        // advanceSeconds * 1000 is computed as an int, so it stays exact only up to 2,147,483
        // seconds.
        time = time - (advanceSeconds * 1000);
        c.setTimeInMillis(time);

        return c;
	}
	
	/*
	 * 判断提醒时间是否在某天
	 */
	public boolean isRemindInDay(Calendar calendar) {
		// The caller's calendar is moved to 23:59:59.999 of its own day, so a remind matches only
		// if its advance-adjusted time falls on or before the end of that day; days before the
		// first fire are false for every repeat type.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		Calendar remindCalendar = getRemindCalendar();
		if (calendar.after(remindCalendar)) {
			// A daily remind matches every day from its first fire day on.
			if (repeatType == DAILY_REPEAT) {
				return true;
			}
			
			if (repeatType == NOT_REPEAT) {
				// A one-shot remind matches only on the same year and day of year.
				if (remindCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && 
						remindCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
					return true;
				} else {
					return false;
				}
			}
			
			if (repeatType == YEARLY_REPEAT) {
				// Month and day of month must match, so a yearly remind on the 29th of February
				// matches only in leap years.
				if (remindCalendar.get(Calendar.MONTH) == calendar
						.get(Calendar.MONTH)
						&& remindCalendar.get(Calendar.DAY_OF_MONTH) == calendar
								.get(Calendar.DAY_OF_MONTH)) {
					return true;
				} else {
					return false;
				}
			} else if (repeatType == MONTHLY_REPEAT) {
				// Only the day of month is compared, so a monthly remind on the 31st matches only
				// in months that have 31 days.
				if (remindCalendar.get(Calendar.DAY_OF_MONTH) == calendar
						.get(Calendar.DAY_OF_MONTH)) {
					return true;
				} else {
					return false;
				}
			} else if (repeatType == WEEKLY_REPEAT) {
				if (remindCalendar.get(Calendar.DAY_OF_WEEK) == calendar
						.get(Calendar.DAY_OF_WEEK)) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
		// Reached for a repeatType outside the five constants, which never matches.
		return false;
	}

	// 提醒时间是否在日期
	public boolean isRemindInDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return isRemindInDay(calendar);
	}

	/**
	 * month is zero-based as in Calendar; the current time of day carried by the calendar is
	 * overwritten by isRemindInDay.
	 */
	public boolean isRemindInDay(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return isRemindInDay(calendar);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + advanceSeconds;
		result = prime * result + day;
		result = prime * result + hour;
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + minutes;
		result = prime * result + month;
		result = prime * result + repeatType;
		// Folds the 64-bit time into an int by XOR-ing its high and low halves.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + year;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Remind other = (Remind) obj;
		if (advanceSeconds != other.advanceSeconds)
			return false;
		if (day != other.day)
			return false;
		if (hour != other.hour)
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (minutes != other.minutes)
			return false;
		if (month != other.month)
			return false;
		if (repeatType != other.repeatType)
			return false;
		if (time != other.time)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (year != other.year)
			return false;
		return true;
	}
	
	/**
	 * The weekday of the reminder's own date, whatever its advance.
	 */
	public String getDayOfWeekStr(){
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		// The time of day is left at now, which doesn't change the weekday.
		return Remind.weeks[c.get(Calendar.DAY_OF_WEEK)-1];
	}
	
	/**
	 * Returns a Calendar constant from 1 to 7 taken from the advance-adjusted time, so it can name
	 * the previous day when the advance crosses midnight, unlike getDayOfWeekStr.
	 */
	public int getDayOfWeek(){
		Calendar c = getRemindCalendar();
		return c.get(Calendar.DAY_OF_WEEK);
	}
}
