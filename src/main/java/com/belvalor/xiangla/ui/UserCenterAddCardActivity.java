/*
 * A form that adds a card, or edits an existing one when a "cardItem" extra is present. In edit
 * mode the number and password fields are locked and filled from the item. Confirm then sends
 * "modifyCardInfo" with only the id, name and phone number, while add mode sends "addCard" with
 * all four fields. doStuffWithResult tells the two apart by method name and finishes with result
 * code 1 or 2. The contacts icon opens a contact picker, and onActivityResult fills the phone and
 * name fields from the chosen contact.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.CardItem;
import com.belvalor.xiangla.api.beans.CardRequest;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;

public class UserCenterAddCardActivity extends NetworkActivity {

	private EditText cardnumEt;
	private EditText cardpasswordEt;
	private EditText cardnameEt;
	private EditText telEt;
	private ImageView contactsIv;
	private Button confirmBtn;

	/**
	 * Null means add mode; otherwise this holds the card being edited, and its id is used in the
	 * modify request.
	 */
	private CardItem cardItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_add_card);

		cardnumEt = (EditText) findViewById(R.id.et_addcard_cardnum);
		cardpasswordEt = (EditText) findViewById(R.id.et_addcard_cardpassword);
		cardnameEt = (EditText) findViewById(R.id.et_addcard_cardname);
		telEt = (EditText) findViewById(R.id.et_addcard_tel);
		contactsIv = (ImageView) findViewById(R.id.iv_addcard_contacts);
		confirmBtn = (Button) findViewById(R.id.btn_addcard_confirm);

		contactsIv.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);

		setBottomNavigationVisible(false);

		cardItem = (CardItem) getIntent().getSerializableExtra("cardItem");
		if (cardItem != null) {
			// 修改
			getTopNavigationBar().setTitle("修改想啦卡");
			cardnumEt.setEnabled(false);
			cardpasswordEt.setEnabled(false);
			cardnumEt.setText(cardItem.getCardId());
			// A placeholder, not the real password. It is never sent, but it is not empty, so the
			// required-field check in onClick still passes in edit mode.
			cardpasswordEt.setText("******");
			telEt.setText(cardItem.getBindingNumber());
			cardnameEt.setText(cardItem.getCardName());
		} else {
			// 添加
			getTopNavigationBar().setTitle("添加想啦卡");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.iv_addcard_contacts) {
			// 联系人
			startActivityForResult(
					new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI), 0);


		} else if (v.getId() == R.id.btn_addcard_confirm) {
			// 点击确定

			String cardNumStr = cardnumEt.getEditableText().toString().trim();
			String passwordStr = cardpasswordEt.getEditableText().toString()
					.trim();
			String cardNameStr = cardnameEt.getEditableText().toString().trim();
			String telStr = telEt.getEditableText().toString().trim();

			// All four fields are required. In edit mode the two locked fields are prefilled, so
			// only the name and phone number can be left empty.
			if (TextUtils.isEmpty(cardNumStr) || TextUtils.isEmpty(passwordStr)
					|| TextUtils.isEmpty(cardNameStr)
					|| TextUtils.isEmpty(telStr)) {
				ToastMaster.popToast(this, "请完整填写您的信息~");
				return;
			}

			// 判断是否是手机号
			if (!Utils.isMobilePhoneCorrect(this, telStr)) {
				// An invalid phone number ends here, and no request is sent.
				return;
			}

			// 走网络
			if (cardItem != null) {
				// 修改
				CardRequest request = new CardRequest();
				request.setMethodName("modifyCardInfo");
				// The id comes from the original item, not from the locked text field.
				request.setCardId(cardItem.getCardId());
				request.setCardName(cardNameStr);
				request.setBindingNumber(telStr);

				asynRequest(request);

			} else {
				// 添加
				CardRequest request = new CardRequest();
				request.setMethodName("addCard");
				request.setCardId(cardNumStr);
				request.setCardPassword(passwordStr);
				request.setCardName(cardNameStr);
				request.setBindingNumber(telStr);

				asynRequest(request);
			}

		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		// The request is matched by the method name that onClick set; any other name gets only the
		// superclass handling.
		if ("addCard".equals(request.getMethodName())) {
			ToastMaster.popToast(this, "添加卡号成功！");

			Intent intent = new Intent();
			setResult(1, intent);
			finish();

		} else if ("modifyCardInfo".equals(request.getMethodName())) {
			ToastMaster.popToast(this, "修改成功！");
			Intent intent = new Intent();
			// Only the modify path sets this flag and result code 2; adding finishes with code 1
			// and an empty intent.
			intent.putExtra("modify_card_flag", true);
			setResult(2, intent);
			finish();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Catching Throwable covers a null intent or cursor and a denied contacts permission, and
		// all of these show the same toast.
		try {
			// Only resultCode is checked; the one request started here uses code 0, so no other
			// source reaches this branch.
			if (resultCode == RESULT_OK) {
				ContentResolver contentResolver = getContentResolver();
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				cursor.moveToFirst();
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				// Reads every phone row whose CONTACT_ID equals the picked contact's _ID, passed
				// as a bound selection argument.
				Cursor phone = contentResolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { contactId }, null);

				int nameFieldColumnIndex = cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				String contact = cursor.getString(nameFieldColumnIndex);// 获取联系人的姓名

				// Each row overwrites both fields, so a contact with two numbers ends with the
				// second number in telEt. A contact with no numbers leaves both fields unchanged.
				while (phone.moveToNext()) {
					String usernumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					telEt.setText(usernumber);// 获取联系人的电话号码
					cardnameEt.setText("给" + contact + "的卡");

				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ToastMaster.popToast(this, "获取联系人失败，通讯录权限被关闭~");
		}
	}
}
