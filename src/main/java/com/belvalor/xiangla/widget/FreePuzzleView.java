/*
 * Provides a free-form collage canvas: background bitmaps are stretched to fill the view, and a
 * stack of FreeCell items (pictures or text) is drawn above them and moved, scaled and rotated by
 * touch. TokenList holds the cells in drawing order plus the currently selected cell, and changes
 * to it or to a cell are routed back through listeners into invalidate(). onTouchEvent hit-tests
 * through TokenList, then rebuilds the selected cell's matrix on each move from the matrix saved
 * at gesture start. Fixed layout tables, defined on a 640 by 960 grid, are scaled to the view size
 * to suggest frame positions for one to nine photos.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.belvalor.xiangla.activity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

@SuppressLint("NewApi")
public class FreePuzzleView extends View {

	/**
	 * Touch modes: DRAG translates the selected cell with one finger, ZOOM_ROTATE scales and
	 * rotates it around the midpoint of two fingers, and CENTER_ROTATE scales and rotates it
	 * around the cell center after a press on its rotate handle.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM_ROTATE = 2;
	private static final int CENTER_ROTATE = 3;

	/**
	 * Anchor position of the pointer that drives a DRAG; move offsets are measured from here, and
	 * ACTION_POINTER_UP moves it to the finger that stays down.
	 */
	private float px = 0;
	private float py = 0;
	/**
	 * Pivot for scaling and rotation, fixed when the gesture starts: the finger midpoint for
	 * ZOOM_ROTATE or the cell center for CENTER_ROTATE.
	 */
	private PointF mid = new PointF();
	/**
	 * Baseline distance and angle captured at gesture start; each move divides the new distance by
	 * oldDist and subtracts oldRotation from the new angle.
	 */
	private float oldDist = 1f;
	private float oldRotation = 0;
	private int touchMode = NONE;
	/**
	 * Makes onLayout recompute the center, background scales and cell centering only on the first
	 * changed layout; it is set false afterwards and is never set true again in this class.
	 */
	private boolean resetLayout = true;
	private List<BackgroudCell> background = new ArrayList<BackgroudCell>();

	/**
	 * View center in its own coordinates; it stays zero until the first layout, which addFreeCell
	 * relies on to postpone centering.
	 */
	private int centerX, centerY;

	/**
	 * 触发操作的长度
	 */
	private int touchSlop;

	/**
	 * Time of ACTION_DOWN, compared at ACTION_UP against a 1000 ms limit to decide whether the
	 * touch counts as a click.
	 */
	private long pressTime;

	/**
	 * 点击时候的旋转图标
	 */
	private Bitmap rotateBitmap;

	private Bitmap deleteBitmap;

	/**
	 * 是否是点击事件
	 */
	private boolean onClick = false;

	/**
	 * Owns the cells and the selection; created in init so that its listeners can call
	 * invalidate() on this view.
	 */
	private TokenList tokenList;

	/**
	 * 常见的拼图数组
	 */
	/**
	 *<pre>
	 *
	 * [0]:cell x
	 * [1]:cell y
	 * [2]:cell width
	 * [3]:cell height
	 * [4]:cell rotate
	 *</pre>
	 */
	public static final int[][][] singleFrameArraysOf640 = new int[][][] { //
			{ { 93, 112, 451, 585, 0 } },//
			{ { 110, 125, 451, 585, -15 } }, { { 106, 264, 451, 585, 15 } },//
			{ { 100, 81, 450, 586, 20 } }, { { 103, 220, 450, 586, -15 } } };//--1

	/**
	 * Each table lists alternative layouts for one photo count: the outer index picks a layout,
	 * the inner one a frame, and each frame is a five-value row in 640 by 960 units. This table
	 * has five layouts of two frames each.
	 */
	public static final int[][][] twoFrameArraysOf640 = new int[][][] { //
			{ { 70, 80, 360, 470, 0 }, { 320, 480, 294, 383, 0 } },//
			{ { 86, 473, 294, 383, -10 }, { 225, 87, 360, 470, 20 } }, { { 70, 100, 360, 470, -10 }, { 274, 476, 294, 383, 15 } }, //
			{ { 70, 70, 244, 318, 0 }, { 138, 312, 450, 586, 0 } }, { { 82, 306, 450, 586, -10 }, { 340, 62, 244, 318, 20 } } };//--2

	public static final int[][][] threeFrameArraysOf640 = new int[][][] { //
			{ { 134, 240, 370, 480, 0 }, { 45, 45, 245, 318, 0 }, { 353, 605, 245, 318, 0 } },//
			{ { 135, 70, 370, 480, 15 }, { 50, 482, 245, 318, -15 }, { 348, 472, 245, 318, 15 } },//
			{ { 42, 254, 370, 480, 0 }, { 342, 50, 245, 318, -15 }, { 342, 563, 245, 318, 15 } },//
			{ { 144, 388, 370, 480, 0 }, { 64, 160, 244, 318, -10 }, { 350, 96, 244, 318, 3 } },//
			{ { 58, 52, 244, 318, -10 }, { 58, 566, 244, 318, 10 }, { 230, 260, 370, 480, 0 } } };//--3

	public static final int[][][] fourFrameArraysOf640 = new int[][][] { //
			{ { 85, 96, 245, 318, -20 }, { 343, 102, 245, 318, 15 }, { 347, 430, 245, 318, -20 }, { 65, 425, 245, 318, 15 } },//
			{ { 62, 68, 294, 383, 0 }, { 393, 205, 186, 240, 0 }, { 73, 504, 186, 240, 0 }, { 298, 500, 294, 383, 0 } },//
			{ { 57, 278, 294, 383, 0 }, { 388, 50, 186, 240, -15 }, { 388, 348, 186, 240, 0 }, { 388, 672, 186, 240, 15 } },
			{ { 242, 239, 370, 480, 0 }, { 24, 46, 244, 318, -5 }, { 58, 339, 244, 318, 3 }, { 26, 614, 244, 318, -5 } },//
			{ { 136, 96, 370, 480, 0 }, { 208, 543, 212, 274, 0 }, { 26, 602, 212, 274, -10 }, { 398, 608, 212, 274, 10 } } };// 4

	public static final int[][][] fiveFrameArraysOf640 = new int[][][] { //
			{ { 136, 242, 370, 480, 0 }, { 45, 85, 186, 240, 20 }, { 412, 85, 186, 240, -10 }, { 45, 630, 186, 240, 20 }, { 412, 630, 186, 240, -10 } },//
			{ { 45, 80, 186, 240, -10 }, { 50, 360, 186, 240, 7 }, { 70, 642, 186, 240, 20 }, { 245, 89, 370, 480, 0 }, { 306, 548, 245, 318, 10 } },//
			{ { 59, 73, 294, 383, 10 }, { 59, 500, 294, 383, -7 }, { 404, 73, 186, 240, 10 }, { 404, 350, 186, 240, -10 }, { 404, 632, 186, 240, 7 } }, //
			{ { 37, 42, 212, 274, 3 }, { 390, 30, 212, 274, -3 }, { 136, 240, 370, 480, 0 }, { 42, 648, 212, 274, 10 }, { 396, 638, 212, 274, -10 } },//
			{ { 32, 33, 244, 318, -3 }, { 40, 322, 244, 318, 5 }, { 24, 600, 244, 318, -3 }, { 314, 72, 294, 382, 5 }, { 312, 500, 294, 382, 0 } } };// 5

	public static final int[][][] sixFrameArraysOf640 = new int[][][] { //
			{ { 59, 73, 294, 383, -10 }, { 59, 500, 294, 383, 0 }, { 404, 73, 186, 240, 10 }, { 404, 268, 186, 240, -10 },
					{ 404, 482, 186, 240, 15 }, { 404, 683, 186, 240, 7 } }, // 1
			{ { 226, 94, 186, 240, 0 }, { 226, 445, 186, 240, 0 }, { 60, 164, 186, 240, -10 }, { 407, 153, 186, 240, 7 },
					{ 60, 514, 186, 240, -10 }, { 407, 504, 186, 240, 7 } }, //
			{ { 60, 82, 186, 240, 0 }, { 376, 82, 186, 240, 0 }, { 38, 310, 245, 318, -7 }, { 346, 310, 245, 318, 7 }, { 66, 610, 186, 240, 0 },
					{ 376, 610, 186, 240, 0 } },// 2
			{ { 26, 20, 244, 318, -3 }, { 34, 620, 244, 318, -3 }, { 35, 308, 244, 318, 5 }, { 368, 22, 244, 318, 3 }, { 370, 618, 244, 318, 3 },
					{ 354, 308, 244, 318, -5 } }, // 3
			{ { 30, 46, 212, 274, -10 }, { 402, 44, 212, 274, 10 }, { 158, 258, 294, 382, 0 }, { 216, 590, 212, 274, 0 }, { 30, 630, 212, 274, -10 },
					{ 402, 636, 212, 274, 10 } } };//--6-- 4

	public static final int[][][] sevenFrameArraysOf640 = new int[][][] { //
			{ { 59, 15, 244, 318, 7 }, { 48, 202, 244, 318, -3 }, { 47, 431, 244, 318, 7 }, { 47, 629, 244, 318, -3 }, { 368, 15, 244, 318, 7 },
					{ 369, 621, 244, 318, 7 }, { 359, 307, 244, 318, -3 } }, // 1
			{ { 214, 100, 212, 274, 0 }, { 26, 74, 212, 274, -10 }, { 399, 80, 212, 274, 10 }, { 214, 620, 212, 274, 0 }, { 27, 593, 212, 274, -10 },
					{ 400, 599, 212, 274, 10 }, { 186, 289, 294, 382, 0 } }, // 2
			{ { 52, 54, 244, 318, 0 }, { 344, 54, 244, 318, 0 }, { 52, 561, 244, 318, 0 }, { 344, 561, 244, 318, 0 }, { 194, 302, 244, 318, 0 },
					{ 30, 324, 212, 274, -10 }, { 402, 330, 212, 274, 10 } }, // 3
			{ { 54, 18, 244, 318, 7 }, { 54, 624, 244, 318, 7 }, { 54, 311, 244, 318, -5 }, { 374, 36, 184, 240, -7 }, { 374, 252, 184, 240, 3 },
					{ 400, 474, 184, 240, -3 }, { 390, 690, 184, 240, 3 } } };// 7

	public static final int[][][] eightFrameArraysOf640 = new int[][][] { //
			{ { 40, 52, 212, 274, -5 }, { 36, 344, 212, 274, 5 }, { 30, 644, 212, 274, -5 }, { 396, 50, 212, 274, 5 }, { 392, 348, 212, 274, -5 },
					{ 384, 642, 212, 274, 5 }, { 204, 150, 244, 318, 0 }, { 204, 500, 244, 318, 0 } }, // 1
			{ { 214, 42, 212, 274, 0 }, { 214, 620, 212, 274, 0 }, { 26, 74, 212, 274, -5 }, { 400, 80, 212, 274, 5 }, { 28, 592, 212, 274, -5 },
					{ 400, 598, 212, 274, 5 }, { 66, 300, 244, 318, -3 }, { 322, 300, 244, 318, 5 } }, //
			{ { 79, 20, 184, 240, 5 }, { 80, 253, 184, 240, -5 }, { 86, 484, 184, 240, 5 }, { 74, 702, 184, 240, 3 }, { 356, 18, 244, 318, 5 },
					{ 344, 206, 244, 318, -3 }, { 344, 435, 244, 318, 5 }, { 344, 632, 244, 318, -3 } }, // 3
			{ { 62, 144, 184, 240, 0 }, { 372, 144, 184, 240, 0 }, { 14, 300, 184, 240, 0 }, { 444, 300, 184, 240, 0 }, { 62, 488, 184, 240, 0 },
					{ 400, 488, 184, 240, 0 }, { 228, 626, 184, 240, 0 }, { 198, 312, 244, 318, 0 } //
			} }; //--8-- 4

	public static final int[][][] nineFrameArraysOf640 = new int[][][] { //
			{ { 42, 52, 212, 274, -5 }, { 398, 52, 212, 274, 5 }, { 36, 346, 212, 274, 5 }, { 398, 346, 212, 274, -5 }, { 30, 640, 212, 274, -5 },
					{ 398, 640, 212, 274, -5 }, { 212, 22, 244, 318, 0 }, { 212, 328, 244, 318, 5 }, { 212, 618, 244, 318, 0 } }, // 1
			{ { 54, 20, 184, 240, 5 }, { 24, 216, 244, 318, -3 }, { 32, 458, 244, 318, 5 }, { 54, 702, 184, 240, -3 }, { 404, 20, 184, 240, -3 },
					{ 366, 204, 244, 318, 5 }, { 374, 462, 244, 318, -5 }, { 412, 702, 184, 240, 3 }, { 176, 278, 294, 382, 0 } }, // 2
			{ { 218, 52, 212, 274, 0 }, { 220, 634, 212, 274, 0 }, { 38, 84, 212, 274, -5 }, { 400, 88, 212, 274, 5 }, { 36, 616, 212, 274, 5 },
					{ 398, 620, 212, 274, -3 }, { 16, 332, 212, 274, -2 }, { 414, 336, 212, 274, 2 }, { 214, 342, 212, 274, 0 } }, // 3
			{ { 94, 194, 450, 586, 0 }, { 170, 20, 148, 192, 3 }, { 480, 32, 148, 192, 0 }, { 16, 40, 148, 192, 0 }, { 326, 48, 148, 192, -5 },
					{ 170, 716, 148, 192, 3 }, { 480, 726, 148, 192, 0 }, { 16, 734, 148, 192, 0 }, { 326, 744, 148, 192, -5 } } //
	};//--9-- 4

	private static final Random rand = new Random();

	/**
	 * The list index is the photo count minus one, so randomFrameArrays(3) reads
	 * threeFrameArraysOf640.
	 */
	private static final List<int[][][]> frameArraysList = new ArrayList<int[][][]>();
	static {
		frameArraysList.add(singleFrameArraysOf640);
		frameArraysList.add(twoFrameArraysOf640);
		frameArraysList.add(threeFrameArraysOf640);
		frameArraysList.add(fourFrameArraysOf640);
		frameArraysList.add(fiveFrameArraysOf640);
		frameArraysList.add(sixFrameArraysOf640);
		frameArraysList.add(sevenFrameArraysOf640);
		frameArraysList.add(eightFrameArraysOf640);
		frameArraysList.add(nineFrameArraysOf640);
	}

	public FreePuzzleView(Context context) {
		super(context);
		init(context);
	}

	public FreePuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FreePuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * touchSlop is compared with raw pixel differences in ACTION_MOVE, so a 3 px movement on
	 * either axis ends a click. The listeners attached here redraw the view whenever the selection
	 * or the cell list changes.
	 */
	private void init(Context context) {
		touchSlop = 3;
		tokenList = new TokenList(this);
		tokenList.addOnTokenChangedListener(new TokenList.OnTokenChangedListener() {

			@Override
			public void onTokenChanged(FreeCell tokenCell) {
				invalidate();
			}
		});

		tokenList.addOnCellItemChangedListener(new TokenList.OnCellItemChangedListener() {

			@Override
			public void onLayerChanged(FreeCell cell, int newIndex) {
				invalidate();
			}

			@Override
			public void onCellRemoved(FreeCell cell) {
				invalidate();
			}

			@Override
			public void onCellAdded(FreeCell cell) {
				invalidate();
			}
		});

		// Both icons are decoded from resources once per view instance.
		rotateBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_free_cell_accessories_rotate);

		deleteBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_free_cell_accessories_delete);
	}

	public Bitmap getRotateBitmap() {
		return rotateBitmap;
	}

	public void setRotateBitmap(Bitmap rotateBitmap) {
		this.rotateBitmap = rotateBitmap;
	}

	public Bitmap getDeleteBitmap() {
		return deleteBitmap;
	}

	public void setDeleteBitmap(Bitmap deleteBitmap) {
		this.deleteBitmap = deleteBitmap;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Backgrounds are drawn first so the cells paint over them; cells are then drawn in
		// TokenList order, so a cell later in the list covers earlier ones.
		canvas.save();
		for (BackgroudCell b : this.background) {
			canvas.drawBitmap(b.bitmap, b.matrix, b.paint);
		}
		canvas.restore();
		for (FreeCell cell : tokenList) {
			cell.draw(canvas);
		}
	}

	public void addBackground(Bitmap bitmap) {
		setBackground(background.size(), bitmap);
	}

	/**
	 * Replaces the background at index or appends it. Example with two backgrounds: index 0
	 * removes the first, the list shrinks to one, and the new cell is inserted at 0; index 1
	 * removes the second, size 1 is not above 1, so the cell is appended and lands at 1; index 5
	 * removes nothing and appends at 2.
	 */
	public void setBackground(int index, Bitmap bitmap) {
		BackgroudCell cell = new BackgroudCell();
		cell.bitmap = bitmap;
		cell.matrix = new Matrix();
		// Scales each axis separately so the bitmap exactly fills the view, stretching it when
		// aspect ratios differ; a 360 by 640 bitmap in a 720 by 1280 view gets sx = sy = 2. Before
		// layout getWidth() is 0, giving a zero scale that onLayout recomputes on the first
		// changed layout.
		float sx = (float) getWidth() / bitmap.getWidth();
		float sy = (float) getHeight() / bitmap.getHeight();
		cell.matrix.setScale(sx, sy);
		if (this.background.size() > index) {
			this.background.remove(index);
		}
		if (this.background.size() > index) {
			this.background.add(index, cell);
		}
		else {
			this.background.add(cell);
		}
		invalidate();
	}

	/**
	 * Removes the backgrounds without calling invalidate(), so the change shows on the next
	 * redraw.
	 */
	public void clearBackground() {
		background.clear();
	}

	/**
	 * 把整型转化为浮点型
	 * 
	 * @param array
	 * @return
	 */
	public float[][][] toAdaptedFloatArray(int[][][] array) {
		// Scales every frame row from the 640 by 960 design grid to the current view size while
		// passing the angle through unchanged. With a 320 by 480 view both rates are 0.5, so {93,
		// 112, 451, 585, 0} becomes {46.5, 56, 225.5, 292.5, 0}. Called before layout, it yields
		// all-zero positions and sizes.
		float[][][] floatArray = new float[array.length][][];
		for (int i = 0; i < array.length; i++) {
			floatArray[i] = new float[array[i].length][];
			for (int j = 0; j < array[i].length; j++) {
				int posX = array[i][j][0];
				int posY = array[i][j][1];
				int width = array[i][j][2];
				int height = array[i][j][3];
				int degree = array[i][j][4];
				// 按照640的比例来
				float fposX = posX * getWidthRate(640);
				float fposY = posY * getHeightRate(960);
				float fwidth = width * getWidthRate(640);
				float fheight = height * getHeightRate(960);
				floatArray[i][j] = new float[] { fposX, fposY, fwidth, fheight, degree };
			}
		}
		return floatArray;
	}

	/**
	 * 支持float的宽度比例
	 * 
	 * @param width
	 * @return
	 */
	public float getWidthRate(int width) {
		// Ratio of the current view width to a reference width; a 720 px wide view gives 720 / 640
		// = 1.125.
		return (float) getWidth() / width;
	}

	/**
	 * 支持float的高度比例
	 * 
	 * @param height
	 * @return
	 */
	public float getHeightRate(int height) {
		return (float) getHeight() / height;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Any changed layout cancels a gesture in progress by returning to NONE.
		if (changed) {
			touchMode = NONE;
			if (resetLayout == true) {
				// Center in the view's own coordinates, which the cells are drawn in.
				centerX = (right - left) / 2;
				centerY = (bottom - top) / 2;
				for (BackgroudCell cell : background) {
					float sx = (float) getWidth() / cell.bitmap.getWidth();
					float sy = (float) getHeight() / cell.bitmap.getHeight();
					cell.matrix.setScale(sx, sy);
				}
				// Cells added before the first layout were flagged for centering by addFreeCell
				// and are centered here once centerX and centerY are known.
				for (FreeCell cell : tokenList) {
					if (cell.isTranslateToCenter()) {
						cell.translateToCenter(centerX, centerY);
					}
				}
				resetLayout = false;
			}
		}
	}

	/**
	 * A cell may belong to only one TokenList: a cell without a list is bound to this view's list,
	 * while one bound to another list raises RuntimeException before anything is added.
	 */
	public void addFreeCell(FreeCell cell, boolean translateToCenter) {
		if (cell.getTokenList() == null) {
			cell.setTokenList(tokenList);
		}
		else {
			if (tokenList != cell.getTokenList()) {
				throw new RuntimeException("bad token list");
			}
		}
		// Appended last, so the new cell is drawn on top and is the first one checked by
		// switchToken.
		tokenList.add(cell);
		cell.setTranslateToCenter(translateToCenter);
		// Centering waits for a layout that has produced a positive center; otherwise onLayout
		// performs it, as long as its one-shot pass has not yet run.
		if (translateToCenter && centerX > 0 && centerY > 0) {
			cell.translateToCenter(centerX, centerY);
		}

		// Edits to the cell's text, bitmap or visibility each trigger a redraw.
		cell.setOnCellChangedListener(new FreeCell.OnCellChangedListener() {
			@Override
			public void onTextChanged(String text) {
				invalidate();
			}

			@Override
			public void onBitmapChanged(Bitmap bitmap) {
				invalidate();
			}

			@Override
			public void onCellVisibilityChanged(boolean visible) {
				invalidate();
			}
		});
		invalidate();
	}

	/**
	 * 获取当前被选中的Token
	 * 
	 * @return
	 */
	public FreeCell getTouchedCell() {
		return tokenList.getToken();
	}

	public void resetMode() {
		touchMode = NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer index bits, so a second finger reports plain
		// ACTION_POINTER_DOWN rather than a code with its index encoded.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 第一个手指按下的时候，设置动作标记为拖动标记
				tokenList.switchToken(new PointF(event.getX(), event.getY()), action);
				// switchToken has just hit-tested from the top cell down and selected the first
				// hit, or cleared the selection. A hit starts a DRAG from the saved matrix and
				// arms click detection; a press inside the selected cell's rotate rect switches to
				// CENTER_ROTATE, whose baseline distance and angle come from the first pointer
				// relative to the cell center, and such a press never counts as a click.
				if (tokenList.isTokenNull() == false) {
					px = event.getX();
					py = event.getY();
					touchMode = DRAG;
					tokenList.getToken().saveMatrixState();
					pressTime = System.currentTimeMillis();
					onClick = true;
					if (tokenList.getToken().getRotateRectF().contains(px, py)) {
						touchMode = CENTER_ROTATE;
						// 设置双指操作的中心点
						mid = tokenList.getToken().getCenter();
						// 求出长度
						oldDist = getSpacing(event, mid);
						// 获取旋转的角度
						oldRotation = getRotation(event, mid);
						tokenList.getToken().saveMatrixState();
						onClick = false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// 拖动动作抬起之后重置
				touchMode = NONE;
				System.out.println("action up.... ");
				// A click needs no movement reaching touchSlop, no second finger, less than 1000
				// ms between down and up, and a selected cell.
				if (onClick == true && System.currentTimeMillis() - pressTime < 1000 && tokenList.isTokenNull() == false) {
					tokenList.getToken().notifyOnClick();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Once onClick becomes false it stays false until the next ACTION_DOWN. Example: a
				// 2 px drift keeps the click, while a 3 px drift on either axis ends it.
				if (onClick == true) {
					int xDiff = (int) Math.abs(event.getX() - px);
					int yDiff = (int) Math.abs(event.getY() - py);
					onClick = xDiff < touchSlop && yDiff < touchSlop ? true : false;
				}
				// Each branch starts from the matrix saved at gesture start rather than the
				// current one, so transforms do not accumulate across move events and the result
				// depends only on where the fingers are now.
				Matrix matrix = new Matrix();
				if (tokenList.isTokenNull() == false && tokenList.getToken().isTouchMoveable() == true) {

					// 如果触发的是缩放旋转手势
					if (touchMode == ZOOM_ROTATE) {
						matrix.set(tokenList.getToken().getSaveMatrix());
						// 默认保持坐标的位置
						float rotateDegree = getRotation(event) - oldRotation;
						float newDist = getSpacing(event);
						// Scale is the ratio of current to initial finger distance: fingers 100 px
						// apart that spread to 150 px give 1.5. The angle difference comes from
						// atan2 on both finger pairs, so turning the line between the fingers from
						// 0 to 90 degrees rotates the cell 90 degrees about mid.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);// 缩放
						// 拖动之后，设置旋转的角度
						matrix.postRotate(rotateDegree, mid.x, mid.y);
						tokenList.getToken().setMatrix(matrix);
						invalidate();
					}
					else if (touchMode == DRAG) {
						// DRAG offsets are measured from the anchor px, py to the first pointer,
						// so moving 40 px right adds a 40 px translation to the saved matrix.
						matrix.set(tokenList.getToken().getSaveMatrix());
						// 默认保持坐标的位置
						float offsetX = event.getX() - px;
						float offsetY = event.getY() - py;
						// 拖动之后，设置偏移量
						matrix.postTranslate(offsetX, offsetY);
						tokenList.getToken().setMatrix(matrix);
						invalidate();
					}
					else if (touchMode == CENTER_ROTATE) {
						// Works like ZOOM_ROTATE, but distance and angle are taken between the
						// first pointer and the cell center, so dragging the handle to twice its
						// starting distance from the center doubles the cell's size.
						matrix.set(tokenList.getToken().getSaveMatrix());
						// 默认保持坐标的位置
						float rotateDegree = getRotation(event, mid) - oldRotation;
						float newDist = getSpacing(event, mid);
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);// 缩放
						// 拖动之后，设置旋转的角度
						matrix.postRotate(rotateDegree, mid.x, mid.y);
						tokenList.getToken().setMatrix(matrix);
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (tokenList.isTokenNull() == false) {
					// The matrix is saved again so the two-finger gesture starts from the cell's
					// current transform, including any drag already applied.
					tokenList.getToken().saveMatrixState();
					// 当有两个手指按在屏幕上时，为缩放动作标记
					touchMode = ZOOM_ROTATE;
					// 求出长度
					oldDist = getSpacing(event);
					// 获取旋转的角度
					oldRotation = getRotation(event);
					mid = getMiddle(event);
				}
				// A second finger always cancels the click, even when no cell is selected.
				onClick = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onClick = false;
				// With two fingers, whichever pointer did not lift becomes the anchor: if index 0
				// lifts, index 1 remains, otherwise index 0 does.
				if (event.getActionIndex() == 0) {
					px = event.getX(1);
					py = event.getY(1);
				}
				else {
					px = event.getX(0);
					py = event.getY(0);
				}
				tokenList.switchToken(new PointF(px, py), action);
				System.out.println("action poter up.... ");
				if (tokenList.isTokenNull() == false) {
					// The remaining finger is hit-tested again, so the selection may change, and
					// the saved matrix is refreshed so the following DRAG or CENTER_ROTATE
					// continues from the current transform instead of jumping back.
					tokenList.getToken().saveMatrixState();
					if (tokenList.getToken().getRotateRectF().contains(px, py)) {
						System.out.println("action poter up center rotate.... ");
						touchMode = CENTER_ROTATE;
						// 设置双指操作的中心点
						mid = tokenList.getToken().getCenter();
						// 求出长度
						oldDist = getSpacing(event, mid);
						// 获取旋转的角度
						oldRotation = getRotation(event, mid);
					}
					else {
						touchMode = DRAG;
						System.out.println("action poter up drag .... ");
					}
				}
				else {
					touchMode = NONE;
				}
				break;
		}
		// Always consumes the event so that later move and up events keep arriving at this view.
		return true;
	}

	/**
	 * 计算两点之间的距离
	 * 
	 * @param event
	 * @return
	 */
	private float getSpacing(MotionEvent event) {
		// 距离计算公式
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Euclidean distance between pointers 0 and 1; pointers at (0, 0) and (30, 40) give 50.
		return FloatMath.sqrt(x * x + y * y);
	}

	private float getSpacing(MotionEvent event, PointF pointF) {
		// Distance from the first pointer to a fixed point, used for the cell-center rotate
		// handle.
		float x = event.getX() - pointF.x;
		float y = event.getY() - pointF.y;
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 计算多个点间的中心位置
	 * 
	 * @param event
	 * @return
	 */
	private PointF getMiddle(MotionEvent event) {
		// Midpoint of pointers 0 and 1, used as the pivot for two-finger scaling and rotation.
		PointF point = new PointF();
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
		return point;
	}

	/**
	 * 用来计算第一个点与第二个点构成的连线与X轴之间的倾斜夹角
	 * 
	 * @param event
	 * @return
	 */
	private float getRotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		// atan2 returns radians between -pi and pi, converted here to degrees. With pointer 0 at
		// (200, 100) and pointer 1 at (100, 100) the angle is 0; moving pointer 0 to (100, 200)
		// gives 90. Screen y grows downward, so positive angles turn clockwise on screen.
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Angle of the line from a fixed point to the first pointer, in the same degree convention as
	 * the two-pointer form.
	 */
	private float getRotation(MotionEvent event, PointF pointF) {
		double delta_x = (event.getX() - pointF.x);
		double delta_y = (event.getY() - pointF.y);
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * 添加贴图到当前布局
	 * 
	 * @param bitmap
	 */
	public FreeCell addBitmap(Bitmap bitmap) {
		// The new bitmap cell is added, centered, and then selected.
		FreeCell bitmapCell = new FreeCell(tokenList, bitmap);
		addFreeCell(bitmapCell, true);
		tokenList.setTokenCell(bitmapCell);
		return bitmapCell;
	}

	/**
	 * 添加文本到当前布局
	 */
	public FreeCell addText(String text) {
		// Empty as well as null text is rejected. The cell is selected before it is added, the
		// reverse order of addBitmap, but both end with the new cell on top and selected.
		if (TextUtils.isEmpty(text))
			throw new IllegalArgumentException("text can not be null");
		FreeCell cell = new FreeCell(tokenList, text);
		tokenList.setTokenCell(cell);
		addFreeCell(cell, true);
		return cell;
	}

	/**
	 * 添加文本框到当前布局
	 */
	public FreeCell addTextFrame() {
		// Creates a text cell holding a fixed placeholder string, then adds and selects it the
		// same way addText does.
		FreeCell cell = new FreeCell(tokenList, "双击输入");
		tokenList.setTokenCell(cell);
		addFreeCell(cell, true);
		return cell;
	}

	public TokenList getTokenList() {
		return tokenList;
	}

	/**
	 * Shifts every text cell up by its content top, and restoreOffset shifts it back down; the two
	 * cancel only if getContentTop() returns the same value between the calls, so they belong
	 * together in pairs.
	 */
	public void clearOffset() {
		for (FreeCell cell : tokenList) {
			if (cell.getText() != null) {
				cell.getMatrix().postTranslate(0, -cell.getContentTop());
			}
		}
		invalidate();
	}

	public void restoreOffset() {
		for (FreeCell cell : tokenList) {
			if (cell.getText() != null) {
				cell.getMatrix().postTranslate(0, cell.getContentTop());
			}
		}
		invalidate();
	}

	/**
	 * 拼图排列的集合[],其中选取的数组是随机的
	 * 
	 * @param size 照片框的数量
	 * @return floatarray
	 */
	public float[][] randomFrameArrays(int size) {
		// Valid sizes are 1 to 9, matching the nine tables in frameArraysList. Example: size 3
		// converts all five three-frame layouts to view units, then rand.nextInt(5) picks one of
		// them.
		if (size < 1 || size > 9) {
			throw new IllegalArgumentException("size is between [1-9]");
		}
		float[][][] frameArrays = toAdaptedFloatArray(frameArraysList.get(size - 1));
		int index = rand.nextInt(frameArrays.length);
		return frameArrays[index];
	}

	/**
	 * Background bitmap with its fill matrix; every background shares FreeCell.defaultPaint.
	 */
	public class BackgroudCell {
		private Bitmap bitmap;
		private Matrix matrix;
		private Paint paint = FreeCell.defaultPaint;

		public BackgroudCell() {
		}
	}

	/**
	 * When a cell is select, it will be the token here.
	 */
	public final static class TokenList implements Iterable<FreeCell> {
		/**
		 * The order of this list is both drawing order and hit-test order: index 0 is the bottom
		 * layer and the last element is the top.
		 */
		private final LinkedList<FreeCell> cells = new LinkedList<FreeCell>();
		/**
		 * Currently selected cell, or null; changes are announced to the OnTokenChangedListeners.
		 */
		private FreeCell token;
		private FreePuzzleView owner;
		private Activity context;

		private ArrayList<OnCellItemChangedListener> onCellItemChangedListeners = new ArrayList<OnCellItemChangedListener>();
		private ArrayList<OnTokenChangedListener> onTokenChangedListeners = new ArrayList<OnTokenChangedListener>();

		public TokenList(FreePuzzleView freePuzzleView) {
			super();
			owner = freePuzzleView;
			// The view's context must be an Activity, or this cast throws ClassCastException while
			// the view is being constructed.
			context = (Activity) owner.getContext();
			Collections.synchronizedCollection(cells);
		}

		public FreePuzzleView getOwner() {
			return owner;
		}

		public Activity getContext() {
			return context;
		}

		public interface OnTokenChangedListener {
			void onTokenChanged(FreeCell tokenCell);
		}

		public interface OnCellItemChangedListener {
			/**
			 * 图层重排时触发
			 * 
			 * @param cell
			 * @param newIndex
			 */
			void onLayerChanged(FreeCell cell, int newIndex);

			/**
			 * 集合变化时触发
			 * 
			 * @param cell
			 */
			void onCellRemoved(FreeCell cell);

			/**
			 * 当新对象添加时触发次方法
			 * 
			 * @param cell
			 */
			void onCellAdded(FreeCell cell);

		}

		public void addOnCellItemChangedListener(OnCellItemChangedListener onCellItemChangedListener) {
			onCellItemChangedListeners.add(onCellItemChangedListener);
		}

		/**
		 * 切换当前选择的token
		 * 
		 * @param pointF
		 * @param action 操作的状态
		 */
		void switchToken(PointF pointF, int action) {
			FreeCell cell = null;
			// Walks from the top layer down so that, where cells overlap, the one drawn last wins.
			// The action is passed on to touchIn, and a miss on every cell clears the selection.
			for (int i = cells.size() - 1; i >= 0; i--) {
				cell = cells.get(i);
				if (cell.touchIn(pointF, action)) {
					break;
				}
				cell = null;
			}
			setTokenCell(cell);
		}

		public void addOnTokenChangedListener(OnTokenChangedListener onTokenChangedListener) {
			onTokenChangedListeners.add(onTokenChangedListener);
		}

		public void add(FreeCell cell) {
			if (cell == null) {
				throw new NullPointerException("cell cannot be null");
			}

			// Listeners are notified after the list has changed.
			cells.addLast(cell);
			for (OnCellItemChangedListener onCellItemChangedListener : onCellItemChangedListeners) {
				onCellItemChangedListener.onCellAdded(cell);
			}
		}

		public void add(int index, FreeCell cell) {
			if (cell == null) {
				throw new NullPointerException("cell cannot be null");
			}
			cells.add(index, cell);
			for (OnCellItemChangedListener onCellItemChangedListener : onCellItemChangedListeners) {
				onCellItemChangedListener.onCellAdded(cell);
			}
		}

		public boolean remove(FreeCell cell) {
			if (cell == null) {
				throw new NullPointerException("cannot remove null cell");
			}
			// If the selected cell is removed, the selection is cleared and announced before the
			// removal listeners run; the list itself is updated last, and the return value reports
			// whether the cell was present.
			if (cell.equals(this.token)) {
				token = null;
				for (OnTokenChangedListener onTokenChangedListener : onTokenChangedListeners) {
					onTokenChangedListener.onTokenChanged(token);
				}
			}
			for (OnCellItemChangedListener onCellItemChangedListener : onCellItemChangedListeners) {
				onCellItemChangedListener.onCellRemoved(cell);
			}
			return cells.remove(cell);
		}

		public boolean removeToken() {
			if (token != null) {
				return remove(token);
			}
			return false;
		}

		public void setTopLayer(FreeCell cell) {
			// Moves the cell to the end of the list so it is drawn above all others; a cell not
			// yet in the list is simply appended. Listeners receive the new last index.
			cells.remove(cell);
			cells.addLast(cell);
			for (OnCellItemChangedListener onCellItemChangedListener : onCellItemChangedListeners) {
				onCellItemChangedListener.onLayerChanged(cell, cells.size() - 1);
			}
		}

		public void layerTokenUp() {
			if (token != null) {
				layerUp(token);
			}
		}

		public void layerTokenDown() {
			if (token != null) {
				layerDown(token);
			}
		}

		/**
		 * Moves the cell one step toward the top. Example with [A, B, C]: layerUp(A) gives [B, A,
		 * C] and reports index 1; layerUp(C) changes nothing and notifies no one. A cell not in
		 * the list raises IllegalArgumentException.
		 */
		public void layerUp(FreeCell cell) {
			int index = cells.indexOf(cell);
			if (index == -1) {
				throw new IllegalArgumentException("can not find cell: [" + cell + "] in list");
			}
			else {
				if (index < cells.size() - 1) {
					cells.remove(cell);
					cells.add(index + 1, cell);
					for (OnCellItemChangedListener onCellItemChangedListener : onCellItemChangedListeners) {
						onCellItemChangedListener.onLayerChanged(cell, index + 1);
					}
				}
			}
		}

		/**
		 * Mirror of layerUp: with [A, B, C], layerDown(C) gives [A, C, B] and reports index 1,
		 * while the bottom cell stays where it is.
		 */
		public void layerDown(FreeCell cell) {
			int index = cells.indexOf(cell);
			if (index == -1) {
				throw new IllegalArgumentException("can not find cell: [" + cell + "] in list");
			}
			else {
				if (index > 0) {
					cells.remove(cell);
					cells.add(index - 1, cell);
					for (OnCellItemChangedListener onCellItemChangedListener : onCellItemChangedListeners) {
						onCellItemChangedListener.onLayerChanged(cell, index - 1);
					}
				}
			}
		}

		public boolean isTokenNull() {
			return token == null;
		}

		public final FreeCell getToken() {
			return token;
		}

		public final void setTokenCell(FreeCell tokenCell) {
			// Only the null-to-null case is silent; selecting the already selected cell notifies
			// listeners again.
			if (tokenCell == null && token == null) {
				return;
			}
			else {
				this.token = tokenCell;
			}
			for (OnTokenChangedListener onTokenChangedListener : onTokenChangedListeners) {
				onTokenChangedListener.onTokenChanged(token);
			}
		}

		@Override
		public Iterator<FreeCell> iterator() {
			return cells.iterator();

		}

		public int size() {
			return cells.size();
		}

		public boolean isToken(FreeCell cell) {
			return cell == token;
		}

		/**
		 * Empties the list without touching the selection or notifying listeners.
		 */
		public void clear() {
			cells.clear();
		}

		public boolean contains(FreeCell cell) {
			return cells.contains(cell);
		}

		public int indexOf(FreeCell cell) {
			return cells.indexOf(cell);
		}

		public void set(int index, FreeCell cell) {
			cells.set(index, cell);
		}

		/**
		 * Linear search returning the first cell whose getId() matches, or null when none does.
		 */
		public FreeCell findCellById(long identifier) {
			for (FreeCell cell : cells) {
				if (cell.getId() == identifier) {
					return cell;
				}
			}
			return null;
		}

	}
}
