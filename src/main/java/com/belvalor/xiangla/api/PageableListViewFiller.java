/*
 * Drives paged loading for a PageableListView. startFillList, called directly or from the footer,
 * sets the request to page currentPage + 1 and runs it through DialogTaskExcutor, which calls back
 * into doStuffWithResult or one of the failure methods. A success appends the packets to the list
 * view's own list, recomputes pageCount from the total and tells the footer whether more pages
 * remain; a failure only counts up. The loading flag keeps a second request from starting while
 * one is out.
 */
package com.belvalor.xiangla.api;

import android.content.Context;

import com.belvalor.xiangla.api.beans.ApiPacket;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.PageableRequest;
import com.belvalor.xiangla.api.beans.PageableResult;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.PageableListView;

import java.util.List;

/**
 * Fills a PageableListView page by page from a paged request (its method name answers a
 * ResultResponse of a PageableResult).
 * <p>
 * startFillList asks for the next page; the rows of each page are appended to the list view's
 * adapter list. The list view's footer asks for the following page, until the last page
 * (total / pageSize, rounded up) has come. After MAX_FAILURES pages in a row that failed, no more
 * pages are asked for until resetToFirst.
 */
public class PageableListViewFiller implements AsyncListViewFiller, DialogTaskExcutor.TaskResultPicker,
		PageableListView.OnFooterRefreshListener {
	public static final int DEFAULT_PAGE_SIZE = 10;

	private Context mContext;
	private PageableRequest mRequest;
	private PageableListView mListView;
	private OnFilledListenr mOnFilledListenr;
	/** Last page filled, 0 before the first. */
	private int currentPage;
	private int pageCount;
	private int failures;
	private boolean loading;

	public PageableListViewFiller(Context context, PageableRequest request, PageableListView listView) {
		this.mContext = context;
		this.mRequest = request;
		this.mListView = listView;
		// The page size is settled here before any request, so the pageCount division later has a
		// positive divisor.
		if (request.getPageSize() <= 0) {
			request.setPageSize(DEFAULT_PAGE_SIZE);
		}
		listView.setOnFooterRefreshListener(this);
	}

	public void setOnFilledListenr(OnFilledListenr onFilledListenr) {
		this.mOnFilledListenr = onFilledListenr;
	}

	/**
	 * Empties the list and starts again at the first page.
	 */
	public void resetToFirst() {
		currentPage = 0;
		pageCount = 0;
		failures = 0;
		loading = false;
		List<?> list = mListView.getList();
		if (list != null) {
			list.clear();
		}
		mListView.notifyDataSetChanged();
		mListView.resetHeader();
	}

	@Override
	public void startFillList() {
		// The last-page test needs currentPage > 0 because pageCount stays 0 until the first reply
		// arrives.
		if (loading || failures >= MAX_FAILURES || (currentPage > 0 && currentPage >= pageCount)) {
			return;
		}
		loading = true;
		mRequest.setCurrentPage(currentPage + 1);
		// Only the first page shows the loading dialog; later ones show the list's footer.
		DialogTaskExcutor.executeTask(mContext, mRequest, this, currentPage == 0);
	}

	@Override
	public boolean isEmpty() {
		List<?> list = mListView.getList();
		return list == null || list.isEmpty();
	}

	@Override
	public void onRefresh() {
		startFillList();
	}

	@Override
	public void onPrepareExecute(ApiRequest request) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse response) {
		loading = false;
		failures = 0;
		PageableResult<? extends ApiPacket> result =
				((ResultResponse<PageableResult<? extends ApiPacket>>) response).getResult();
		// currentPage moves only on success, so after a failure the next call asks for the same
		// page again.
		currentPage = mRequest.getCurrentPage();
		if (result != null) {
			// The list view must already hold a list; the packets are added to that list itself.
			List<Object> list = (List<Object>) mListView.getList();
			for (ApiPacket packet : result) {
				list.add(packet);
			}
			int pageSize = mRequest.getPageSize();
			// Rounds up: a total of 23 with page size 10 gives (23 + 9) / 10 = 3 pages. A total of
			// 0 gives 0, so the first page already counts as the last.
			pageCount = (result.getTotal() + pageSize - 1) / pageSize;
		} else {
			// No result makes the page just asked for the last one, so no further pages are
			// requested.
			pageCount = currentPage;
		}
		mListView.notifyDataSetChanged();
		if (currentPage >= pageCount) {
			mListView.onAllFooterRefreshComplete();
		} else {
			mListView.onFooterRefreshComplete();
		}
		if (mOnFilledListenr != null) {
			mOnFilledListenr.onFilled(mRequest, currentPage, pageCount, result);
		}
	}

	@Override
	public void doStuffWithResponseError(ApiRequest request, String msg) {
		ToastMaster.popToast(mContext, msg);
		pageFailed();
	}

	@Override
	public void doStuffWithNoResult(ApiRequest request) {
		pageFailed();
	}

	private void pageFailed() {
		loading = false;
		// Reset to 0 by any success, so only failures in a row reach MAX_FAILURES.
		failures++;
		mListView.onFooterRefreshComplete();
	}

	public interface OnFilledListenr {
		public void onFilled(PageableRequest request, int currentPage, int pageCount,
				PageableResult<? extends ApiPacket> currentPacket);
	}
}
