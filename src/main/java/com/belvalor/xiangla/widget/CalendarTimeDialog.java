/*
 * Dialog for picking a Remind's date and time with a DatePicker and a 24-hour TimePicker, both
 * preset from that Remind. OK writes year, month, day, hour and minutes back into the same Remind
 * object and passes it, with a display string, to the PriorityListener; cancel only calls
 * cancelUI. onCreate reads remind, so the dialog needs a constructor that sets it.
 */
package com.belvalor.xiangla.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.remind.Remind;
import com.belvalor.xiangla.util.CalendarUtils;

/**提醒时间选择对话框**/
public class CalendarTimeDialog extends Dialog{
	
	public CalendarTimeDialog(Context context) {
		super(context);
		this.context = context;
		
	}
	public CalendarTimeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CalendarTimeDialog(Context context, int theme,Remind remind,PriorityListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.remind = remind;
	}
	
	public CalendarTimeDialog(Context context, int theme,PriorityListener listener,String loginId) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.loginId = loginId;
	}
	public interface PriorityListener {
		public void refreshPriorityUI(String data,Remind remind);
		public void cancelUI();
	}
	
	private Context context;
	
	private PriorityListener listener;
	private String loginId ="";
	private Remind remind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.calenda_time_dialog);
		Button btnOK = (Button)findViewById(R.id.btn_queding);
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		final DatePicker datepicker = (DatePicker)findViewById(R.id.datepicker);
		final TimePicker timepicker = (TimePicker)findViewById(R.id.timepicker);
		timepicker.setIs24HourView(true);
		// remind.month goes to DatePicker unchanged, so it holds DatePicker's 0-based month (0 is
		// January), and OK stores getMonth() back the same way.
		datepicker.init(remind.year,remind.month,remind.day, null);
		timepicker.setCurrentHour(remind.hour);
		timepicker.setCurrentMinute(remind.minutes);
		

		btnOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Adds 1 only for the text, so month 0 displays as 1; parts are not zero-padded,
				// and CalendarUtils.getWeek receives this same string.
				String dateStr = datepicker.getYear()+"-"+(datepicker.getMonth()+1)+"-"+datepicker.getDayOfMonth();
				remind.year = datepicker.getYear();
				remind.month = datepicker.getMonth();
				remind.day = datepicker.getDayOfMonth();
				String myWeek = CalendarUtils.getWeek(dateStr);
				// No padding here either: hour 9 and minute 5 give "9:5".
				String timeStr = timepicker.getCurrentHour()+":"+timepicker.getCurrentMinute();
				remind.hour = timepicker.getCurrentHour();
				remind.minutes = timepicker.getCurrentMinute();
				// The listener gets the same Remind object, whose fields already hold the picked
				// date and time, together with text such as date, weekday and time joined by
				// spaces.
				listener.refreshPriorityUI(dateStr+" "+myWeek+" "+timeStr,remind);
			}
		});

		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				listener.cancelUI();
			}
		});
	}
}
