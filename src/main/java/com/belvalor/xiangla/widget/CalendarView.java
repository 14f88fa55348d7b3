/*
 * Draws one month as a custom View: a weekday header strip above 5 or 6 rows of seven day cells,
 * with the previous month's leading days and the next month's trailing days in grey. mHelper holds
 * the shown year and month. Each navigation call updates it, recomputes rowLength, rebuilds the
 * cells through initCells, then requests layout and a redraw. initCells also runs on every
 * onLayout, so mCells, cellList and remindsOfMonth are rebuilt with each layout pass. Reminds are
 * attached to current-month cells only, and a touch selects the cell under it and reports it to
 * OnCellTouchListener.
 */
package com.belvalor.xiangla.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.remind.Remind;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历面板(当前年月)
 * 
 */
public class CalendarView extends View {

	
	/**
	 * Per-slot month codes set by initCells: PREVIOUS_MOUNT marks out-of-month slots in row 0, and
	 * NEXT_MOUNT marks those in later rows.
	 */
	public static final int PREVIOUS_MOUNT = -1; // 上个月
	public static final int CURRENT_MOUNT = 0; // 当前月
	public static final int NEXT_MOUNT = 1; // 下个月
	/**
	 * Header labels in column order, starting with Sunday to match a grid whose first column is
	 * Sunday.
	 */
	public static final String[] weeks = { "周日", "周一", "周二", "周三", "周四",
			"周五", "周六" };
	private Context context;
	/**
	 * Default sizes that initCalendarView replaces from the screen width or from dimension
	 * resources.
	 */
	private int cellWidth = 68;
	private int cellHeight = 54;
	/**
	 * Starts at 0 and has titleHeight added once at construction, so row 0 begins below the
	 * header.
	 */
	private int cellMarginTop = 0;
	private int cellMarginLeft = 0;
	private int cellMarginRight = 0;
	private int cellMarginBottom = 0;
	private int titleHeight = 0;
	private float cellTextSize;
	/**
	 * Current-month cells only, in row-major order; mark uses this list to skip grey cells.
	 */
	private List<Cell> cellList;
	Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Calendar mRightNow = null;
	private Drawable mWeekTitle = null;
	MonthDisplayHelper mHelper;

	private Cell mToday = null;
	/**
	 * One Cell[7] per grid row, rebuilt by initCells.
	 */
	private List<Cell[]> mCells = new ArrayList<Cell[]>();
	/**
	 * May be null, in which case no reminds are attached to any cell.
	 */
	private List<Remind> reminds;
	/**
	 * Each remind that matches at least one current-month day of the shown month, with no
	 * duplicates.
	 */
	private List<Remind> remindsOfMonth = new ArrayList<Remind>();
	private OnCellTouchListener mOnCellTouchListener = null;

	/**
	 * Either 5 or 6; it drives both the measured height and the grid size in initCells.
	 */
	private int rowLength = 6;

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initCalendarView();
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public List<Remind> getReminds() {
		return reminds;
	}

	public void setReminds(List<Remind> reminds) {
		// mark runs when no list was held before or the new list differs by List.equals, and it
		// receives the new list before the field is assigned.
		if (this.reminds == null || !this.reminds.equals(reminds)) {
			this.mark(reminds);
			System.out.println("mark....");
		}
		this.reminds = reminds;
		this.invalidate();
	}

	public List<Remind> getRemindsOfMonth() {
		return remindsOfMonth;
	}

	private void initCalendarView() {

		cellList=new ArrayList<Cell>();
		titlePaint.setColor(Color.parseColor("#878787"));
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		linePaint.setTextSize(2);
		linePaint.setColor(Color.parseColor("#EFEFEF"));
		mRightNow = Calendar.getInstance();
		Resources res = getResources();
		this.setBackgroundColor(Color.parseColor("#FDFDFD"));
		mWeekTitle = res.getDrawable(R.drawable.calendar_week);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH), Calendar.SUNDAY);
		// 本月的行数
		rowLength = mHelper.isWithinCurrentMonth(5, 0) ? 6 : 5;
		// 调整cell的尺寸
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			int width = act.getWindowManager().getDefaultDisplay().getWidth();
			// With a 1080-pixel-wide screen, cellWidth is 154 and cellHeight is 154 - (int)(154 /
			// 6.5f) = 154 - 23 = 131.
			cellWidth = width / 7;
			cellHeight = cellWidth - (int) (cellWidth / 6.5f); // 保持cell的宽高比
			titlePaint.setTextSize(width / 26.67f);
			cellTextSize = width / 18.5f;
		} else {
			titlePaint.setTextSize(18f);
			cellWidth = (int) res.getDimension(R.dimen.cell_width);
			cellHeight = (int) res.getDimension(R.dimen.cell_heigh);
			titleHeight = mWeekTitle.getMinimumHeight();
			cellTextSize = res.getDimension(R.dimen.cell_text_size);
		}
		// The header is two thirds of a cell high, capped at the drawable's minimum height; for
		// example, 131 * 2 / 3 gives 87.
		titleHeight = cellHeight * 2 / 3;
		if (titleHeight > mWeekTitle.getMinimumHeight()) {
			titleHeight = mWeekTitle.getMinimumHeight();
		}
		cellMarginTop += titleHeight;// 高亮的星期block的高度
	}

	public OnCellsChangedListener getOnCellsChangedListener() {
		return onCellsChangedListener;
	}

	public void setOnCellsChangedListener(
			OnCellsChangedListener onCellsChangedListener) {
		this.onCellsChangedListener = onCellsChangedListener;
	}

	// 根据mHelper的年月生成该月的cell
	private void initCells() {
		cellList.clear();
		mCells.clear();
		remindsOfMonth.clear();
		int[] dimensions = { rowLength, 7 };// 行数、列数
		class CellDisplayHelper {
			public int whichMonth;
			public int day;

			public CellDisplayHelper(int day, int whichMonth) {
				this.day = day;
				this.whichMonth = whichMonth;
			}
		}

		// Creates a rowLength by 7 array from the dimensions array.
		CellDisplayHelper[][] dayGrid = (CellDisplayHelper[][]) Array.newInstance(
				CellDisplayHelper.class, dimensions);
		for (int i = 0; i < dayGrid.length; i++) {
			int[] digits = mHelper.getDigitsForRow(i);
			for (int j = 0; j < digits.length; j++) {
				if (mHelper.isWithinCurrentMonth(i, j)) {
					dayGrid[i][j] = new CellDisplayHelper(digits[j], CURRENT_MOUNT);
				} else {
					// An out-of-month slot in row 0 can only come before day 1, and one in a later
					// row can only come after the last day.
					if (i == 0) {
						dayGrid[i][j] = new CellDisplayHelper(digits[j], PREVIOUS_MOUNT);
					} else {
						dayGrid[i][j] = new CellDisplayHelper(digits[j], NEXT_MOUNT);
					}
				}
			}
			// Adds an empty row for each grid row so that mCells has as many rows as dayGrid.
			mCells.add(new Cell[7]);
		}
		Calendar today = Calendar.getInstance();
		int thisDay = 0;
		mToday = null;

		// thisDay stays 0 unless the shown month is the current month; no slot has day 0, so
		// mToday then stays null.
		if ((mHelper.getYear() == today.get(Calendar.YEAR))
				&& (mHelper.getMonth() == today.get(Calendar.MONTH))) {
			thisDay = today.get(Calendar.DAY_OF_MONTH);
		}

		// The moving rectangle starts at the top-left cell, just below the header.
		Rect bound = new Rect(cellMarginLeft, cellMarginTop, cellWidth
				+ cellMarginLeft, cellHeight + cellMarginTop);
		for (int i = 0; i < mCells.size(); i++) {
			for (int j = 0; j < mCells.get(i).length; j++) {
				if (dayGrid[i][j].whichMonth == CURRENT_MOUNT) {
					// 判断是否为周日或者周六
					Cell cell = null;
					// Columns 0 and 6 (Sunday and Saturday in this layout) get the red weekend
					// colour.
					if (j == 0 || j == 6) {
						cell = new RedCell(dayGrid[i][j].day,
								new Rect(bound), cellTextSize);
						mCells.get(i)[j] = cell;
					} else {
						cell = new Cell(dayGrid[i][j].day,
								new Rect(bound), cellTextSize);
						mCells.get(i)[j] = cell;
					}

					cellList.add(cell);// 当前月的cell

					if (today.get(Calendar.YEAR) == this.mHelper.getYear()
							&& today.get(Calendar.MONTH) == this.mHelper
									.getMonth()
							&& cell.getDayOfMonth() == today
									.get(Calendar.DAY_OF_MONTH)) {
						cell.setToday(true);
					}
					// contains keeps remindsOfMonth free of duplicates when one remind matches
					// several days.
					if (this.reminds != null) {
						for (int k = 0; k < this.reminds.size(); k++) {
							Remind remind = this.reminds.get(k);
							// 注意，传入的月份还是从0开始算
							if (remind.isRemindInDay(this.mHelper.getYear(),
									this.mHelper.getMonth(),
									cell.getDayOfMonth())) {
								cell.addRemind(remind);
								if (!remindsOfMonth.contains(remind)) {
									remindsOfMonth.add(remind);
								}
							}
						}
					}

				} else if (dayGrid[i][j].whichMonth == PREVIOUS_MOUNT) {
					// 灰色block
					mCells.get(i)[j] = new GrayCell(dayGrid[i][j].day,
							new Rect(bound), cellTextSize);
				} else {
					// 浅灰色
					mCells.get(i)[j] = new LTGrayCell(dayGrid[i][j].day,
							new Rect(bound), cellTextSize);
				}
				// Steps one cell to the right; with cellWidth 154 the left edges are 0, 154, 308 …
				// 924.
				bound.offset(cellWidth, 0);// 向右平移
				if (dayGrid[i][j].day == thisDay
						&& dayGrid[i][j].whichMonth == CURRENT_MOUNT) {
					mToday = mCells.get(i)[j];
				}
			}
			// Moves down one row and puts the rectangle back in the first column.
			bound.offset(0, cellHeight);
			bound.left = cellMarginLeft;
			bound.right = cellMarginLeft + cellWidth;
		}
		if (onCellsChangedListener != null) {
			onCellsChangedListener.onCellsChange(mCells);
		}
		// This recomputes reminds on the shown month's cells. With reminds set, the listener gets
		// onCellsChange twice per rebuild.
		if (this.reminds != null) {
			mark(this.reminds);
		}

	}

	/**
	 * Clears every cell and reattaches reminds on the shown month's cells using mHelper's year and
	 * month. reminds must be non-null, and listeners are notified afterwards.
	 */
	public void mark(List<Remind> reminds) {
		remindsOfMonth.clear();
		for (Cell[] cells : mCells) {
			for (Cell c : cells) {
				c.clearRemind();
				// Cell does not override equals, so this tests identity: only the Cell objects
				// created for the current month pass, while grey cells keep their cleared state.
				if (!cellList.contains(c)) {
					continue;
				}
				// 注意，传入的月份还是从0开始算
				for (int i = 0; i < reminds.size(); i++) {
					Remind r = reminds.get(i);
					boolean hasRemind = r.isRemindInDay(this.mHelper.getYear(),
							this.mHelper.getMonth(), c.getDayOfMonth());

					if (hasRemind) {
						c.addRemind(r);
						System.out.println("add reminds.");
						if (!remindsOfMonth.contains(r)) {
							remindsOfMonth.add(r);
						}
					}
				}
			}
		}
		if (onCellsChangedListener != null) {
			onCellsChangedListener.onCellsChange(mCells);
		}
	}

	public List<Cell> getMonthCells() {
		return cellList;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Cells are rebuilt on every layout pass, so the Cell objects from an earlier build are
		// discarded.
		mWeekTitle.setBounds(0, 0, cellMarginLeft
				+ mWeekTitle.getMinimumWidth(), mWeekTitle.getMinimumHeight());
		initCells();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is seven cells wide and rowLength cells plus the header high; with the
		// sizes above, that is 1078 by 87 + 6 * 131 = 873. Both are passed as AT_MOST specs to the
		// default View measure.
		int width = cellMarginLeft + cellMarginRight + cellWidth * 7;
		int height = cellMarginTop + cellMarginBottom + rowLength * cellHeight;
		System.out.println("measure height:" + width);
		System.out.println("measure height:" + height);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

	}

	public void setTimeInMillis(long timeInMillis) {
		// mRightNow keeps this instant and is what getDate returns; the other navigation calls
		// leave it unchanged.
		mRightNow.setTimeInMillis(timeInMillis);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));
		rowLength = mHelper.isWithinCurrentMonth(5, 0) ? 6 : 5;
		initCells();
		// The new month may have a different row count, so the height must be measured again.
		requestLayout();
		invalidate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	public void nextMonth() {
		// mHelper is moved in place; mRightNow is not updated.
		mHelper.nextMonth();
		rowLength = mHelper.isWithinCurrentMonth(5, 0) ? 6 : 5;
		initCells();
		// The row count may have changed between 5 and 6.
		requestLayout();
		invalidate();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		rowLength = mHelper.isWithinCurrentMonth(5, 0) ? 6 : 5;
		initCells();
		requestLayout();
		invalidate();
	}
	public void refresh() {
		// The month is unchanged, so the row count and size stay the same and no layout is
		// requested.
		initCells();
		invalidate();
	}
	public boolean firstDay(int day) {
		return day == 1;
	}

	/**
	 * Compares against the shown month's length, for example 29 for a leap-year February.
	 */
	public boolean lastDay(int day) {
		return mHelper.getNumberOfDaysInMonth() == day;
	}

	/**
	 * Jumps to the month that contains the current time.
	 */
	public void goToday() {
		Calendar cal = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH));
		rowLength = mHelper.isWithinCurrentMonth(5, 0) ? 6 : 5;
		initCells();
		requestLayout();
		invalidate();
	}

	public Calendar getDate() {
		return mRightNow;
	}

	/**
	 * Null until the first touch that hits a cell.
	 */
	private Cell currentSelectedCell;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are handled only when a listener is set. Rect.contains excludes the right and
		// bottom edges, so at most one cell matches a point. Grey cells can be selected too, and
		// every matching event (down, move or up) re-selects and reports.
		if (mOnCellTouchListener != null) {
			for (Cell[] cells : mCells) {
				for (Cell c : cells) {
					if (c.hitTest((int) event.getX(), (int) event.getY())) {
						if (currentSelectedCell != null) {
							currentSelectedCell.setSelected(false);
						}
						currentSelectedCell = c;
						currentSelectedCell.setSelected(true);
						mOnCellTouchListener.onTouch(c);
						invalidate();
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		mOnCellTouchListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		// Shifts the header drawable up by the amount it is taller than titleHeight and clips it,
		// so only its lowest titleHeight pixels show at the top.
		canvas.translate(0,
				-(mWeekTitle.getMinimumHeight() - titleHeight));
		canvas.clipRect(0, 0, getRight(), mWeekTitle.getMinimumHeight());
		mWeekTitle.draw(canvas);
		canvas.restore();
		for (int i = 0; i < 7; i++) {
			// Centres each label in its column: dx is half the label's width, and dy is half the
			// text height, added below titleHeight / 6.
			int dx = (int) titlePaint.measureText(String.valueOf(weeks[i])) / 2;
			int dy = (int) (-titlePaint.ascent() + titlePaint.descent()) / 2;
			canvas.drawText(weeks[i], cellMarginLeft + cellWidth * i
					+ cellWidth / 2 - dx, titleHeight / 6 + dy, titlePaint);
		}
		for (Cell[] cells : mCells) {
			for (Cell cell : cells) {
				cell.draw(canvas);
			}
		}
		// Five horizontal separators for up to six rows; with five rows the last one falls on the
		// bottom edge of the measured height.
		for (int i = 1; i < 6; i++) {
			canvas.drawLine(cellMarginLeft, cellMarginTop + cellHeight * i,
					getRight() - cellMarginRight, cellMarginTop + cellHeight
							* i, linePaint);
		}
		// Six vertical separators between the seven columns.
		for (int i = 1; i < 7; i++) {
			canvas.drawLine(cellMarginLeft + cellWidth * i, cellMarginTop,
					cellMarginLeft + cellWidth * i, getBottom()
							- cellMarginBottom, linePaint);
		}
	}

	public interface OnCellsChangedListener {
		public void onCellsChange(List<Cell[]> cells);
	}

	private class RedCell extends Cell {
		public RedCell(int dayOfMonth, Rect rect, float textSize) {
			super(dayOfMonth, rect, textSize);
			// Sets the base text colour for weekend days; Cell.draw captures it on the first draw.
			mPaint.setColor(0xdddd0000);
		}
	}

	private class GrayCell extends Cell {
		public GrayCell(int dayOfMonth, Rect rect, float textSize) {
			super(dayOfMonth, rect, textSize);
			// Base text colour for days of the previous month.
			mPaint.setColor(0xff888888);
		}
	}

	private class LTGrayCell extends Cell {
		public LTGrayCell(int dayOfMonth, Rect rect, float textSize) {
			super(dayOfMonth, rect, textSize);
			// Lighter base text colour for days of the next month.
			mPaint.setColor(0xffcccccc);
		}
	}

	public Cell getSelectedCell() {
		return currentSelectedCell;
	}
	public interface OnCellTouchListener {
		public void onTouch(Cell cell);
	}

	private OnCellsChangedListener onCellsChangedListener;
}
