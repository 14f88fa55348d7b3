/*
 * Adds a "load more" footer to a ListView and turns scrolling into page requests through
 * OnFooterRefreshListener. Scrolling the first row above the top shows the footer text and arms
 * footerState. When the last visible position then reaches the footer, onScroll switches to
 * loading and calls onRefresh. The owner must then call onFooterRefreshComplete to re-arm paging,
 * or onAllFooterRefreshComplete to end it, and resetHeader goes back to the initial state.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.ListAdapter;

import java.util.List;

/**
 * Top > ... last item > footer > empty
 *
 *
 */
public class PageableListView extends ListView implements
		AbsListView.OnScrollListener {

	private static final String TAG = "PageableListView";
	private LinearLayout bottomView;
	private TextView footerTv;
	/**
	 * Holds one of the FOOTER_ constants; only FOOTER_RELEASE_To_REFRESH lets a footer click or a
	 * scroll to the end request a page.
	 */
	private int footerState;
	private static final int FOOTER_INIT_STATE = 10;
	private static final int FOOTER_RELEASE_To_REFRESH = 11;
	private static final int FOOTER_LOADING = 12;
	private static final int FOOTER_DONE = 13;

	private OnFooterRefreshListener footerRefreshListener;

	public void setOnFooterRefreshListener(
			OnFooterRefreshListener footerRefreshListener) {
		this.footerRefreshListener = footerRefreshListener;
	}

	private ListAdapter<?> mAdapter;

	/**
	 * Overloads ListView.setAdapter for the project's ListAdapter; an adapter passed as the plain
	 * Android type goes to ListView's method and leaves mAdapter null, so forwarding and paging
	 * stay off.
	 */
	public void setAdapter(ListAdapter<?> adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	public PageableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIfPageable(context);
	}

	public PageableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIfPageable(context);
	}

	public PageableListView(Context context) {
		super(context);
		initIfPageable(context);
	}

	private void initIfPageable(Context context) {
		bottomView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.loading_footer, null);
		// Added as a non-selectable footer, so it takes the position just after the last adapter
		// item.
		addFooterView(bottomView, null, false);
		bottomView.invalidate();

		footerTv = (TextView) bottomView.findViewById(R.id.footer_text_tv);
		footerTv.setVisibility(View.GONE);
		footerTv.setText(R.string.loading_more);
		footerState = FOOTER_INIT_STATE;
		bottomView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (footerState == FOOTER_RELEASE_To_REFRESH
						&& footerRefreshListener != null) {
					footerRefreshListener.onRefresh();
				}
			}
		});
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// A negative top on the first child means the list is scrolled past its start; only then
		// is the footer text shown and paging armed.
		if (getChildAt(0) != null && getChildAt(0).getTop() < 0
				&& footerTv.getVisibility() != View.VISIBLE) {
			footerTv.setVisibility(View.VISIBLE);
			footerState = FOOTER_RELEASE_To_REFRESH;
			bottomView.invalidate();
		}
		if (mAdapter != null) {
			mAdapter.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			// In case the we are currently at the end of the scrolling view
			// when the view is refreshed, we should try to load another page
			if (footerState == FOOTER_RELEASE_To_REFRESH
					&& getLastVisiblePosition() >= mAdapter.getCount()
					&& mAdapter.getCount() > 0) {
				// Switching to FOOTER_LOADING keeps later scroll callbacks from calling onRefresh
				// again until onFooterRefreshComplete re-arms it; e.g. with 20 items the footer
				// sits at position 20, so a last visible position of 20 sends one request.
				footerState = FOOTER_LOADING;
				if (footerRefreshListener != null)
					footerRefreshListener.onRefresh();
			}
		}
	}

	public void onFooterRefreshComplete() {

		footerState = FOOTER_RELEASE_To_REFRESH;
		if (getChildAt(0) != null) {
			Log.i(TAG, "top:" + getChildAt(0).getTop() + ", first :"
					+ getFirstVisiblePosition() + ",last :"
					+ getLastVisiblePosition() + ", count " + mAdapter.getCount()
					+ ", super count:" + super.getAdapter().getCount());
		}

    // super.getAdapter() is ListView's own footer-wrapping adapter, whose count includes the
    // footer, unlike mAdapter used in onScroll.
    if (getFirstVisiblePosition() == 0
        && getLastVisiblePosition() >= super.getAdapter().getCount()) {
      footerTv.setVisibility(View.GONE);
    }

	}

	public void onAllFooterRefreshComplete() {
	  
		// FOOTER_DONE passes neither the click check nor the onScroll check, so no more onRefresh
		// calls follow while the finish text stays shown.
		footerState = FOOTER_DONE;
		footerTv.setText(R.string.load_finish);
		if(getChildAt(0) == null || (getChildAt(0) != null && getChildAt(0).getTop() >= 0)){
			// The finish text is hidden only when nothing is scrolled past the top and every item
			// is on screen; e.g. with 5 items, first position 0 and last visible 4 hides it.
			if (getFirstVisiblePosition() == 0 && getLastVisiblePosition() >= mAdapter.getCount() -1) {
				footerTv.setVisibility(View.GONE);
			}
		}
	}

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // A null mAdapter leaves the footer shown; only an adapter with zero items hides it.
    if (mAdapter != null && mAdapter.getCount() <= 0) {
      bottomView.setVisibility(View.GONE);
    } else {
      bottomView.setVisibility(View.VISIBLE);
    }
  }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mAdapter != null)
			mAdapter.onScrollStateChanged(view, scrollState);
	}

	/**
	 * This and getList call mAdapter directly, so setAdapter with the project's adapter must come
	 * first.
	 */
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	public List getList() {
		return mAdapter.getList();
	}

	@Override
	public android.widget.ListAdapter getAdapter() {
		// Callers get the adapter passed to setAdapter, not the footer-wrapping one, whenever
		// mAdapter is set.
		return mAdapter != null ? mAdapter : super.getAdapter();
	}

	public interface OnFooterRefreshListener {
		public void onRefresh();
	}

	/**
	 * After this, the next scroll past the top arms paging again.
	 */
	public void resetHeader() {
		footerState = FOOTER_INIT_STATE;
		footerTv.setVisibility(View.GONE);
	}
}
