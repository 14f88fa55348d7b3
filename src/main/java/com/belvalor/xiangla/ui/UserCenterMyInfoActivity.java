/*
 * Edits the profile passed in as "usercenter". It shows the profile and lets the user pick a new
 * avatar from the camera or gallery, edit the nickname and birthday through dialogs, and choose an
 * address through a chain of "areaList" requests. Image results flow through onActivityResult:
 * codes 1 and 2 start a crop, and code 3 delivers the cropped bitmap, which becomes a Base64
 * avatar string. The save button sends "modifyUserCenter" with the current view texts and ids. On
 * success it returns an Intent so the calling screen reloads.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.appDemo4.Base64;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.AreaRequest;
import com.belvalor.xiangla.api.beans.AreaResult;
import com.belvalor.xiangla.api.beans.ResultListResponse;
import com.belvalor.xiangla.api.beans.UserCenterRequest;
import com.belvalor.xiangla.api.beans.UserCenterResult;
import com.belvalor.xiangla.util.DialogItem;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Tools;
import com.belvalor.xiangla.widget.CardRemarkDialog;
import com.belvalor.xiangla.widget.DatePickerDialog;
import com.belvalor.xiangla.widget.UserPhoto;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

// 个人中心个人资料页面
@NavigationConfig("我的资料")
public class UserCenterMyInfoActivity extends NetworkActivity{
	/**
	 * Folder on external storage for camera captures. The camera case in onActivityResult rebuilds
	 * the file path from this folder plus fileName.
	 */
	private static final String SDcard_path = Environment.getExternalStorageDirectory() + "/xiangla/";
	private UserPhoto photoIv;
	private TextView nicknameTv,telTv,birthdayTv,addressTv;
	private Button modifyInfoBtn;

	/**
	 * Stays empty until a cropped image is set, so a save without a new photo sends "".
	 */
	private String avatar="";
	private UserCenterResult usercenter;
	
	/**
	 * Holds three entries, camera, local and cancel, shown by Tools.createCustomDialog when the
	 * photo is tapped.
	 */
	private ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
	/**
	 * Set just before the camera is launched and read back when request code 2 returns.
	 */
	private String fileName;
	
	// 传到服务器的地址id
	private String provinceId,cityId,districtId;
	
	// 选择地址
	private AreaRequest areaRequest;
	/**
	 * Collects the area names chosen at each level; it is reset on every tap on the address field.
	 */
	private StringBuilder areaBuff;
	// 记录选择的地址Id
	private AddressResult selectedAddress;
	// 地址是否设置成功
	private boolean areaSet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_myinfo);
		
		// 获取传过来的intent信息
		usercenter = (UserCenterResult) getIntent().getSerializableExtra("usercenter");
		
		// The "usercenter" extra must be present, since its getters are called just below without
		// a null check.
		photoIv = (UserPhoto) findViewById(R.id.iv_myinfo_photo);
		nicknameTv = (TextView) findViewById(R.id.tv_myinfo_nikename);
		telTv = (TextView) findViewById(R.id.tv_myinfo_tel);
		birthdayTv = (TextView) findViewById(R.id.tv_myinfo_birthday);
		addressTv = (TextView) findViewById(R.id.tv_myinfo_address);
		modifyInfoBtn = (Button) findViewById(R.id.btn_modify_info);

		// 传给服务区的地址Id
		provinceId = usercenter.getProvinceId();
		cityId = usercenter.getCityId();
		districtId = usercenter.getDistrictId();
		
		// 给个人中心赋值
		photoIv.setImageUrl(usercenter.getAvatar());
		nicknameTv.setText(usercenter.getNickname());
		telTv.setText(usercenter.getAccount());
		birthdayTv.setText(usercenter.getBirthday());
		// The address field starts with the profile's state string.
		addressTv.setText(usercenter.getState());
		
		// 初始化照片选择Dialog项
		init_photochoice_dialog();
		
		// 设置相关控件点击事件
		photoIv.setOnClickListener(this);
		nicknameTv.setOnClickListener(this);
		birthdayTv.setOnClickListener(this);
		addressTv.setOnClickListener(this);
		modifyInfoBtn.setOnClickListener(this);
		
		// 隐藏底部导航按钮
		setBottomNavigationVisible(false);
		
		selectedAddress = new AddressResult();
		// 地址列表请求
		areaRequest = new AreaRequest();
		// A single request object is reused for every level. Whether its province and city ids are
		// empty decides both which list is requested and which branch the picker callback takes.
		areaRequest.setMethodName("areaList");
	}
	
	// 初始化照片选择Dialog项
	private void init_photochoice_dialog()
	{
		mItems.add(new DialogItem(R.string.camera,R.layout.custom_dialog_special)
		{
			@Override
			public void onClick()
			{
				// The camera is only offered when external storage is mounted; otherwise a toast
				// asks for an SD card.
				String status = Environment.getExternalStorageState();
				Environment.getExternalStorageDirectory();
				if(status.equals(Environment.MEDIA_MOUNTED))
				{
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					// The file name is the current millisecond count followed by ".jpg", so each
					// capture gets a new file.
					fileName = new StringBuilder(String.valueOf(System.currentTimeMillis()))
							.append(".jpg").toString();
					File dir = new File(SDcard_path);
					if(!dir.exists())
						dir.mkdirs();
					// EXTRA_OUTPUT makes the camera write the image to this file. Case 2 therefore
					// reads the file and does not rely on the returned Intent.
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SDcard_path, fileName)));
					startActivityForResult(getImageByCamera, 2);
				}
				else
				{
					Toast.makeText(UserCenterMyInfoActivity.this, "请插入SD卡", Toast.LENGTH_LONG).show();
				}
			}
		});
		mItems.add(new DialogItem(R.string.local,R.layout.custom_dialog_normal)
		{
			@Override
			public void onClick()
			{
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intent, 1);
			}
		});
		mItems.add(new DialogItem(R.string.cancel,R.layout.custom_dialog_cancel));
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.iv_myinfo_photo){   // 头像
			Tools.createCustomDialog(this,mItems, R.style.CustomDialogNew);
		}else if(v.getId() == R.id.tv_myinfo_nikename){  // 昵称
			CardRemarkDialog.showCardRemarkDialog(this, nicknameTv);
		}else if(v.getId() == R.id.tv_myinfo_birthday){  // 生日
			DatePickerDialog.showDateDialog(this,birthdayTv);
		}else if(v.getId() == R.id.tv_myinfo_address){ // 地址
			// 再次选择地址
			areaBuff = new StringBuilder();
			// Clearing both ids makes the first reply the top-level list and sends the first pick
			// into the province branch. Clearing areaSet lets the picker show again.
			areaRequest.setProvinceId(null);
			areaRequest.setCityId(null);
			areaSet = false;
			asynRequest(areaRequest,false);
		}else if(v.getId() == R.id.btn_modify_info){  // 修改信息
			String nickname = (String) nicknameTv.getText();
			String gender = usercenter.getGender();
			String birthday = (String) birthdayTv.getText();
			
			UserCenterRequest request = new UserCenterRequest();
			request.setMethodName("modifyUserCenter");
			
			request.setNickname(nickname);
			request.setGender(gender);
			try {
				// The birthday text must be a four-digit year, two-digit month and two-digit day
				// joined by hyphens. On a ParseException the birthday is left unset on the request
				// and the save still goes ahead.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				request.setBirthday(dateFormat.parse(birthday));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			request.setAvatar(avatar);
			request.setProvinceId(provinceId);
			request.setCityId(cityId);
			request.setDistrictId(districtId);
			
			asynRequest(request);
		}
	}
	
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		
		if("areaList".equals(request.getMethodName())){
			final ResultListResponse<AreaResult> response = (ResultListResponse<AreaResult>) result;
			response.getResult();
			final List<AreaResult> areaResult = response.getResult();
			// Names are copied in list order, so the tapped index "which" maps straight back to
			// areaResult.
			String[] areas = new String[areaResult.size()];
			for(int i = 0; i < areaResult.size(); i++){
				areas[i] = areaResult.get(i).getAreaName();
			}
			// Once a district is chosen, areaSet is true and later replies open no picker.
			if(!areaSet){
				new AlertDialog.Builder(this)
				.setItems(areas, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						areaBuff.append(areaResult.get(which).getAreaName());
						addressTv.setText(areaBuff.toString());
						
						// The level is decided by which id on the request is still empty. First
						// pick: both are empty, so the province id is stored and cities are
						// requested. Second pick: the city is empty, so the city id is stored and
						// districts are requested. Third pick: the district id is stored and the
						// chain ends. The fields take the request's ids at each pick, so they are
						// complete after the third pick.
						provinceId = areaRequest.getProvinceId();
						cityId = areaRequest.getCityId();
						if(TextUtils.isEmpty(provinceId)){
							// This local variable shadows the field; the field gets the id on the
							// next pick, when it is read back from areaRequest.
							String provinceId = areaResult.get(which).getAreaId();
							selectedAddress.setProvinceId(provinceId);
							selectedAddress.setCityId(null);
							selectedAddress.setDistrictId(null);
							areaRequest.setProvinceId(provinceId);
							asynRequest(areaRequest);
						}else if(TextUtils.isEmpty(cityId)){
							String cityId = areaResult.get(which).getAreaId();
							selectedAddress.setCityId(cityId);
							areaRequest.setCityId(cityId);
							asynRequest(areaRequest);
						}else{
							districtId = areaResult.get(which).getAreaId();
							selectedAddress.setDistrictId(districtId);
							areaSet = true;
						}
					}
				})
				.show();
			}
			
		}else if("modifyUserCenter".equals(request.getMethodName())){
			// A non-null result Intent is what makes the personal center reload its data.
			ToastMaster.popToast(this, "修改成功！");
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the gallery pick and code 2 is the camera capture; both start a crop. Code 3
		// is expected to carry the cropped image in its extras.
		switch (requestCode)
		{
			case 1 :
				if(data != null)
					ImageUtils.startPicCut(this,data.getData());
				break;
			case 2 : 
				{
					File temp = new File(SDcard_path + fileName);
					ImageUtils.startPicCut(this,Uri.fromFile(temp));
				}
				break;
			case 3 : 
				if(data != null)
					setPicToView(data);
				break;
		}
	}
	
	@SuppressLint("NewApi")
	private void setPicToView(Intent picData)
	{
		// The cropped bitmap is read from the "data" extra; without extras nothing changes.
		Bundle bundle = picData.getExtras();
		if (bundle != null)
		{
			Bitmap photo = bundle.getParcelable("data");
			// Only the round copy is displayed; the uploaded bytes come from the
			// uncropped-to-circle original bitmap.
			Bitmap circlePhoto = ImageUtils.toRoundBitmap(photo);
			byte[] b = ImageUtils.Bitmap2Bytes(photo);
			// Stored as Base64 text and sent with the next save.
			avatar = (Base64.encode(b));
			photoIv.setImageBitmap(circlePhoto);
		}
	}
	
}
