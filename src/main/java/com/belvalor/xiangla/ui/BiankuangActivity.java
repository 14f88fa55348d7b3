/*
 * Lets the user put one of eight frames around a picture and save the result. The image path
 * arrives in the "path" extra, and the picture is decoded once into mBitmap and shown in a
 * CropImageView. Each radio choice first restores the original and then draws the chosen frame
 * onto it through ImageFrameAdder, so frames never stack and mTmpBmp holds the latest result. The
 * bottom bar's right button saves mTmpBmp via ImageUtils.saveToLocal and returns the saved path;
 * the left button finishes without setting a result.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.image.ImageFrameAdder;
import com.belvalor.xiangla.image.ImageSpecific;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.widget.CropImageView;
import com.belvalor.xiangla.widget.CropImageView.EditImage;

@NavigationConfig("边框")
public class BiankuangActivity extends NetworkActivity implements OnCheckedChangeListener{
	private Bitmap mBitmap; // 原图
    private Bitmap mTmpBmp; // 临时Bitmap，用于保存可能会有的中间图片(如为效果做的预览图片)
    private CropImageView mImageView;    
    private EditImage mEditImage;
    private ImageFrameAdder mImageFrame; // 给图片添加边框
    private ImageSpecific mImageSpecific; // 处理图片效果
	private RadioButton radio_baikuang;
	private RadioButton radio_heikuang;
	private RadioButton radio_youpiao;
	private RadioButton radio_leisi;
	private RadioButton radio_pailide;
	private RadioButton radio_biankuang_green;
	private RadioButton radio_biankuang_red;
	private RadioButton radio_biankuang_flower;
	
	private RadioGroup biankuang_radio;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.biankuang);
		init_view();
	}
	 /**
	  * STATE_NONE is passed to prepare and is also the result code sent back on save.
	  */
	 private final int STATE_CROP = 1;
	 private final int STATE_NONE = 4;

	private void init_view() {
		this.getBottomNavigationBar().setLeftIcon(R.drawable.btn_back);
		this.getBottomNavigationBar().setRightIcon(R.drawable.btn_save);
		
		biankuang_radio=(RadioGroup)findViewById(R.id.biankuang_radio);
		radio_baikuang=(RadioButton)findViewById(R.id.radio_baikuang);
        radio_heikuang=(RadioButton)findViewById(R.id.radio_heikuang);
        radio_youpiao=(RadioButton)findViewById(R.id.radio_youpiao);
        
        radio_leisi=(RadioButton)findViewById(R.id.radio_leisi);
        radio_pailide=(RadioButton)findViewById(R.id.radio_pailide);
        radio_biankuang_green=(RadioButton)findViewById(R.id.radio_biankuang_green);
        radio_biankuang_red=(RadioButton)findViewById(R.id.radio_biankuang_red);
        radio_biankuang_flower=(RadioButton)findViewById(R.id.radio_biankuang_flower);
		biankuang_radio.setOnCheckedChangeListener(this);
		
		// A String extra is Serializable, so this reads it; a missing extra gives null and takes
		// the empty-path branch.
		path = (String) getIntent().getSerializableExtra("path");
		
		if(TextUtils.isEmpty(path)){
			Toast.makeText(this, R.string.load_failure, Toast.LENGTH_SHORT).show();
			// finish does not stop the method, but every image field stays null, so no later setup
			// runs for this path.
			finish();
		}else {
			mBitmap = BitmapFactory.decodeFile(path);
			if (mBitmap == null) {
			 Toast.makeText(this, "加载图片失败，请重试！", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				// A mutable ARGB_8888 copy, so saving before any frame is chosen still writes the
				// unframed picture.
				mTmpBmp = mBitmap.copy(Config.ARGB_8888, true);
				mImageView = (CropImageView) findViewById(R.id.crop_biankuang_image);
				mImageView.setImageBitmap(mBitmap);
				mImageView.setImageBitmapResetBase(mBitmap, true);
				mEditImage = new EditImage(this, mImageView, mBitmap);
				mImageFrame = new ImageFrameAdder(this, mImageView, mBitmap);
				mImageView.setEditImage(mEditImage);
				mImageSpecific = new ImageSpecific(this);

			}
		}
		 
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 // Each button maps to a frame number from 1 to 8 in the order the fields are declared,
		 // always with flag 2; for example, radio_youpiao calls addFrame(2, 3).
		 if(checkedId==R.id.radio_baikuang){
			 addFrame(2, 1);
			
		}else if(checkedId==R.id.radio_heikuang){
			addFrame(2, 2);
			
		}else if(checkedId==R.id.radio_youpiao){
			 addFrame(2, 3);
			 
		}else if(checkedId==R.id.radio_leisi){
			addFrame(2, 4);
			 
		}else if(checkedId==R.id.radio_pailide){
			addFrame(2, 5);
			 
		}else if(checkedId==R.id.radio_biankuang_green){
			addFrame(2, 6);
			
		}else if(checkedId==R.id.radio_biankuang_red){
			addFrame(2, 7);
			 
		}else if(checkedId==R.id.radio_biankuang_flower){
			addFrame(2, 8);
			 
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.nav_bottom_left_iv) {
			finish();
		} else if (i == R.id.nav_bottom_right_iv) {
			// saveToLocal gets the source path and the framed bitmap, and the path it returns
			// replaces the field and goes back to the caller.
			path = ImageUtils.saveToLocal(path, mTmpBmp);
			Intent data = new Intent();
			data.putExtra("path", path);
			// The result carries code STATE_NONE (4) and the saved path under "path".
			setResult(STATE_NONE, data);
			finish();
		}

	}
	
	/**
     * 添加边框
     */
    private void addFrame(int flag, int res) {
        // prepare resets mTmpBmp to mBitmap, and the frame is then built from mBitmap, so choosing
        // black after white gives frame 2 alone, not both frames.
        prepare(STATE_NONE, 2, true);
        mTmpBmp = mImageFrame.addFrame(flag, mBitmap, res);
        reset();
    }
    
    /**
     * The state argument is not read; only resetState reaches the view, after the reset to the
     * original.
     */
    private void prepare(int state, int resetState, boolean hideHighlight) {
        resetToOriginal();
        mEditImage.mSaving = false;
        if (hideHighlight) {
            mImageView.hideHighlightView();
        }
        mImageView.setState(resetState);
        mImageView.invalidate();
    }
    
    private void reset() {
        mImageView.setImageBitmap(mTmpBmp);
        mImageView.invalidate();
    }
    
    /**
     * Points mTmpBmp back at the original and clears the view's highlight views; prepare relies on
     * this before each frame is drawn.
     */
    private void resetToOriginal() {
        mTmpBmp = mBitmap;
        mImageView.setImageBitmap(mBitmap);
        mEditImage.mSaving = true;
        mImageView.mHighlightViews.clear();
    }

}
