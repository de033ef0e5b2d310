/*
 * Shows one store item's detail page in a WebView and lets the page start an order or open a link
 * externally through a JavaScript bridge named "service". initData reads the item id from the
 * intent and calls setupWebView. setupWebView installs the client and bridge, then loads a detail
 * URL built from the user's token and that id. The order call fetches the item from the store
 * manager and, on success, passes it to the order screen as a serialized extra. Load errors switch
 * to a no-connection layout whose retry path, through checkHttpCode, runs setupWebView again.
 */
package com.wellalia.campuswifi.activity.home.store;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.manager.StoreManager;
import com.wellalia.campuswifi.model.Item;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.ui.HeaderViewDate;
import com.wellalia.campuswifi.utils.StringUtils;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;

/**
 * 商品详情
 */
public class ItemDetailActivity extends BaseActivity {

    @BindView(id = R.id.header_view_date)
    private HeaderViewDate headerViewDate;

    @BindView(id = R.id.webview)
    private WebView webview;

    @BindView(id = R.id.layout_no_connection_re, click = true)
    private RelativeLayout noConnectionLayout;
    @BindView(id = R.id.no_connect_text, click = true)
    private TextView noConnect;
    @BindView(id = R.id.no_connect_prompt, click = true)
    private TextView noConnectPro;

    private StoreManager storeManager;
    KJBitmap kjp = new KJBitmap();

    private Item item;
    /**
     * Set from the "id" extra, defaulting to 1 when the intent carries none. Both the page URL and
     * the order call use it.
     */
    private Long id;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_product_detail);
        storeManager = ManagerFactory.getInstance().getStoreManager();
    }

    @Override
    public void initData() {
        id = getIntent().getLongExtra("id", 1L);
        setupWebView();
    }

    @Override
    public void initWidget() {
        headerViewDate.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headerViewDate.getHeaderMiddleText().setText("商品详情");
    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
        }
    }

    private void setupWebView() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置不显示网络文件提示
        setConnectionFileView(true);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true without loading anything keeps the WebView on the detail page
                // whenever a link tries to navigate it. External links go through openBrowser
                // instead.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                setConnectionFileView(false);
            }
        });



        webview.addJavascriptInterface(new Object() {


            @JavascriptInterface
            public void order(String itemId) {
                // Bridge methods run off the UI thread, so the dialog is shown and hidden through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
                // Looks up the item for the id this activity was opened with.
                storeManager.getItemDetail(id, new HttpRequestListener() {
                    @Override
                    public void onResponse(Result result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideDialog();
                            }
                        });
                        if (result.isSuccess()) {
                            Intent intent = new Intent(aty, ItemOrderDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // The fetched Item travels as a Serializable extra under the "item"
                            // key.
                            bundle.putSerializable("item", (Item)result.getObject());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // A reason of "302" opens the login screen, and any other reason is
                            // shown as a toast.
                            if ("302".equals(result.getReason())) {
                                showActivity(aty, LoginActivity.class);
                            } else {
                                Toast.makeText(context, result.getReason(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }

            @JavascriptInterface
            public void openBrowser(String url) {
                Uri uri = Uri.parse(url);
                // ACTION_VIEW lets the system choose an app, such as a browser, to open the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }, "service");
        // A blank token puts the literal text "null" in the token segment, so logged-out users
        // still get a URL of the same shape. For example, a blank token with id 42 gives "null" in
        // that segment and 42 as the id parameter.
        boolean loggedOut = StringUtils.isBlank(AppContext.getInstance().getAppUser().getToken());
        String url = "http://api-server.example:6116/api/store/detail/" + (loggedOut ? "null" : AppContext.getInstance().getAppUser().getToken()) + "/android?id=" + id;
        webview.loadUrl(url);
    }

    /**
     * true shows the WebView and hides the no-connection layout, and false does the reverse. The
     * retry listener is attached again on every call.
     */
    private void setConnectionFileView(boolean isVisibility) {
        webview.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        noConnectionLayout.setVisibility(!isVisibility ? View.VISIBLE : View.GONE);
        noConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkHttpCode("http://api-server.example:6116/home/android");
            }
        });

    }

    private void setConnectionFileView(boolean isServerError, boolean isVisibility) {
        webview.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        noConnectionLayout.setVisibility(!isVisibility ? View.VISIBLE : View.GONE);
        if (isServerError) {
            noConnectPro.setText("页面找不到啦，请稍后再试");
        }
        noConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkHttpCode("http://api-server.example:6116/home/android");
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
                // With false from doInBackground, setupWebView runs again. It reinstalls the
                // client and bridge and reloads the detail URL with the token as it stands now.
                if (null != aBoolean && aBoolean) {
                    setConnectionFileView(true, false);
                } else {
                    setupWebView();
                }
            }
        }.execute(url);
    }
}
