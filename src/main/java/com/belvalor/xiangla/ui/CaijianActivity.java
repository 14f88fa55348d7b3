/*
 * onCreate decodes the file into one bitmap and gives it both to CropImageView and to an EditImage
 * linked to that view; EditImage later crops the same bitmap on save. The bottom bar's left icon
 * closes with no result set. The right icon crops, saves and returns the path.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.widget.CropImageView;
import com.belvalor.xiangla.widget.CropImageView.EditImage;

/**
 * 裁剪: crops the picture given under extra "path". A rectangle over the picture is moved or
 * resized with a finger; saving writes the part inside it over the same file and hands its path
 * back under "path".
 */
@NavigationConfig("裁剪")
public class CaijianActivity extends NetworkActivity {
	/**
	 * The result code on save. The sibling editors return 2 (enhance), 3 (effects) and 4 (frames).
	 */
	private final int STATE_CROP = 1;
	private Bitmap mBitmap;
	private CropImageView mImageView;
	private EditImage mEditImage;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caijian);
		getBottomNavigationBar().setLeftIcon(R.drawable.btn_back);
		getBottomNavigationBar().setRightIcon(R.drawable.btn_save);
		path = getIntent().getStringExtra("path");
		// With no path the screen closes at once after a toast, so onClick is never reached with a
		// null bitmap.
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(this, R.string.load_failure, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mBitmap = BitmapFactory.decodeFile(path);
		// decodeFile returns null for an unreadable file or one that is not an image.
		if (mBitmap == null) {
			Toast.makeText(this, "加载图片失败，请重试！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mImageView = (CropImageView) findViewById(R.id.crop_caijian_image);
		// The bitmap is shown at its base fit before EditImage is attached.
		mImageView.setImageBitmapResetBase(mBitmap, true);
		mEditImage = new EditImage(this, mImageView, mBitmap);
		mImageView.setEditImage(mEditImage);
		// The crop rectangle is shown at once.
		mEditImage.crop(mBitmap);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.nav_bottom_left_iv) {
			finish();
		} else if (v.getId() == R.id.nav_bottom_right_iv) {
			Bitmap cropped = mEditImage.cropAndSave(mBitmap);
			// The path that saveToLocal returns is the one handed back.
			path = ImageUtils.saveToLocal(path, cropped);
			Intent data = new Intent();
			data.putExtra("path", path);
			// STATE_CROP (1) is the result code instead of RESULT_OK, which tells the caller which
			// editor returned.
			setResult(STATE_CROP, data);
			finish();
		}
	}
}
