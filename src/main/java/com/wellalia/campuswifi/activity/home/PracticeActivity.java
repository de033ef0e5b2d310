/*
 * Shows a web portal in a WebView and gives its pages a JavaScript bridge named "service" that
 * returns the user's token and opens the login screen. setupWebView installs the client and the
 * bridge, then loads the portal. The client records each page as it starts, so getToken answers
 * only while that page shares the portal's scheme, host and port. A load error swaps in a
 * no-connection layout whose retry text runs checkHttpCode, which ends by calling setupWebView
 * again.
 */
package com.wellalia.campuswifi.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.ui.HeaderViewDate;

import org.kymjs.kjframe.ui.BindView;

/**
 * 生活
 */
public class PracticeActivity extends BaseActivity {
    private static final String PORTAL_URL = "http://life-portal.example/";

    /**
     * onPageStarted writes this on the UI thread and getToken reads it on the WebView's JavaScript
     * bridge thread, so it is volatile and the bridge always sees the latest page.
     */
    private volatile String currentUrl;

    @BindView(id = R.id.home_webview)
    private WebView mWebView;

    @BindView(id = R.id.layout_no_connection_re, click = true)
    private RelativeLayout noConnectionLayout;

    @Override
    public void setRootView() {
        setContentView(R.layout.fragment_web);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        setupWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header title, icon and back handler are set again whenever
        // the activity returns to the front.
        webViewGoBack();
    }

    private void webViewGoBack() {
        HeaderViewDate headerViewDate = findViewById(R.id.headerViewDate);
        headerViewDate.getHeaderMiddleText().setText("生活");
        headerViewDate.getHeaderLeftImage().setImageResource(R.mipmap.huadongqian_zuojiantou_bg);
        headerViewDate.getHeaderLeftLinear().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back steps through the page history first and closes the activity only from the
                // first page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void setupWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置不显示网络文件提示
        setConnectionFileView(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                setConnectionFileView(false);
            }
        });

        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getToken() {
                // This is null before the first page starts, and isPortalPage rejects null. After
                // a redirect to another host the new URL fails the check too, so the token is
                // returned only for portal pages.
                if (!isPortalPage(currentUrl)) {
                    return null;
                }
                return AppContext.getInstance().getAppUser().getToken();
            }


            @JavascriptInterface
            public void logIn() {
                startActivity(new Intent(context, LoginActivity.class));
            }

        }, "service");

        mWebView.loadUrl(PORTAL_URL);
    }

    private static boolean isPortalPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri portal = Uri.parse(PORTAL_URL);
        // Uri.getPort gives -1 when no port is written. A path on the portal host therefore
        // matches because both ports are -1, while an https page fails on scheme and a page with
        // an explicit port such as 8080 fails on port.
        return portal.getScheme().equalsIgnoreCase(page.getScheme())
                && portal.getHost().equalsIgnoreCase(page.getHost())
                && portal.getPort() == page.getPort();
    }

    /**
     * true shows the WebView and hides the no-connection layout, and false does the reverse. The
     * retry listener is attached again on every call.
     */
    private void setConnectionFileView(boolean isVisibility) {
        mWebView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        noConnectionLayout.setVisibility(!isVisibility ? View.VISIBLE : View.GONE);

        TextView noConnect = findViewById(R.id.no_connect_text);
        noConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkHttpCode("http://api-server.example:6116/api/partTime/partTimeAds/android");
            }
        });

    }

    private void setConnectionFileView(boolean isServerError, boolean isVisibility) {
        mWebView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        noConnectionLayout.setVisibility(!isVisibility ? View.VISIBLE : View.GONE);

        TextView noConnect = findViewById(R.id.no_connect_text);
        TextView noConnectPro = findViewById(R.id.no_connect_prompt);

        if (isServerError) {
            noConnectPro.setText("页面找不到啦，请稍后再试");
        }
        noConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkHttpCode("http://api-server.example:6116/api/partTime/partTimeAds/android");
            }
        });

    }

    private void checkHttpCode(String url) {
        new AsyncTask<String, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // A true result keeps the no-connection layout up with the server-error prompt.
                // With false, which doInBackground returns, setupWebView rebuilds the client and
                // bridge and reloads the portal.
                if (null != aBoolean && aBoolean) {
                    setConnectionFileView(true, false);
                } else {
                    setupWebView();
                }
            }
        }.execute(url);
    }
}
