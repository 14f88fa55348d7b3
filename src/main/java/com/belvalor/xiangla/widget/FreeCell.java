/*
 * Models one movable, scalable and rotatable item on a puzzle view, holding either a bitmap or
 * wrapped lines of text that an android Matrix places on screen. The constructors, setBitmap and
 * setText set the item's own-space size (cellWidth, cellHeight) and a base matrix. setMatrix
 * copies a matrix in and calls mapPoints, which refreshes the four mapped corners and the delete
 * and rotate icon rectangles that touchIn and drawIcons read. The owning TokenList supplies the
 * view, the icon bitmaps, the window and the selection state, so it must be set before any call
 * that maps, draws or positions text. randomAnim starts a thread that posts 50 step messages to a
 * Handler, which updates the matrix and invalidates the owner view on the thread that created the
 * cell.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.image.AddBordersImageProcessor;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FreeCell {

    /**双击的时间起始点*/
    private long touchStartTime;
    /**确定双击的时间值*/
    private static final int INTERVAL_LIMIT = 500;

    /**
     * Number of animation steps posted by randomAnim; the handler scales and rotates on steps
     * below REFRESH_TIMES - 15 and adds the final rotation on step REFRESH_TIMES - 1.
     */
    private static final int REFRESH_TIMES = 50;

    public static final String DEFAULT_TEXT = "双击输入";
    /**
     * Added to the x position of every line in drawText.
     */
    private static final int TEXT_LEFT_MARGIN = 8;
    /**
     * Added once, after the last wrapped line, when setText sizes the box.
     */
    private static final int TEXT_ROW_MARGIN = 20;

    private long id;
    /**Token 在 FreePuzzleView 中的位置*/
    private int index;
    /**是否能接受Touch事件*/
    private boolean touchable = true;

    /**用于绘制图片*/
    private Matrix matrix;
    /**保存的矩阵状态*/
    private Matrix saveMatrix;

    /**
     * Used to measure and draw text; setBitmap swaps it for the shared defaultPaint, so a later
     * setColor or setTypeFace on a bitmap cell changes that shared paint for every cell using it.
     */
    private Paint paint;
    /**
     * Shared by all cells: defaultPaint draws bitmaps and icons, and framePaint strokes the
     * selection outline.
     */
    public static final Paint defaultPaint;
    public static final Paint framePaint;

    /**图片资源*/
    private Bitmap bitmap;
    /**用于动画时的备份*/
    private Bitmap originalBitmap;
    /**文字内容*/
    private String text;
    /**宽度*/
    private int cellWidth = -1;
    /**高度*/
    private int cellHeight = -1;
    /**是否允许移动*/
    private boolean touchMovable = true;
    /**是否移动到中心位置*/
    private boolean translateToCenter = true;
    /**文字行*/
    private ArrayList<String> texts = new ArrayList<String>();
    /**文字的字体*/
    private Typeface typeface;
    /**实际宽度同矩阵宽度的比例*/
    private float xScale = 1;
    /**实际高度同矩阵高度的比例*/
    private float yScale = 1;
    /**是否绘制边框*/
    private boolean drawFrame = true;

    /**初始的图片矩形区域*/
    private RectF rectF;
    /**Cell自身坐标系下的矩形区域*/
    private RectF realRect;

    /**映射点集合*/
    private float[] mapPoints;
    /**顶点集合*/
    private float[] points;

    /**删除图标区域*/
    private RectF delteRectF;
    /**旋转图标区域*/
    private RectF rotateRectF;

    /**
     * May be null; each callback site checks before calling.
     */
    private OnCellChangedListener cellChangedListener;

    private OnClickListener onClickListener;

    /**
     * -1 means not yet computed; getStatusHeight and getContentTop fill these on first use and
     * return the cached value afterwards.
     */
    int statusHeight = -1;
    int contentTop = -1;

    /**
     * Gives access to the owner view, icon bitmaps, window context and selection; mapPoints, the
     * draw methods and getContentTop all dereference it.
     */
    private FreePuzzleView.TokenList tokenList;

    /**中点坐标*/
    private PointF center;

    /**
     * Typeface style from setTypeFace; setText reads it to choose the extra right-edge width.
     */
    private int style;

    static{
        defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);
        defaultPaint.setColor(Color.BLUE);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(Color.RED);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Blank cell sized from rect, for example (10, 20, 110, 70) gives cellWidth 100, cellHeight 50
     * and a matrix that only translates by (10, 20); tokenList is assigned before setMatrix
     * because mapPoints reads the owner's icons.
     */
    public FreeCell(FreePuzzleView.TokenList tokenList, RectF rect) {
        matrix = new Matrix();
        saveMatrix = new Matrix();
        init();
        this.tokenList = tokenList;
        cellWidth = (int)(rect.right - rect.left);
        cellHeight = (int)(rect.bottom - rect.top);

        rectF = rect;
        realRect = new RectF(0, 0, cellWidth, cellHeight);

        points = new float[] {0,0,cellWidth,0,0,cellHeight,cellWidth,cellHeight};
        mapPoints = points;

        matrix = new Matrix();
        matrix.postTranslate(rect.left, rect.top);

        setMatrix(matrix);
    }

    /**
     * The given paint and tokenList are assigned before setText, which measures with the paint and
     * calls getContentTop.
     */
    public FreeCell(FreePuzzleView.TokenList tokenList, Paint paint, String text, RectF rect) {
        matrix = new Matrix();
        saveMatrix = new Matrix();
        init();
        this.paint = paint;
        this.tokenList = tokenList;
        setText(text, rect);
    }

    /**
     * tokenList is set first because setBitmap ends in setMatrix, which maps the icon rectangles
     * through the owner.
     */
    public FreeCell(FreePuzzleView.TokenList TokenList, Bitmap bitmap, RectF rect) {
        matrix = new Matrix();
        saveMatrix = new Matrix();
        init();
        this.tokenList = TokenList;
        setBitmap(bitmap, rect);
    }

    public FreeCell(FreePuzzleView.TokenList TokenList, Bitmap bitmap) {
        matrix = new Matrix();
        saveMatrix = new Matrix();
        init();
        this.tokenList = TokenList;
        setBitmap(bitmap);
    }

    /**
     * Uses a default 300 by 180 box that setText then shifts and resizes.
     */
    public FreeCell(FreePuzzleView.TokenList TokenList, String text) {
        matrix = new Matrix();
        saveMatrix = new Matrix();
        init();
        this.tokenList = TokenList;
        setText(text, new RectF(0, 0, 300, 180));
    }

    /**
     * translateToCenter, the animation handler and randomAnim build each new matrix from this copy
     * of the current one.
     */
    public void saveMatrixState() {
        saveMatrix.set(matrix);
    }

    private void checkTokenList() {
        if(tokenList == null){
            throw new NullPointerException("tokenList is required");
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Each constructor calls this before any given paint is assigned: default typeface and a fresh
     * black anti-aliased paint with text size 55.
     */
    private void init() {
        typeface = Typeface.DEFAULT;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(55);
        paint.setColor(Color.BLACK);
    }

    /**
     * Only stores the value; realRect and the corner arrays keep the old size until setText,
     * setBitmap or the next mapPoints.
     */
    public void setCellWidth(int width) {
        this.cellWidth = width;
    }

    public void setCellHeight(int height) {
        this.cellHeight = height;
    }

    public void setBitmap(Bitmap bitmap, RectF rect) {
        this.rectF = rect;
        setBitmap(bitmap);
    }

    /**
     * A null bitmap throws NullPointerException at getWidth. Without a target rect the bitmap
     * keeps its pixel size at the origin; otherwise the matrix scales it into rectF, for example a
     * 400 by 400 bitmap in a 200 by 100 rect gives xScale 0.5 and yScale 0.25, then translates to
     * the rect's top-left.
     */
    public void setBitmap(Bitmap bitmap) {
        //原始大小
        if(rectF == null){
            rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        //确定缩放比例
        xScale = rectF.width() / bitmap.getWidth();
        yScale = rectF.height() / bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);
        matrix.postTranslate(rectF.left, rectF.top);
        setMatrix(matrix);
        // The own-space size stays the bitmap's pixel size; the matrix alone carries the scale.
        cellWidth = bitmap.getWidth();
        cellHeight = bitmap.getHeight();
        this.bitmap = bitmap;
        // Kept so randomAnim always processes from this source rather than from an earlier
        // processed copy.
        originalBitmap = bitmap;
        realRect = new RectF(0, 0, cellWidth, cellHeight);
        points = new float[] {0,0,cellWidth,0,0,cellHeight,cellWidth,cellHeight};
        mapPoints = points;

        paint = defaultPaint;
        if(cellChangedListener != null){
            cellChangedListener.onBitmapChanged(bitmap);
        }
    }

    public boolean isTranslateToCenter() {
        return translateToCenter;
    }

    public void setTranslateToCenter(boolean translateToCenter) {
        this.translateToCenter = translateToCenter;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Mutates the caller's rect: its top and bottom move down by the content top, while the matrix
     * translation subtracts it again, so with top 100 and content top 75 rectF.top becomes 175 but
     * the matrix moves y by 100; drawText adds the content top back when drawing.
     */
    public void setText(String text, RectF rect) {
        rect.top += getContentTop();
        rect.bottom += getContentTop();

        this.rectF = rect;

        Matrix matrix = new Matrix();
        matrix.postTranslate(rect.left, rect.top - getContentTop());
        setMatrix(matrix);

        setText(text);
    }

    /**
     * Returns unchanged on null or empty text. Characters are measured one at a time and appended
     * while they fit strictly inside the width, otherwise a new line starts at that character;
     * with width 300 and each character 55 wide, five fit (275) and the sixth starts line two. The
     * last character is never measured and always ends up in the final substring.
     */
    public void setText(String text) {
        if(TextUtils.isEmpty(text)){
            return;
        }

        if(rectF == null){
            // Default wrapping width of 360 when no box was given.
            rectF = new RectF(0, 0, 360, 0);
        }

        int width = (int) rectF.width();
        if (text == null) {
            throw new NullPointerException("text cannot be null");
        }
        if(text.length() == 0){
            return;
        }

        this.text = text;
        float length = 0;

        int startIndex = 0;
        int height = 0;

        texts.clear();
        for (int j = 0; j < text.length() - 1; j++) {
            float len = paint.measureText(text, j, j + 1);
            if (width - length > len) {
                length += len;
                continue;
            }
            String sub = text.substring(startIndex, j);
            height += getTextHeight(sub);

            texts.add(sub);
            length = len;
            startIndex = j;
        }
        String last = text.substring(startIndex, text.length());
        texts.add(last);
        height += getTextHeight(last) + TEXT_ROW_MARGIN;

        // Box height fits the text: it grows to at least the text height and shrinks to at most
        // text height plus 50, so a text height of 120 turns a 180-high box into 170.
        if(rectF.height() < height){
            rectF.bottom += height - rectF.height();
        } else if(rectF.height() > (height + 50)) {
            rectF.bottom -= rectF.height() - (height + 50);
        }

        //如果是斜体，靠左的偏移值修改
        int offset = 0;
        // The right edge grows by 16, by 20 for ITALIC and 25 for BOLD_ITALIC, the two styles
        // setTypeFace draws with a skew.
        if(style == Typeface.ITALIC){
            offset = 16 + 4;
        } else if(style == Typeface.BOLD_ITALIC){
            offset = 16 + 9;
        } else {
            offset = 16;
        }

        rectF.right += offset;

        // The own-space size, realRect and corners are rebuilt from the resized box; mapPoints and
        // drawText read them.
        cellWidth = (int) rectF.width();
        cellHeight = (int) rectF.height();

        realRect = new RectF(0, 0, cellWidth, cellHeight);
        points = new float[] {0,0,cellWidth,0,0,cellHeight,cellWidth,cellHeight};
        mapPoints = points;

        if(cellChangedListener != null){
            cellChangedListener.onTextChanged(text);
        }
    }

    /**
     * Returns the live matrix; changes made to it directly skip the corner and icon refresh done
     * by setMatrix.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Tight glyph bounds for the current paint, so lines without tall or descending glyphs measure
     * shorter.
     */
    private int getTextHeight(String text){
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Adds (w - scaled half width, h - scaled half height) on top of the current matrix, for
     * example w 540, cellWidth 400 and xScale 0.5 give a shift of 440 in x.
     */
    public void translateToCenter(int w, int h){
        int centerX = (int) (w - (cellWidth * xScale / 2.0f));
        int centerY = (int) (h - (cellHeight * yScale / 2.0f));

        saveMatrixState();
        Matrix matrix = new Matrix(getSaveMatrix());
        matrix.postTranslate(centerX, centerY);

        setMatrix(matrix);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            float[] changeArgs = (float[]) msg.obj;

            saveMatrixState();
            PointF center = getCenter();

            Matrix matrix = new Matrix(getSaveMatrix());

            // Steps 0 to 34, the same 35 steps randomAnim splits the scale and spin over, scale
            // and rotate about the cell's current center.
            if(msg.what < (REFRESH_TIMES - 15)){
                matrix.postScale(changeArgs[2], changeArgs[2], center.x, center.y);
                matrix.postRotate(changeArgs[3], center.x, center.y);
            }

            // Only the last step adds the frame's extra rotation.
            if(msg.what == (REFRESH_TIMES - 1)){
                matrix.postRotate(changeArgs[4], center.x, center.y);
            }

            //平移
            matrix.postTranslate(changeArgs[0], changeArgs[1]);

            setMatrix(matrix);
            // The owner view is asked to redraw after each step.
            getTokenList().getOwner().invalidate();
        }
    };

    /**
     * 被添加到矩阵上的动画
     * @param writer 执行动画的对象
     */
    public void randomAnim(AddBordersImageProcessor writer, final float[] frame){
        // Only a processed copy that a new one replaces is recycled; originalBitmap is kept
        // because every later run processes it again.
        if(writer != null && bitmap != null && bitmap != originalBitmap){
            bitmap.recycle();
        }

        if(writer != null){
            // The new bitmap is always made from originalBitmap; with no writer the current bitmap
            // is kept.
            bitmap = writer.processImage(originalBitmap);
        }
        // Own-space size follows the processed bitmap while the matrix stays unchanged, so added
        // pixels show at the current scale.
        cellWidth = bitmap.getWidth();
        cellHeight = bitmap.getHeight();

        final float[] mapPoints = mapPoints();
        // Current on-screen width, height and angle from the mapped corners: a top edge from (0,
        // 0) to (100, 100) gives width about 141.4 and 45 degrees.
        float width = (float) Math.sqrt(Math.pow(mapPoints[2] - mapPoints[0], 2) + Math.pow(mapPoints[3] - mapPoints[1], 2));
        float height = (float) Math.sqrt(Math.pow(mapPoints[6] - mapPoints[2], 2) + Math.pow(mapPoints[7] - mapPoints[3], 2));
        float degress = (float) Math.toDegrees(Math.atan2(mapPoints[3] - mapPoints[1], mapPoints[2] - mapPoints[0]));
        // frame holds left, top, width, height and an extra rotation; the larger ratio is used so
        // the cell covers the frame, for example 200 by 100 into 400 by 300 gives 2 and 3, so 3.
        float xScale = frame[2] / width;
        float yScale = frame[3] / height;
        final float allScale = Math.max(xScale, yScale);

        saveMatrixState();
        final Matrix matrix = new Matrix(getSaveMatrix());

        // Predicts the end state: un-rotate and scale about the current center, then map an empty
        // rect at the origin to find where the cell's own (0, 0) would land.
        PointF point = getCenter(matrix);
        matrix.postRotate(-degress, point.x, point.y);
        matrix.postScale(allScale, allScale, point.x, point.y);

        RectF rectF = new RectF();
        matrix.mapRect(rectF);

        //每次改变的位移
        float moveX = frame[0] - rectF.left;
        float moveY = frame[1] - rectF.top;

        final float changeX = moveX / REFRESH_TIMES;
        final float changeY = moveY / REFRESH_TIMES;

        final float[] changes;
        int roateTimes = 35;
        // The spin adds 7 * 360 - degress over 35 steps, leaving the cell at 2520 degrees,
        // upright; from 45 degrees each step turns (2520 - 45) / 35, about 70.7. unitScale is the
        // 35th root of allScale, so 35 steps multiply back to allScale, about 1.032 per step for
        // 3.
        final float unitRotate = (7 * 360 - degress) / roateTimes;
        final float unitScale = (float) Math.pow(allScale, 1 / (double)roateTimes);
        changes = new float[] {changeX, changeY, unitScale, unitRotate, frame[4]};

        // Posts the 50 step messages about 20 ms apart with the step index as what; all matrix
        // changes happen in the handler, and an interrupt is printed and the loop goes on.
        new Thread(){
            int i = 0;
            @Override
            public void run() {
                super.run();
                while (i < REFRESH_TIMES) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(i, changes).sendToTarget();
                    i++;
                }
            }
        }.start();
    }

    /**
     * Calls mapPoints first so the rectangle matches the current matrix.
     */
    public RectF getRotateRectF() {
        mapPoints();
        return rotateRectF;
    }

    /**
     * 返回Touch事件是否在Cell范围内
     * @param point Touch事件的触屏坐标
     * @param action 触屏动作
     * @return true 点击在内 false 点击在外
     */
    public boolean touchIn(PointF point, int action){
        // mapPoints refreshes the icon rectangles read below. The rotate icon is checked first and
        // returns true even when touchable is false; the delete icon removes this cell from the
        // list and returns false.
        RectF mapRectF = mapRectF();
        float[] mapPoints = mapPoints();

        if(rotateRectF.contains(point.x, point.y)){
            return true;
        }
        if(delteRectF.contains(point.x, point.y)){
            getTokenList().remove(this);
            return false;
        }
        if(mapRectF.contains(point.x, point.y)){
            // The center field set here is read by isTouchInArea, so that method depends on
            // touchIn having set it.
            center = new PointF();
            center.set((mapRectF.right + mapRectF.left) / 2, (mapRectF.bottom + mapRectF.top) / 2);

            PointF A = new PointF(mapPoints[0], mapPoints[1]);
            PointF B = new PointF(mapPoints[2], mapPoints[3]);
            PointF C = new PointF(mapPoints[4], mapPoints[5]);

            // The axis-aligned bounds passed; the tests against the edges through corner A (top
            // and left) narrow it to the rotated shape.
            if(isTouchInArea(point, A, B) && isTouchInArea(point, A, C)){
                if(action == MotionEvent.ACTION_DOWN){
                    System.out.println("time Interval:" + (System.currentTimeMillis() - touchStartTime));
                    // A down inside the cell within 500 ms of the previous recorded down is a
                    // double click, for example downs at 1000 and 1300 ms; the time is updated on
                    // every such down, and the result is touchable even after a double click.
                    if(System.currentTimeMillis() - touchStartTime < INTERVAL_LIMIT && onClickListener != null){
                        System.out.println("double click");
                        onClickListener.onDoubleClick(this);
                    }
                    touchStartTime = System.currentTimeMillis();
                }

                return touchable;
            }
            return false;
        }
        return false;
    }

    /**
     * Axis-aligned bounds of the transformed cell, larger than the cell itself once it is rotated.
     */
    public RectF mapRectF() {
        RectF rectF = new RectF(0, 0, cellWidth, cellHeight);
        matrix.mapRect(rectF);
        return rectF;
    }

    /**
     * Horizontal span between the mapped top-left and bottom-right corners, which equals the
     * scaled width only while the cell is unrotated.
     */
    public int getWidth() {
        mapPoints();
        return (int)Math.abs(mapPoints[6] - mapPoints[0]);
    }

    public int getHeight() {
        mapPoints();
        return (int)Math.abs(mapPoints[7] - mapPoints[1]);
    }

    /**
     * Maps the own-space corners in the order top-left, top-right, bottom-left, bottom-right and
     * stores them. The delete icon rectangle is centered on the top-left and the rotate icon on
     * the bottom-right, using integer halves, so a 45-wide icon is offset by 22.
     */
    public float[] mapPoints() {
        float[] src = new float[]{0,0,cellWidth,0,0,cellHeight,cellWidth,cellHeight};
        matrix.mapPoints(src);

        mapPoints = src;

        int deleteIconWidth = getTokenList().getOwner().getDeleteBitmap().getWidth();
        int deleteIconHeight = getTokenList().getOwner().getDeleteBitmap().getHeight();
        float deleteIconX = mapPoints[0] - deleteIconWidth / 2;
        float deleteIconY = mapPoints[1] - deleteIconHeight / 2;

        delteRectF = new RectF(deleteIconX, deleteIconY, deleteIconX + deleteIconWidth, deleteIconY + deleteIconHeight);

        int rotateIconWidth = getTokenList().getOwner().getRotateBitmap().getWidth();
        int rotateIconHeight= getTokenList().getOwner().getRotateBitmap().getHeight();
        float rotateIconX = mapPoints[6] - rotateIconWidth / 2;
        float rotateIconY = mapPoints[7] - rotateIconHeight / 2;

        rotateRectF = new RectF(rotateIconX, rotateIconY, rotateIconX + rotateIconWidth, rotateIconY + rotateIconHeight);

        return src;
    }

    /**
     * Intersects line AB with the line through the center and the touch point at K; the point is
     * inside when it is nearer the center than K. With A (0, 0), B (100, 50), center (50, 75) and
     * point (60, 40), K is (62.5, 31.25) and 1325 is less than about 2070, so true. Edges within
     * 0.1 of horizontal or vertical, and near-parallel lines, count as inside.
     */
    private boolean isTouchInArea(PointF point, PointF A, PointF B){
        boolean result = true;
        if(Math.abs(A.x - B.x) < 0.1 || Math.abs(A.y - B.y) < 0.1){
            return result;
        }

        //直线AB的方程
        float k1 = (A.y - B.y) / (A.x - B.x);//k
        float b1 = A.y - k1 * A.x;//b
        //直线OP的方程
        float k2 = (center.y - point.y) / (center.x - point.x);//k
        float b2 = center.y - k2 * center.x;//b

        if(Math.abs(k2 - k1) < 0.1){
            return result;
        }

        //求出交点K坐标
        PointF K = new PointF();
        //y = k1 * x + b1
        //y = k2 * x + b2
        K.x = (b2 - b1) / (k1 - k2);
        K.y = k1 * K.x + b1;

        //点到中心点的距离
        double parameterP = Math.pow(point.x - center.x, 2)
                + Math.pow(point.y - center.y, 2);

        //交点K到中心点的距离
        double parameterK = Math.pow(K.x - center.x, 2)
                + Math.pow(K.y - center.y, 2);
        //如果点到中点距离小于K到中点的距离，说明点在AB靠近中心的一侧
        return parameterP < parameterK ? true : false;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnCellChangedListener(OnCellChangedListener onCellChangedListener) {
        this.cellChangedListener = onCellChangedListener;
    }

    public void setDrawFrame(boolean drawFrame) {
        this.drawFrame = drawFrame;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Visibility is just membership in the token list.
     */
    public boolean isVisible(){
        return tokenList.contains(this);
    }

    /**
     * Hiding records the list position; showing reinserts there while the list is still longer
     * than it, else appends, so index 3 with size 2 appends. If the cell was not in the list,
     * index is -1 and the failing insert is caught and the cell appended.
     */
    public void setVisible(boolean visible){
        if(!visible){
            index = tokenList.indexOf(this);
            tokenList.remove(this);
        } else {//如果恢复显示
            if(tokenList.size() > index){
                try {
                    tokenList.add(index, this);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    tokenList.add(this);
                }
            } else {
                tokenList.add(this);
            }
        }

        if(cellChangedListener != null){
            cellChangedListener.onCellVisibilityChanged(visible);
        }
    }

    /**
     * onDoubleClick comes from touchIn and onClick from notifyOnClick.
     */
    public interface OnClickListener {
        void onDoubleClick(FreeCell cell);
        void onClick(FreeCell cell);
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * The base typeface and style are stored and the derived face is put on the paint, italic
     * styles with a -0.3 skew; wrapped lines are measured again only on the next setText.
     */
    public void setTypeFace(Typeface typeface, int style) {
        this.typeface = typeface;
        this.style = style;

        Typeface face = Typeface.create(typeface, style);

        if(style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC){
            paint.setTextSkewX(-0.3f);
        } else{
            paint.setTextSkewX(0f);
        }

        paint.setTypeface(face);
    }

    public void setColor(int color){
        paint.setColor(color);
    }

    public Matrix getSaveMatrix() {
        return saveMatrix;
    }

    /**
     * Copies the values into the cell's own matrix, so later changes to the argument do not move
     * the cell, then refreshes corners and icon rectangles.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        mapPoints();
    }

    /**
     * Fired from setText, setBitmap and setVisible.
     */
    public interface OnCellChangedListener {
        void onTextChanged(String text);
        void onBitmapChanged(Bitmap bitmap);
        void onCellVisibilityChanged(boolean visible);
    }

    public int getColor() {
        return paint.getColor();
    }

    public int getStyle() {
        return style;
    }

    public FreePuzzleView.TokenList getTokenList() {
        return tokenList;
    }

    public void setTokenList(FreePuzzleView.TokenList tokenList) {
        this.tokenList = tokenList;
    }

    public void setTouchMovable(boolean touchMovable) {
        this.touchMovable = touchMovable;
    }

    /**
     * A non-touchable cell is never movable, whatever touchMovable holds.
     */
    public boolean isTouchMoveable() {
        return touchable ? touchMovable : false;
    }

    /**
     * Icons are drawn unrotated, centered on the mapped top-left and bottom-right corners,
     * matching the rectangles mapPoints uses for hits.
     */
    private void drawIcons(Canvas canvas) {
        canvas.save();

        //绘制删除图标
        Bitmap deleteBitmap = getTokenList().getOwner().getDeleteBitmap();

        float deleteIconX = mapPoints[0] - deleteBitmap.getWidth() / 2;
        float deleteIconY = mapPoints[1] - deleteBitmap.getHeight() / 2;

        Matrix deleteMatrix = new Matrix();
        deleteMatrix.setTranslate(deleteIconX, deleteIconY);

        canvas.drawBitmap(deleteBitmap, deleteMatrix, FreeCell.defaultPaint);

        //绘制旋转图标
        Bitmap rotateBitmap = getTokenList().getOwner().getRotateBitmap();

        float rotateIconX = mapPoints[6] - rotateBitmap.getWidth() / 2;
        float rotateIconY = mapPoints[7] - rotateBitmap.getHeight() / 2;

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setTranslate(rotateIconX, rotateIconY);

        canvas.drawBitmap(rotateBitmap, rotateMatrix, FreeCell.defaultPaint);

        canvas.restore();
    }

    /**
     * The bitmap is drawn through the cell matrix; the outline joins corners 0, 2, 6, 4 so it goes
     * around the quad instead of crossing it, and only for the selected cell with drawFrame on.
     */
    private void drawBitmap(Canvas canvas) {
        canvas.save();

        canvas.drawBitmap(bitmap, matrix, defaultPaint);
        if(tokenList.isToken(this) && drawFrame){
            //绘制边框
            Path path = new Path();
            path.moveTo(mapPoints[0], mapPoints[1]);
            path.lineTo(mapPoints[2], mapPoints[3]);
            path.lineTo(mapPoints[6], mapPoints[7]);
            path.lineTo(mapPoints[4], mapPoints[5]);
            path.close();
            canvas.drawPath(path, framePaint);

            //如果是选择的图片，绘制按钮
            drawIcons(canvas);
        }
    }

    /**
     * A bitmap takes priority over text when both are set.
     */
    public void draw(Canvas canvas) {
        if(bitmap != null){
            drawBitmap(canvas);
        } else if(text != null){
            drawText(canvas);
        }

        if(tokenList.isToken(this) && drawFrame){
            //如果是选择的图片，绘制按钮
            drawIcons(canvas);
        }
    }

    /**
     * Uses the top of the visible display frame; when that is 0, reads the platform
     * status_bar_height dimension by reflection. A failure is printed and 0 is cached, because
     * only -1 triggers another lookup.
     */
    public int getStatusHeight(){
        if(statusHeight == -1){
            Rect rect = new Rect();
            tokenList.getContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            statusHeight = rect.top;
            if(statusHeight == 0){
                try
                {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object o = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(o).toString());
                    statusHeight = tokenList.getContext().getResources().getDimensionPixelSize(x);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return statusHeight;
    }

    /**
     * Throws when tokenList is missing; otherwise the top of the window's content view plus the
     * status bar height, cached after the first call.
     */
    public int getContentTop(){
        checkTokenList();
        if(contentTop == -1){
            Window window = tokenList.getContext().getWindow();

            View v = window.findViewById(R.id.content);
            contentTop = v.getTop();

            contentTop += getStatusHeight();
        }
        return contentTop;
    }

    /**
     * The canvas matrix becomes the cell matrix shifted down by the content top, undoing the
     * subtraction in setText.
     */
    private void drawText(Canvas canvas){
        canvas.save();

        Matrix textMatrix = new Matrix();
        textMatrix.set(matrix);

        textMatrix.postTranslate(0, getContentTop());
        canvas.setMatrix(textMatrix);

        if(tokenList.isToken(this)){
            canvas.drawRect(realRect, framePaint);
        }

        if(text != null){
            // Lines are drawn bottom-up: the last baseline sits 10 above the cell's height and
            // each earlier line one text size higher, so with height 180 and size 55 two lines sit
            // at 170 and 115.
            float lastHeight = points[5];
            for (int i = texts.size() - 1; i >= 0; i--) {
                canvas.drawText(texts.get(i), TEXT_LEFT_MARGIN + points[4], lastHeight - 10, paint);
                lastHeight -= paint.getTextSize();
            }
        }

        canvas.restore();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getRectF(){
        return rectF;
    }

    /**
     * Center of the mapped bounding box, the pivot for the animation's scale and rotation.
     */
    public PointF getCenter(Matrix matrix){
        RectF rectF = new RectF(0, 0, cellWidth, cellHeight);
        matrix.mapRect(rectF);
        return new PointF(rectF.centerX(), rectF.centerY());
    }

    public PointF getCenter(){
        return getCenter(matrix);
    }

    public void notifyOnClick(){
        if(onClickListener != null){
            onClickListener.onClick(this);
        }
    }
}
