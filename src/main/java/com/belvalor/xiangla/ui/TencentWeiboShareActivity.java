/*
 * Composes a Tencent Weibo post with optional picture, using the OAuthV2 token passed in the
 * intent. Send checks that the trimmed text is non-empty and at most 140 characters. It then shows
 * a loading dialog and runs the TAPI call on a worker thread. The "msg" field of the JSON reply
 * decides whether message 0 (success) or 1 (failure) goes to mainHandler on the UI thread; success
 * credits extra draws and closes the screen. The TextWatcher keeps presetText at the start of the
 * editor and refreshes the remaining-characters label.
 */
package com.belvalor.xiangla.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalor.xiangla.UserSession;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.NetUtil;
import com.belvalor.xiangla.widget.LoadingDialog;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

/**
 * QQ微博发表
 */
public class TencentWeiboShareActivity extends Activity implements TextWatcher{

	private Button qq_btnClose;//关闭
	private Button qq_btnSend;//发送
	private EditText qq_etEdit;//编辑框
	private TAPI tAPI;
    private String pic_path = "";
    private ImageView iv_qqshare_pic;
    private String functionID;
    private String sharecontent = null;
    private LoadingDialog loadingDialog;
    
    /**
     * Used both for the counter label and for the send-time length check.
     */
    final int MAX_INPUT_LENGTH = 140;
    
    private TextView editLimit;
    
    /**
     * Prefix that afterTextChanged keeps at the start of the editor; its length is added back in
     * the remaining count.
     */
    private String presetText = "";
	
    /**
     * Created during construction on the main thread, so messages sent from the worker thread are
     * handled on the UI thread: 0 means success and 1 means failure.
     */
    private Handler mainHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == 0){
    			addOccionalCardTime();
    			Toast.makeText(TencentWeiboShareActivity.this, "分享成功~", Toast.LENGTH_LONG).show();
    			// The loading dialog is assigned before the worker thread starts, so it is set
    			// whenever these messages arrive.
    			loadingDialog.dismiss();
    			TencentWeiboShareActivity.this.finish();
    		}
    		
    		if(msg.what == 1){
    			Toast.makeText(TencentWeiboShareActivity.this, "分享失败,请稍候重试~", Toast.LENGTH_LONG).show();
    			loadingDialog.dismiss();
    		}
    	};
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qq_share);
		
		Intent intent = this.getIntent();
		// The "oauth" extra is read from the extras bundle, so the intent must carry extras; the
		// picture path is read as a serialized String.
		oAuthV2 = (OAuthV2) intent.getExtras().getSerializable("oauth");
		pic_path = (String)intent.getExtras().getSerializable("pic_path");
		functionID = this.getIntent().getStringExtra("function");
		
		qq_btnClose = (Button)findViewById(R.id.qq_btnClose);
		qq_btnSend = (Button)findViewById(R.id.qq_btnSend);
		qq_etEdit = (EditText)findViewById(R.id.qq_etEdit);
		iv_qqshare_pic = (ImageView)findViewById(R.id.iv_qqshare_pic);
		editLimit = (TextView)findViewById(R.id.qq_edlimit);
		String content = intent.getStringExtra("content");
		
		// Computed before the prefill. The watcher is attached only later, so this label stays
		// until the first edit.
		updateReminedString(qq_etEdit.getText());
		
		if(!TextUtils.isEmpty(content)){
			qq_etEdit.setText("#想啦#" + content);
		}
		
		if(!TextUtils.isEmpty(pic_path)){
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Decodes at half width and height, a quarter of the pixels, for the preview.
			option.inSampleSize = 2;
        	 Bitmap bitmap = BitmapFactory.decodeFile(pic_path, option);
        	 if (bitmap != null){
        		 iv_qqshare_pic.setVisibility(View.VISIBLE);
 				iv_qqshare_pic.setImageBitmap(bitmap);
        	 }else{
        		 iv_qqshare_pic.setVisibility(View.GONE);
        	 }
		}

		qq_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		qq_etEdit.addTextChangedListener(this);
		
		qq_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharecontent = qq_etEdit.getEditableText().toString().trim();
				
				if (TextUtils.isEmpty(sharecontent)) {
					Toast.makeText(TencentWeiboShareActivity.this, "请输入内容!", Toast.LENGTH_LONG).show();
				} else if(sharecontent.length()>MAX_INPUT_LENGTH){
					Toast.makeText(TencentWeiboShareActivity.this, "最多输入140个字!", Toast.LENGTH_LONG).show();
				}else {
					if (NetUtil.isNetworkConnected(TencentWeiboShareActivity.this)) {
						loadingDialog = new LoadingDialog(TencentWeiboShareActivity.this);
						loadingDialog.show();
						new Thread() {
							public void run() {
								try {
									tAPI = new TAPI("2.a");
									String result = null;
									
									// Uploads the file with addPic when a path was given;
									// otherwise it posts text only with add.
									if(!TextUtils.isEmpty(pic_path)){
										result = tAPI.addPic(oAuthV2, "json", sharecontent,"127.0.0.1", pic_path);
									}else{
										result = tAPI.add(oAuthV2, "json", sharecontent,"127.0.0.1");
									}

									Log.i("QQShareActivity", result);
									JSONObject obj = new JSONObject(result);
									String msg = obj.getString("msg");
									tAPI.shutdownConnection();

									// Success depends only on "msg" equal to "ok"; any exception,
									// such as a network error, bad JSON or a missing field, also
									// sends the failure message.
									if ("ok".equals(msg)) {
										mainHandler.sendEmptyMessage(0);
									} else {
										mainHandler.sendEmptyMessage(1);
									}

								} catch (Exception e) {
									e.printStackTrace();
									Log.e("QQShareActivity", e.toString());
									mainHandler.sendEmptyMessage(1);
								}
								tAPI = new TAPI("2.a");
							};
						}.start();
					} else {
						Toast.makeText(TencentWeiboShareActivity.this, R.string.no_net, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	private void updateReminedString(Editable s) {
		// Remaining = 140 + prefix length − text length, capped at 140; for example, a 4-character
		// prefix and a 34-character text give 110.
		int remainInputLength = MAX_INPUT_LENGTH + presetText.length() - s.toString().length();
		
		remainInputLength = Math.min(MAX_INPUT_LENGTH, remainInputLength);
		
		editLimit.setText("最多" + remainInputLength + "个字");
	}

	/**
	 * Credits ten draws at most once: only when a "function" extra was passed and the switch is
	 * still "0", and flipping the switch to "1" blocks a repeat. For example, "0" draws become
	 * "10". The stored count must parse as an integer.
	 */
	private void addOccionalCardTime() {
		UserSession user = XianglaApplication.getInstance().getUserSession();
		if (functionID != null) {
			// 判断是否分享给第三方
			if (user.getOccasionalCardSwitch().equals("0")) {
				user.getSendCardTime();// 第三方分享后获得的偶遇卡次数
				String takeCardTime = user.getTakeCardTime();// 可以抽卡的次数
				user.setOccasionalCardSwitch("1");
				user.setTakeCardTime(String.valueOf(Integer.parseInt(takeCardTime) + 10));
				user.commit();
			}
		}
	}

	private OAuthV2 oAuthV2;// 授权所需参数,由授权页面传过来,本质上是OAuthV2

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		System.out.println("after:" + s.toString());
		
		String result = s.toString();
		
		// Whitespace-only text is reset to the prefix. Calling setText re-enters this watcher, but
		// the text then equals the prefix and starts with it, so neither branch runs again.
		if(!result.equals(presetText) && result.trim().length() == 0){
			result = presetText;
			qq_etEdit.setText(result);
			qq_etEdit.setSelection(result.length());
		} else if(!result.startsWith(presetText)){
			String trimmed = result.trim();
			// Position of the first non-whitespace character; the substring drops leading
			// whitespace but keeps trailing whitespace. For example, "  hi " becomes the prefix
			// plus "hi ".
			int trimmedStart = result.indexOf(trimmed);
			
			result = presetText + result.substring(trimmedStart, result.length());
			qq_etEdit.setText(result);
			qq_etEdit.setSelection(result.length());
		}
		
		updateReminedString(qq_etEdit.getText());
	}
}
