/*
 * Adds a pull-down header to a ListView, run by four states: DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING. The list registers itself as its own scroll listener so that
 * onScroll can record the first visible row. onTouchEvent starts measuring a pull only while that
 * row is 0, turns finger travel into the header's top padding, and switches states at
 * headerHeight. On release it collapses the header, or enters REFRESHING and calls the listener.
 * changeHeaderViewByState alone maps a state to text, spinner and padding; onRefreshComplete or
 * reset returns to DONE.
 */
package com.belvalor.xiangla.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView whose own header (always row 0, before any header the caller adds) is pulled down
 * from the top of the list; released far enough, it shows "正在刷新…" and calls
 * OnRefreshListener.onRefresh until onRefreshComplete. Pulling works only once a refresh listener
 * is set. A scroll listener set by the caller is still told about every scroll.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** Finger distance per pixel of header shown. */
	private static final float RATIO = 2f;

	private LinearLayout headerView;
	private TextView tipsTv;
	private TextView lastUpdatedTv;
	private ProgressBar progressBar;
	/**
	 * Measured once in init; a top padding of -headerHeight hides the header, and 0 shows all of
	 * it.
	 */
	private int headerHeight;

	private int state = DONE;
	/**
	 * recording is true from the first touch seen while the list is at its top until release, and
	 * startY is where that touch was, so a pull counts only from the moment the top was reached.
	 */
	private boolean recording;
	private int startY;
	/**
	 * Set by onScroll; 0 means row 0, the header, is at least partly shown.
	 */
	private int firstVisibleItem;

	private OnRefreshListener refreshListener;
	private OnScrollListener onScrollListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header, null);
		tipsTv = (TextView) headerView.findViewById(R.id.pull_to_refresh_tips_tv);
		lastUpdatedTv = (TextView) headerView.findViewById(R.id.pull_to_refresh_last_updated_tv);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_pb);
		// Measured before any layout so that the hiding padding is known; UNSPECIFIED lets the
		// header report its natural height.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView, null, false);
		// Calls ListView's own setter, since this class's override only stores the caller's
		// listener.
		super.setOnScrollListener(this);
		changeHeaderViewByState();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A header inflated without a parent has no layout params, and measure needs them.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(p);
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * The given listener is told about scrolling together with this list's own handling.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.onScrollListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstVisibleItem == 0 && !recording) {
					recording = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!recording && firstVisibleItem == 0) {
					recording = true;
					startY = y;
				}
				// Moves are ignored during REFRESHING, so a second pull cannot start another
				// refresh.
				if (state != REFRESHING && recording) {
					// E.g. with an 80 pixel header, a 120 pixel pull gives 60, a padding of -20
					// and PULL_TO_REFRESH; a 160 pixel pull gives 80 and RELEASE_TO_REFRESH.
					int distance = (int) ((y - startY) / RATIO);
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list at its top while the header grows.
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (distance < headerHeight) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (distance >= headerHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE && distance > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						headerView.setPadding(0, distance - headerHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A short pull collapses the header; a full one refreshes and stays REFRESHING
				// until onRefreshComplete or reset.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				recording = false;
				break;
			}
		}
		// The list always gets the event too, so scrolling and row clicks work as usual.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTv.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTv.setText("下拉刷新");
			break;
		case REFRESHING:
			// Full height during a refresh, however far the header was pulled.
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTv.setText("正在刷新…");
			break;
		case DONE:
		default:
			// DONE hides the header again.
			headerView.setPadding(0, -headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTv.setText("下拉刷新");
			break;
		}
	}

	/**
	 * Ends a refresh: hides the header and notes the time.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTv.setText("最近更新："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		lastUpdatedTv.setVisibility(View.VISIBLE);
		changeHeaderViewByState();
	}

	/**
	 * Puts the header back to rest, without noting an update.
	 */
	public void reset() {
		state = DONE;
		// Clears recording too, so the next pull starts from a new startY.
		recording = false;
		changeHeaderViewByState();
	}
}
