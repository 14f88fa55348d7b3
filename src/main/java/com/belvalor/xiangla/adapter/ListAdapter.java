/*
 * Gives list adapters shared behaviour: count and items come straight from the list passed to
 * setList. As the list view's scroll listener, it forwards each scroll-state change to every
 * registered RemoteImageView. Rows register their image while binding; a newly registered image is
 * told the current state at once. Images no longer referenced elsewhere drop out of the weak set.
 */
package com.belvalor.xiangla.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.belvalor.xiangla.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base of the list adapters: holds the caller's list itself (not a copy) and is the list's scroll
 * listener, so that the row images it registers learn when the list flings or rests. Subclasses
 * only write getView.
 */
public abstract class ListAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

	protected Context mContext;
	protected List<T> mList;

	/** Row images told about the scroll state; weak, so recycled rows drop out by themselves. */
	private Set<RemoteImageView> scrollStateListeners = Collections
			.newSetFromMap(new WeakHashMap<RemoteImageView, Boolean>());
	/**
	 * Starts idle, so images registered before any scrolling see the list as resting.
	 */
	private int scrollState = SCROLL_STATE_IDLE;

	public ListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the given list itself and redraws the list.
	 */
	public void setList(List<T> list) {
		// Changes made later directly to this same list show only after the next
		// notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * The list given to setList, or null before any.
	 */
	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * The item shown at position; null for positions outside the list (e.g. a footer row).
	 */
	@Override
	public Object getItem(int position) {
		if (mList == null || position < 0 || position >= mList.size()) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow rows and not items when the list changes.
		return position;
	}

	/**
	 * Registers a row image to be told about the list's scroll state. Rows call it on every bind;
	 * an image already registered is kept once. The image learns the current state at once.
	 */
	public void addOnScrllStateChangeLinstener(RemoteImageView imageView) {
		if (scrollStateListeners.add(imageView)) {
			imageView.onScrollStateChanged(scrollState);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Iterates over a copy because the weak set can lose entries whenever their images are
		// collected, and changing a set while walking it throws ConcurrentModificationException.
		for (RemoteImageView imageView : new ArrayList<RemoteImageView>(scrollStateListeners)) {
			imageView.onScrollStateChanged(scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
