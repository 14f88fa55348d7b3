/*
 * Lets the user preview colour-filter effects on the image named by the "path" extra and save the
 * chosen result. initView decodes the source into mBitmap and closes the screen with a toast if
 * the path is empty or decoding fails. Each radio selection recycles the previous filtered bitmap,
 * then has ColorFilterProcessor build a new one from the untouched mBitmap. Saving writes the
 * filtered bitmap, or the original when none exists, through ImageUtils.saveToLocal, and returns
 * the resulting path with result code 3.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.image.ColorFilterProcessor;
import com.belvalor.xiangla.util.ImageUtils;

@NavigationConfig("特效")
public class TexiaoActivity extends NetworkActivity implements
		RadioGroup.OnCheckedChangeListener {

	private ImageView texiaoIv;
	private RadioGroup texiaoRadio;
	private Bitmap mBitmap;
	/**
	 * This is the only bitmap that gets recycled here; mBitmap stays as the source for every
	 * filter.
	 */
	private Bitmap mProcessedImage;
	private ColorFilterProcessor colorFilterProcessor;


	private String path;

	/**
	 * Starts at -1 so that the first selection is always processed; a repeated callback for the
	 * same id is skipped.
	 */
	private int preId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.texiao);

		colorFilterProcessor = new ColorFilterProcessor();

		initView();
	}

	private void initView() {

		getBottomNavigationBar().setLeftIcon(R.drawable.btn_back);
		getBottomNavigationBar().setRightIcon(R.drawable.btn_save);

		texiaoIv = (ImageView) findViewById(R.id.iv_texiao);
		texiaoRadio = (RadioGroup) findViewById(R.id.texiao_radio);
		texiaoRadio.setOnCheckedChangeListener(this);
		path = (String) getIntent().getSerializableExtra("path");
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(this, R.string.load_failure, Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			mBitmap = ImageUtils.decodeFile(path);
			if (mBitmap == null) {
				Toast.makeText(this, "加载图片失败，请重试！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				texiaoIv.setImageBitmap(mBitmap);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (preId == checkedId) {
			return;
		}
		preId = checkedId;

		// 改变图片效果前先销毁原来的图片
		if (mProcessedImage != null && !mProcessedImage.isRecycled()) {
			// Frees the previous effect's pixels before a new one is made, so at most one filtered
			// copy exists alongside the original.
			mProcessedImage.recycle();
		}
		mProcessedImage = null;

		if (checkedId == R.id.radio_yuantu) {
			// Choosing the original leaves mProcessedImage null, so saving writes mBitmap.
			texiaoIv.setImageBitmap(mBitmap);
		} else if (checkedId == R.id.radio_lomo) {
			// These branches only choose a matrix; the image itself is processed after the chain.
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.LOMO);
		} else if (checkedId == R.id.radio_danya) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.DANYA);
		} else if (checkedId == R.id.radio_qingning) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.QINGNING);
		} else if (checkedId == R.id.radio_langman) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.LANGMAN);
		} else if (checkedId == R.id.radio_gete) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.GETE);
		} else if (checkedId == R.id.radio_guangyun) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.GUANGYUN);
		} else if (checkedId == R.id.radio_jiuhong) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.JIUHONG);
		} else if (checkedId == R.id.radio_landiao) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.LANDIAO);
		} else if (checkedId == R.id.radio_menghuan) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.MENGHUAN);
		} else if (checkedId == R.id.radio_yese) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.YESE);
		} else if (checkedId == R.id.radio_heibai) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.HEIBAI);
		} else if (checkedId == R.id.radio_huaijiu) {
			colorFilterProcessor.setColorMatrix(ColorFilterProcessor.HUAJIU);
		}

		// 原图不做处理
		if (checkedId != R.id.radio_yuantu
				&& null != colorFilterProcessor.getColorMatrix()) {
			// An id that matches no branch reapplies the matrix set last. If no matrix was ever
			// set, nothing is processed and the ImageView keeps its current image.
			mProcessedImage = colorFilterProcessor.processImage(mBitmap);
			texiaoIv.setImageBitmap(mProcessedImage);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nav_bottom_left_iv) {
			finish();
		} else if (v.getId() == R.id.nav_bottom_right_iv) {
			// path is replaced by the value saveToLocal returns, and that path is what the result
			// intent carries.
			path = ImageUtils.saveToLocal(path,
					mProcessedImage != null ? mProcessedImage : mBitmap);
			// Detaches the bitmap from the view before the activity finishes.
			texiaoIv.setImageBitmap(null);
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(3, intent);
			// Requests garbage collection and finalization around finish(); these calls are only
			// hints to the VM.
			System.gc();
			finish();
			System.runFinalization();
			System.gc();
		}
	}
}
