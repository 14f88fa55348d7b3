/*
 * Holds the shared state of one action bar item: an icon drawable, a text content, an id and a
 * lazily built view. A drawable or text given by resource id before setActionBar supplies a
 * Context is stored as an id, with -1 meaning none. It is resolved in prepareItemView when
 * getItemView first builds the view. Subclasses supply createItemView and react to later changes
 * through onDrawableChanged and onContentChanged, which run only once the view exists.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.belvalor.xiangla.activity.R;

public abstract class ActionBarItem {

  public static enum Type {
    Back,
  }

  private int mItemId;

  private LinearLayout.LayoutParams layoutParams;

  LinearLayout.LayoutParams getLayoutParams() {
    return layoutParams;
  }

  void setLayoutParams(LinearLayout.LayoutParams layoutParams) {
    this.layoutParams = layoutParams;
  }

  protected Context mContext;

  protected ActionBar mActionBar;

  /**
   * Supplies the Context that lets later resource ids be resolved right away instead of deferred.
   */
  void setActionBar(ActionBar actionBar) {
    this.mContext = actionBar.getContext();
    this.mActionBar = actionBar;
  }

  protected View mItemView;

  protected Drawable mDrawable;

  private int drawableId = -1;

  public final Drawable getDrawable() {
    return mDrawable;
  }

  /**
   * With a Context the id is loaded and applied now; without one it is kept until prepareItemView.
   */
  public final ActionBarItem setDrawable(int drawableId) {
    if (this.mContext != null) {
      Drawable drawable = mContext.getResources().getDrawable(drawableId);
      return setDrawable(drawable);
    } else {
      this.drawableId = drawableId;
      return this;
    }
  }

  public final ActionBarItem setDrawable(Drawable drawable) {

    // Only a different reference counts as a change, so passing the current drawable again does
    // nothing.
    if (drawable != this.mDrawable) {

      this.mDrawable = drawable;

      if (mItemView != null)
        onDrawableChanged();
    }

    return this;
  }

  protected CharSequence mContent;

  private int contentId = -1;

  public final CharSequence getContent() {
    return mContent;
  }

  /**
   * Mirrors setDrawable(int): the id is resolved now when a Context exists, otherwise stored until
   * the view is prepared.
   */
  public final ActionBarItem setContent(int contentId) {
    if (mContext != null)
      return setContent(mContext.getString(contentId));
    else
      this.contentId = contentId;
    return this;
  }

  public final ActionBarItem setContent(CharSequence content) {

    if (content != this.mContent) {

      this.mContent = content;

      if (mItemView != null)
        onContentChanged();
    }
    return this;
  }

  /**
   * The view is built and prepared only on the first call; later calls return the same instance.
   */
  public View getItemView() {
    if (mItemView == null) {
      mItemView = createItemView();
      prepareItemView();
    }
    return mItemView;
  }

  protected abstract View createItemView();

  /**
   * Runs once, right after createItemView, so mContext must already be set if a deferred id is
   * pending.
   */
  protected void prepareItemView() {
    if (drawableId != -1)
      this.mDrawable = mContext.getResources().getDrawable(drawableId);

    if (contentId != -1)
      this.mContent = mContext.getResources().getText(contentId);

    if (this.mDrawable != null)
      setDrawable(this.mDrawable);

    if (this.mContent != null)
      setContent(this.mContent);
  }

  /**
   * The default applies the drawable as the whole item view's background.
   */
  protected void onDrawableChanged() {
    mItemView.setBackgroundDrawable(mDrawable);
  }

  protected void onContentChanged() {

  }

  protected void onItemClicked() {

  }

  /**
   * Defaults to the whole item view; subclasses can return a child that should take the clicks.
   */
  View getClickReceivedView() {
    return mItemView;
  }

  void setItemId(int itemId) {
    mItemId = itemId;
  }

  public int getItemId() {
    return mItemId;
  }

  /**
   * Only the Back type exists; it builds a NormalActionBarItem with the navigation drawable and
   * the go-home text.
   */
  static ActionBarItem createWithType(ActionBar actionBar, Type type) {

    ActionBarItem mActionBarItem = null;

    switch (type) {
    case Back: {
      int drawableId = R.drawable.btn_nav;
      int descriptionId = R.string.gd_go_home;
      mActionBarItem = actionBar.newActionBarItem(NormalActionBarItem.class)
          .setDrawable(drawableId).setContent(descriptionId);
    }
    }

    return mActionBarItem;
  }

}
