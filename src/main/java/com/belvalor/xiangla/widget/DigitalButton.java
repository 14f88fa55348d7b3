/*
 * A Button that draws a red circle holding a white number in its top-right corner whenever its
 * value is above zero. setValue stores the number, measures its text into bounds and asks for a
 * redraw. The draw method paints the badge after the normal button drawing, using sizes taken from
 * Session's dip2px in init.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.belvalor.xiangla.Session;

/**
 * 显示Button的圆点
 */
public class DigitalButton extends Button {

  private int value;
  /**
   * Text bounds of the current value, filled by setValue and used by draw to center the digits.
   */
  private Rect bounds = new Rect();
  private Paint paint;
  private int radius;
  private int padding;
  private int textSize;

  public DigitalButton(Context context) {
    super(context);
    init();
  }

  public DigitalButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DigitalButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public void init() {
    padding = Session.getInstance().dip2px(3);
    radius = Session.getInstance().dip2px(11);
    textSize = Session.getInstance().dip2px(15);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(textSize);
    paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
    this.invalidate();
    String valueStr = String.valueOf(value);
    // Bounds are measured only here; since draw paints only values above zero and the default is
    // 0, any drawn value has been measured.
    paint.getTextBounds(valueStr, 0, valueStr.length(), bounds);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  // 显示圆点
  @Override
  public void draw(Canvas canvas) {
    // The badge is drawn after super.draw so it sits on top of the button's content.
    super.draw(canvas);
    if (value > 0) {
      // The shared paint is set to fill then stroke on each draw, so no state from an earlier
      // frame carries over.
      paint.setColor(Color.RED);
      paint.setStyle(Paint.Style.FILL);
      // The circle's center sits radius plus padding in from the right and top edges, so it just
      // touches that inset; with 11 and 3 it is 14 from each edge.
      canvas.drawCircle(getWidth() - radius - padding, radius + padding,
          radius, paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.WHITE);

      // Shifting left by half the text width and down by half its height places the digits near
      // the circle's center.
      canvas.drawText(String.valueOf(value), getWidth() - radius - padding
          - bounds.width() / 2.0f, radius + padding + bounds.height() / 2.0f, paint);
    }
  }

}
