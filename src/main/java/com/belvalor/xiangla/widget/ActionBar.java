/*
 * A horizontal title bar. The left item, the title and any added items are its children in that
 * order. Every item's click view shares one handler, which finds the clicked item by view
 * identity. It runs that item's own onItemClicked, then reports its index in mItems (-1 for the
 * left item) to the listener. Items are bound to this bar before they are added.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar: an optional left item, a title, then the added items. A click on an item
 * calls OnActionBarListener.onActionBarItemClicked with the item's position among the added items,
 * or -1 for the left item.
 */
public class ActionBar extends LinearLayout {

	public interface OnActionBarListener {
		void onActionBarItemClicked(int position);
	}

	private TextView mTitleView;
	private ActionBarItem mLeftItem;
	/**
	 * Insertion order here is the position given to the listener and to getItem; it does not count
	 * the title or the left item.
	 */
	private final List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
	private OnActionBarListener mOnActionBarListener;

	/**
	 * One listener object serves every item, so the handler must compare the clicked view with
	 * each item's click view to learn which item was tapped.
	 */
	private final OnClickListener mClickHandler = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The left item is checked first and returns early, so its click is never also
			// reported under a list position.
			if (mLeftItem != null && isClickViewOf(mLeftItem, v)) {
				mLeftItem.onItemClicked();
				if (mOnActionBarListener != null) {
					mOnActionBarListener.onActionBarItemClicked(-1);
				}
				return;
			}
			for (int i = 0; i < mItems.size(); i++) {
				ActionBarItem item = mItems.get(i);
				if (isClickViewOf(item, v)) {
					item.onItemClicked();
					if (mOnActionBarListener != null) {
						mOnActionBarListener.onActionBarItemClicked(i);
					}
					return;
				}
			}
		}
	};

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mTitleView = new TextView(context);
		mTitleView.setId(R.id.gd_action_bar_title);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setTextColor(0xFF333333);
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setSingleLine();
		// Zero width with weight 1 lets the title take all space the items leave over, keeping
		// them pushed to the ends.
		addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}

	private static boolean isClickViewOf(ActionBarItem item, View v) {
		return clickViewOf(item) == v;
	}

	private static View clickViewOf(ActionBarItem item) {
		View v = item.getClickReceivedView();
		return v != null ? v : item.getItemView();
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		mOnActionBarListener = listener;
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	/**
	 * Creates an item of the given class, bound to this bar but not added yet.
	 */
	public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
		try {
			// Reflection needs a public no-argument constructor. Any failure, including an
			// exception thrown by that constructor, becomes the IllegalArgumentException below.
			ActionBarItem item = klass.newInstance();
			item.setActionBar(this);
			return item;
		} catch (Exception e) {
			throw new IllegalArgumentException("The given klass must have a default constructor");
		}
	}

	public ActionBarItem addItem(ActionBarItem.Type type) {
		return addItem(ActionBarItem.createWithType(this, type), View.NO_ID);
	}

	public ActionBarItem addItem(ActionBarItem.Type type, int itemId) {
		return addItem(ActionBarItem.createWithType(this, type), itemId);
	}

	public ActionBarItem addItem(ActionBarItem item) {
		return addItem(item, View.NO_ID);
	}

	/**
	 * Adds the item at the right end of the bar with the given id.
	 */
	public ActionBarItem addItem(ActionBarItem item, int itemId) {
		if (item == null) {
			return null;
		}
		// Reads the item's package-level field directly; an item made for another bar is rebound
		// to this one.
		if (item.mActionBar != this) {
			item.setActionBar(this);
		}
		item.setItemId(itemId);
		// Added at the current child count, so each new item goes after the title and after every
		// earlier item.
		addItemView(item, getChildCount());
		mItems.add(item);
		return item;
	}

	private void addItemView(ActionBarItem item, int index) {
		View view = item.getItemView();
		// The listener goes on the item's click view, which may be a child of its item view, so
		// the handler's identity check must use the same clickViewOf.
		clickViewOf(item).setOnClickListener(mClickHandler);
		LayoutParams params = item.getLayoutParams();
		// Layout params come first from the item, then from the view if they are already
		// LinearLayout params, and otherwise fall back to wrap_content in both directions.
		if (params == null && view.getLayoutParams() instanceof LayoutParams) {
			params = (LayoutParams) view.getLayoutParams();
		}
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		addView(view, index, params);
	}

	/**
	 * The item at position among the added items, or null.
	 */
	public ActionBarItem getItem(int position) {
		// Out-of-range positions, including the -1 reported for the left item, give null rather
		// than an exception.
		if (position < 0 || position >= mItems.size()) {
			return null;
		}
		return mItems.get(position);
	}

	public ActionBarItem getLeftActionBarItem() {
		return mLeftItem;
	}

	/**
	 * Puts the item at the left end of the bar, replacing any earlier left item.
	 */
	public void setLeftActionBarItem(ActionBarItem item) {
		// Only the old view is removed; the old item is simply dropped from mLeftItem. Passing
		// null clears the left slot.
		if (mLeftItem != null) {
			removeView(mLeftItem.getItemView());
		}
		mLeftItem = item;
		if (item != null) {
			if (item.mActionBar != this) {
				item.setActionBar(this);
			}
			addItemView(item, 0);
		}
	}
}
