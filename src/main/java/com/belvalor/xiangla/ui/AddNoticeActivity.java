/*
 * Screen that fills in a reminder passed in the launching intent and then either adds it or saves
 * it as an edit. launch packs the Remind and a mode flag as extras, and onCreate reads them back
 * to fill the title and content fields and three summary lines. Tapping a summary line opens a
 * dialog that is given the shared Remind and hands back display text, which replaces that line.
 * The bottom-right tap copies the trimmed text fields into the Remind and passes it to
 * Reminder.addRemind or Reminder.setRemind, chosen by the flag.
 */
package com.belvalor.xiangla.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.remind.Remind;
import com.belvalor.xiangla.remind.Reminder;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.CalendarNoticeDialog;
import com.belvalor.xiangla.widget.CalendarRepeatDialog;
import com.belvalor.xiangla.widget.CalendarTimeDialog;

@NavigationConfig("添加提醒")
public class AddNoticeActivity extends NetworkActivity {
	private String optionType;
	private TextView timeTv; 
	private TextView remindTv;
	private TextView repeatTv;
	private Remind remind;
	private EditText titleEt; 
	private EditText contentEt; 
	private CalendarTimeDialog dateDialog;
	private CalendarNoticeDialog noticeDialog;
	private CalendarRepeatDialog repeatDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registers this screen on the stack returned by the base class before any view is built.
        getActivitiesStack().push(this);
        setContentView(R.layout.add_notice);
        // getExtras() must not be null here; launch always puts both extras. A flag of "add"
        // selects add mode and any other value selects edit mode.
        optionType = getIntent().getExtras().getString("flag");
        if("add".equals(optionType)){
        	getTopNavigationBar().setTitle("添加提醒");
        }else {
        	getTopNavigationBar().setTitle("编辑提醒");
		}
        
    	remind = (Remind) getIntent().getExtras().get("remind");
    	titleEt = (EditText) findViewById(R.id.et_biaoti);
        contentEt = (EditText) findViewById(R.id.et_content);
        timeTv = (TextView) findViewById(R.id.tv_shijian); 
        remindTv = (TextView) findViewById(R.id.tv_tixing);
        repeatTv = (TextView) findViewById(R.id.tv_chongfu);
        titleEt.setText(remind.title);
        contentEt.setText(remind.label);
        // The month is stored zero-based, so 1 is added for display: a stored month of 0 shows as
        // 1.
        timeTv.setText(remind.year+"-"+(remind.month+1)+"-"+remind.day+" "+remind.getDayOfWeekStr()+" "+remind.hour+":"+remind.minutes);
        
        remindTv.setText(Utils.getAdvanceTime(remind));
        repeatTv.setText(Utils.getRepeatType(remind));
        
    	// The activity itself is the click listener; onClick tells the three lines apart by view
    	// id.
    	timeTv.setOnClickListener(this);
    	remindTv.setOnClickListener(this);
    	repeatTv.setOnClickListener(this);
    	
    	getBottomNavigationBar().setLeftText("取消");
    	getBottomNavigationBar().setRightText("完成");
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the ids below are then checked in order.
        super.onClick(v);
        if(v.getId() == R.id.tv_shijian ){
        	showDateDialog(this);
        } 
        else if (v.getId() == R.id.tv_tixing) {
        	showNoticeDialog(this);
		}
        else if(v.getId() == R.id.tv_chongfu) {
        	showRepeatDialog(this);
		}
        else if (v.getId() == R.id.nav_bottom_left_tv) {
        	finish();
		}
        else if (v.getId() == R.id.nav_bottom_right_tv) {
        	// The two branches share the same empty-field check; edit mode also sets enabled and
        	// calls setRemind instead of addRemind.
        	if (optionType.equals("add")) {
				String str_biaoti = titleEt.getEditableText().toString().trim();
	        	String str_content = contentEt.getEditableText().toString().trim();
	        	// Both fields must be non-empty after trimming, so input made only of spaces
	        	// counts as empty and nothing is saved.
	        	if(TextUtils.isEmpty(str_content)||TextUtils.isEmpty(str_biaoti)){
    	        	ToastMaster.popToast(AddNoticeActivity.this, "请完整填写您的提醒信息~");
    	        	return;
    	        }
	        	try{
	        		remind.title = str_biaoti;
	        		remind.label = str_content;
	        		Reminder.addRemind(AddNoticeActivity.this, remind);
	        	}catch(Throwable e){
	        		e.printStackTrace();
	        		ToastMaster.popToast(AddNoticeActivity.this, "添加失败~");
	        	}
	        	ToastMaster.popToast(AddNoticeActivity.this, "添加成功~");
	        	finish();
			}
        	else {
        		String str_biaoti = titleEt.getEditableText().toString().trim();
	        	String str_content = contentEt.getEditableText().toString().trim();
	        	if(TextUtils.isEmpty(str_content)||TextUtils.isEmpty(str_biaoti)){
    	        	ToastMaster.popToast(AddNoticeActivity.this, "请完整填写您的提醒信息~");
    	        	return;
    	        }
	        	try{
	        		remind.title = str_biaoti;
	        		remind.label = str_content;
	        		// Saving an edit always switches the reminder back on, whatever its earlier
	        		// state.
	        		remind.enabled = true;
	        		Reminder.setRemind(AddNoticeActivity.this, remind);
	        	}catch(Throwable e){
	        		e.printStackTrace();
	        		ToastMaster.popToast(AddNoticeActivity.this, "修改失败~");
	        	}
	        	ToastMaster.popToast(AddNoticeActivity.this, "修改成功~");
	        	finish();
			}
		}
    }

    /**
     * Entry point for other screens; the Remind goes in as an intent extra and comes back out via
     * getExtras().get in onCreate.
     */
    public static void launch(Context c, Remind remind, String flag){
        Intent i = new Intent(c, AddNoticeActivity.class);
        i.putExtra("remind", remind);
        i.putExtra("flag", flag);
        c.startActivity(i);
    }
    
    public void showDateDialog(Context context) {  
		// A new dialog is built on every tap and kept in a field so the anonymous listener can
		// dismiss it; the listener only updates the summary text.
		dateDialog = new CalendarTimeDialog(context, R.style.customDialog, remind, new CalendarTimeDialog.PriorityListener() {
      	  public void cancelUI() {
                dateDialog.dismiss();    
            }  
      	  public void refreshPriorityUI(String time, Remind remind) {  
      		timeTv.setText(time);
      		dateDialog.dismiss();    
            }  
		}); 
		Window win = dateDialog.getWindow();  
		WindowManager.LayoutParams params = win.getAttributes();  
		// The attributes object returned by getWindow is changed in place: no vertical offset, and
		// the screen behind is not dimmed.
		params.y = 0;
		params.dimAmount = 0.0f; 
		dateDialog.setCanceledOnTouchOutside(true);
		dateDialog.show();  
    } 
    
    public void showNoticeDialog(Context context) {  
    	// Same pattern as the date dialog, but the callback gets only the display string for the
    	// advance-notice line.
    	noticeDialog = new CalendarNoticeDialog(context, R.style.customDialog, remind, new CalendarNoticeDialog.PriorityListener() {
      	  public void refreshPriorityUI(String time) {  
      		remindTv.setText(time);
      		noticeDialog.dismiss();    
            } 
      	public void cancelUI() {
      		noticeDialog.dismiss();    
        }  
		}); 
		Window win = noticeDialog.getWindow();  
		WindowManager.LayoutParams params = win.getAttributes();  
		params.y = 0;
		params.dimAmount = 0.0f; 
		noticeDialog.setCanceledOnTouchOutside(true);
		noticeDialog.show();  
    }
    
    public void showRepeatDialog(Context context) {  
    	// Same pattern again, for the repeat line.
    	repeatDialog = new CalendarRepeatDialog(context, R.style.customDialog, remind, new CalendarRepeatDialog.PriorityListener() {
      	  public void refreshPriorityUI(String time) {  
      		repeatTv.setText(time);
      		repeatDialog.dismiss();    
            } 
      	  public void cancelUI() {
    			repeatDialog.dismiss();    
          }  
		}); 
		Window win = repeatDialog.getWindow();  
		WindowManager.LayoutParams params = win.getAttributes();  
		params.y = 0;
		params.dimAmount = 0.0f; 
		repeatDialog.setCanceledOnTouchOutside(true);
		repeatDialog.show();  
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
}
