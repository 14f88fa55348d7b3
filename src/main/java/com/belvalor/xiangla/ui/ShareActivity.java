/*
 * Base activity that opens a ShareDialog for an image already in the application image cache,
 * passing both the bitmap and its local file path. The dialog is closed on resume, on stop and by
 * Back, and an activity result with request and result code 1 is forwarded to it.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.belvalor.xiangla.OnShareListener;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.util.ImageCache;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.ShareDialog;

public class ShareActivity extends NetworkActivity implements OnShareListener{

/**
 * Holds the latest dialog; each share replaces it.
 */
protected ShareDialog dialog;
	
	private Bitmap bitmap;
	protected ShareDialog.ShareInfo shareInfo;
	private ImageCache imageCache;

	@Override
	protected void onResume() {
		super.onResume();
		dismissShareDialog();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageCache = XianglaApplication.getInstance().getImageCache();
		shareInfo = new ShareDialog.ShareInfo();
	}
	
	@Override
	public void onShare(String imageUrl) {
		System.out.println("on share...");
		bitmap = imageCache.get(imageUrl);
		// A cache miss means the image is not loaded yet, so a toast is shown instead.
		if (bitmap != null) {
			String picPath = imageCache.getLocalPath(imageUrl);
			showShareDialog(bitmap, picPath);
		}else {
			ToastMaster.popToast(this, "图片正在加载！");
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (dialog != null) {
                    dialog.tencentResponse(data);
                }
            }
        }
    }
    
	/**
	 * Returns true only when a showing dialog was dismissed, which lets onBackPressed consume the
	 * press.
	 */
	protected boolean dismissShareDialog() {
		System.out.println("dismiss dialog");
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dismiss");
			dialog.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!dismissShareDialog()) {
			super.onBackPressed();
		}
	}

	protected void showShareDialog(Bitmap bitmap,String path) {
        // shareInfo is one object, reused by every dialog this activity opens.
        shareInfo.setBitmap(bitmap);
        shareInfo.setPicturePath(path);
		dialog = new ShareDialog(this, shareInfo);
		dialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissShareDialog();
	}
}
