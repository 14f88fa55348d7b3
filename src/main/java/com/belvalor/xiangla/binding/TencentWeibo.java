/*
 * Shares a picture on Tencent Weibo. binding() opens the Tencent sign-in screen for a result with
 * REQUEST_CODE. The host activity must pass the returned Intent to tencent_reponse, which checks
 * the OAuthV2 and opens the share screen. The constructor that takes a picture sets sendCard and
 * picks QQShareActivity; the other needs setPath and the setters and picks
 * TencentWeiboShareActivity.
 */
package com.belvalor.xiangla.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belvalor.xiangla.ui.QQShareActivity;
import com.belvalor.xiangla.ui.TencentWeiboShareActivity;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

/**
 * 腾讯微博分享: binding() opens Tencent Weibo's sign-in screen for result (request code 1); the
 * host activity hands its answer (result code 1) to tencent_reponse, which opens the share screen
 * with the signed-in OAuthV2, the picture and, for a shared page, the page address and function.
 * The send-card screen (picture given to the constructor) uses QQShareActivity; the share dialog
 * (setters) uses TencentWeiboShareActivity.
 */
public class TencentWeibo {

	public static final String CLIENT_ID = "YOUR_TENCENT_WEIBO_APP_KEY";
	public static final String CLIENT_SECRET = "YOUR_TENCENT_WEIBO_APP_SECRET";
	public static final String REDIRECT_URI = "YOUR_TENCENT_WEIBO_REDIRECT_URI";
	/** Request code the hosts (SendCardActivity, ShareActivity) expect. */
	public static final int REQUEST_CODE = 1;

	private Context context;
	private String picPath;
	private String content;
	private String functionID;
	/**
	 * True only through the two-argument constructor; it picks the share screen and whether
	 * content and function are added.
	 */
	private boolean sendCard;

	public TencentWeibo(Context context) {
		this.context = context;
	}

	public TencentWeibo(Context context, String picPath) {
		this.context = context;
		this.picPath = picPath;
		this.sendCard = true;
	}

	public void setPath(String picPath) {
		this.picPath = picPath;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFunctionID(String functionID) {
		this.functionID = functionID;
	}

	public void binding() {
		OAuthV2 oAuth = new OAuthV2(REDIRECT_URI);
		oAuth.setClientId(CLIENT_ID);
		oAuth.setClientSecret(CLIENT_SECRET);
		// The context must be an Activity: the sign-in result comes back to it through
		// startActivityForResult.
		Intent intent = new Intent(context, OAuthV2AuthorizeWebView.class);
		intent.putExtra("oauth", oAuth);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}

	public void tencent_reponse(Intent data) {
		// A cancelled sign-in can return no data, so a null Intent counts as a failure.
		OAuthV2 oAuth = data == null ? null : (OAuthV2) data.getSerializableExtra("oauth");
		// Any status other than 0 is treated as a failed sign-in.
		if (oAuth == null || oAuth.getStatus() != 0) {
			Toast.makeText(context, "腾讯微博授权失败~", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, sendCard ? QQShareActivity.class
				: TencentWeiboShareActivity.class);
		intent.putExtra("oauth", oAuth);
		intent.putExtra("pic_path", picPath);
		// The send-card screen gets only the token and picture; content and function go only to
		// the share dialog.
		if (!sendCard) {
			intent.putExtra("content", content);
			intent.putExtra("function", functionID);
		}
		context.startActivity(intent);
	}
}
