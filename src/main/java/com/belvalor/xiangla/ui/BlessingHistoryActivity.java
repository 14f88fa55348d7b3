/*
 * Sends one list request on create and keeps it in a field so the same request can be sent again.
 * Replies come back through NetworkActivity's doStuffWithResult, where the method name picks out
 * this request's list for the adapter. Rows and the action bar item lead to other screens. Only
 * ViewBlessingsActivity's result, caught in onActivityResult, triggers a reload.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.RecordsAdapter;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.CardBlessingHistory;
import com.belvalor.xiangla.api.beans.CardListRecordsRequest;
import com.belvalor.xiangla.api.beans.ResultListResponse;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.ActionBarItem;

import java.util.List;

/**
 * 祝福历史: one row per card the user has sent to, with its latest blessings. A row opens the
 * card's history page or its blessings (RecordsAdapter); when blessings were deleted there, the
 * list is loaded again. The action bar's item opens the failed sends (FailedBlessingsHistory).
 */
@NavigationConfig("祝福历史")
public class BlessingHistoryActivity extends NetworkActivity {

	private ListView recordsLv;
	private RecordsAdapter adapter;
	/**
	 * Kept so that onActivityResult can reload with the same parameters.
	 */
	private CardListRecordsRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blessing_history);
		setBottomNavigationVisible(false);
		recordsLv = (ListView) findViewById(R.id.blessing_history_lv);
		adapter = new RecordsAdapter(this);
		recordsLv.setAdapter(adapter);
		request = new CardListRecordsRequest();
		request.setMethodName("getCardListRecentRecords");
		// All cards in one page, as the goods list does.
		request.setCurrentPage(1);
		// Page 1 with 1000 per page, so one call returns the whole list.
		request.setPageSize(1000);
		asynRequest(request);
		// The sends that failed and were saved for a resend (SendCardActivity) are listed apart.
		addNormalActionBarItem("赠送失败");
	}

	@Override
	public void onActionBarItemClick(ActionBarItem item, int position) {
		// The bar has a single item, so any item click opens the failed sends.
		super.onActionBarItemClick(item, position);
		startActivity(new Intent(this, FailedBlessingsHistory.class));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		// Other replies that reach this shared callback are skipped by method name.
		if ("getCardListRecentRecords".equals(request.getMethodName())) {
			List<CardBlessingHistory> records = ((ResultListResponse<CardBlessingHistory>) result).getResult();
			// The list is set even when empty, so old rows are cleared, and the toast then says
			// there are no records.
			adapter.setList(records);
			if (records == null || records.size() == 0) {
				ToastMaster.popToast(this, "暂无祝福记录");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is ViewBlessingsActivity, started by RecordsAdapter. It returns no data when
		// the card's last blessing was deleted, and "modified" when some were.
		if (requestCode == 1 && resultCode == RESULT_OK
				&& (data == null || data.getBooleanExtra("modified", false))) {
			// Sending the same request again reloads page 1, which is the full list.
			asynRequest(request);
		}
	}
}
