/*
 * Shows a bitmap fitted into the view and lets the user drag a crop rectangle over it, then cuts
 * that part out. EditImage.crop puts one HighlightView into mHighlightViews and switches to
 * STATE_CROP. onTouchEvent hands finger movements to the rectangle grabbed at ACTION_DOWN, and
 * onDraw paints every rectangle. HighlightView keeps its rectangle in picture pixels and reaches
 * view pixels only through mapToView and getImageScale, both read from the image matrix.
 * EditImage.cropAndSave reads the first rectangle, cuts the bitmap, empties the list and goes back
 * to STATE_NONE; it expects the same bitmap that was passed to crop.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * An ImageView for the photo editing screens. It shows a picture fitted into the view and, in
 * STATE_CROP, the crop rectangles in mHighlightViews, which a finger moves (inside) or resizes
 * (near an edge). EditImage does the work on the picture.
 */
public class CropImageView extends ImageView {

	/** Only the picture is shown; touches do nothing. */
	public static final int STATE_NONE = 0;
	/** The crop rectangles are shown and follow the finger. */
	public static final int STATE_CROP = 1;

	/**
	 * Filled and emptied by EditImage; onDraw paints the rectangles, and onTouchEvent searches
	 * them, in list order.
	 */
	public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

	private int mState = STATE_NONE;
	private EditImage mEditImage;
	/**
	 * The rectangle grabbed by the current gesture, with mMotionEdge holding what of it was
	 * grabbed (a getHit result); both are set at ACTION_DOWN, and the rectangle is dropped at
	 * ACTION_UP or ACTION_CANCEL.
	 */
	private HighlightView mMotionHighlightView;
	private int mMotionEdge;
	/**
	 * Last finger position, so each ACTION_MOVE passes only the movement since the previous event.
	 */
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mapToView and getImageScale read the image matrix that this scale type produces.
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Shows bitmap fitted into the view; with resetSupp the crop rectangles are dropped too.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setScaleType(ScaleType.FIT_CENTER);
		setImageBitmap(bitmap);
		if (resetSupp) {
			// Also forgets any grabbed rectangle, so a later ACTION_MOVE cannot move one that is
			// no longer in the list.
			mHighlightViews.clear();
			mMotionHighlightView = null;
		}
		invalidate();
	}

	public void setEditImage(EditImage editImage) {
		mEditImage = editImage;
	}

	public void setState(int state) {
		mState = state;
	}

	public void hideHighlightView() {
		// Hidden rectangles are skipped by draw and getHit but stay in the list, so cropAndSave
		// still uses them.
		for (HighlightView hv : mHighlightViews) {
			hv.setHidden(true);
		}
		invalidate();
	}

	public void add(HighlightView hv) {
		mHighlightViews.add(hv);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (HighlightView hv : mHighlightViews) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside cropping, or while EditImage is saving, touches get ImageView's usual handling.
		if (mState != STATE_CROP || (mEditImage != null && mEditImage.mSaving)) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The first rectangle in list order that reports a hit takes the gesture; a corner
			// reports two edges, e.g. left and top.
			for (HighlightView hv : mHighlightViews) {
				int edge = hv.getHit(event.getX(), event.getY());
				if (edge != HighlightView.GROW_NONE) {
					mMotionEdge = edge;
					mMotionHighlightView = hv;
					mLastX = event.getX();
					mLastY = event.getY();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMotionHighlightView != null) {
				mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX,
						event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMotionHighlightView = null;
			break;
		}
		// Returning true in crop mode keeps ACTION_MOVE and ACTION_UP coming to this view.
		return true;
	}

	/**
	 * Maps a rectangle in picture pixels to view coordinates.
	 */
	RectF mapToView(RectF r) {
		RectF out = new RectF();
		// ImageView draws its drawable after shifting by the padding, which the matrix leaves out,
		// hence the offset.
		getImageMatrix().mapRect(out, r);
		out.offset(getPaddingLeft(), getPaddingTop());
		return out;
	}

	/**
	 * View pixels per picture pixel.
	 */
	float getImageScale() {
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		// A zero scale would make handleMotion divide by zero, so 1 is used instead; FIT_CENTER
		// scales both axes alike, so the X scale serves for Y too.
		return values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
	}

	/**
	 * A crop rectangle over the picture, kept in picture pixels inside the picture's bounds.
	 */
	public static class HighlightView {
		/**
		 * GROW_NONE is itself a bit, and getHit ORs edge bits onto it, so a hit on the left edge
		 * returns 3; results are compared with GROW_NONE only for equality, and edges are tested
		 * by their own bits.
		 */
		static final int GROW_NONE = 1;
		static final int GROW_LEFT_EDGE = 1 << 1;
		static final int GROW_RIGHT_EDGE = 1 << 2;
		static final int GROW_TOP_EDGE = 1 << 3;
		static final int GROW_BOTTOM_EDGE = 1 << 4;
		static final int MOVE = 1 << 5;

		/**
		 * Smallest width or height, in picture pixels, that resizing leaves.
		 */
		private static final float MIN_SIZE = 25f;

		private final CropImageView mView;
		/**
		 * Picture bounds the rectangle is kept within; both rectangles are copied from the
		 * constructor's arguments.
		 */
		private final RectF mImageRect;
		public RectF mCropRect;
		private boolean mHidden;
		private final Paint mOutsidePaint = new Paint();
		private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public HighlightView(CropImageView view, RectF imageRect, RectF cropRect) {
			mView = view;
			mImageRect = new RectF(imageRect);
			mCropRect = new RectF(cropRect);
			mOutsidePaint.setColor(0x88000000);
			mOutlinePaint.setColor(0xFFFF8A00);
			mOutlinePaint.setStyle(Paint.Style.STROKE);
			mOutlinePaint.setStrokeWidth(3f);
		}

		public void setHidden(boolean hidden) {
			mHidden = hidden;
		}

		void draw(Canvas canvas) {
			if (mHidden) {
				return;
			}
			RectF r = mView.mapToView(mCropRect);
			float w = mView.getWidth();
			float h = mView.getHeight();
			// Four bands darken everything outside the crop: full-width strips above and below it,
			// then the strips left and right of it between its top and bottom, so no area is
			// painted twice.
			canvas.drawRect(0, 0, w, r.top, mOutsidePaint);
			canvas.drawRect(0, r.bottom, w, h, mOutsidePaint);
			canvas.drawRect(0, r.top, r.left, r.bottom, mOutsidePaint);
			canvas.drawRect(r.right, r.top, w, r.bottom, mOutsidePaint);
			canvas.drawRect(r, mOutlinePaint);
		}

		/**
		 * Which edges (or the inside, MOVE) a touch at x, y in view coordinates grabs.
		 */
		int getHit(float x, float y) {
			if (mHidden) {
				return GROW_NONE;
			}
			RectF r = mView.mapToView(mCropRect);
			// The grab margin is 20 dp in view pixels; at density 2, a touch within 40 pixels of
			// an edge grabs it.
			final float hysteresis = 20f * mView.getResources().getDisplayMetrics().density;
			int retval = GROW_NONE;
			// An edge counts only when the touch is also level with the rectangle's span, widened
			// by the margin, so a touch far along the edge's line does not grab it.
			boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom + hysteresis);
			boolean horizCheck = (x >= r.left - hysteresis) && (x < r.right + hysteresis);
			if ((Math.abs(r.left - x) < hysteresis) && verticalCheck) {
				retval |= GROW_LEFT_EDGE;
			}
			if ((Math.abs(r.right - x) < hysteresis) && verticalCheck) {
				retval |= GROW_RIGHT_EDGE;
			}
			if ((Math.abs(r.top - y) < hysteresis) && horizCheck) {
				retval |= GROW_TOP_EDGE;
			}
			if ((Math.abs(r.bottom - y) < hysteresis) && horizCheck) {
				retval |= GROW_BOTTOM_EDGE;
			}
			// Only a touch inside the rectangle and away from every edge moves the whole
			// rectangle.
			if (retval == GROW_NONE && r.contains(x, y)) {
				retval = MOVE;
			}
			return retval;
		}

		/**
		 * Moves or resizes by dx, dy view pixels.
		 */
		void handleMotion(int edge, float dx, float dy) {
			float scale = mView.getImageScale();
			// Finger travel is turned into picture pixels: at a scale of 0.5, a 10 pixel move
			// becomes 20.
			dx /= scale;
			dy /= scale;
			if (edge == MOVE) {
				moveBy(dx, dy);
				return;
			}
			RectF r = new RectF(mCropRect);
			if ((edge & GROW_LEFT_EDGE) != 0) {
				// Each edge is clamped to the picture and kept MIN_SIZE from the opposite edge;
				// e.g. left 10, right 50 and dx -30 give max(0, -20) = 0, then min(0, 25) = 0.
				r.left = Math.min(Math.max(mImageRect.left, r.left + dx), r.right - MIN_SIZE);
			}
			if ((edge & GROW_RIGHT_EDGE) != 0) {
				r.right = Math.max(Math.min(mImageRect.right, r.right + dx), r.left + MIN_SIZE);
			}
			if ((edge & GROW_TOP_EDGE) != 0) {
				r.top = Math.min(Math.max(mImageRect.top, r.top + dy), r.bottom - MIN_SIZE);
			}
			if ((edge & GROW_BOTTOM_EDGE) != 0) {
				r.bottom = Math.max(Math.min(mImageRect.bottom, r.bottom + dy), r.top + MIN_SIZE);
			}
			mCropRect.set(r);
		}

		void moveBy(float dx, float dy) {
			// Moves first, then shifts back inside: a rectangle from 10 to 60 in a 0 to 100
			// picture, moved by -20, lands at -10 to 40 and is shifted by 10 to 0 to 50, keeping
			// its size.
			mCropRect.offset(dx, dy);
			mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left),
					Math.max(0, mImageRect.top - mCropRect.top));
			mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right),
					Math.min(0, mImageRect.bottom - mCropRect.bottom));
		}

		/**
		 * The rectangle in picture pixels, rounded.
		 */
		public RectF getCropRect() {
			// Rounded to whole pixels, since cropAndSave casts the edges to int for
			// Bitmap.createBitmap.
			return new RectF(Math.round(mCropRect.left), Math.round(mCropRect.top),
					Math.round(mCropRect.right), Math.round(mCropRect.bottom));
		}
	}

	/**
	 * The picture being edited in a CropImageView. While mSaving is true (the screen sets it when
	 * it resets the picture) the view ignores touches.
	 */
	public static class EditImage {
		public boolean mSaving;
		private final CropImageView mImageView;

		public EditImage(Context context, CropImageView imageView, Bitmap bitmap) {
			mImageView = imageView;
		}

		/**
		 * Starts cropping: one rectangle over the middle four fifths of the picture.
		 */
		public void crop(Bitmap bitmap) {
			// Any earlier rectangle is dropped, so only this one is shown and used.
			mImageView.mHighlightViews.clear();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			RectF imageRect = new RectF(0, 0, width, height);
			// E.g. a 1000 by 500 bitmap gets an 800 by 400 rectangle at 100, 50.
			float cropWidth = width * 4 / 5f;
			float cropHeight = height * 4 / 5f;
			float x = (width - cropWidth) / 2;
			float y = (height - cropHeight) / 2;
			HighlightView hv = new HighlightView(mImageView, imageRect, new RectF(x, y, x
					+ cropWidth, y + cropHeight));
			mImageView.add(hv);
			mImageView.setState(STATE_CROP);
			mSaving = false;
		}

		/**
		 * The part of the picture inside the crop rectangle, or the picture itself when nothing is
		 * being cropped. Cropping ends.
		 */
		public Bitmap cropAndSave(Bitmap bitmap) {
			if (mImageView.mHighlightViews.isEmpty()) {
				return bitmap;
			}
			// Only the first rectangle is cut out.
			RectF r = mImageView.mHighlightViews.get(0).getCropRect();
			// Clamped so the cut stays inside the bitmap: with a bitmap width of 1000, left 100
			// and a rectangle width of 920, the cut is 900 wide.
			int left = Math.max(0, (int) r.left);
			int top = Math.max(0, (int) r.top);
			int width = Math.min(bitmap.getWidth() - left, (int) r.width());
			int height = Math.min(bitmap.getHeight() - top, (int) r.height());
			Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
			// Clearing the list and leaving crop mode removes the rectangle from the screen at the
			// next draw.
			mImageView.mHighlightViews.clear();
			mImageView.setState(STATE_NONE);
			mImageView.invalidate();
			mSaving = false;
			return cropped;
		}
	}
}
