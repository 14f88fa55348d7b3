/*
 * Shows one checkbox bound to the "scheduleReminders" preference. The box starts from the stored
 * value, and each change is written back at once. Turning it on also asks Reminder to set the next
 * alert.
 */
package com.belvalor.xiangla.ui;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.remind.Reminder;
import com.belvalor.xiangla.util.Utils;

/**
 * 设置
 * <p>
 * Holds the one setting the app reads: "scheduleReminders", which AlarmReceiver obeys before
 * showing a reminder. It is on unless turned off here.
 */
@NavigationConfig("设置")
public class SettingActivity extends NetworkActivity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox scheduleRemindersCb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setBottomNavigationVisible(false);

		scheduleRemindersCb = (CheckBox) findViewById(R.id.setting_schedule_reminders_cb);
		// Same key and default as AlarmReceiver reads.
		scheduleRemindersCb.setChecked(Utils.getSharedPreferences(this, "scheduleReminders", true));
		// The listener is attached only after setChecked, so restoring the stored value neither
		// rewrites the preference nor schedules an alert.
		scheduleRemindersCb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Utils.sharedPreferences(this, "scheduleReminders", isChecked);
		// Alarms that went off while off set no next one, so switching on sets it again.
		if (isChecked)
			Reminder.setNextAlert(this);
	}
}
