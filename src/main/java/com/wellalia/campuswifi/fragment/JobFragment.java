/*
 * Hosts a web page in the fragment and lets that page open native screens through a JavaScript
 * bridge registered as "service". setupWebView enables JavaScript and shows the web view. It
 * installs a client that blocks link navigation and swaps to the no-connection layout on load
 * errors, then loads the page. The retry text on that layout calls checkHttpCode, whose background
 * step returns false, so a retry always ends in setupWebView running again and reloading the page.
 */
package com.wellalia.campuswifi.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.WebActivity;
import com.wellalia.campuswifi.activity.home.store.ItemDetailActivity;
import com.wellalia.campuswifi.activity.parttime.PartTimeDetailActivity;

//
// 闲赚页面
//
public class JobFragment extends BaseFragment {

    /**
     * The web view and noConnectionLayout are toggled together, so exactly one of them is visible
     * at a time.
     */
    private WebView mWebView;
    private RelativeLayout noConnectionLayout;

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(homeActivity, R.layout.fragment_web, null);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        // Both views must be found before setupWebView, which toggles them immediately.
        mWebView = fragmentRootView.findViewById(R.id.home_webview);
        noConnectionLayout = fragmentRootView.findViewById(R.id.layout_no_connection_re);
        setupWebView();
    }

    private void setupWebView() {

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Showing the web view before loading makes a retry hide the no-connection layout again;
        // onReceivedError flips it back if the load fails.
        setConnectionFileView(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true marks every URL as handled, so links inside the page never
                // navigate the view and the page must use the bridge instead.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error replaces the web view with the no-connection layout and arms its
                // retry handler.
                setConnectionFileView(false);
            }
        });

        // Page scripts reach these methods as service.openDetail and service.openUrl; only methods
        // carrying @JavascriptInterface are exposed.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void openDetail(String targetType, String targetId) {
                // "Item" and "PartTime" open their detail screens with the id as a Long, and any
                // other type shows a toast naming it; targetId must parse as a long or new Long
                // throws NumberFormatException.
                switch (targetType) {
                    case "Item": {
                        Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
                        intent.putExtra("id", new Long(targetId));
                        startActivity(intent);
                        break;
                    }
                    case "PartTime": {
                        Intent intent = new Intent(getActivity(), PartTimeDetailActivity.class);
                        intent.putExtra("id", new Long(targetId));
                        startActivity(intent);
                        break;
                    }
                    default:
                        Toast.makeText(getActivity(), "类型错误。错误类型=" + targetType, Toast.LENGTH_SHORT).show();
                }
            }

            @JavascriptInterface
            public void openUrl(String title, String url) {
                // Title and URL are passed to WebActivity unchanged.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }

        }, "service");

        String url = "http://api.example:6116/home/ads/android";
        mWebView.loadUrl(url);
    }

    /**
     * Each call re-registers the retry listener, replacing the previous one.
     */
    private void setConnectionFileView(boolean isVisibility) {
        mWebView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        noConnectionLayout.setVisibility(isVisibility ? View.GONE : View.VISIBLE);
        TextView noConnect = fragmentRootView.findViewById(R.id.no_connect_text);
        noConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkHttpCode("http://api.example:6116/api/partTime/partTimeAds/android");
            }
        });
    }

    /**
     * Same toggle, but also sets the server-error prompt when isServerError is true; it is reached
     * only from checkHttpCode's true branch.
     */
    private void setConnectionFileView(boolean isServerError, boolean isVisibility) {
        mWebView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        noConnectionLayout.setVisibility(isVisibility ? View.GONE : View.VISIBLE);
        TextView noConnect = fragmentRootView.findViewById(R.id.no_connect_text);
        TextView noConnectPro = fragmentRootView.findViewById(R.id.no_connect_prompt);
        if (isServerError)
            noConnectPro.setText("页面找不到啦，请稍后再试");
        noConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkHttpCode("http://api.example:6116/api/partTime/partTimeAds/android");
            }
        });
    }

    /**
     * The URL is handed to execute, but doInBackground ignores its params.
     */
    private void checkHttpCode(String url) {
        new AsyncTask<String, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The null check guards unboxing; false or null reruns setupWebView, which shows
                // the web view and reloads.
                if (aBoolean != null && aBoolean)
                    setConnectionFileView(true, false);
                else
                    setupWebView();
            }
        }.execute(url);
    }
}
