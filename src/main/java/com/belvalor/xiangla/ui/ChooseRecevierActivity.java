/*
 * Shows a screen for picking who receives a card, either a saved contact entry (card type "2") or
 * a physical card (card type "1"), and returns the choice to the caller. Both lists are first
 * filled from XianglaCardDataBase and then refreshed by "getCardList" requests that carry a stored
 * last-update time. doStuffWithResult writes the returned cards into the database and re-queries
 * both lists. Picking a row, or a phone contact from the system picker, puts cardId, cardType,
 * bindingNumber and cardName into an Intent, sets result code 0 and finishes. Request code 0 is
 * the system contact picker and 1 is the add-card screen.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.CardListAdapter;
import com.belvalor.xiangla.adapter.ContactListAdapter;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.CardItem;
import com.belvalor.xiangla.api.beans.CardList;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.XianglaCardListRequest;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.db.XianglaCardDataBase;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.AddContactDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择接收人页
 */
@NavigationConfig("选择接收人")
public class ChooseRecevierActivity extends NetworkActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Rows of card type "1", backing cardadapter; doStuffWithResult clears and refills this same
	 * object rather than assigning a new list, because the adapter was built with it.
	 */
	private List<CardItem> cardsList = new ArrayList<CardItem>();
	/**
	 * Rows of card type "2", backing contactAdapter, and refilled in place in the same way as
	 * cardsList.
	 */
	private List<CardItem> contactsList = new ArrayList<CardItem>();
	private RadioGroup radiogroup;
	private RadioButton contactsRBtn, xianglacardRBtn;
	private LinearLayout contactsLl, xianglacardLl;
	private Button chooseContactBtn, addContactBtn;
	private ListView contactsLv;
	private Button addXianglacardBtn;
	private ListView xianglacardLv;
	private ContactListAdapter contactAdapter;
	private CardListAdapter cardadapter;
	private XianglaCardDataBase xianglaCardDataBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contacts);
		setBottomNavigationVisible(false);

		// The database must be set before getContactList and getCardList run, because both query
		// it straight away.
		xianglaCardDataBase = DBUtil.getXianglaCardDataBase();

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup_choosecontacts);
		contactsRBtn = (RadioButton) findViewById(R.id.radio_contacts);
		xianglacardRBtn = (RadioButton) findViewById(R.id.radio_xianglacard);

		contactsLl = (LinearLayout) findViewById(R.id.ll_contacts);

		chooseContactBtn = (Button) findViewById(R.id.btn_choose_contact);
		contactsLv = (ListView) findViewById(R.id.lv_contacts);
		xianglacardLl = (LinearLayout) findViewById(R.id.ll_xianglacard);
		addXianglacardBtn = (Button) findViewById(R.id.btn_add_xianglacard);
		addContactBtn = (Button) findViewById(R.id.btn_add_contact);
		xianglacardLv = (ListView) findViewById(R.id.lv_xianglacard);

		// The buttons take this activity as their click listener, so clicks go to onClick below,
		// which dispatches on the view id.
		radiogroup.setOnCheckedChangeListener(this);
		chooseContactBtn.setOnClickListener(this);
		addContactBtn.setOnClickListener(this);
		addXianglacardBtn.setOnClickListener(this);
		// Both loaders run after the list views are looked up, because each one sets its adapter
		// on a list view before sending its request.
		getContactList();
		getCardList();
		contactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A saved contact has no card id, so cardId is the empty string and cardType is
				// "2". The position indexes contactsList directly, which matches the rows because
				// contactAdapter shows that list.
				Intent intent = new Intent();
				intent.putExtra("cardId", "");
				intent.putExtra("cardType", "2");
				intent.putExtra("bindingNumber", contactsList.get(position)
						.getBindingNumber());
				intent.putExtra("cardName", contactsList.get(position).getCardName());
				setResult(0, intent);
				finish();

			}
		});
		xianglacardLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A physical card returns its own cardId with cardType "1". The other extras use
				// the same keys as a contact pick, so the caller reads both kinds the same way.
				Intent intent = new Intent();
				intent.putExtra("cardId", cardsList.get(position).getCardId());
				intent.putExtra("cardType", "1");
				intent.putExtra("bindingNumber", cardsList.get(position)
						.getBindingNumber());
				intent.putExtra("cardName", cardsList.get(position).getCardName());
				setResult(0, intent);
				finish();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Request code 0 routes the system contact picker's answer to the contact branch of
		// onActivityResult, and code 1 routes the add-card screen's answer to its refresh branch.
		if (v.getId() == R.id.btn_choose_contact) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 0);

		} else if (v.getId() == R.id.btn_add_xianglacard) {
			Intent intent = new Intent(this, UserCenterAddCardActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.btn_add_contact) {
			// 显示对话框
			AddContactDialog.showAddContactDialog(this);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only one of the two panels is visible at a time: the checked radio button shows its
		// panel and hides the other.
		if (checkedId == R.id.radio_contacts) {
			contactsLl.setVisibility(View.VISIBLE);
			xianglacardLl.setVisibility(View.GONE);
		} else if (checkedId == R.id.radio_xianglacard) {
			xianglacardLl.setVisibility(View.VISIBLE);
			contactsLl.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the cached type "2" rows at once, then asks the server for DIANZI_CARD changes since
	 * the stored time. The last argument is true only when the cache was empty, for example on a
	 * first run with no rows.
	 */
	private void getContactList() {
		contactsList.addAll((xianglaCardDataBase.query("2")));
		contactAdapter = new ContactListAdapter(this, contactsList);
		contactsLv.setAdapter(contactAdapter);

		// The contacts keep a timestamp key of their own; the cards' key is also moved by the card
		// screens, which fetch cards only.
		String lastUpdateTime = Utils.getSharedPreferences(this,
				"CardList_LastUpdateTime2", "");

		XianglaCardListRequest request = new XianglaCardListRequest();
		request.setMethodName("getCardList");
		request.setCardType(XianglaCardListRequest.DIANZI_CARD);
		request.setLastUpdateTime(lastUpdateTime);
		// The stored time defaults to "" when no response has saved one yet.
		asynRequest(request, true, contactsList.size() <= 0);
	}

	/**
	 * Does the same as getContactList for SHIWU_CARD and type "1" rows, using the key without the
	 * "2" suffix and always passing false as the last argument.
	 */
	private void getCardList() {
		cardsList.addAll((xianglaCardDataBase.query("1")));
		cardadapter = new CardListAdapter(this, cardsList);
		xianglacardLv.setAdapter(cardadapter);

		String lastUpdateTime = Utils.getSharedPreferences(this,
				"CardList_LastUpdateTime", "");

		XianglaCardListRequest request = new XianglaCardListRequest();
		request.setMethodName("getCardList");
		request.setCardType(XianglaCardListRequest.SHIWU_CARD);
		request.setLastUpdateTime(lastUpdateTime);
		asynRequest(request, true, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		// The same code handles the responses for both card types. Each card is written with
		// update, and then both lists are re-queried, whichever type was requested.
		if ("getCardList".equals(request.getMethodName())) {
			System.out.println("result:" + result);
			ResultResponse<CardList> response = (ResultResponse<CardList>) result;
			// A missing result or an empty card list ends processing here, so the lists and the
			// stored time stay unchanged.
			if (response.getResult() == null
					|| response.getResult().getCardList() == null || response.getResult()
					.getCardList().size() <= 0) {
				return;
			}
			for (CardItem carditem : response.getResult().getCardList()) {
				xianglaCardDataBase.update(carditem);
			}
			contactsList.clear();
			contactsList.addAll(xianglaCardDataBase.query("2"));
			contactAdapter.notifyDataSetChanged();
			cardsList.clear();
			cardsList.addAll(xianglaCardDataBase.query("1"));
			cardadapter.notifyDataSetChanged();
			// The key gets the suffix "2" only for a DIANZI_CARD request, so a contacts response
			// saves "CardList_LastUpdateTime2" and a card response saves
			// "CardList_LastUpdateTime". The value saved is the update time of the first card in
			// the response.
			Utils.sharedPreferences(this, "CardList_LastUpdateTime"
					+ (((XianglaCardListRequest) request).getCardType() == XianglaCardListRequest.DIANZI_CARD ? "2" : ""), response.getResult()
							.getCardList().get(0).getUpdateTime());
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reads the picked contact's id and display name from the returned URI, then queries the
		// Phone table for rows with that CONTACT_ID.
		if (requestCode == 0) {
			try {
				String usernumber = null;
				ContentResolver contentResolver = getContentResolver();

				// If the picker was cancelled, data can be null. The resulting exception is caught
				// below, so the activity stays open and sets no result.
				Uri contactData = data.getData();

				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null, null);

				cursor.moveToFirst();

				String contactId = cursor.getString(cursor
						.getColumnIndex(BaseColumns._ID));

				Cursor phone = contentResolver
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { contactId }, null);

				int nameFieldColumnIndex = cursor
						.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				String contact = cursor.getString(nameFieldColumnIndex);

				// When the contact has several numbers, the loop keeps overwriting usernumber, so
				// the last number returned is the one sent. With no numbers, bindingNumber stays
				// null.
				while (phone.moveToNext()) {
					usernumber
							= phone.getString(phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				}

				Intent intent = new Intent();
				intent.putExtra("cardId", "");
				intent.putExtra("cardType", "2");
				intent.putExtra("bindingNumber", usernumber);
				intent.putExtra("cardName", contact);
				setResult(0, intent);
				finish();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			// After the add-card screen returns data, only the physical cards are fetched again,
			// using their stored time. doStuffWithResult then refreshes both lists.
			if (data != null) {
				String lastUpdateTime = Utils.getSharedPreferences(this,
						"CardList_LastUpdateTime", "");
				XianglaCardListRequest request = new XianglaCardListRequest();
				request.setMethodName("getCardList");
				request.setCardType(XianglaCardListRequest.SHIWU_CARD);
				request.setLastUpdateTime(lastUpdateTime);
				asynRequest(request);
			}
		}
	}
}
