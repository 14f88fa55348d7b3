/*
 * Shows the user's daily allowance of occasional cards to send and to draw, and sends each button
 * to the screen that spends them. checkOccasionalCardTime keeps both counts in the shared
 * UserSession. On a new day it resets both to 3 and the switch to "0"; on the same day it reloads
 * them. It runs at creation and again when a child screen returns result code 0. Sending goes
 * through the inherited photo request, whose onPhotoTaked opens the send screen. Drawing opens the
 * draw screen, or, once draws are used up and the switch is "0", offers sharing through
 * CardEditorActivity.
 */
package com.belvalor.xiangla.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.belvalor.xiangla.ui.NavigationConfig;
import com.belvalor.xiangla.UserSession;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.DialogItem;
import com.belvalor.xiangla.util.DiskLruCache;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.ActionBarItem;
import com.belvalor.xiangla.widget.DigitalButton;

import java.util.ArrayList;
import java.util.Calendar;

@NavigationConfig("偶遇卡")
public class OccasionalCardActivity extends BaseTemplateSopportActivity {

	/**
	 * The buttons only display counts; their values are pushed by checkOccasionalCardTime through
	 * setValue.
	 */
	private DigitalButton sendCardBtn,takeCardBtn,myOccasionalCardBtn;

	/**
	 * These are defaults until checkOccasionalCardTime, called at the end of onCreate, loads or
	 * resets them; onClick blocks an action when its count is 0.
	 */
	private int sendCardTime  = 3;
	private int takeCardTime = 3;
	/**
	 * This serves as the request code for every child activity and as the only result code
	 * onActivityResult accepts for reloading counts.
	 */
	int RESULT_CODE = 0;
	/**
	 * Assigned by checkOccasionalCardTime in onCreate before any click can arrive, so onClick can
	 * read the switch from it.
	 */
	private UserSession user;
	private String occasionalCardTime;
	private String addCardSwitch;
	private ArrayList<DialogItem> items = new ArrayList<DialogItem>();
	private String picturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.occasional_card);
		addNormalActionBarItem("分享");
		sendCardBtn  = (DigitalButton)findViewById(R.id.send_card_btn);
		takeCardBtn  = (DigitalButton)findViewById(R.id.take_card_btn);
		myOccasionalCardBtn = (DigitalButton)findViewById(R.id.my_occasional_card_btn);
		sendCardBtn.setOnClickListener(this);
		takeCardBtn.setOnClickListener(this);
		myOccasionalCardBtn.setOnClickListener(this);
		// The bundled background is written to a cache file so the share screen receives a file
		// path instead of a bitmap.
		picturePath = DiskLruCache.getDiskCache(this, "temp.jpg").toString();
		BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_occasional_card);
		ImageUtils.saveToLocal(picturePath, d.getBitmap());
		checkOccasionalCardTime();
	}

	@Override
	public void onActionBarItemClick(ActionBarItem item, int position) {
		super.onActionBarItemClick(item, position);
		// The session is re-read before handling the item, so the switch reflects any change a
		// child screen committed.
		user = XianglaApplication.getInstance().getUserSession();
		addCardSwitch = user.getOccasionalCardSwitch();
		switch(item.getItemId()){
		case R.id.action_bar_right:
			shareToTheThirdApp();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onPhotoTaked(Bitmap bitmap, String path) {
		super.onPhotoTaked(bitmap, path);
		Intent intent = new Intent(this,SendOccasionalCardActivity.class);
		intent.putExtra("sendCarBitmap", path);
		// Only the photo path travels in the intent; the child's return is handled in
		// onActivityResult.
		startActivityForResult(intent, RESULT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result equal to RESULT_CODE (0) reloads the counts, picking up values the child stored
		// in the session.
		if(resultCode == RESULT_CODE){
			checkOccasionalCardTime();
		}
	}

	public void checkOccasionalCardTime(){
		user = XianglaApplication.getInstance().getUserSession();
		occasionalCardTime = user.getOccasionalCardTime();
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, but the string is only compared for equality with one this
		// method stored, so the format just has to stay the same.
		String currentTime = c.get(Calendar.YEAR)+"-"+c.get(Calendar.MONTH)+"-"+c.get(Calendar.DAY_OF_MONTH);
		// The same stored day reuses the remaining counts; any other value, including null on
		// first run, starts a new day.
		if(occasionalCardTime!=null&&occasionalCardTime.equals(currentTime)){
			sendCardTime = Integer.parseInt(user.getSendCardTime());
			takeCardTime = Integer.parseInt(user.getTakeCardTime());
			addCardSwitch = user.getOccasionalCardSwitch();
		}else{
			user.setOccasionalCardTime(currentTime);
			sendCardTime = 3;
			takeCardTime = 3;
			user.setSendCardTime(String.valueOf(sendCardTime));
			user.setTakeCardTime(String.valueOf(takeCardTime));
			user.setOccasionalCardSwitch("0");//默认关闭
		}
		sendCardBtn.setValue(sendCardTime);
		takeCardBtn.setValue(takeCardTime);
		// Commit runs on both branches, so a reset day is persisted at once.
		user.commit();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.send_card_btn){
			// A count of zero blocks sending; any other count starts the photo flow that ends in
			// onPhotoTaked.
			if(sendCardTime==0){
				ToastMaster.popToast(getApplicationContext(), "发卡次数已用完，明天再来");
			}else{
				requestTakePhoto();
			}
		}else if(v.getId() == R.id.take_card_btn){
			if(takeCardTime==0){
				// With draws used up, the sharing dialog appears only while the session switch is
				// "0"; any other value just shows the toast.
				if(user.getOccasionalCardSwitch().equals("0")){
					takeCardDialog();
				}else{
					ToastMaster.popToast(getApplicationContext(), "抽卡次数已用完，明天再来");
				}
			}else{
				Intent intent = new Intent(this,TakeOccasionalCardActivity.class);
				// The remaining draw count is passed as a string.
				intent.putExtra("takeOccasionalTime", String.valueOf(takeCardTime));
				startActivityForResult(intent, RESULT_CODE);
			}
		}else if(v.getId() == R.id.my_occasional_card_btn){
			ToastMaster.popToast(getApplicationContext(), "目前还没有相互喜欢的人，请继续努力");
		}

	}


	/**
	 * 调用第三方应用分享图片
	 */
	private void shareToTheThirdApp(){
		if(picturePath!=null){
			Intent intent = new Intent(this,CardEditorActivity.class);
			intent.putExtra(Constants.EXTRA_SCREENSHOT_PATH, picturePath);
			intent.putExtra("title", "偶然遇见TA");
			intent.putExtra("content", "偶遇卡采用高度严肃安全的身份及照片验证，和双向喜欢系统进行匹配，避免隐私与骚扰，全程0收费，你只需发出偶遇卡，即有机会偶遇良缘。");
			intent.putExtra("fuctinId", "3");
			// This is launched with RESULT_CODE, so returning with result 0 also reloads the
			// counts.
			startActivityForResult(intent, RESULT_CODE);
		}
	}

	/**
	 * Confirm leads into the same share flow as the action bar item; cancel only dismisses.
	 */
	private void takeCardDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您的抽卡次数已用完分享第三方可获得十次机会！");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				shareToTheThirdApp();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
