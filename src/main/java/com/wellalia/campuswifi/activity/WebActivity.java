/*
 * Loads one page in a WebView under a header with a back arrow; pageTitle and pageUrl read the
 * title and url extras and are the hooks subclasses override to supply their own title and
 * address.
 */
package com.wellalia.campuswifi.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.ui.HeaderViewDate;

import org.kymjs.kjframe.ui.BindView;

/**
 * A web page under a header: the title and url extras.
 */
public class WebActivity extends BaseActivity {
    @BindView(id = R.id.header_view_date)
    private HeaderViewDate headerViewDate;
    @BindView(id = R.id.webview)
    private WebView webview;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    public void initWidget() {
        headerViewDate.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerViewDate.getHeaderMiddleText().setText(pageTitle());
        // JavaScript is turned on before loadUrl, so the first page already runs its scripts.
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(pageUrl());
    }

    protected String pageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }
}
