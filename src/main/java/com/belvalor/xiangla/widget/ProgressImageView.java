/*
 * Draws a pie-shaped progress wedge behind an ImageView's image, optionally labelled with a value
 * taken from the maximum. Progress is polled rather than pushed: setProgressTracker starts a
 * ProgressIncreasorThread that reads the tracker every 20 ms and posts redraws until progress
 * equals the maximum or the thread is cancelled. setMax and reset cancel that thread, so the
 * maximum has to be set before the tracker is attached.
 */
package com.belvalor.xiangla.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.activity.R;

public class ProgressImageView extends ImageView {

  public ProgressImageView(Context context) {
    super(context);
    init();
  }

  public ProgressImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  private int progress = 0;
  private int maxProgress = 0;
  private boolean drawText = true;
  public void setDrawText(boolean drawText) {
    this.drawText = drawText;
  }

  public ProgressImageView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  private Paint progressPaint;
  private Paint textPaint;
  private Rect textBonds;
  
  private void init() {
    progressPaint = new Paint();
    progressPaint.setStyle(Paint.Style.FILL);
    progressPaint.setColor(0xff85c535);
    progressPaint.setAntiAlias(true);
    
    textPaint = new Paint();
    textPaint.setColor(getResources().getColor(R.color.market_dark_grey));
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(Session.getInstance().dip2px(13.0F));
    // Lets onDraw run for this view.
    setWillNotDraw(false);
    setDrawingCacheEnabled(false);
    textBonds = new Rect();
  }
  
  private RectF rectF;
  private int centerX;
  private int centerY;

 
  private ProgressIncreasorThread progressThread;
  private ProgressTracker progressTracker;
  
  @SuppressLint("DrawAllocation")
  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // rectF and the centre are measured here, and onDraw relies on a layout pass having run first.
    if (rectF == null || changed) {
      rectF = new RectF(0, 0, getRight() - getLeft(), getBottom() - getTop());
      centerX = (getRight() - getLeft()) / 2;
      centerY = (getBottom() - getTop()) / 2;
    }
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    // The wedge starts at 12 o'clock and sweeps progress/max of a full turn; e.g. progress 250 of
    // 1000 sweeps 90 degrees. It is drawn before super.onDraw so the image lies on top.
    canvas.drawArc(rectF, -90, progress * 360 / (float) maxProgress, true, progressPaint);
    canvas.restore();
    super.onDraw(canvas);
    if (drawText) {
      if (maxProgress > 0) {
        // The label is maxProgress divided by 1000 plus a closing quote mark; e.g. 45000 gives 45,
        // and any quotient above 999 shows the capped text instead.
        int secound = maxProgress / 1000;
        String s = null;
        if (secound > 999) {
          s = "999+”";
        } else {
          s = secound + "”";
        }
        textPaint.getTextBounds(s, 0, s.length(), textBonds);
        int x = centerX - textBonds.width() / 2;
        // Centred horizontally with its baseline 12 pixels above the bottom.
        canvas.drawText(s, x, rectF.bottom - 12.0F, textPaint);
      }
    }
  }

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    // No invalidate here; the polling thread's postInvalidate triggers the redraw.
    this.progress = progress;
  }

  public void setMax(int maxProgress) {
    // Cancelling here means a tracker attached before setMax is no longer polled.
    if (progressThread != null) {
      progressThread.cancel();
    }
    this.maxProgress = maxProgress;
  }

  public void reset() {
    if (progressThread !=null) {
      progressThread.cancel();
    }
    progress = 0;
    maxProgress = 0;
    invalidate();
  }

  public class ProgressIncreasorThread extends Thread {

    public ProgressIncreasorThread(ProgressTracker progressTracker) {
      this.progressTracker = progressTracker;
    }
    
    private ProgressTracker progressTracker;
    
    private boolean cancelled;
    
    public void cancel() {
      cancelled = true;
    }
    @Override
    public void run() {
      // Ends only on an exact match with maxProgress, so a tracker that skips past that value
      // keeps the loop running until cancel.
      while (!cancelled
          && progress != maxProgress) {
        try {
          Thread.sleep(20);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        
        setProgress(progressTracker.getProgress());
        // postInvalidate is used because this runs off the UI thread.
        postInvalidate();
      }
    }
  }

  public ProgressTracker getProgressTracker() {
    return progressTracker;
  }

  public void setProgressTracker(ProgressTracker progressTracker) {
    this.progressTracker = progressTracker;
    // Each call replaces any running poller with a new thread.
    if (progressThread != null) {
      progressThread.cancel();
    }
    progressThread = new ProgressIncreasorThread(progressTracker);
    progressThread.start();
  }

  public interface ProgressTracker {
    
    int getProgress();
    
  }
}
