/*
 * Lets the user adjust the saturation, lum and hue of an image file named by the intent's path
 * extra, then save the result. ToneLayer supplies the seek bars, whose changes reach
 * onProgressChanged, and it renders each new bitmap. Saving writes the latest bitmap to a fixed
 * file in the cache dir and returns its path with result code 2.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.image.ToneLayer;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.ImageUtils;

import java.util.ArrayList;

@NavigationConfig(value="增强")
public class ZengqiangActivity extends NetworkActivity implements SeekBar.OnSeekBarChangeListener{
	private LinearLayout ll_progress;
	private ImageView iv_zengqaing;

    private ToneLayer mToneLayer;
    private Bitmap mBitmap;
    private String path;
    private Bitmap over_edit_bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zengqiang);
		init_view();
	}
	private void init_view()
	{
		getBottomNavigationBar().setLeftIcon(R.drawable.btn_back);
		getBottomNavigationBar().setRightIcon(R.drawable.btn_save);
		iv_zengqaing=(ImageView) findViewById(R.id.iv_zengqaing);
		ll_progress=(LinearLayout) findViewById(R.id.ll_progress);
		// If the path is empty or the file cannot be decoded, a toast is shown and the screen
		// closes before any seek bar is set up.
		path=(String) getIntent().getSerializableExtra("path");
		if(TextUtils.isEmpty(path))
		{
			Toast.makeText(this, R.string.load_failure, Toast.LENGTH_SHORT).show();
			this.finish();
		}else
		{
			mBitmap=BitmapFactory.decodeFile(path);
			if(mBitmap==null)
			{
				Toast.makeText(this, "加载图片失败，请重试！", Toast.LENGTH_SHORT).show();
				this.finish();
			}else{
				iv_zengqaing.setImageBitmap(mBitmap);
				// Starts as the original, so saving without any adjustment writes the loaded
				// image.
				over_edit_bitmap=mBitmap;
				int width=getWindowManager().getDefaultDisplay().getWidth();
				mToneLayer=new ToneLayer(this, width);
				ll_progress.addView(mToneLayer.getParentView());
				ArrayList<SeekBar> seekBars = mToneLayer.getSeekBars();
				int size = seekBars.size();
				for (int i = 0; i < size; i++) {
					seekBars.get(i).setOnSeekBarChangeListener(this);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.nav_bottom_left_iv)
		{
			this.finish();
		}else if(v.getId()==R.id.nav_bottom_right_iv)
		{
			// Every save targets the same file name in the cache dir, and the path returned by
			// saveToLocal is what goes back to the caller.
			path =ImageUtils.saveToLocal(Constants.cacheDir + "xiangla" + ".jpg",over_edit_bitmap);
			Intent it=new Intent();
			it.putExtra("path", path);
			setResult(2, it);
			this.finish();
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Each seek bar's tag holds its ToneLayer flag, which picks the value to set. The image is
		// then rendered again from the decoded original mBitmap, never from the previous result,
		// and shown.
		final int id = (Integer)seekBar.getTag();
		switch(id){
		case ToneLayer.FLAG_SATURATION:
			mToneLayer.setSaturation(progress);
			break;
		case ToneLayer.FLAG_LUM:
			mToneLayer.setLum(progress);
			break;
		case ToneLayer.FLAG_HUE:
			mToneLayer.setHue(progress);
			break;
		}
		over_edit_bitmap = mToneLayer.handleImage(mBitmap, id);
		iv_zengqaing.setImageBitmap(over_edit_bitmap);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
