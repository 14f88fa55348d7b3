/*
 * Loads the picture whose path arrives in the intent, shows it, and lets the user send it to one
 * of four editing screens, then returns the final path to the caller. Decoding, downscaling,
 * rotation and caching run on a worker thread, which reports to mainHandler with a code: 1 to show
 * the bitmap, 2 for low memory, 0 to close. Each editor starts from the current path, and its
 * result replaces that path, so edits build on one another.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.widget.LoadingDialog;

import java.io.File;

/**
 * 
 * 图片编辑，显示图片，底部选择图片处理方式
 */
@SuppressWarnings("deprecation")
@NavigationConfig("编辑")
public class EditPicActivity extends NetworkActivity {
	
	/**
	 * Path of the cached copy that is shown, passed to each editor and returned to the caller; it
	 * stays empty until the worker thread has saved the picture.
	 */
	private String 			path = "";//布局中显示的图片地址
	
	private Button 			btn_caijian;//裁剪
	private Button 			btn_zengqiang;//增强
	private Button 			btn_texiao;//特效
	private Button 			btn_biankuang;//边框
	
	private ImageView 		iv_editpic ;// 显示图片
	private Bitmap 			over_edit_bitmap;//裁剪过图片 返回的bitmap 
	
	
	/**
	 * Written on the worker thread and read in mainHandler on code 1, which is sent only after the
	 * last assignment to it.
	 */
	private	Bitmap			bitmap;//接收值bitmap
	
	private LoadingDialog  loadingDialog;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * 绑定控件
	 * 接收前一页传的参数
	 */
	private void init(){
		setContentView(R.layout.edit_pic);
		
		getBottomNavigationBar().setRightIcon(R.drawable.btn_use);
		getBottomNavigationBar().setLeftIcon(R.drawable.btn_back);
		// Must be set before the worker thread starts, since the cached copy is saved under this
		// directory.
		Constants.cacheDir=getApplicationContext().getCacheDir().getPath()+"/";
		iv_editpic = (ImageView) findViewById(R.id.iv_editpic);
		
		btn_caijian = (Button) findViewById(R.id.btn_caijian);
		btn_zengqiang = (Button) findViewById(R.id.btn_zengqiang);
		btn_texiao = (Button) findViewById(R.id.btn_texiao);
		btn_biankuang = (Button) findViewById(R.id.btn_biankuang);
		
		btn_caijian.setOnClickListener(this);
		btn_zengqiang.setOnClickListener(this);
		btn_texiao.setOnClickListener(this);
		btn_biankuang.setOnClickListener(this);
		
		try {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
		} catch (Throwable e) {
		}
		new Thread() {
			public void run() {
				String pic_path = getIntent().getStringExtra("path");
				if(!TextUtils.isEmpty(pic_path) && new File(pic_path).exists()){
					try {
						// Decoded within 640 by 1096 in RGB_565; a result wider than 600, say 620,
						// is then passed to zoomBitmap with 600 by 1000, and the larger bitmap is
						// recycled only after the new one exists.
						bitmap = ImageUtils.decodeFile(pic_path,640,1096,Bitmap.Config.RGB_565);
						if(bitmap.getWidth() > 600) {
							Bitmap new_bitmap = ImageUtils.zoomBitmap(bitmap, 600, 1000);
							System.out.println("new w:"+new_bitmap.getWidth()+",h:"+new_bitmap.getHeight());
							bitmap.recycle();
							bitmap = new_bitmap;
						}
						// Rotation read from the file is applied after scaling, so the saved copy
						// is upright; a degree of 0 keeps the bitmap as it is.
						int degree = ImageUtils.readPictureDegree(pic_path);
						if(degree != 0){
							Bitmap new_bitmap = ImageUtils.rotateBitmap(bitmap, degree);
							bitmap.recycle();
							bitmap = new_bitmap;
						}
						path = ImageUtils.saveToLocal(Constants.cacheDir + "xiangla.jpg", bitmap);
						mainHandler.sendEmptyMessage(1);
					}catch (OutOfMemoryError e) {
				          // Code 2 shows the low-memory toast first, then code 0 closes the
				          // screen; the handler processes them in the order they were sent.
				          mainHandler.sendEmptyMessage(2);
				          mainHandler.sendEmptyMessage(0);
					}catch (Exception e) {
						e.printStackTrace();
						mainHandler.sendEmptyMessage(0);
					}
				}else{
					mainHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * 
	 * 点击事件
	 */
	public void onClick(View v) {
		Intent intent = null;
		if(v.getId() == R.id.nav_bottom_left_iv){
			dialog(this);
			
		}else if(v.getId() == R.id.nav_bottom_right_iv){
			Intent i = new Intent();
			i.putExtra("path", path);
			// Result code 3 carries the current path, which is still empty if the picture has not
			// finished loading.
			this.setResult(3, i);
			this.finish();
			return;
		}else if(v.getId() == R.id.btn_caijian){
			intent = new Intent(this, CaijianActivity.class);
		}else if(v.getId() == R.id.btn_zengqiang){
			intent = new Intent(this, ZengqiangActivity.class);
		}else if(v.getId() == R.id.btn_texiao){
			intent = new Intent(this, TexiaoActivity.class);
		}else if(v.getId() == R.id.btn_biankuang){
			intent = new Intent(this, BiankuangActivity.class);
		}
		if(null != intent){
			intent.putExtra("path", path);
			// Request code 4 is used for all four editors, and the result is handled the same way
			// whichever one returns.
			startActivityForResult(intent,4);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent with extras replaces path, whatever the result code; if that file
		// cannot be decoded, the screen shows a toast and closes.
		if(null != data && null != data.getExtras()){
			path = data.getExtras().getString("path");
			over_edit_bitmap = ImageUtils.decodeFile(path);
			if(null == over_edit_bitmap){
				Toast.makeText(this, "加载图片失败，请重试！", Toast.LENGTH_SHORT).show();
				this.finish();
			}else{
				iv_editpic.setImageBitmap(over_edit_bitmap);
			}
		}
	}
	/** 
	 * 按下返回键时执行 dialog(Context context) 
	 *  
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens the dialog, so holding the key does not stack dialogs;
		// true is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog(this);
		}
		return true;
	}

	/** 
	 * 放弃当前操作，警告的提示框
	 *  
	 */
	public void dialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("你确定要放弃当前的操作吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						// Discarding also uses result code 3 but with a null path, so only the
						// path differs from a confirmed result.
						path = null;
						intent.putExtra("path", path);
						setResult(3,intent);
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

    @SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler(){
        public void handleMessage(Message msg) {
           super.handleMessage(msg);
           // Every message first dismisses the loading dialog, so it closes on success and failure
           // alike.
           if(null != loadingDialog && loadingDialog.isShowing()){
       		try {
       			loadingDialog.dismiss();	
       		} catch (Throwable e) {
       		}
       	}
           if(msg.what == 0){
        	   finish();
           }
           if(msg.what == 1){
				iv_editpic.setImageBitmap(bitmap);
           }
           if(msg.what == 2){
        	   Toast.makeText(EditPicActivity.this, "内存不足，加载失败！", Toast.LENGTH_SHORT).show();
           }
        };
    };
	
}
