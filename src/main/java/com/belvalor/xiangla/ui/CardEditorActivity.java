/*
 * Edits a greeting card (picture, title, message, receiver) and then sends it through
 * SendCardActivity or shares it. onCreate fills the views and a SendCardRequest either from an
 * ItemInfo extra or from a screenshot path with template and recording extras. A puzzle result
 * (both cutOrder and cutPattern present) prepares an UploadUserPuzzleRequest; otherwise a
 * SharePictureRequest is prepared. The inherited shareInfo collects the bitmap, path, text and URL
 * for ShareDialog. For an SMS share, a picked contact supplies the number, one upload returns a
 * web URL in doStuffWithResult, and sendSMS uses that URL, which later picks reuse.
 */
package com.belvalor.xiangla.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ItemInfo;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.SendCardRequest;
import com.belvalor.xiangla.api.beans.SharePictureRequest;
import com.belvalor.xiangla.api.beans.SharePictureResponse;
import com.belvalor.xiangla.api.beans.Template;
import com.belvalor.xiangla.api.beans.UploadUserPuzzleRequest;
import com.belvalor.xiangla.api.beans.UploadUserPuzzleResponse;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.DiskLruCache;
import com.belvalor.xiangla.util.ImageCache;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.InterceptRelativeLayout;
import com.belvalor.xiangla.widget.RemoteImageView;
import com.belvalor.xiangla.widget.ShareDialog;

public class CardEditorActivity extends ShareActivity implements TextWatcher, InterceptRelativeLayout.LayoutSizeChangeListener {

	private EditText titleEt;
	private TextView receiverTv;
	private SendCardRequest request;

	private ItemInfo itemInfo;
	private RemoteImageView hdPhotoIv;
	private EditText leaveMessageEt;
	private String path;

	private TextView remainingInputTv;
	private ImageButton imageShareBtn;
	private LinearLayout contentLl;
	private InterceptRelativeLayout rootRl;

	private String functionID;
	/**
	 * Blank prefix kept at the start of the message; afterTextChanged restores it and
	 * updateReminedString leaves it out of the count.
	 */
	private String presetText = "          ";

	//分享相关
	private SharePictureRequest shareRequest;
	private UploadUserPuzzleRequest uploadUserPuzzleRequest;
	/**
	 * Number of the contact picked for the SMS share; set in onActivityResult and read by sendSMS.
	 */
	private String phoneNumber;
	/**
	 * Web URL from the first successful upload; while null, each contact pick triggers an upload,
	 * and once set, picks go straight to sendSMS.
	 */
	private String shareSMSUrl;

	@SuppressLint("UseSparseArrays") @Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_editor3);

		itemInfo = (ItemInfo) getIntent().getSerializableExtra("cardItem");
		functionID = getIntent().getStringExtra("fuctinId");

		rootRl = (InterceptRelativeLayout) findViewById(R.id.root_rl);
		rootRl.setLayoutSizeChangeListener(this);

		titleEt = (EditText) findViewById(R.id.card_title_tv);
		hdPhotoIv = (RemoteImageView) findViewById(R.id.card_hd_img_iv);
		leaveMessageEt = (EditText) findViewById(R.id.leave_message_et);
		contentLl = (LinearLayout) findViewById(R.id.card_content_ll);
		receiverTv = (TextView) findViewById(R.id.card_receiver_tv);
		remainingInputTv = (TextView) findViewById(R.id.remaining_input_tv);
		imageShareBtn = (ImageButton) findViewById(R.id.card_image_share_btn);

		imageShareBtn.setOnClickListener(this);
		hdPhotoIv.setOnClickListener(this);
		
		request = new SendCardRequest();
		request.setMethodName("uploadBlessing");
		
		String title = null;
		Bitmap bitmap = null;
		if (itemInfo != null) {
			title = itemInfo.getTitle();
			String imgUrl;
			if (TextUtils.isEmpty(itemInfo.getHDPicURL())) imgUrl = itemInfo.getThumbPicURL();
			else imgUrl = itemInfo.getHDPicURL();
			System.out.println("hd url:" + itemInfo.getHDPicURL());
			hdPhotoIv.setImageUrl(imgUrl);

			ImageCache imageCache = XianglaApplication.getInstance().getImageCache();
			// A cached image is used at once: its local file is reused, or it is written to
			// temp.jpg in the disk cache so the request and share info have a file path.
			if (imageCache.isCached(imgUrl)) {
				bitmap = imageCache.get(imgUrl);
				float scale = bitmap.getHeight() / (float) bitmap.getWidth();
				int size = getScreenWidth() - Session.getInstance().dip2px(20);
				ViewGroup.LayoutParams params = hdPhotoIv.getLayoutParams();
				params.height = size;
				hdPhotoIv.setLayoutParams(params);
				params.height = (int) (size * scale);
				path = imageCache.getLocalPath(imgUrl);
				if (path == null) {
					path = DiskLruCache.getDiskCache(CardEditorActivity.this, "temp.jpg").toString();
					ImageUtils.saveToLocal(path, bitmap);
				}
			} else {
				// The image is not cached yet, so the local path, the send request and the share
				// info are only filled in once it has loaded.
				hdPhotoIv.setImageLoadedListener(new RemoteImageView.ImageLoadedListener() {
					// Reads the bitmap and path back from the cache rather than using the bitmap
					// argument, and only acts if the URL is now cached.
					@Override public void onImageLoaded(Bitmap bitmap) {
						if (imageCache.isCached(imgUrl)) {
							final Bitmap cachedBitmap = imageCache.get(imgUrl);
							path = imageCache.getLocalPath(imgUrl);
							if (path == null) {
								path = DiskLruCache.getDiskCache(CardEditorActivity.this, "temp.jpg").toString();
								ImageUtils.saveToLocal(path, cachedBitmap);
							}
							request.setPicturePath(path);
							shareInfo.setBitmap(cachedBitmap);
							shareInfo.setPicturePath(path);
						}
					}
				});
			}
			leaveMessageEt.setText(presetText + itemInfo.getPresetNote());
		} else {
			// Without an ItemInfo the card comes from a screenshot file, decoded with the screen
			// width as the bound.
			path = getIntent().getStringExtra(Constants.EXTRA_SCREENSHOT_PATH);
			title = getIntent().getStringExtra("title");
			bitmap = ImageUtils.decodeFile(path, getScreenWidth(), getScreenWidth());
			// Rescales only when the decoded width is more than 20dp away from the screen width,
			// targeting the screen width minus 20dp.
			if (bitmap != null && Math.abs(bitmap.getWidth() - getScreenWidth()) > Session.getInstance().dip2px(20)) {
				int screenWidth = getScreenWidth() - Session.getInstance().dip2px(20);
				bitmap = ImageUtils.zoomBitmap(bitmap, screenWidth, 0);
			}

			hdPhotoIv.setImageBitmap(bitmap);
			Template template = getIntent().getParcelableExtra("template");
			String recordPath = getIntent().getStringExtra("record_path");
			request.setRecordPath(recordPath);
			if (template != null) {
				request.setTemplateId(template.getTemplateId());
			} else {
				// Without a template extra the request falls back to a fixed template id.
				request.setTemplateId("12");
			}
			String content = getIntent().getStringExtra("content");
			if (content != null) {
				leaveMessageEt.setText(presetText + content);
			} else {
				leaveMessageEt.setText(presetText);
			}
		}
		// In the uncached branch path is still null here; the image-loaded listener sets it later.
		request.setPicturePath(path);

		// Shows the starting count before the watcher is attached, since setText above fires no
		// listener yet.
		updateReminedString(leaveMessageEt.getText());

		titleEt.setText(title);
		setTitle(title);

		String cutOrder = getIntent().getStringExtra("cutOrder");
		String cutPattern = getIntent().getStringExtra("cutPattern");
		// A puzzle result needs both extras non-empty; then the original picture is decoded and
		// base64-encoded into the upload request up front, and shareRequest stays null.
		if(!TextUtils.isEmpty(cutOrder) && !TextUtils.isEmpty(cutPattern)){
			// puzzle图片拼接结果
			shareInfo.setCutOrder(cutOrder);
			shareInfo.setCutPattern(cutPattern);
			uploadUserPuzzleRequest = new UploadUserPuzzleRequest();
			uploadUserPuzzleRequest.setMethodName("uploadUserPuzzle");
			uploadUserPuzzleRequest.setCutOrder(cutOrder);
			uploadUserPuzzleRequest.setCutPattern(cutPattern);

			final String originalPath = getIntent().getStringExtra("picturePath");
			Bitmap postBitmap = ImageUtils.decodeFile(originalPath);
			shareInfo.setPostBitmap(postBitmap);
			uploadUserPuzzleRequest.setUploadPic(Utils.getViewsBase64ImageStr(postBitmap));
		}else{
			shareRequest = new SharePictureRequest();
			shareRequest.setMethodName("uploadSharePicture");
		}

		leaveMessageEt.addTextChangedListener(this);
		receiverTv.setOnClickListener(this);

		// Share info is filled last so it gets the bitmap and path from whichever branch ran; in
		// the uncached branch both stay null until the listener fills them.
		shareInfo.setFunctionID(functionID);
		shareInfo.setBitmap(bitmap);
		shareInfo.setPicturePath(path);
	}

	/**
	 * Sizes the message box to fill the space left in the content area above the bottom bar, but
	 * not below a minimum of 120dp, or 95dp when the screen is at most 800px wide. For example,
	 * with contentHeight 1000, content root 900 and box 200, the rest is 700, so the box gets 300
	 * if 700 plus the minimum is under 1000.
	 */
	@Override public void onGlobalLayout() {
		super.onGlobalLayout();
		View contentRoot = findViewById(R.id.content_root_rl);
		int contentHeight = getContentViewHeight() - findViewById(R.id.card_bottom_ll).getHeight();
		ViewGroup.LayoutParams params = leaveMessageEt.getLayoutParams();
		int totalHeight = contentRoot.getHeight();
		int exceptedHeight = totalHeight - leaveMessageEt.getHeight();
		int minInputHeight = Session.getInstance().dip2px(120);
		if (getScreenWidth() <= 800) {
			minInputHeight = Session.getInstance().dip2px(95);
		}
		if (exceptedHeight + minInputHeight < contentHeight) {
			int inputHeight = contentHeight - exceptedHeight;
			params.height = inputHeight;
		} else {
			params.height = minInputHeight;
		}

		// set the height of InputText
		leaveMessageEt.setLayoutParams(params);
		// set the height of InputText parent
		ViewGroup parent = (ViewGroup) leaveMessageEt.getParent();
		ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
		parentParams.height = params.height;
		parent.setLayoutParams(parentParams);
	}

	@Override public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.card_image_share_btn:
			shareInfo.setShareType(ShareDialog.ShareInfo.ShareType.TYPE_LOCAL);
			// The local share button toggles the dialog: a second tap closes an open one.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}else {
				dialog = new ShareDialog(this, shareInfo);
				dialog.show();
			}
			break;
		case R.id.message_send_btn:
			// Request code 1 marks a contact pick, handled in onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
			break;
		case R.id.card_send_btn:
			// Request code 0 opens the receiver screen with the current picture, recording,
			// template, title and message; the result fills the receiver fields.
			Intent intent = new Intent(CardEditorActivity.this, SendCardActivity.class);
			System.out.println("request?" + request);
			intent.putExtra("templateId", request.getTemplateId());
			intent.putExtra("picturePath", request.getPicturePath());
			intent.putExtra("record_path", request.getRecordPath());
			intent.putExtra("title", titleEt.getText().toString());
			intent.putExtra("content", leaveMessageEt.getText().toString());
			startActivityForResult(intent, 0);
			break;
		case R.id.card_share_btn:
			shareInfo.setShareType(ShareDialog.ShareInfo.ShareType.TYPE_SERVER);
			// Only the non-puzzle share posts a snapshot of the card; the puzzle post bitmap was
			// set in onCreate.
			if (shareRequest != null) {
				shareInfo.setPostBitmap(getCardSnapshot());
			}
			shareInfo.setTitle(titleEt.getText().toString());
			shareInfo.setContent(leaveMessageEt.getText().toString());
			dialog = new ShareDialog(this, shareInfo);
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the cursors, the remaining-count label and the share button so they are not drawn into
	 * the captured bitmap, then shows them again. A capture over 480 wide or 640 high is passed to
	 * zoomBitmap with 480 by 640.
	 */
	public Bitmap getCardSnapshot() {
		titleEt.setCursorVisible(false);
		leaveMessageEt.setCursorVisible(false);
		remainingInputTv.setVisibility(View.GONE);
		imageShareBtn.setVisibility(View.GONE);
		Bitmap bitmap = ImageUtils.getViewBitmap(contentLl);
		imageShareBtn.setVisibility(View.VISIBLE);
		remainingInputTv.setVisibility(View.VISIBLE);
		titleEt.setCursorVisible(true);
		leaveMessageEt.setCursorVisible(true);
		if (bitmap.getWidth() > 480 || bitmap.getHeight() > 640) {
			bitmap = ImageUtils.zoomBitmap(bitmap, 480, 640);
		}
		return bitmap;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Receiver result: copies card id, type, name and binding number into the send request;
		// the number is trimmed, and a null number stays null.
		if (requestCode == 0 && data != null) {
			String cardId = data.getExtras().getString("cardId");
			String cardType = data.getExtras().getString("cardType");
			String number = data.getExtras().getString("bindingNumber");
			String bindingNumber = null;
			if (number != null) bindingNumber = number.trim();
			String cardName = data.getExtras().getString("cardName");
			receiverTv.setText(cardName);
			request.setCardId(cardId);
			request.setCardName(cardName);
			request.setCardType(cardType);
			request.setBindingNumber(bindingNumber);
		}else if (requestCode == 1) {
			// Reads the picked contact's id, then queries its phone rows; any failure in this flow
			// is only printed.
			try {
				ContentResolver contentResolver = getContentResolver();
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
				cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				// If the contact has several numbers, the last row read wins; with none, the SMS goes
				// to no one rather than to an earlier pick.
				phoneNumber = "";
				while(phone.moveToNext()){
					phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}

				// The first pick uploads the puzzle or a fresh card snapshot marked as an SMS
				// share, and the SMS is sent when the reply arrives; later picks reuse the stored
				// URL.
				if(shareSMSUrl == null) {
					if(uploadUserPuzzleRequest != null) {
						asynRequest(uploadUserPuzzleRequest);
					}else{
						shareRequest.setShareCode(SharePictureRequest.SMS);
						shareRequest.setUploadPic(Utils.getViewsBase64ImageStr(getCardSnapshot()));
						asynRequest(shareRequest);
					}
				}else{
					sendSMS();
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**分享功能-发送短信**/
	private void sendSMS(){
		// Opens the SMS app addressed to phoneNumber, with a fixed greeting text followed by the
		// share URL.
		Uri uri=Uri.parse("smsto:"+phoneNumber);
		Intent it=new Intent(Intent.ACTION_SENDTO,uri);
		it.putExtra("sms_body","亲!我给您送了一份["+"想啦"+"]的祝福,赶快来倾听吧:"+shareSMSUrl);
		startActivity(it);
	}

	// TextWatcher methods
	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Calling setText here fires this method again; the second call sees text that begins with the
	 * prefix, so it does not recurse further.
	 */
	@Override public void afterTextChanged(Editable s) {
		System.out.println("after:" + s.toString());
		String text = s.toString();
		// keep the leading blank prefix in front of the message
		if (!text.equals(presetText) && text.trim().length() == 0) {
			text = presetText;
			leaveMessageEt.setText(text);
			leaveMessageEt.setSelection(text.length());
		} else if (!text.startsWith(presetText)) {
			final String content = text.trim();
			int index = text.indexOf(content);
			text = presetText + text.substring(index, text.length());
			leaveMessageEt.setText(text);
			leaveMessageEt.setSelection(text.length());
		}
		updateReminedString(leaveMessageEt.getText());
	}

	private void updateReminedString(Editable text) {
		// Counts against 70 characters after the prefix: prefix + "Hello" leaves 65, and text
		// shorter than the prefix is capped at 70.
		int remainInputLength = Math.min(70, presetText.length() + 70 - text.toString().length());
		remainingInputTv.setText("还能输入" + remainInputLength + "字");
	}

	/**
	 * Hides the bottom bar while the layout reports it has shortened and shows it again otherwise.
	 */
	@Override public void onSizeChanged(boolean shorten) {
		findViewById(R.id.card_bottom_ll).setVisibility(shorten ? View.GONE : View.VISIBLE);
	}

	@Override public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		// Only a SharePictureRequest marked SMS continues to sendSMS; other share codes stop after
		// the base handling.
		if(request instanceof SharePictureRequest){
			SharePictureRequest sharePictureRequest = (SharePictureRequest) request;
			if(sharePictureRequest.getShareCode() == SharePictureRequest.SMS){
				@SuppressWarnings("unchecked") ResultResponse<SharePictureResponse> resp = (ResultResponse<SharePictureResponse>) result;
				shareSMSUrl = resp.getResult().getWebUrl();
				shareInfo.setShareUrl(shareSMSUrl);
				sendSMS();
			}
		}else if(request instanceof UploadUserPuzzleRequest){
			// A puzzle upload reply is treated as the SMS share: its web URL is stored and the SMS
			// is sent.
			@SuppressWarnings("unchecked") ResultResponse<UploadUserPuzzleResponse> resp = (ResultResponse<UploadUserPuzzleResponse>) result;
			shareSMSUrl = resp.getResult().getWebUrl();
			shareInfo.setShareUrl(shareSMSUrl);
			sendSMS();
		}
	}
}
