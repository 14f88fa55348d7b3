/*
 * A RemoteImageView for user avatars. Any non-null bitmap passed to setImageBitmap goes through
 * ImageUtils.toRoundBitmap before it is shown.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.belvalor.xiangla.util.ImageUtils;

/**
 * 用于显示用户的头像
 */
public class UserPhoto extends RemoteImageView {

    public UserPhoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserPhoto(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is passed on unchanged, which clears the image instead of rounding it.
        super.setImageBitmap(bm != null ? ImageUtils.toRoundBitmap(bm) : bm);
    }
}
