/*
 * Shows the user's type-1 cards, first from the local card database and then kept in step with the
 * server. onCreate fills the list from the database, then sends a getCardList request carrying the
 * stored last-update time. doStuffWithResult writes any returned cards into the database and
 * reloads the list from it. Tapping a card opens the add/edit screen and long-pressing deletes it
 * after confirmation. The database stays the source the list is rebuilt from, so the list and the
 * database can only drift apart between a server reply and the next reload.
 */
package com.belvalor.xiangla.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.CardListAdapter;
import com.belvalor.xiangla.api.DialogTaskExcutor;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.CardItem;
import com.belvalor.xiangla.api.beans.CardList;
import com.belvalor.xiangla.api.beans.CardRequest;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.XianglaCardListRequest;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.db.XianglaCardDataBase;
import com.belvalor.xiangla.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的想啦卡
 */

@NavigationConfig(value = "我的想啦卡")
public class UserCenterCardManagerActivity extends NetworkActivity {

	private Button addxianglacardBtn;
	private ListView cardsLv;
	/**
	 * Shared by reference with the adapter, so it is only changed in place (clear, addAll, remove)
	 * and followed by notifyDataSetChanged; replacing the list object would leave the adapter
	 * showing the old one.
	 */
	private List<CardItem> cardsList = new ArrayList<CardItem>();
	private CardListAdapter adapter;
	private XianglaCardDataBase xianglaCardDataBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is pushed onto the shared activities stack, the same stack the login screen
		// later calls finish() on.
		getActivitiesStack().push(this);
		setContentView(R.layout.user_center_card_manager);
		addxianglacardBtn = (Button) findViewById(R.id.btn_add_xianglacard);
		cardsLv = (ListView) findViewById(R.id.lv_xianglaka);
		addxianglacardBtn.setOnClickListener(this);
		setBottomNavigationVisible(false);

		xianglaCardDataBase = DBUtil.getXianglaCardDataBase();
		// The cached cards are shown right away, before any network reply arrives.
		cardsList.addAll(xianglaCardDataBase.query("1"));
		adapter = new CardListAdapter(this, cardsList);
		cardsLv.setAdapter(adapter);

		// The time saved after the last sync that returned cards, or the default when none has
		// been saved yet.
		String lastUpdateTime = Utils.getSharedPreferences(this, "CardList_LastUpdateTime", "");
		XianglaCardListRequest request = new XianglaCardListRequest();
		request.setMethodName("getCardList");
		request.setCardType(1);
		request.setLastUpdateTime(lastUpdateTime);
		// The third argument is true only when the local query returned no cards.
		asynRequest(request, true, cardsList.size() <= 0);

		cardsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserCenterCardManagerActivity.this, UserCenterAddCardActivity.class);
				// Editing uses request code 2 and adding uses 1, but onActivityResult does not
				// check the code.
				intent.putExtra("cardItem", cardsList.get(position));
				startActivityForResult(intent, 2);
			}
		});

		cardsLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The long-pressed position is kept in a final local so the dialog and network
				// callbacks can use it later.
				final int indext = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(UserCenterCardManagerActivity.this);
				builder.setMessage("你确定要删除此条记录吗?");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CardRequest request = new CardRequest();
						// The card id is read when the user confirms, using the position captured
						// at the long press.
						request.setCardId(cardsList.get(indext).getCardId());
						request.setMethodName("deleteNumber");
						DialogTaskExcutor.executeTask(UserCenterCardManagerActivity.this, request, new DialogTaskExcutor.TaskResultPicker() {

							@Override
							public void onPrepareExecute(ApiRequest request) {
							}

							@Override
							public void doStuffWithResult(ApiRequest request, ApiResponse result) {
								// The local row and list entry are removed only after the server
								// reports success. The error and no-result callbacks leave both
								// untouched.
								xianglaCardDataBase.delete(cardsList.get(indext).getCardId());
								// remove(Object) removes by the card object, not by index.
								cardsList.remove(cardsList.get(indext));
								adapter.notifyDataSetChanged();
							}

							@Override
							public void doStuffWithResponseError(ApiRequest request, String resultDesc) {
							}

							@Override
							public void doStuffWithNoResult(ApiRequest request) {
							}
						});
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return true;
			}
		});
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		if ("getCardList".equals(request.getMethodName())) {
			System.out.println("result:" + result);
			// Only getCardList replies reach this cast, so the result is treated as a
			// ResultResponse wrapping a CardList.
			ResultResponse<CardList> response = (ResultResponse<CardList>) result;
			if (response.getResult() != null) {
				// A null or empty card list changes nothing, including the saved time, so the next
				// request resends the same time.
				if (response.getResult().getCardList() != null && response.getResult().getCardList().size() > 0) {
					for (CardItem carditem : response.getResult().getCardList()) {
						// Each returned card is written through update, one card at a time.
						xianglaCardDataBase.update(carditem);
					}

					// The list is rebuilt from the database with the same query used in onCreate
					// instead of merging the reply, so the screen matches the stored rows.
					cardsList.clear();
					cardsList.addAll(xianglaCardDataBase.query("1"));
					adapter.notifyDataSetChanged();
					// The time is saved only after the database has been updated, so a failed
					// write does not move the sync point forward.
					Utils.sharedPreferences(this, "CardList_LastUpdateTime", response.getResult().getLastUpdateTime());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_add_xianglacard) {
			Intent intent = new Intent(this, UserCenterAddCardActivity.class);
			// Starts the add screen with request code 1.
			startActivityForResult(intent, 1);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent triggers a re-sync, whatever the request or result code. A screen
		// that returns no data causes no request.
		if (data != null) {
			String lastUpdateTime = Utils.getSharedPreferences(this, "CardList_LastUpdateTime", "");
			XianglaCardListRequest request = new XianglaCardListRequest();
			request.setMethodName("getCardList");
			request.setCardType(1);
			request.setLastUpdateTime(lastUpdateTime);
			asynRequest(request);
		}
	}

}
