/*
 * Dialog for choosing how a Remind repeats: not at all, yearly, monthly, weekly or daily. Radio
 * changes update a pending label and one of Remind's repeat constants; OK writes the constant into
 * the Remind passed at construction and sends the label to the PriorityListener, while cancel only
 * calls cancelUI. The dialog does not dismiss itself, so the listener must.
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

/**重复类型对话框**/
public class CalendarRepeatDialog extends Dialog implements RadioGroup.OnCheckedChangeListener{
	
	public CalendarRepeatDialog(Context context) {
		super(context);
		this.context = context;
		
	}
	public CalendarRepeatDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Only this constructor sets remind, which OK writes the option picked into.
	 */
	public CalendarRepeatDialog(Context context, int theme,Remind remind,PriorityListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.remind = remind;
		this.repeatType = remind.repeatType;
		// The label starts as Utils.getRepeatType's text for the existing repeat, next to the
		// copied repeatType, so OK with no radio change writes back the same value.
		this.noticeContent = Utils.getRepeatType(remind);
	}
	
	public CalendarRepeatDialog(Context context, int theme,PriorityListener listener,String loginId) {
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
		this.setContentView(R.layout.calenda_repeat_dialog);
		Button btnOK = (Button)findViewById(R.id.btn_queding);
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		RadioGroup radio_repeat_group = (RadioGroup)findViewById(R.id.radio_repeat_group);
		RadioButton radioButton1 = (RadioButton)findViewById(R.id.radiobutton_repeat_1);
		RadioButton radioButton2 = (RadioButton)findViewById(R.id.radiobutton_repeat_2);
		RadioButton radioButton3 = (RadioButton)findViewById(R.id.radiobutton_repeat_3);
		RadioButton radioButton4 = (RadioButton)findViewById(R.id.radiobutton_repeat_4);
		RadioButton radioButton5 = (RadioButton)findViewById(R.id.radiobutton_repeat_5);
		// Routes radio changes to onCheckedChanged, the only place the pending values change after
		// construction.
		radio_repeat_group.setOnCheckedChangeListener(this);

		btnOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Only the label is passed. The repeat picked is written to remind here alone, so a
				// cancelled pick leaves it as it was.
				remind.repeatType = repeatType;
				listener.refreshPriorityUI(noticeContent);
			}
		});

		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				listener.cancelUI();
			}
		});
	}

	private String noticeContent = "不重复";//重复类型文字
	/**
	 * Pending repeat constant, copied to remind only on OK; without the Remind constructor it
	 * starts at the int default 0.
	 */
	private int repeatType;
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch sets label and constant together; an id matching none of the five changes
		// neither.
		if(checkedId == R.id.radiobutton_repeat_1)
		{
			noticeContent = "不重复";
			repeatType = Remind.NOT_REPEAT;
		}
		else if(checkedId == R.id.radiobutton_repeat_2)
		{
			noticeContent = "按年重复";
			repeatType = Remind.YEARLY_REPEAT;
		}
		else if(checkedId == R.id.radiobutton_repeat_3)
		{
			noticeContent = "按月重复";
			repeatType = Remind.MONTHLY_REPEAT;
		}
		else if(checkedId == R.id.radiobutton_repeat_4)
		{
			noticeContent = "按周重复";
			repeatType = Remind.WEEKLY_REPEAT;
		}
		else if(checkedId == R.id.radiobutton_repeat_5)
		{
			noticeContent = "按日重复";
			repeatType = Remind.DAILY_REPEAT;
		}
	}
}
