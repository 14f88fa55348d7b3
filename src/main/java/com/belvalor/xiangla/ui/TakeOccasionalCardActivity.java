/*
 * Shows one card image fetched from the server and keeps the user's remaining draw count in the
 * shared UserSession. A draw sends an asynchronous "getAccidentalList" request, and
 * doStuffWithResult receives the reply. It shows the first entry's picture, lowers and saves the
 * count, and re-enables the favorite and report buttons. When no draws are left, a session switch
 * decides between a dialog that offers sharing for more draws and a toast. The share action opens
 * CardEditorActivity with the local image path, and the count is reloaded from the session when
 * that activity returns.
 */
package com.belvalor.xiangla.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvalor.xiangla.ui.NavigationConfig;
import com.belvalor.xiangla.UserSession;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.GetAccidentalInfo;
import com.belvalor.xiangla.api.beans.GetAccidentalRequest;
import com.belvalor.xiangla.api.beans.GetAccidentalResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.util.Constants;
import com.belvalor.xiangla.util.DialogItem;
import com.belvalor.xiangla.util.DiskLruCache;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.ActionBarItem;
import com.belvalor.xiangla.widget.DigitalButton;
import com.belvalor.xiangla.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@NavigationConfig("抽卡")
public class TakeOccasionalCardActivity extends NetworkActivity {
	/**
	 * Passed as the request code to startActivityForResult and also compared with the returned
	 * result code before the count is reloaded.
	 */
	int RESULT_CODE = 0;
	private PhotoView accidentImg;
	private Button favoriteBtn;
	private DigitalButton takeCardBtn;
	private Button reportBtn;
	private String picturePath;
	private UserSession user;
	/**
	 * Draws left; it starts from the intent extra and is lowered by one for each card received,
	 * and each change is written back to the session as a string.
	 */
	private int takeCardTime;
	/**
	 * Gates the favorite and report buttons: true only after a card reply has reset them, and
	 * cleared whenever a new request goes out.
	 */
	private Boolean avalibleInform;
	private ActionBarItem item;
	private ArrayList<DialogItem> items = new ArrayList<DialogItem>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		avalibleInform = false;
		setContentView(R.layout.take_occasional_card);
		// The share item stays hidden until a card has loaded, so there is a picture to share.
		item = addNormalActionBarItem("分享");
		item.getItemView().setVisibility(View.INVISIBLE);
		accidentImg = (PhotoView) this.findViewById(R.id.accident_image);
		favoriteBtn = (Button) this.findViewById(R.id.favorite_btn);
		takeCardBtn = (DigitalButton) this.findViewById(R.id.take_occasional_card_btn);
		reportBtn = (Button) this.findViewById(R.id.report_card_btn);
		favoriteBtn.setOnClickListener(this);
		takeCardBtn.setOnClickListener(this);
		reportBtn.setOnClickListener(this);

		// The extra must be a decimal integer string; if it is missing or non-numeric, parseInt
		// throws NumberFormatException.
		takeCardTime = Integer.parseInt(getIntent().getStringExtra("takeOccasionalTime"));
		user = XianglaApplication.getInstance().getUserSession();
		requestAccidentInfo();
	}

	/**
	 * With zero draws, a switch value of "0" means the share bonus is still open, so the dialog is
	 * offered; otherwise the user is told to wait and zero is saved. With draws left, the request
	 * goes out and its reply arrives in doStuffWithResult.
	 */
	public void requestAccidentInfo() {
		if (takeCardTime == 0) {
			// 判断是否分享给第三方
			if (user.getOccasionalCardSwitch().equals("0")) {
				takeCardDialog();
			} else {
				ToastMaster.popToast(getApplicationContext(), "抽卡次数已用完，明天再来");
				user.setTakeCardTime(String.valueOf(takeCardTime));
				user.commit();
			}
		} else {
			GetAccidentalRequest getAccidentalRequest = new GetAccidentalRequest();
			getAccidentalRequest.setMethodName("getAccidentalList");
			asynRequest(getAccidentalRequest);
			// Cleared so that favorite and report ignore clicks on the old card while the next one
			// is pending.
			avalibleInform = false;
		}

	}

	public void onActionBarItemClick(ActionBarItem item, int position) {
		super.onActionBarItemClick(item, position);
		if (item.getItemId() == R.id.action_bar_right) {
			shareToTheThirdApp();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share flow can change the session (TencentWeiboShareActivity adds ten draws), so the
		// count is re-read instead of the local copy being kept.
		if (resultCode == RESULT_CODE) {
			user = XianglaApplication.getInstance().getUserSession();
			takeCardTime = Integer.parseInt(user.getTakeCardTime());
		}
	}

	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		super.doStuffWithResult(request, result);
		if ("getAccidentalList".equals(request.getMethodName())) {
			item.getItemView().setVisibility(View.VISIBLE);
			GetAccidentalRequest accidentRequest = (GetAccidentalRequest) request;
			ResultResponse<GetAccidentalResponse> response = (ResultResponse<GetAccidentalResponse>) result;
			GetAccidentalResponse resp = response.getResult();
			List<GetAccidentalInfo> info = resp.getList();
			// Only the first list entry is used; an empty list would throw
			// IndexOutOfBoundsException.
			String url = info.get(0).getPicURL();
			accidentImg.setImageLoadedListener(new RemoteImageView.ImageLoadedListener() {

				@Override
				public void onImageLoaded(Bitmap bitmap) {
					// Sharing needs a file path. The cache's own file is used when it has one;
					// otherwise the bitmap is written to "temp.jpg" in the disk cache directory.
					// If the URL is not cached, picturePath keeps its previous value.
					if (XianglaApplication.getInstance().getImageCache().isCached(url)) {
						picturePath = XianglaApplication.getInstance().getImageCache().getLocalPath(url);
						if (picturePath == null) {
							picturePath = DiskLruCache.getDiskCache(TakeOccasionalCardActivity.this, "temp.jpg").toString();
							ImageUtils.saveToLocal(picturePath, bitmap);
						}
					}
				}
			});
			accidentImg.setImageUrl(url);
			// Pre-decrement: for example, 3 draws become 2, and "2" is persisted before the
			// buttons are reset.
			user.setTakeCardTime(String.valueOf(--takeCardTime));
			user.commit();
			resetBtnState();
		}
	}

	void resetBtnState() {
		favoriteBtn.setSelected(false);
		favoriteBtn.setClickable(true);
		reportBtn.setSelected(false);
		reportBtn.setClickable(true);
		avalibleInform = true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Favorite and report act only while a card is shown; the draw button always hides sharing
		// and starts a new draw.
		if ((v.getId() == R.id.favorite_btn) && avalibleInform) {
			v.setSelected(true);
			v.setClickable(false);

		} else if (v.getId() == R.id.take_occasional_card_btn) {
			item.getItemView().setVisibility(View.INVISIBLE);
			requestAccidentInfo();
		} else if (v.getId() == R.id.report_card_btn && avalibleInform) {
			ToastMaster.popToast(getApplicationContext(), "我们已经成功接受了您的举报，稍后会进行处理");
			v.setSelected(true);
			v.setClickable(false);
		}
	}

	private void shareToTheThirdApp() {
		if (null != picturePath) {
			Intent intent = new Intent(this, CardEditorActivity.class);
			intent.putExtra(Constants.EXTRA_SCREENSHOT_PATH, picturePath);
			intent.putExtra("title", "偶遇卡");
			intent.putExtra("content", "只要制作一个偶遇卡，便可与有缘陌生人直接对话");
			intent.putExtra("fuctinId", "3");
			startActivityForResult(intent, RESULT_CODE);
		}
	}

	private void takeCardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您的抽卡次数已用完分享第三方可获得十次机会！");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shareToTheThirdApp();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
