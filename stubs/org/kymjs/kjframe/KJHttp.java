// Stand-in for KJFrameForAndroid's KJHttp (the library is not served by any package registry):
// only the calls the app makes. Each request runs on a background thread and its callback is
// delivered on the main thread, as the app's screens expect.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJHttp {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "KJHttp");
        thread.setDaemon(true);
        return thread;
    });
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** GET with the parameters in the query string; useCache is accepted and ignored. */
    public void get(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        String query = params.urlEncoded();
        request("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, null, callBack);
    }

    /** POST of the parameters as a form. */
    public void post(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        request("POST", url, "application/x-www-form-urlencoded", params.urlEncoded(), callBack);
    }

    /** POST of the parameters' JSON body. */
    public void jsonPost(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        request("POST", url, "application/json; charset=UTF-8", params.getJsonParams(), callBack);
    }

    private void request(String method, String url, String contentType, String body, HttpCallBack callBack) {
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    String message = connection.getResponseMessage();
                    MAIN.post(() -> callBack.onFailure(code, message));
                    return;
                }
                String text = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
                MAIN.post(() -> callBack.onSuccess(text));
            } catch (Exception e) {
                MAIN.post(() -> callBack.onFailure(-1, e.toString()));
            }
        });
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
