/*
 * Shows the personal center. It builds a UserCenterResult from values cached in shared
 * preferences, displays the photo, nickname and account, and routes taps on four rows to other
 * screens or to the logout dialog. The profile screen receives the cached object as an extra and
 * is started for a result. When it returns any Intent, a "userCenter" request is sent, and its
 * reply replaces usercenter, refreshes the header and writes every field back under the same
 * preference keys that onCreate reads. Logout removes those keys along with login and card keys,
 * clears the app cache and the card database, then closes this screen.
 */
package com.belvalor.xiangla.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.UserCenterResult;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.db.XianglaCardDataBase;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.UserPhoto;

// 我的相拉个人中心
@NavigationConfig("个人中心")
public class UserCenterMainActivity extends NetworkActivity{
	/**
	 * Row containers from the layout. Each is registered with this activity as its click listener,
	 * and onClick tells them apart by view id.
	 */
	private LinearLayout userInfoLl,userCardsLl,userModifyPasswordLl,userExitLl;
	private UserPhoto photoIv;
	private TextView nicknameTv,telTv;
	
	// 从本地获取的个人信息
	private UserCenterResult usercenter;
	
	/**
	 * Obtained once in onCreate. It is only used by the logout confirm handler, which deletes the
	 * stored card data.
	 */
	private XianglaCardDataBase xianglaCardDataBase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_main);
		
		// A fresh instance is filled from the cache so it can be handed to the profile screen as a
		// Serializable extra even before any network refresh has happened.
		usercenter = new UserCenterResult();
		xianglaCardDataBase = DBUtil.getXianglaCardDataBase();
		
		photoIv = (UserPhoto) findViewById(R.id.iv_usercenter_photo);
		nicknameTv = (TextView) findViewById(R.id.tv_nickname);
		telTv = (TextView) findViewById(R.id.tv_usermain_tel);
		userInfoLl = (LinearLayout) findViewById(R.id.usermainInfoLl);
		userCardsLl = (LinearLayout) findViewById(R.id.usermainCardsLl);
		userModifyPasswordLl = (LinearLayout) findViewById(R.id.usermainModifyPasswordLl);
		userExitLl = (LinearLayout) findViewById(R.id.usermainExitLl);
		
		// The photo is registered too, but onClick has no branch for its id, so a tap on it only
		// reaches super.onClick.
		photoIv.setOnClickListener(this);
		userInfoLl.setOnClickListener(this);
		userCardsLl.setOnClickListener(this);
		userModifyPasswordLl.setOnClickListener(this);
		userExitLl.setOnClickListener(this);

		// 隐藏底部导航按钮
		setBottomNavigationVisible(false);
		
		// 从本次获取个人信息
		String nickName = Utils.getSharedPreferences(this, "nickname", "");
		// Every read passes "" as the default. These key names must stay identical to the ones
		// written in doStuffWithResult and removed in dialog; renaming a key in only one place
		// would leave stale or blank values.
		String vipName = Utils.getSharedPreferences(this, "vipName", "");
		String vipType = Utils.getSharedPreferences(this, "vipType", "");
		String vipLevel = Utils.getSharedPreferences(this, "vipLevel", "");
		String expiryDate = Utils.getSharedPreferences(this, "expiryDate", "");
		String remainingTime = Utils.getSharedPreferences(this, "remainingTime", "");
		String account = Utils.getSharedPreferences(this, "account", "");
		String gender = Utils.getSharedPreferences(this, "gender", "");
		String birthday = Utils.getSharedPreferences(this, "birthday", "");
		String photoUrl = Utils.getSharedPreferences(this, "photourl", "");
		String proviceId = Utils.getSharedPreferences(this, "provinceId", "");
		String cityId = Utils.getSharedPreferences(this, "cityId", "");
		String districtId = Utils.getSharedPreferences(this, "districtId", "");
		String state = Utils.getSharedPreferences(this, "state", "");
		
		usercenter.setNickname(nickName);
		usercenter.setVipName(vipName);
		usercenter.setVipType(vipType);
		usercenter.setVipLevel(vipLevel);
		usercenter.setExpiryDate(expiryDate);
		usercenter.setRemainingTime(remainingTime);
		usercenter.setAccount(account);
		usercenter.setGender(gender);
		usercenter.setBirthday(birthday);
		usercenter.setAvatar(photoUrl);
		usercenter.setProvinceId(proviceId);
		usercenter.setCityId(cityId);
		usercenter.setDistrictId(districtId);
		usercenter.setState(state);
		
		photoIv.setImageUrl(photoUrl);
		photoIv.setPersistent(true);
		nicknameTv.setText(nickName);
		// The phone field shows the cached account value.
		telTv.setText(account);
		
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The extra is the in-memory usercenter, so it carries whatever this screen loaded most
		// recently. Request code 1 is ignored on return, because onActivityResult only checks
		// whether data is null.
		if(v.getId() == R.id.usermainInfoLl){  // 个人资料
			Intent intent = new Intent(this,UserCenterMyInfoActivity.class);
			intent.putExtra("usercenter", usercenter);
			startActivityForResult(intent, 1);
		}else if(v.getId() == R.id.usermainCardsLl){  // 名片管理
			Intent intent = new Intent(this,UserCenterCardManagerActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.usermainModifyPasswordLl){  // 修改密码
			Intent intent = new Intent(this,UserCenterModifyPasswordActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.usermainExitLl){  // 退出
			dialog(this);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result Intent triggers a reload, whatever the request or result code. The
		// profile screen returns an empty Intent after a successful save, which lands here.
		// Leaving that screen with Back gives null data, so no request is sent.
		if(data != null){
			ApiRequest request = new ApiRequest();
			request.setMethodName("userCenter");
			asynRequest(request);
		}
	}
	
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		
		// Replies for other method names get only the base-class handling.
		if("userCenter".equals(request.getMethodName())){
			// The cast relies on "userCenter" replies being a ResultResponse of UserCenterResult.
			// getResult must not be null, since its getters are called right after.
			ResultResponse<UserCenterResult> response = (ResultResponse<UserCenterResult>) result;
			usercenter = response.getResult();
			
			// 重新设置信息到view
			String nickName = usercenter.getNickname();
			String vipName = usercenter.getVipName();
			String vipType = usercenter.getVipType();
			String vipLevel = usercenter.getVipLevel();
			String expiryDate = usercenter.getExpiryDate();
			String remainingTime = usercenter.getRemainingTime();
			String account = usercenter.getAccount();
			String gender = usercenter.getGender();
			String birthday = usercenter.getBirthday();
			String photoUrl = usercenter.getAvatar();
			String proviceId = usercenter.getProvinceId();
			String cityId = usercenter.getCityId();
			String districtId = usercenter.getDistrictId();
			String state = usercenter.getState();
			
			// Only the photo and nickname views are refreshed here; telTv keeps the account shown
			// in onCreate.
			photoIv.setImageUrl(photoUrl);
			photoIv.setPersistent(true);
			nicknameTv.setText(nickName);
			
			// Writing every field back keeps the cache in step with the server, so the next
			// onCreate shows the same data without a network call.
			Utils.sharedPreferences(this, "nickname", nickName);
			Utils.sharedPreferences(this, "vipName", vipName);
			Utils.sharedPreferences(this, "vipType", vipType);
			Utils.sharedPreferences(this, "vipLevel", vipLevel);
			Utils.sharedPreferences(this, "expiryDate", expiryDate);
			Utils.sharedPreferences(this, "remainingTime", remainingTime);
			Utils.sharedPreferences(this, "account", account);
			Utils.sharedPreferences(this, "gender", gender);
			Utils.sharedPreferences(this, "birthday", birthday);
			Utils.sharedPreferences(this, "photourl", photoUrl);
			Utils.sharedPreferences(this, "provinceId", proviceId);
			Utils.sharedPreferences(this, "cityId", cityId);
			Utils.sharedPreferences(this, "districtId", districtId);
			Utils.sharedPreferences(this, "state", state);
			// Set to "no" after each successful load; the logout handler removes it again.
			Utils.sharedPreferences(this, "firstlogin", "no");
			
		}
	}
	
	
	/**
	 * Builds and shows a two-button confirmation. Cancel only dismisses it. Confirm dismisses it,
	 * wipes the profile, login and card preferences, clears the app cache, deletes the card
	 * database contents through the field set in onCreate, and finishes this activity.
	 */
	public void dialog(final Context context) { 
		 AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		 builder.setMessage("你确定要退出登录吗?"); 
		 builder.setTitle("提示"); 
		 builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
         public void onClick(DialogInterface dialog, int which) { 
        	 dialog.dismiss(); 
        	 // These profile keys are the same set that onCreate reads and doStuffWithResult
        	 // writes.
        	 Utils.delSharedPreferences(context, "nickname");
        	 Utils.delSharedPreferences(context, "vipName");
        	 Utils.delSharedPreferences(context, "vipType");
        	 Utils.delSharedPreferences(context, "vipLevel");
        	 Utils.delSharedPreferences(context, "expiryDate");
        	 Utils.delSharedPreferences(context, "remainingTime");
        	 Utils.delSharedPreferences(context, "account");
        	 Utils.delSharedPreferences(context, "gender");
     		 Utils.delSharedPreferences(context, "birthday");
     		 Utils.delSharedPreferences(context, "photourl");
     		 Utils.delSharedPreferences(context, "provinceId");
     		 Utils.delSharedPreferences(context, "cityId");
     		 Utils.delSharedPreferences(context, "districtId");
     		 Utils.delSharedPreferences(context, "state");	 
     		 Utils.delSharedPreferences(context, "firstlogin");
     		 
     		 // 清楚登录信息
     		 Utils.delSharedPreferences(context, "username");
     		 Utils.delSharedPreferences(context, "password");
     		 Utils.delSharedPreferences(context, "loginType");
     		 Utils.delSharedPreferences(context, "sessionId");
     		 
     		 // 清除个人名片信息
     		 Utils.delSharedPreferences(context, "CardList_LastUpdateTime");
     		 Utils.delSharedPreferences(context, "CardList_LastUpdateTime2");
     		 Utils.delSharedPreferences(context, "recentCard");
     		 Utils.delSharedPreferences(context, "showList");
     		 Utils.delSharedPreferences(context, "cardId");
     		 Utils.delSharedPreferences(context, "nickname");
     		 Utils.delSharedPreferences(context, "photourl");
     		 Utils.delSharedPreferences(context, "not_notification");
     		 
     		// 清除APP缓存
     		 XianglaApplication.getInstance().clearCache();
     		 // 清除数据库表数据
     		 xianglaCardDataBase.delete();
         // Runs only after every preference, cache and database step above has finished; it closes
         // this screen alone.
         UserCenterMainActivity.this.finish();
         }
         }); 
		 // Dismissing leaves all stored data unchanged.
		 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
         public void onClick(DialogInterface dialog, int which) { 
         dialog.dismiss(); 
           } 
         }); 

		 builder.create().show(); 
		 } 
}
