/*
 * Wraps a bitmap in a decorative frame built from eight drawable tiles and returns a new, larger
 * ARGB_8888 bitmap. processImage hands the tile set chosen at construction to combinateFrame.
 * combinateFrame sizes the output from the first corner tile, paints a white backing, centres the
 * source image on it, then draws the corners and repeats tiles along the four sides. The
 * corner-and-side arrays list their tiles in the order left-top, left, left-bottom, bottom,
 * right-bottom, right, right-top, top, and combinateFrame reads them by those indices.
 */
package com.belvalor.xiangla.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;

public class BordersImageProcessor implements AddBordersImageProcessor {

	/**
	 * Tile set used on every call; it needs at least eight entries because indices 0 to 7 are
	 * read.
	 */
	private int[] resouces;
	
	/**
	 * Every position uses the same drawable, so corners and sides share one tile.
	 */
	public static final int[] mFrame1Res = {
		R.drawable.frame_baikuang, R.drawable.frame_baikuang,
		R.drawable.frame_baikuang, R.drawable.frame_baikuang,
		R.drawable.frame_baikuang, R.drawable.frame_baikuang,
		R.drawable.frame_baikuang, R.drawable.frame_baikuang
	};

	public static final int[] mFrame2Res = {
		R.drawable.frame_heikuang, R.drawable.frame_heikuang,
		R.drawable.frame_heikuang, R.drawable.frame_heikuang,
		R.drawable.frame_heikuang, R.drawable.frame_heikuang,
		R.drawable.frame_heikuang, R.drawable.frame_heikuang
	};

	public static final int[] mFrame3Res = {
		R.drawable.frame_around2_left_top, R.drawable.frame_around2_left,
		R.drawable.frame_around2_left_bottom, R.drawable.frame_around2_bottom,
		R.drawable.frame_around2_right_bottom, R.drawable.frame_around2_right, 
		R.drawable.frame_around2_right_top, R.drawable.frame_around2_top
	};

	public static final int[] mFrame4Res = {
		R.drawable.frame_leisi_lefttop, R.drawable.frame_leisi_left,
		R.drawable.frame_leisi_leftbottom, R.drawable.frame_leisi_bottom,
		R.drawable.frame_leisi_rightbottom, R.drawable.frame_leisi_right, 
		R.drawable.frame_leisi_righttop, R.drawable.frame_leisi_top
	};
	
	public static final int[] mFrame5Res = {
		R.drawable.frame_around1_left_top, R.drawable.frame_around1_left,
		R.drawable.frame_around1_left_bottom, R.drawable.frame_around1_bottom,
		R.drawable.frame_around1_right_bottom, R.drawable.frame_around1_right, 
		R.drawable.frame_around1_right_top, R.drawable.frame_around1_top
	};
	
	public static final int[] mFrame6Res = {
		R.drawable.frame_around5_left_top, R.drawable.frame_around5_left,
		R.drawable.frame_around5_left_bottom, R.drawable.frame_around5_bottom,
		R.drawable.frame_around5_right_bottom, R.drawable.frame_around5_right, 
		R.drawable.frame_around5_right_top, R.drawable.frame_around5_top
	};
	
	public static final int[] mFrame7Res = {
		R.drawable.frame_around6_left_top, R.drawable.frame_around6_left,
		R.drawable.frame_around6_left_bottom, R.drawable.frame_around6_bottom,
		R.drawable.frame_around6_right_bottom, R.drawable.frame_around6_right, 
		R.drawable.frame_around6_right_top, R.drawable.frame_around6_top
	};
	
	public static final int[] mFrame8Res = {
		R.drawable.frame_around8_left_top, R.drawable.frame_around8_left,
		R.drawable.frame_around8_left_bottom, R.drawable.frame_around8_bottom,
		R.drawable.frame_around8_right_bottom, R.drawable.frame_around8_right, 
		R.drawable.frame_around8_right_top, R.drawable.frame_around8_top
	};
		
	/**
	 * Groups the eight frame sets so a caller can pick one by index 0 to 7.
	 */
	public static final int[][] resourcesArray = {
		mFrame1Res, mFrame2Res, mFrame3Res, mFrame4Res, mFrame5Res, 
		mFrame6Res, mFrame7Res, mFrame8Res
	};
	
	/**
	 * The array is kept by reference; passing the static mFrame3Res itself is what turns on its
	 * extra top and bottom tile in combinateFrame.
	 */
	public BordersImageProcessor(int[] resouces) {
		this.resouces = resouces;
	}
	
	@Override
	public Bitmap processImage(Bitmap bm) {
		return combinateFrame(bm, resouces);
	}
	
	/**
	 * 合成图像
	 */
	private Bitmap combinateFrame(Bitmap bm, int[] res) {
		// The left-top corner tile's size sets the border thickness on every side and the grid
		// unit for the output size.
		Bitmap bmp = decodeBitmap(res[0]);
		int smallW = bmp.getWidth();
		int smallH = bmp.getHeight();
		int bigW = bm.getWidth();
		int bigH = bm.getHeight();
		// Worked example: a 250x130 image with 40x40 tiles gives wCount = ceil(6.25) = 7 and
		// hCount = ceil(3.25) = 4.
		int wCount = (int)Math.ceil(bigW * 1.0 / smallW);
		int hCount = (int)Math.ceil(bigH * 1.0 / smallH);
		
		// Adds one tile on each side for the border, giving 9x40 = 360 by 6x40 = 240 in the
		// example. The inner area is rounded up to whole tiles, so it is never smaller than the
		// image.
		int newW = (wCount+2) * smallW;
		int newH = (hCount+2) * smallH;
		
		Bitmap newBitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Paint p = new Paint();
		p.setColor(Color.TRANSPARENT);
		canvas.drawRect(new Rect(0, 0, newW, newH), p);
		
		//————————画白衬底———————————————
		Rect rect = new Rect(smallW, smallH, newW-smallW, newH-smallH);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(rect, paint);
		
		//——————加图片——————
		canvas.drawBitmap(bm, ((newW-bigW-smallW*2)/2)+smallW, ((newH-bigH-smallH*2)/2)+smallH, null);
		
		//——————加边框——————
		int startW = newW - smallW;
		// Left edge of the right column and top edge of the bottom row: 320 and 200 in the
		// example, where the 250x130 image lands at (55, 55).
		int startH = newH - smallH;
		
		//把四个角图像画上去
		Bitmap leftTopBm = decodeBitmap(res[0]);
		Bitmap leftBottomBm = decodeBitmap(res[2]);
		Bitmap rightBottomBm = decodeBitmap(res[4]);
		Bitmap rightTopBm = decodeBitmap(res[6]);
		
		//——————————————Canvas 矩阵原点为左上角
		canvas.drawBitmap(leftTopBm, 0, 0, null);
		canvas.drawBitmap(leftBottomBm, 0, startH, null);
		canvas.drawBitmap(rightBottomBm, startW, startH, null);
		canvas.drawBitmap(rightTopBm, startW, 0, null);
		
		// The corner pixels are already on newBitmap, so the decoded corners can be released here.
		leftTopBm.recycle();
		leftBottomBm.recycle();
		rightBottomBm.recycle();
		rightTopBm.recycle();
		
		//把左右侧间的位置填满
		Bitmap leftBm = decodeBitmap(res[1]);
		Bitmap rightBm = decodeBitmap(res[5]);
		// The count uses the side tile's own height, which may differ from the corner's. Rows
		// start at smallH, directly below the top-left corner.
		int lrCount = (int)Math.ceil(bigH * 1.0 / leftBm.getHeight());
		int w;
		int h;
		for (int i=0; i<lrCount; ++i) {
			h = smallH+leftBm.getHeight()*i;
			canvas.drawBitmap(leftBm, 0, h, null);
			canvas.drawBitmap(rightBm, startW, h, null);
		}
		
		leftBm.recycle();
		rightBm.recycle();
		
		//把上下侧间的位置填满
		Bitmap bottomBm = decodeBitmap(res[3]);
		Bitmap topBm = decodeBitmap(res[7]);
		int tbCount = (int)Math.ceil(bigW * 1.0 / bottomBm.getWidth());
		// This is a reference comparison, so only the exact static mFrame3Res array gets one more
		// tile on top and bottom. A copy with equal contents takes the else branch.
		if (res == mFrame3Res) {
			for (int i=0; i<tbCount+1; ++i) {
				w = smallW+bottomBm.getWidth()*i;
				canvas.drawBitmap(bottomBm, w, startH, null);
				canvas.drawBitmap(topBm, w, 0, null);
			}
		} else {
			for (int i=0; i<tbCount; ++i) {
				w = smallW+bottomBm.getWidth()*i;
				canvas.drawBitmap(bottomBm, w, startH, null);
				canvas.drawBitmap(topBm, w, 0, null);
			}
		}
		
		bottomBm.recycle();
		topBm.recycle();
		
		canvas.save(Canvas.ALL_SAVE_FLAG);  
		canvas.restore();
        
		return newBitmap;
	}
		
	/**
	 * Each call decodes a fresh bitmap through XianglaApplication.getContext(), so repeated
	 * indices such as res[0] produce separate instances.
	 */
	private Bitmap decodeBitmap(int res) {
		return BitmapFactory.decodeResource(
				XianglaApplication.getContext().getResources(), res);
	}
	
}
