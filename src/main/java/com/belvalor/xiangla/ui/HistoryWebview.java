/*
 * Shows a web page in a WebView. onCreate takes the title from the "cardName" intent extra and the
 * address from "cardUrl", hides the bottom navigation bar, and loads the page once. Four buttons
 * close the screen, step back or forward in the WebView's history, or reload the page.
 */
package com.belvalor.xiangla.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.NetUtil;
import com.belvalor.xiangla.widget.LoadingDialog;

public class HistoryWebview extends NetworkActivity {
    private WebView           webview;

    /**
     * A new dialog is created on each loadWebview call, and the WebViewClient dismisses it when a
     * page finishes loading.
     */
    private LoadingDialog     loadingDialog;

    private String            cardUrl;

    private String            cardName;

    private Button            btn_history_back;
    private Button            btn_history_previous;
    private Button            btn_history_next;
    private Button            btn_history_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historyweb);
        getBottomNavigationBar().setMiddleText("刷新");
        cardName = getIntent().getStringExtra("cardName");
        cardUrl = getIntent().getStringExtra("cardUrl");

        getTopNavigationBar().setTitle(cardName);
        setBottomNavigationVisible(false);

        webview = (WebView) findViewById(R.id.webview);

        btn_history_back = (Button) findViewById(R.id.btn_history_back);
        btn_history_previous = (Button) findViewById(R.id.btn_history_previous);
        btn_history_next = (Button) findViewById(R.id.btn_history_next);
        btn_history_refresh = (Button) findViewById(R.id.btn_history_refresh);

        btn_history_back.setOnClickListener(this);
        btn_history_previous.setOnClickListener(this);
        btn_history_next.setOnClickListener(this);
        btn_history_refresh.setOnClickListener(this);

        loadWebview(cardUrl);

    }

    /**
     * 加载webview
     */
    private void loadWebview(String pageUrl) {

        // With no network, only a toast is shown; the WebView stays empty and gets no settings or
        // client.
        if (NetUtil.isNetworkConnected(HistoryWebview.this)) {
            loadingDialog = new LoadingDialog(HistoryWebview.this);
            loadingDialog.show();
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setPluginsEnabled(true);
            // The client stays installed after the first load, so back, forward and reload also
            // reach onPageFinished and call dismiss on the same dialog.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loadingDialog.dismiss();
                }

            });
            webview.loadUrl(pageUrl);
        }
        else {
            Toast.makeText(HistoryWebview.this, R.string.no_net, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each button maps to exactly one action; back and forward at either end of the history
        // simply have nothing to move to.
        if (v.getId() == R.id.btn_history_back) {
            finish();

        }
        else if (v.getId() == R.id.btn_history_previous) {

            webview.goBack();
        }
        else if (v.getId() == R.id.btn_history_next) {

            webview.goForward();
        }
        else if (v.getId() == R.id.btn_history_refresh) {

            webview.reload();
        }

    }

}
