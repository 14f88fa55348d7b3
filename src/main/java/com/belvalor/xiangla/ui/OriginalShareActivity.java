/*
 * Lets the user compose a piece of original content (title, greeting, body text, an optional photo
 * and one of six categories) and upload it to the server. One onClick switch routes all clicks.
 * Category rows store an index 0–5 in typeItem and highlight the matching marker. The image slot
 * starts the inherited photo request, whose result arrives in onPhotoTaked. The share button
 * builds an uploadUserMaterial request, whose asynchronous response comes back through
 * doStuffWithResult and closes the screen on success. The root layout reports size changes so the
 * share bar can hide while it is shortened.
 */
package com.belvalor.xiangla.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalor.xiangla.ui.NavigationConfig;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.UploadUserMetarialRequest;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.InterceptRelativeLayout;
import com.belvalor.xiangla.widget.RemoteImageView;

@NavigationConfig("原创内容分享")
public class OriginalShareActivity extends BaseTemplateSopportActivity implements View.OnClickListener ,InterceptRelativeLayout.LayoutSizeChangeListener{
	
	private EditText contentText;
	private EditText contentMessage;
	private EditText contentTitle;
	private RemoteImageView btnSelect;  //添加图片
	private LinearLayout typeSelect; //选择的类型
	private LinearLayout greetCardLayout,postCardLayout,jokeLayout,guessLayout,shameLayout,newLayout;
	private LinearLayout typeItemLayout; //选项的图标 
	private ImageView itemBg0,itemBg1,itemBg2,itemBg3,itemBg4,itemBg5;
	private Button shareBtn,orginalDelete;
	private LinearLayout originalShare;
	/**
	 * This stays 0 if no category is tapped, so uploads then default to type "0".
	 */
	private int typeItem ; //选择的分类
	/**
	 * Holds the chosen photo's path; it is null before any photo and "" after a delete, and both
	 * mean no picture is uploaded.
	 */
	private String pathImg;
	private InterceptRelativeLayout rootRl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.original_activity);
		contentTitle = (EditText) findViewById(R.id.content_title);
		contentMessage = (EditText) findViewById(R.id.content_message);
		contentText = (EditText) findViewById(R.id.content_text);
		btnSelect = (RemoteImageView) findViewById(R.id.selected_img);
		typeSelect = (LinearLayout) findViewById(R.id.select_type);
		greetCardLayout = (LinearLayout) findViewById(R.id.card_layout);
		greetCardLayout.setOnClickListener(this);
		postCardLayout = (LinearLayout) findViewById(R.id.postcard_layout);
		postCardLayout.setOnClickListener(this);
		typeItemLayout = (LinearLayout) findViewById(R.id.select_type_item);
		originalShare = (LinearLayout) findViewById(R.id.original_share);
		jokeLayout = (LinearLayout) findViewById(R.id.joke_layout);
		jokeLayout.setOnClickListener(this);
		guessLayout = (LinearLayout) findViewById(R.id.guess_layout);
		guessLayout.setOnClickListener(this);
		shameLayout = (LinearLayout) findViewById(R.id.shame_layout);
		shameLayout.setOnClickListener(this);
		newLayout = (LinearLayout) findViewById(R.id.new_layout);
		newLayout.setOnClickListener(this);
		orginalDelete = (Button) findViewById(R.id.orginal_delete);
		shareBtn = (Button) findViewById(R.id.share_btn);
		rootRl = (InterceptRelativeLayout) findViewById(R.id.root_rl);
		itemBg0 = (ImageView) findViewById(R.id.item_bg_0);
		itemBg1 = (ImageView) findViewById(R.id.item_bg_1);
		itemBg2 = (ImageView) findViewById(R.id.item_bg_2);
		itemBg3 = (ImageView) findViewById(R.id.item_bg_3);
		itemBg4 = (ImageView) findViewById(R.id.item_bg_4);
		itemBg5 = (ImageView) findViewById(R.id.item_bg_5);
		typeSelect.setOnClickListener(this);
		btnSelect.setOnClickListener(this);
		orginalDelete.setOnClickListener(this);
		originalShare.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		rootRl.setLayoutSizeChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.selected_img: //选择图片
			requestTakePhoto();
			break;
		case R.id.orginal_delete:  //删除上传图片
			resetUploadImg();
			break;
		case R.id.select_type:
			// Each tap toggles the category list between shown and gone.
			if(typeItemLayout.getVisibility()==View.VISIBLE){
				typeItemLayout.setVisibility(View.GONE);
			}else {
				typeItemLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.card_layout:
			typeItem = 0;
			setItemBackground(typeItem);
			break;
		case R.id.postcard_layout:
			typeItem = 1;
			setItemBackground(typeItem);
			break;
		case R.id.joke_layout:
			typeItem = 2;
			setItemBackground(typeItem);
			break;
		case R.id.guess_layout:
			typeItem = 3;
			setItemBackground(typeItem);
			break;
		case R.id.shame_layout:
			typeItem = 4;
			setItemBackground(typeItem);
			break;
		case R.id.new_layout:
			typeItem = 5;
			setItemBackground(typeItem);
			break;
		case R.id.share_btn:
			uploadToServers();
			break;
			
		}
		// The base handler runs after this screen's own handling, for every click.
		super.onClick(v);
	}
	
	private void resetUploadImg() {
		// The condition is true whenever pathImg is non-null, since null never equals "";
		// resetting to "" makes the upload send no picture.
		if(pathImg!=null||pathImg=="") {
			pathImg = "";
			btnSelect.setImageResource(R.drawable.bg_original_img);
			orginalDelete.setBackgroundResource(R.drawable.bg_orginal_delete2);
		}
	}
	
	private void setItemBackground(int index){
		// Every marker is reset first so that only one stays highlighted; an index outside 0–5
		// leaves all of them normal.
		itemBg0.setImageResource(R.drawable.btn_select_normal);
		itemBg1.setImageResource(R.drawable.btn_select_normal);
		itemBg2.setImageResource(R.drawable.btn_select_normal);
		itemBg3.setImageResource(R.drawable.btn_select_normal);
		itemBg4.setImageResource(R.drawable.btn_select_normal);
		itemBg5.setImageResource(R.drawable.btn_select_normal);
		switch(index){
		case 0:
			itemBg0.setImageResource(R.drawable.btn_select_pressed);
			break;
		case 1:
			itemBg1.setImageResource(R.drawable.btn_select_pressed);
			break;
		case 2:
			itemBg2.setImageResource(R.drawable.btn_select_pressed);
			break;
		case 3:
			itemBg3.setImageResource(R.drawable.btn_select_pressed);
			break;
		case 4:
			itemBg4.setImageResource(R.drawable.btn_select_pressed);
			break;
		case 5:
			itemBg5.setImageResource(R.drawable.btn_select_pressed);
			break;
		}
		
	}

	private void uploadToServers() {
		UploadUserMetarialRequest request = new UploadUserMetarialRequest();
		request.setMethodName("uploadUserMaterial");
		// An empty or null path is passed through unchanged; otherwise the original file is
		// decoded and sent as a Base64 string, not the cropped preview.
		request.setUploadPic(TextUtils.isEmpty(pathImg) ? pathImg : Utils.getViewsBase64ImageStr(ImageUtils.decodeFile(pathImg)));
		request.setGreeting(contentMessage.getText().toString());
		request.setTitle(contentTitle.getText().toString());
		request.setType(String.valueOf(typeItem));
		request.setContent(contentText.getText().toString());
		// The outcome arrives later in doStuffWithResult, matched by the method name set above.
		asynRequest(request);
	}

	@Override
	protected void onPhotoTaked(Bitmap bitmap, String path) {
		super.onPhotoTaked(bitmap, path);
		// The upload sends the picture of the original file. Only the preview below is cropped.
		pathImg = path;
		btnSelect.setImageBitmap(optimizeImageFromSrc(bitmap));
		orginalDelete.setBackgroundResource(R.drawable.bg_orginal_delete);
	}
	
	/**
	 * Crops the top-left region to a 3:2 width-to-height ratio. A 1200x600 bitmap is wider than
	 * 1.5 times its height (900), so it keeps height 600 and gets width 900. A 600x800 bitmap is
	 * not, so it keeps width 600 and gets height 400.
	 */
	private Bitmap optimizeImageFromSrc(Bitmap src){
		double width = src.getWidth();
		double height = src.getHeight()*1.5;
		int cropHeight;
		int cropWidth;
		if(width>height){
			cropHeight = src.getHeight();
			cropWidth = (int)(cropHeight*1.5);
		}else{
			cropWidth = src.getWidth();
			cropHeight = (int)(cropWidth/1.5);
		}
		// An identity matrix copies the region without scaling or rotation.
		Matrix m = new Matrix();
		return Bitmap.createBitmap(src,0,0,cropWidth,cropHeight,m,true);
	}

	

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		if("uploadUserMaterial".equals(request.getMethodName())){
			// Both 1000 and 1001 count as success here; any other code leaves the screen open,
			// with only the base class's handling.
			if(result.getResultCode() == 1000 || result.getResultCode() == 1001){
				ToastMaster.popToast(getApplicationContext(), "上传成功");
				finish();
			}
		}
	}

	@Override
	public void onSizeChanged(boolean shorten) {
		// Hides the share bar while the root layout reports it is shortened and shows it again
		// otherwise.
		findViewById(R.id.original_share).setVisibility(shorten?View.GONE:View.VISIBLE);
	}
	
}
