/*
 * Posts a text of up to 140 characters, optionally with the image at pic_path, through the TAPI
 * client, using the OAuthV2 credentials that arrive in the intent with the path. The intent must
 * carry extras, since getExtras() is used without a check. The send button checks input and
 * connectivity, shows a loading dialog and posts on a worker thread. The worker reports through
 * mainHandler with 0 for success and 1 for failure, which closes the dialog on the main thread.
 */
package com.belvalor.xiangla.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.NetUtil;
import com.belvalor.xiangla.widget.LoadingDialog;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

public class QQShareActivity extends Activity{

	private EditText qq_etEdit;//分享内容txt
	private ImageView iv_qqshare_pic;//分享图片
	private Button qq_btnClose;//关闭
	private Button qq_btnSend;//分享
	private LoadingDialog loadingDialog;
	private TAPI tAPI;
	private OAuthV2 oAuthV2;
	/**
	 * Empty means a text-only post and no preview.
	 */
	private String pic_path = "";
	private String sharecontent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_share);
		Intent intent = getIntent();
		oAuthV2 = (OAuthV2) intent.getExtras().getSerializable("oauth");
		pic_path = (String) intent.getExtras().getSerializable("pic_path");
		qq_btnClose = (Button) findViewById(R.id.qq_btnClose);
		qq_btnSend = (Button) findViewById(R.id.qq_btnSend);
		qq_etEdit = (EditText) findViewById(R.id.qq_etEdit);
		iv_qqshare_pic = (ImageView) findViewById(R.id.iv_qqshare_pic);

		//图片不为空则显示图片
		if(!TextUtils.isEmpty(pic_path)){
			BitmapFactory.Options option =new BitmapFactory.Options();
			// A sample size of 2 decodes at half width and height, so a 2000x1500 file previews at
			// 1000x750; the upload still uses the full file by path.
			option.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(pic_path,option);
			// A file that cannot be decoded hides the preview rather than showing an empty view.
			if(bitmap!=null){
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

		qq_btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed first, so text that is only whitespace is rejected as empty.
				sharecontent = qq_etEdit.getEditableText().toString().trim();
				if(TextUtils.isEmpty(sharecontent)){
					Toast.makeText(QQShareActivity.this, "请输入内容!", Toast.LENGTH_LONG).show();
					return;
				}else if(sharecontent.length()>140){
					Toast.makeText(QQShareActivity.this, "最多输入140个字!", Toast.LENGTH_LONG).show();
					return;
				}
				if(NetUtil.isNetworkConnected(QQShareActivity.this)){
					//分享
					loadingDialog = new LoadingDialog(QQShareActivity.this);
					loadingDialog.show();
					// The network call runs off the main thread, and its result reaches the UI
					// only through mainHandler.
					new Thread(){
						public void run(){
							try {
								tAPI = new TAPI("2.a");
								String result = null;
								if(!TextUtils.isEmpty(pic_path)){
									result = tAPI.addPic(oAuthV2, "json", sharecontent, "127.0.0.1", pic_path);
								}else{
									result = tAPI.add(oAuthV2, "json", sharecontent, "127.0.0.1");
								}
								Log.i("QQShareActivity", result);
								JSONObject jsonRe = new JSONObject(result);
								// A reply without "msg", or one that is not JSON, throws and is
								// reported as failure 1.
								String msg = jsonRe.getString("msg");
								tAPI.shutdownConnection();
								// Only a "msg" of exactly "ok" counts as success.
								if("ok".equals(msg)){
									mainHandler.sendEmptyMessage(0);
								}else{
									mainHandler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("QQShareActivity", e.toString());
								mainHandler.sendEmptyMessage(1);
							}
							tAPI = new TAPI("2.a");
						}
					}.start();
				}else{
					Toast.makeText(QQShareActivity.this, R.string.no_net, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	//分享结果回调
		private Handler mainHandler=new Handler(){
			public void handleMessage(android.os.Message msg){
				super.handleMessage(msg);
				// Success closes the screen, while failure keeps it open with the text so the user
				// can resend.
				if(msg.what==0){
					Toast.makeText(QQShareActivity.this, "分享成功~", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					QQShareActivity.this.finish();
				}
				if(msg.what==1){
					Toast.makeText(QQShareActivity.this, "分享失败,请稍候重试~", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
				}
			}
		};
}
