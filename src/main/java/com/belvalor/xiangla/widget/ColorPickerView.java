/*
 * A square colour wheel. A hue ring is drawn by a sweep gradient around the centre, with a disc in
 * the current colour inside it. onTouchEvent turns a touch's angle from the centre into a colour
 * through interpColor, stores it with setInitialColor and reports it through colorOvalChanged. A
 * press that starts and ends on the disc reports colorCenterClicked.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: a ring of hues round a disc showing the current colour. Touching the ring
 * picks the colour under the finger (colorOvalChanged); a tap on the disc confirms the current
 * colour (colorCenterClicked).
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void colorOvalChanged(int color);

		void colorCenterClicked(int color);
	}

	/**
	 * The first and last entries are the same red, so the gradient and interpColor both wrap
	 * around without a seam. The six spans between the seven stops each cover one sixth of the
	 * circle.
	 */
	private static final int[] COLORS = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
			0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

	private static final float PI = 3.1415926f;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener mListener;
	private int mColor = Color.BLACK;
	private float mDensity;
	private boolean mTrackingCenter;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDensity = getResources().getDisplayMetrics().density;
		// The gradient is centred at (0, 0), and onDraw translates the canvas to the view's centre
		// before drawing, so the hues sweep around the middle of the view.
		mRingPaint.setShader(new SweepGradient(0, 0, COLORS, null));
		mRingPaint.setStyle(Paint.Style.STROKE);
		mCenterPaint.setStyle(Paint.Style.FILL);
		mCenterPaint.setColor(mColor);
		mCenterRingPaint.setStyle(Paint.Style.STROKE);
		mCenterRingPaint.setColor(Color.LTGRAY);
		mCenterRingPaint.setStrokeWidth(2 * mDensity);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the colour shown in the centre.
	 */
	public void setInitialColor(int color) {
		mColor = color;
		mCenterPaint.setColor(color);
		invalidate();
	}

	private float getOuterRadius() {
		// Half the shorter side, less 2 dp, so the stroked ring stays inside the view's bounds.
		// The ring width and the disc radius both scale from this value.
		return Math.min(getWidth(), getHeight()) / 2f - 2 * mDensity;
	}

	private float getRingWidth() {
		return getOuterRadius() * 0.3f;
	}

	private float getCenterRadius() {
		return getOuterRadius() * 0.4f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float outer = getOuterRadius();
		if (outer <= 0) {
			return;
		}
		float ringWidth = getRingWidth();
		// A stroke is centred on its path, so drawing at outer minus half the width puts the
		// ring's outer edge exactly at outer.
		float r = outer - ringWidth / 2;
		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		mRingPaint.setStrokeWidth(ringWidth);
		canvas.drawOval(new RectF(-r, -r, r, r), mRingPaint);
		canvas.drawCircle(0, 0, getCenterRadius(), mCenterPaint);
		canvas.drawCircle(0, 0, getCenterRadius(), mCenterRingPaint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Prefers 200 dp, which is 400 pixels at density 2, then takes the smaller of the two
		// resolved sides so the view is always square.
		int size = (int) (200 * mDensity);
		int w = resolveSize(size, widthMeasureSpec);
		int h = resolveSize(size, heightMeasureSpec);
		int side = Math.min(w, h);
		setMeasuredDimension(side, side);
	}

	private int ave(int s, int d, float p) {
		// Linear blend, rounded. From 255 to 0 at p = 0.5: 255 + round(-127.5) = 255 - 127 = 128.
		return s + Math.round(p * (d - s));
	}

	/**
	 * The colour of the ring at unit (0..1 around the circle), blended between the two nearest
	 * hues.
	 */
	private int interpColor(float unit) {
		if (unit <= 0) {
			return COLORS[0];
		}
		if (unit >= 1) {
			return COLORS[COLORS.length - 1];
		}
		// unit 0.25 gives p = 1.5, so it blends stops 1 and 2, magenta and blue, halfway. That
		// gives red 128, green 0, blue 255.
		float p = unit * (COLORS.length - 1);
		int i = (int) p;
		p -= i;
		int c0 = COLORS[i];
		int c1 = COLORS[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		// Only the disc counts as the centre. Any other touch, including the gap between the disc
		// and the ring or beyond the ring, is read by its angle.
		boolean inCenter = Math.sqrt(x * x + y * y) <= getCenterRadius();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Remembered from the press, so a drag that starts on the disc never changes the
			// colour, and a press that starts on the ring never confirms it.
			mTrackingCenter = inCenter;
			if (inCenter) {
				break;
			}
		// A press outside the disc falls through from ACTION_DOWN, so the colour changes on the
		// first touch, not only once the finger moves.
		case MotionEvent.ACTION_MOVE:
			if (!mTrackingCenter) {
				float angle = (float) Math.atan2(y, x);
				// need to turn angle [-PI ... PI] into unit [0....1]
				float unit = angle / (2 * PI);
				if (unit < 0) {
					unit += 1;
				}
				setInitialColor(interpColor(unit));
				if (mListener != null) {
					mListener.colorOvalChanged(mColor);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTrackingCenter) {
				mTrackingCenter = false;
				// The confirm fires only if the finger also lifts inside the disc; lifting
				// elsewhere just ends the centre tracking.
				if (inCenter && mListener != null) {
					mListener.colorCenterClicked(mColor);
				}
			}
			break;
		}
		// Always consuming the event keeps later move and up events arriving at this view after
		// the press.
		return true;
	}
}
