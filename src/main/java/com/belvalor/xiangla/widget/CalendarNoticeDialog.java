/*
 * Dialog for choosing how long before a Remind its reminder fires. Each radio change stores a
 * label and a number of seconds in fields; OK copies the seconds into the Remind given at
 * construction and passes the label to the PriorityListener, while cancel only calls cancelUI.
 * Neither button dismisses the dialog here, so the listener has to. The constructor with a Remind
 * seeds both fields from it, so confirming without touching the radios writes back the advance it
 * already had.
 */
package com.belvalor.xiangla.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.remind.Remind;
import com.belvalor.xiangla.util.Utils;

/**提醒时间选择对话框**/
public class CalendarNoticeDialog extends Dialog implements RadioGroup.OnCheckedChangeListener{
	
	public CalendarNoticeDialog(Context context) {
		super(context);
		this.context = context;
		
	}
	public CalendarNoticeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Only this constructor sets remind. The option confirmed is written into it, so use this
	 * constructor whenever the dialog can be confirmed.
	 */
	public CalendarNoticeDialog(Context context, int theme,Remind remind,PriorityListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.remind = remind;
		this.advanceSeconds = remind.advanceSeconds;
		// Label for the current advance as Utils.getAdvanceTime formats it; it is what OK sends
		// until a radio change replaces it.
		this.noticeContent = Utils.getAdvanceTime(remind);
	}
	
	public CalendarNoticeDialog(Context context, int theme,PriorityListener listener,String loginId) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.loginId = loginId;
	}
	public interface PriorityListener {
		public void refreshPriorityUI(String data);
		public void cancelUI();
	}
	
	private Context context;
	
	private PriorityListener listener;
	private String loginId ="";
	private Remind remind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.calenda_notice_dialog);
		Button btnOK = (Button)findViewById(R.id.btn_queding);
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		RadioGroup radio_group = (RadioGroup)findViewById(R.id.radio_group);
		RadioButton radioButton1 = (RadioButton)findViewById(R.id.radiobutton_1);
		RadioButton radioButton2 = (RadioButton)findViewById(R.id.radiobutton_2);
		RadioButton radioButton3 = (RadioButton)findViewById(R.id.radiobutton_3);
		RadioButton radioButton4 = (RadioButton)findViewById(R.id.radiobutton_4);
		RadioButton radioButton5 = (RadioButton)findViewById(R.id.radiobutton_5);
		RadioButton radioButton6 = (RadioButton)findViewById(R.id.radiobutton_6);
		RadioButton radioButton7 = (RadioButton)findViewById(R.id.radiobutton_7);
		// Radio changes go to onCheckedChanged below, which is what updates the two values OK
		// reads.
		radio_group.setOnCheckedChangeListener(this);

		btnOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Only the label is passed. The advance picked is written to remind here alone, so
				// a cancelled pick leaves it as it was.
				remind.advanceSeconds = advanceSeconds;
				listener.refreshPriorityUI(noticeContent);
			}
		});

		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				listener.cancelUI();
			}
		});
	}

	/**
	 * Label used until a radio changes. The constructor with a remind sets that remind's own label.
	 */
	private String noticeContent = "当天提醒";//提醒信息
	/**
	 * Pending advance in seconds: the Remind's own value after the Remind constructor, otherwise
	 * the int default 0; it reaches remind only on OK.
	 */
	private int advanceSeconds;
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each option sets label and seconds together, e.g. radiobutton_2 gives 15*60 = 900 and
		// radiobutton_5 gives 60*60*2 = 7200; an id matching no branch leaves both fields as they
		// were.
		if(checkedId == R.id.radiobutton_1)
		{
			noticeContent = "即时提醒";
			advanceSeconds = 0;
		}
		else if(checkedId == R.id.radiobutton_2)
		{
			noticeContent = "提前15分钟";
			advanceSeconds = 15*60;
		}
		else if(checkedId == R.id.radiobutton_3)
		{
			noticeContent = "提前30分钟";
			advanceSeconds = 30*60;
		}
		else if(checkedId == R.id.radiobutton_4)
		{
			noticeContent = "提前一小时";
			advanceSeconds = 60*60;
		}
		else if(checkedId == R.id.radiobutton_5)
		{
			noticeContent = "提前两小时";
			advanceSeconds = 60*60*2;
		}
		else if(checkedId == R.id.radiobutton_6)
		{
			noticeContent = "提前一天";
			// One day is 60*60*24 = 86400 seconds, so radiobutton_7 below gives 172800.
			advanceSeconds = 60*60*24;
		}
		else if(checkedId == R.id.radiobutton_7)
		{
			noticeContent = "提前两天";
			advanceSeconds = 60*60*24*2;
		}
			
	}
}
