/*
 * Uploads one image file with a single asynchronous POST and reports the outcome through the
 * listener. On stateCode "0" the Result carries the server's data string, and any other code
 * carries stateDesc. A null body, a JSON error or a transport failure all give the same fixed
 * fallback message.
 */
package com.wellalia.campuswifi.manager.impl;

import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.FileUploadManager;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.utils.MyHttpCallBack;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

public class FileUploadManagerImpl implements FileUploadManager {
    @Override
    public void imageUpload(File imageFile, final HttpRequestListener listener) {
        KJHttp kjh = new KJHttp();
        HttpParams params = new HttpParams();

        // The File object itself goes in under the "file" parameter; no user token appears in this
        // request's URL.
        params.put("file", imageFile);

        String url = "http://api.campuswifi.example:6116/imageUpload";
        kjh.post(url, params, false, new MyHttpCallBack() {
            @Override
            public void onSuccess(JSONObject json) {

                if (json != null) {
                    try {

                        String code = json.getString("stateCode");
                        if ("0".equals(code)) {
                            // The data value is read as a string and passed to the Result as its
                            // payload.
                            String imageUrl = json.getString("data");
                            listener.onResponse(new Result(Result.ReturnValue.SUCCESS, "", imageUrl));
                        } else {
                            listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
                        }
                    } catch (JSONException e) {
                        listener.onResponse(new Result(Result.ReturnValue.FAILURE, "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
                    }
                } else {
                    listener.onResponse(new Result(Result.ReturnValue.FAILURE, "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // The superclass handler runs before the listener is told; the error number and
                // message are not forwarded.
                super.onFailure(errorNo, strMsg);
                listener.onResponse(new Result(Result.ReturnValue.FAILURE,
                        "\u51fa\u73b0\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01"));
            }
        });


    }
}
