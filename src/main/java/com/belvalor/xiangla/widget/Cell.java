/*
 * Represents one day slot of the calendar grid: its day number, pixel bounds and paints, the
 * reminds attached to it, and the today and selected flags. CalendarView creates the cells,
 * attaches reminds through addRemind and clearRemind, toggles selection on touch and calls draw
 * for each frame. draw picks the text colour by priority: white if selected, orange if today,
 * otherwise the colour the paint held at the first draw. It adds a corner triangle when a mark is
 * set.
 */
package com.belvalor.xiangla.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.belvalor.xiangla.remind.Remind;

import java.util.ArrayList;
import java.util.List;

public class Cell {
	private static final String TAG = "Cell";
	/**
	 * Half-pixel inset that keeps the triangle's edges inside the bound.
	 */
	public static final float OFFSET = 0.5f;
	protected Rect mBound = null;
	protected int mDayOfMonth = 1;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.SUBPIXEL_TEXT_FLAG);
	private Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isToday;

	public Cell(int dayOfMonth, Rect rect, float textSize, boolean isBold) {
		mDayOfMonth = dayOfMonth;
		mBound = rect;
		mPaint.setTextSize(textSize);
		if (isBold) {
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		mPaint.setColor(Color.parseColor("#656565"));
		trianglePaint.setColor(Color.parseColor("#FF7700"));
		textPaint.setColor(Color.parseColor("#FF7700"));
		// Mark text is drawn at about half the size of the day number.
		textPaint.setTextSize(mPaint.getTextSize() / 1.9f);
		trianglePaint.setStyle(Paint.Style.FILL);
		// dx is half the width of the day number, so drawing at centerX - dx centres it; for
		// example, a 40-pixel-wide "12" gives dx 20.
		dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
	}

	public Cell(int dayOfMonth, Rect rect, float textSize) {
		this(dayOfMonth, rect, textSize, true);
	}

	private String mark;

	public void setMark(String mark) {
		// Labels longer than three characters are cut to their first three plus "..", so
		// "Birthday" becomes "Bir.."; null clears the mark.
		if (mark != null && mark.length() > 3) {
			this.mark = mark.substring(0, 3) + "..";
		} else {
			this.mark = mark;
		}
	}

	public boolean isToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	public void clearRemind() {
		reminds.clear();
		this.mark = null;
	}

	public void addRemind(Remind remind) {
		this.reminds.add(remind);
		// The mark ends up as the label of the last remind added.
		this.setMark(remind.label);
	}

	int dx;
	int dy;
	private boolean drawMark = false;
	/**
	 * -1 means not yet captured; the first draw stores the paint's colour, which subclass
	 * constructors may have set.
	 */
	private int color=-1;

	protected void draw(Canvas canvas) {
		if(color==-1){
			color=mPaint.getColor();
		}
		// A selected cell is first filled with orange, then its number is drawn on top in white.
		if (selected) {
			mPaint.setColor(Color.parseColor("#FFA409"));
			canvas.drawRect(mBound, mPaint);
		}
		mPaint.setColor(this.selected ? Color.WHITE :(isToday()?Color.parseColor("#FFA409"):color));
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,
				mBound.centerY() + mPaint.descent(), mPaint);
		if (this.mark != null) {
			// Right triangle in the bottom-left corner, with legs of a quarter of the height and a
			// quarter of the width; a 154 x 131 bound gives points at bottom-32 on the left edge
			// and left+38.5 on the bottom edge.
			Path path = new Path();
			path.moveTo(mBound.left + OFFSET, mBound.bottom - mBound.height()
					/ 4);
			path.lineTo(mBound.left + OFFSET + mBound.width() / 4, mBound.bottom
					+ (-OFFSET));
			path.lineTo(mBound.left + OFFSET, mBound.bottom + (-OFFSET));
			path.close();
			canvas.drawPath(path, trianglePaint);
			if (drawMark) {
				canvas.drawText(mark, -1 + mBound.left + mBound.width() / 4,
						-textPaint.descent() + (-1) + mBound.bottom, textPaint);
			}
		}
	}



	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	/**
	 * Includes the left and top edges and excludes the right and bottom, so two adjacent cells
	 * never both match a point.
	 */
	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	@Override
	public String toString() {
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}

	private List<Remind> reminds = new ArrayList<Remind>();

	public boolean hasReminds() {
		return reminds != null && reminds.size() > 0;
	}

	public List<Remind> getReminds() {
		return reminds;
	}
	public void setSelected(boolean selected){
		this.selected=selected;
	}
	private boolean selected;
}
