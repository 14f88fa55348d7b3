/*
 * Adds photo and text-style handling on top of NetworkActivity for screens whose FreeCell cells
 * take pictures or text. requestTakePhoto remembers the target cell and opens a chooser built in
 * onCreate: the camera item saves temp.jpg under Constants.CACHE_DIR, and the album item picks
 * from MediaStore. Both results come back to onActivityResult, which works out a file path and
 * opens EditPicActivity; its EDIT_PIC result is decoded, passed to onPhotoTaked and drawn into the
 * remembered cell. The same method applies a SELECT_TEXT_STYLES result to that cell. onCreate also
 * keeps the screen on and creates a shake detector that vibrates by default and is stopped in
 * onDestroy.
 */
package com.belvalor.xiangla.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.DialogItem;
import com.belvalor.xiangla.util.FileDiskAllocationChecker;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.ShakeDetector;
import com.belvalor.xiangla.util.Tools;
import com.belvalor.xiangla.widget.FreeCell;
import com.belvalor.xiangla.widget.TypefacePickerView;

import java.io.File;
import java.util.ArrayList;

public class BaseTemplateSopportActivity extends NetworkActivity {
	/**
	 * Filled once in onCreate by initPicDialog in the order camera, album, cancel, and handed to
	 * every chooser dialog.
	 */
	private ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
	/**
	 * Protected so subclasses can start their own pickers with these codes; onActivityResult here
	 * handles only TALE_PHOTO, SELECT_FROM_ALBUMS, EDIT_PIC and SELECT_TEXT_STYLES.
	 */
	protected static final int TALE_PHOTO = 1;
	protected static final int SELECT_FROM_ALBUMS = 2;
	protected static final int EDIT_PIC = 3;
	protected static final int SELECT_TEXT_STYLES = 5;
	protected static final int SELECT_MATERIAL = 20;
	protected static final int SELECT_BGBORDER = 21;
	private InputMethodManager im;
	private Vibrator vibrator;
	private OnBitmapGotListener onBitmapGotListener;
	private ShakeDetector shakeDetector;
	
	public OnBitmapGotListener getOnBitmapGotListener() {
		return onBitmapGotListener;
	}

	public void setOnBitmapGotListener(OnBitmapGotListener onBitmapGotListener) {
		this.onBitmapGotListener = onBitmapGotListener;
	}

	protected void vibrato(){
		// In an Android vibration pattern the first value is a delay, so this waits 500 ms, buzzes
		// 200 ms, pauses 500 ms and buzzes 200 ms; -1 plays it once without repeating.
		vibrator.vibrate(new long[]{500,200,500,200},-1);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		initPicDialog();
		im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		shakeDetector = new ShakeDetector(this);
		shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener(){

			@Override
			public void onShake() {
				onShakeDetected();
			}
		});
	}
	
	protected void onShakeDetected() {
		vibrato();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shakeDetector.stop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//拍照或从相册选图后，进入图片编辑界面。
		if (resultCode == RESULT_OK && requestCode == TALE_PHOTO
			|| requestCode == SELECT_FROM_ALBUMS) {
			// && binds tighter than ||, so a camera result enters this branch only with RESULT_OK,
			// while an album result enters it whatever its result code; an album return that
			// carries no uri ends in onTakePhotoCancled.
			String path = null;
			if(requestCode == TALE_PHOTO){
				// The camera item passed this file as EXTRA_OUTPUT, so the path is rebuilt from
				// the cache directory plus temp.jpg instead of being read from data.
				path = new StringBuilder(Constants.CACHE_DIR).append("temp.jpg").toString();
			}else{
				if(data != null){	
					Uri uri = data.getData();
					if (uri != null) {
						// A content uri has an authority and is resolved to a file path through
						// the MediaStore DATA column; a uri without one has its path used
						// directly.
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							Cursor cursor = getContentResolver().query(uri,
									new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							if (null == cursor) {
								// With no cursor the method returns before onTakePhotoCancled, so
								// the screen gets no callback.
								return; 
							}
							cursor.moveToFirst();
							path = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							cursor.close();
						} else {
							path =  uri.getPath();
						}
					}
				}
			}
			if (path != null) {
				Intent intent = new Intent(this,EditPicActivity.class);
				intent.putExtra("path",path);
				startActivityForResult(intent, EDIT_PIC);
			} else {
				onTakePhotoCancled();
			}
		}else if(requestCode == TALE_PHOTO){
			// The camera came back without a picture.
			onTakePhotoCancled();
		}else if(data != null && data.getExtras() != null){
			if(requestCode == SELECT_TEXT_STYLES){
				// The extras carry indexes into TypefacePickerView's arrays, not the values
				// themselves; a missing key reads as 0 and selects the first entry.
				Typeface tf = TypefacePickerView.typefaces[data.getExtras().getInt("typeface")];
				int type = TypefacePickerView.textStyles[data.getExtras().getInt("style")];
				String text = data.getExtras().getString("text");
				int color = data.getExtras().getInt("color");
				if(checkedCell != null){
					checkedCell.setTypeFace(tf, type);
					checkedCell.setColor(color);
					checkedCell.setText(TextUtils.isEmpty(text) ? "双击输入" : text);
				}
			}else if(requestCode == EDIT_PIC){
				// resultCode is not checked here: any EDIT_PIC return with extras and a path to an
				// existing file is used.
				String path = data.getExtras().getString("path");
				if(path != null){
					File file = new File(path);
					if(file.exists()){
						Bitmap bitmap = getPicture(path);
						if(bitmap != null){
							onPhotoTaked(bitmap, path);
							if (checkedCell != null) {
								RectF r = checkedCell.getRectF();
								// The height-to-width ratio keeps the picture's aspect at the
								// cell's width. For example, a 500x750 bitmap in a 300-wide cell
								// gives s = 1.5 and h = 450, so dest runs from r.top to r.top +
								// 450.
								float s = ((float) bitmap.getHeight())
										/ bitmap.getWidth();
								float h = r.width() * s;
								RectF dest = new RectF(r.left, r.top, r.right, r.top
										+ h);
								checkedCell.setBitmap(bitmap, dest);
							}
						}
					}
				}
			}
		}
	}

	public static interface OnBitmapGotListener{
		public void onBitmapGot(Bitmap bitmap);
	}
	/**
	 * The cell from the last requestTakePhoto call. It stays set while the camera, album and
	 * editor screens run, so their results land in that cell; when it is null, results reach only
	 * onPhotoTaked.
	 */
	private FreeCell checkedCell;

	private Bitmap getPicture(String path) {
		// Decoded within 500 by 800 as RGB_565, two bytes per pixel; a result still wider than 500
		// goes through ImageUtils.zoomBitmap with the same bounds.
		Bitmap bitmap = ImageUtils.decodeFile(path,500, 800, Config.RGB_565);
		if (bitmap != null && bitmap.getWidth() > 500) {
			bitmap = ImageUtils.zoomBitmap(bitmap, 500, 800);
		}
		return bitmap;
	}


	protected void requestTakePhoto(FreeCell checkedCell) {
		this.checkedCell = checkedCell;
		// Only opens the chooser; nothing is launched until one of its items is clicked.
		Tools.createCustomDialog(this, mItems, R.style.CustomDialogNew);
	}
	
	public void requestTakePhoto(){
		// Passing null clears any earlier cell, so a later result is not drawn into it.
		requestTakePhoto(null);
	}

	/**
	 * Asks for a photo that fills no cell; it comes back through onPhotoTaked. Callers pass 1; the
	 * chooser and the result are the same as for requestTakePhoto().
	 */
	public void requestTakePhoto(int count){
		requestTakePhoto(null);
	}

	protected void onPhotoTaked(Bitmap bitmap) {
		
	}

	/**
	 * Receives the edited bitmap together with the path of its file. The default passes the
	 * bitmap on to onPhotoTaked(Bitmap).
	 */
	protected void onPhotoTaked(Bitmap bitmap, String path) {
		onPhotoTaked(bitmap);
	}

	/**
	 * Called when the camera or the album came back without a picture.
	 */
	protected void onTakePhotoCancled() {
		
	}

	private void initPicDialog() {
		mItems.add(new DialogItem(R.string.camera, R.layout.custom_dialog_special) {
					@Override
					public void onClick() {
						// Without an SD card a toast is shown and the camera is not started.
						if(FileDiskAllocationChecker.checkSdCardAvailable()){
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							Uri uri = null;
							File out = new File(Constants.CACHE_DIR,"temp.jpg");
							// With EXTRA_OUTPUT set, the camera writes the full picture to this
							// file, which onActivityResult then reads back by the same name.
							uri = Uri.fromFile(out);
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,uri);  
							startActivityForResult(getImageByCamera, BaseTemplateSopportActivity.TALE_PHOTO);
						}else{
							Toast.makeText(BaseTemplateSopportActivity.this, "请插入SD卡",
									Toast.LENGTH_LONG).show();
						}
						
					}
				});

		mItems.add(new DialogItem(R.string.local, R.layout.custom_dialog_normal) {
					@Override
					public void onClick() {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						startActivityForResult(intent,BaseTemplateSopportActivity.SELECT_FROM_ALBUMS);
					}
				});

		// This cancel item overrides no onClick, so clicking it does only what DialogItem does by
		// default.
		mItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel));
	}

}
