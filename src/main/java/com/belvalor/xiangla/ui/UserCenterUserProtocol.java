/*
 * Shows the user agreement by loading the server_url string plus "service.jsp" in a WebView, with
 * JavaScript enabled. A loading dialog stays up until the page finishes, and without a network
 * only a toast is shown.
 */
package com.belvalor.xiangla.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.NetUtil;
import com.belvalor.xiangla.widget.LoadingDialog;

/**
 * 用户协议页面
 */
@NavigationConfig("用户协议")
public class UserCenterUserProtocol extends NetworkActivity{
	private WebView  user_webview;	
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_center_userprotocol);
		user_webview=(WebView) findViewById(R.id.user_webview);
		setBottomNavigationVisible(false);
		
		//WebView加载相应的地址
		if (NetUtil.isNetworkConnected(this)) {	
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			user_webview.getSettings().setJavaScriptEnabled(true);
			user_webview.getSettings().setPluginsEnabled(true);
			// The dialog is dismissed in onPageFinished, so it stays up for the whole load; it
			// exists only in this connected branch.
			user_webview.setWebViewClient(new WebViewClient(){

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					loadingDialog.dismiss();
				}

			});
			user_webview.loadUrl(getString(R.string.server_url) + "service.jsp");
		}else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	 }	
}
