/*
 * Runs the registration screen. Every tap goes through onClick, and every server reply comes back
 * through doStuffWithResult, which picks a branch by the method name of the request that produced
 * it. Choosing an area is a chain of "areaList" requests (province, then city, then district);
 * each reply opens a list dialog, and the pick sets the id that the next request needs. A
 * successful "getVerificationCode" starts a 120-second countdown delivered through mainHandler. A
 * successful "register" sends a "login" with the same phone and password, stores the session
 * values and opens MainActivity.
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.AreaRequest;
import com.belvalor.xiangla.api.beans.AreaResult;
import com.belvalor.xiangla.api.beans.LoginReqeust;
import com.belvalor.xiangla.api.beans.LoginResult;
import com.belvalor.xiangla.api.beans.ResultListResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.ValidationRequest;
import com.belvalor.xiangla.util.DialogItem;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Tools;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.DatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 注册页
 */
@NavigationConfig("注册")
public class UserCenterRegisterActivity extends NetworkActivity {
	private ImageView photoIv ;
	private RelativeLayout  sexRe ;
	private EditText telEt ;
	private EditText validateCodeEt ;
	private EditText	passwordEt,aginpasswordEt,nicknameEt ;
	private TextView timerTv,birthdayTv,cityTv ;
	private Button validateCodeBtn,submitBtn ;
	/**
	 * True means the agreement is accepted; it starts true, so submit is allowed until the user
	 * unticks iv_select.
	 */
	private boolean  select_flag=true;
	/**
	 * Paired with gender: true means gender "0" and the boy background, and each tap on sexRe
	 * flips both together.
	 */
	private boolean  sex_flag=true;
	private ImageView selectIv,userProtocolIv ;
	
	/*Dialog调用图库与相机*/
	private static final String SDcard_path = Environment.getExternalStorageDirectory()+ "/xiangla/";
	/**
	 * Rows of the avatar chooser dialog, filled once by init_photochoice_dialog in onCreate.
	 */
	private ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
	/**
	 * Timestamp file name of the camera shot; it is set before the camera starts and read again
	 * when request code 2 returns, so it must keep its value between the two.
	 */
	private String fileName;
	
	/**
	 * avatar stays empty unless a cropped photo arrives in setPicToView; the default gender "0"
	 * matches sex_flag starting true.
	 */
	private String passwordStr,telStr,avatar="",birthday,gender="0";
	/**
	 * One request object is reused for every level of the area chain, and its provinceId and
	 * cityId tell the reply handler which level the user is choosing.
	 */
	private AreaRequest areaRequest;
	/**
	 * Set true once a district is picked; while it is false, each areaList reply opens a choice
	 * dialog.
	 */
	private boolean areaSet;
	private AddressResult selectedAddress;
	private String provinceId;
	private String cityId;
	private String districtId;
	/**
	 * Collects the names of the chosen province, city and district for cityTv; it is only created
	 * when the city field is tapped, which always comes before any areaList reply.
	 */
	private StringBuilder areaBuff;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_register);
		getActivitiesStack().push(this);
		
		photoIv = (ImageView) findViewById(R.id.iv_register_photo);
		telEt = (EditText) findViewById(R.id.et_register_tel);
		validateCodeEt = (EditText) findViewById(R.id.et_register_yanzhengma);
		passwordEt = (EditText) findViewById(R.id.et_register_password);
		aginpasswordEt = (EditText) findViewById(R.id.et_register_aginpassword);
		nicknameEt = (EditText) findViewById(R.id.et_register_nickname); 
		birthdayTv = (TextView) findViewById(R.id.tv_register_birthday);
		validateCodeBtn = (Button) findViewById(R.id.btn_register_yanzhengma);
		sexRe = (RelativeLayout) findViewById(R.id.re_register_sex);
		cityTv = (TextView) findViewById(R.id.tv_register_city);
		submitBtn = (Button) findViewById(R.id.btn_register_submit);
		timerTv = (TextView) findViewById(R.id.timerTv);
		selectIv = (ImageView) findViewById(R.id.iv_select);
		userProtocolIv = (ImageView) findViewById(R.id.iv_user_protocol);
		
		setBottomNavigationVisible(false);
		photoIv.setOnClickListener(this);
		sexRe.setOnClickListener(this);
		cityTv.setOnClickListener(this);
		selectIv.setOnClickListener(this);
		userProtocolIv.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		validateCodeBtn.setOnClickListener(this);
		birthdayTv.setOnClickListener(this);

		//初始化Dialog调用图库与相机
		init_photochoice_dialog();
		
		//初始化Dialog选择城市
		selectedAddress=new AddressResult();
		areaRequest=new AreaRequest();
		// This method name routes the replies to the areaList branch of doStuffWithResult.
		areaRequest.setMethodName("areaList");

	}
	
  /*Dialog
   * 初始化相片选取对话框
   */
	private void init_photochoice_dialog() {
		// The camera row needs mounted external storage; it creates the folder if needed and asks
		// the camera to write the full image to SDcard_path plus fileName, with request code 2.
		mItems.add(new DialogItem(R.string.camera, R.layout.custom_dialog_special) {
			@Override
			public void onClick() {	
				// 调用系统的拍照功能
				String state = Environment.getExternalStorageState();
				Environment.getExternalStorageDirectory();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					fileName = System.currentTimeMillis() + ".jpg"; // 用时间戳作为文件名
					File dir = new File(SDcard_path);
					if(!dir.exists()){
						dir.mkdirs();
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(SDcard_path, fileName)));// 保存到sd卡中
					startActivityForResult(intent, 2);
				} else {
					Toast.makeText(UserCenterRegisterActivity.this, "请插入SD卡",Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The gallery row uses request code 1, and onActivityResult passes the returned image URI
		// on to cropping.
		mItems.add(new DialogItem(R.string.local, R.layout.custom_dialog_normal) {
			@Override
			public void onClick() {				

				//调用图库
				Intent i = new Intent(Intent.ACTION_PICK, null);
				i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");							
				startActivityForResult(i,1);						
				
			}
		});
		
		// The cancel row overrides no onClick.
		mItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel));
	}

	/**
	 * http请求回调
	 */
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);

		if("areaList".equals(request.getMethodName())){

			final ResultListResponse<AreaResult> response=(ResultListResponse<AreaResult>)result;
			final List<AreaResult> areaResult=response.getResult();

			// The names keep the list order, so the dialog's which index maps straight back into
			// areaResult.
			String[] areas=new String[areaResult.size()];
			for(int i=0;i<areaResult.size();i++){
				areas[i]=areaResult.get(i).getAreaName();
			}

			//地区是否选择
			if(!areaSet){
				new AlertDialog.Builder(this).setItems(areas, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						areaBuff.append(areaResult.get(which).getAreaName());	
						cityTv.setText(areaBuff.toString());

						//查询前是否已经赋值省级，市级ID
						provinceId=areaRequest.getProvinceId();
						cityId=areaRequest.getCityId();

						//赋值省级，市级ID
						if(TextUtils.isEmpty(provinceId)){
							String provinceId = areaResult.get(which).getAreaId();
							selectedAddress.setProvinceId(provinceId);
							// A new province clears any earlier city and district in
							// selectedAddress.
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
							districtId=areaResult.get(which).getAreaId();
							selectedAddress.setDistrictId(districtId);	
							areaSet=true;
						}
					}
				})
				.show();
			}				 
		}else if("getVerificationCode".equals(request.getMethodName())){			
			//获取验证码
			ToastMaster.popToast(this, "验证码已经发送到您的手机，请注意查收！");
			timerTv.setVisibility(View.VISIBLE);
			// The button stays unclickable until mainHandler gets the final 0 tick.
			validateCodeBtn.setClickable(false);			
			//验证码发送成功后倒计时120秒
			new Thread(){
				@Override
				public void run() {
					// Sends 121 messages, counting down from 120 to 0, one after each second of
					// sleep; views are only touched in mainHandler, not on this thread.
					for(int i=120;i>=0;i--){
						try {
							Message msg=new Message();
							msg.what=0;
							msg.obj=i;
							Thread.sleep(1000);
							mainHandler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}.start();

		}else if("register".equals(request.getMethodName())){
			//用户注册
			ToastMaster.popToast(this, "注册成功！");
			
			//注册成功后自动登录
			LoginReqeust loginRequest=new LoginReqeust();
			// telStr and passwordStr still hold the values captured at submit, so login reuses
			// them without reading the fields again.
			loginRequest.setMethodName("login");
			loginRequest.setUserName(telStr);
			loginRequest.setPassword(passwordStr);
			asynRequest(loginRequest);

		}else if("login".equals(request.getMethodName())){
			//用户登录
			ToastMaster.popToast(this, "登录成功！");
			ResultResponse<LoginResult> response = (ResultResponse<LoginResult>) result;
			String loginType=response.getResult().getLoginType();
			String sessionId=response.getResult().getSessionId();
			// Phone, loginType and sessionId are stored under these preference keys before the
			// main screen opens.
			Utils.sharedPreferences(this, "username", telStr);
			Utils.sharedPreferences(this, "loginType", loginType);
			Utils.sharedPreferences(this, "sessionId", sessionId);

			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			getActivitiesStack().finish();
			
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mainHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				int timer=(Integer)msg.obj;	
				timerTv.setText("您可以在"+timer+"秒后重新请求");
				// Zero is the last tick: the countdown text is hidden and requesting a new code is
				// allowed again.
				if(timer==0){
					timerTv.setVisibility(View.GONE);
					validateCodeBtn.setClickable(true);
				}
			}
		}
   };

	/**
	 * 监听按键
	 */
	public void onClick(View v) {
		super.onClick(v);
		//上传头像
		if (v.getId()==R.id.iv_register_photo){   		    
			Tools.createCustomDialog(this, mItems, R.style.CustomDialogNew);
			
		//出生年月
		}else if(v.getId()==R.id.tv_register_birthday){			
			DatePickerDialog.showDateDialog(this, birthdayTv);
			
		//性别
		}else if(v.getId()==R.id.re_register_sex){			
			if(sex_flag){
				sexRe.setBackgroundResource(R.drawable.register_girl);
				gender="1";
				sex_flag=false;
			}else{
				sexRe.setBackgroundResource(R.drawable.register_boy);
				gender="0";
				sex_flag=true;
			}
			
		//省市	
		}else if(v.getId()==R.id.tv_register_city){			
			// Restarts the area chain with a fresh name buffer and cleared ids, so the request
			// returns the province list.
			areaBuff=new StringBuilder();
			areaRequest.setProvinceId(null);
			areaRequest.setCityId(null);
			areaSet=false;
			asynRequest(areaRequest,false);
			
		//获取验证码
		}else if(v.getId()==R.id.btn_register_yanzhengma){		
			String tel=telEt.getEditableText().toString().trim();					  
			if (Utils.isMobilePhoneCorrect(this, tel)) {				
				ValidationRequest request = new ValidationRequest();
				request.setMethodName("getVerificationCode");	
				request.setUserName(tel);
				request.setType(0);						
				asynRequest(request);
			}			  
			 
		//提交注册
		}else if(v.getId()==R.id.btn_register_submit){	
			telStr=	   telEt.getEditableText().toString().trim(); 
			String validateCodeStr=validateCodeEt.getEditableText().toString().trim();
			passwordStr=  passwordEt.getEditableText().toString().trim(); 
			String aginpasswordStr=  aginpasswordEt.getEditableText().toString().trim();
			String nickname = nicknameEt.getEditableText().toString().trim();
			// The birthday is read as displayed in birthdayTv, whatever DatePickerDialog wrote
			// there.
			birthday = (String) birthdayTv.getText(); 
			
			// The checks short-circuit, so once one fails the later ones are skipped; the
			// agreement is checked only after all three pass.
			if (Utils.isMobilePhoneCorrect(this, telStr) 
					&& Utils.isValidationCodeCorrect(this, validateCodeStr) 
					&& Utils.isPassowrdCorrect(this, passwordStr,aginpasswordStr
					)
 							
			) {		
				if(!select_flag){
					ToastMaster.popToast(this, "请您先阅读并遵守用户协议！");	  
				}else {
					ValidationRequest request = new ValidationRequest();  
					request.setMethodName("register"); 
					request.setUserName(telStr); 
					request.setVerificationCode(validateCodeStr);  
					request.setPassword(passwordStr);          
					request.setAvatar(avatar); 
					request.setNickname(nickname);					
					request.setGender(gender);
					request.setProvinceId(provinceId);
					request.setCityId(cityId);
					request.setDistrictId(districtId);
					
					// Converts "yyyy-MM-dd" to "yyyy-MM-dd HH:mm:ss", for example "1990-05-01"
					// becomes "1990-05-01 00:00:00". If parsing fails, the stack trace is printed
					// and the text is sent as it was read.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					try {
					birthday = dateTimeFormat.format(dateFormat.parse(birthday));
					} catch (ParseException e) {
					e.printStackTrace();
					}

					request.setBirthday(birthday);			
					asynRequest(request);
				}
		  }
			 
		//同意协议	
		}else if(v.getId()==R.id.iv_select){			
			if(select_flag==true){
				selectIv.setBackgroundResource(R.drawable.iv_unselected);
				select_flag=false;
			}else{
				selectIv.setBackgroundResource(R.drawable.iv_selected);
				select_flag=true;
			}
			
		//用户协议	 
		}else if(v.getId()==R.id.iv_user_protocol){		
			Intent intent=new Intent(this,UserCenterUserProtocol.class);
			startActivity(intent);
		}	
		
	}

	/*Dialog
	 * 处理上面那种dialog  头像选择的切换回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Codes 1 and 2 match the gallery and camera launches in init_photochoice_dialog; code 3
		// is treated as returning the cropped image.
		switch (requestCode) {
		
		//直接调用相册    如果是直接从相册获取
		case 1:
			if(data!=null){
				ImageUtils.startPicCut(this, data.getData());
			}
			break;
			
		//调用相机拍照
		case 2:			
			// The camera wrote to the EXTRA_OUTPUT file, so its path is rebuilt from SDcard_path
			// and fileName instead of being read from data.
			File temp = new File(SDcard_path +fileName);  //将保存在本地的图片取出并裁剪						
			ImageUtils.startPicCut(this, Uri.fromFile(temp));

			break;
			
		case 3:
			// 从剪切图片返回的数据				
			if(data!=null){
				setPicToView(data);
			}
   }
	
	 }
	
	/*Dialog
	 * 显示裁剪之后的图片，并转为Base64头像数据
	 */
	@SuppressLint("NewApi")
	private void setPicToView(Intent picdata) {				
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped bitmap comes from the "data" extra; the round copy is only for display,
			// while avatar is Base64 of the unrounded bitmap.
			final Bitmap photo = extras.getParcelable("data");
			
			//圆形头像
			Bitmap circular_bitmap  = ImageUtils.toRoundBitmap(photo);
			photoIv.setImageBitmap(circular_bitmap);
			avatar=Base64.encodeToString(ImageUtils.Bitmap2Bytes(photo), Base64.DEFAULT);
		}
	}
	
	
	
}
