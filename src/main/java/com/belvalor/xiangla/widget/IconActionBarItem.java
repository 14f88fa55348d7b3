/*
 * An action bar item shown as an inflated ImageButton whose image comes from either a Drawable or
 * a resource id. The setters store one choice and clear the other. prepareItemView applies the
 * stored choice once the button exists, and later setter calls update the button directly.
 */
package com.belvalor.xiangla.widget;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belvalor.xiangla.activity.R;

public class IconActionBarItem extends ActionBarItem {

  private ImageButton imageBtn;

  private Drawable drawable;

  private int resId;

  @Override
  protected View createItemView() {
    // Inflated with the action bar as parent but not attached, so the layout's parameters are
    // resolved against it.
    return LayoutInflater.from(mContext).inflate(R.layout.ic_action_bar, mActionBar,
        false);
  }

  @Override
  protected void prepareItemView() {
    super.prepareItemView();
    imageBtn = (ImageButton) mItemView.findViewById(R.id.gd_action_bar_ibtn);
    // A stored drawable takes precedence over a resource id.
    if (drawable != null)
      imageBtn.setImageDrawable(drawable);
    else if (resId != -1)
      imageBtn.setImageResource(resId);
  }

  @Override
  protected void onContentChanged() {
    super.onContentChanged();
    // ImageButton cannot set content
  }

  @Override
  protected void onDrawableChanged() {
    super.onDrawableChanged();
    // The drawable is applied as the background of both the item view and the inner button.
    imageBtn.setBackgroundDrawable(mDrawable);
  }

  /**
   * set icon with drawable
   */
  public void setIconDrawable(Drawable drawable) {
    this.resId = -1;
    this.drawable = drawable;
    // A null drawable clears both stored choices but leaves the button's current image unchanged.
    if (imageBtn != null && drawable != null)
      imageBtn.setImageDrawable(drawable);
  }

  /**
   * set resource id
   */
  public void setIconResource(int resId) {
    this.drawable = null;

    this.resId = resId;

    if (imageBtn != null)
      imageBtn.setImageResource(resId);
  }

  @Override
  View getClickReceivedView() {
    // Clicks are taken by the inner button rather than the inflated container.
    return imageBtn;
  }

}
