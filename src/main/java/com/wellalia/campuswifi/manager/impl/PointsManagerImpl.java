/*
 * Sends a points withdrawal request for the current app user and reports the outcome through the
 * caller's listener. The two name fields are URL-encoded as UTF-8 and sent with the point count as
 * GET parameters, the user's token forms the last path segment, and the reply's stateCode is
 * mapped to a SUCCESS or FAILURE Result.
 */
package com.wellalia.campuswifi.manager.impl;

import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.PointsManager;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.utils.MyHttpCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 积分相关业务实现类
 */

public class PointsManagerImpl implements PointsManager {
	@Override
	public void withdraw(String realName, String alipayName, Integer points, final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		try {
			// Both names are percent-encoded as UTF-8 before being added, so non-ASCII characters
			// travel as escapes; UTF-8 is a charset every Java runtime must support.
			params.put("realName", URLEncoder.encode(realName, "UTF-8"));
			params.put("alipayName", URLEncoder.encode(alipayName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// intValue() unboxes the Integer, so a null points argument throws here before any request
		// is sent.
		params.put("points", points.intValue());
		// The token is read at call time from the shared AppContext user, so a user must already
		// be set on it.
		kjh.get("http://api.campus.example:6116/api/points/withdraw/" + AppContext.getInstance().getAppUser().getToken(), params, false, new MyHttpCallBack(){
			@Override
			public void onSuccess(JSONObject json) {
				if (json != null) {
					try {
						// getString throws when stateCode is absent, and the broad catch below
						// reports that as the generic connection failure.
						String code = json.getString("stateCode");
						if ("0".equals(code)) {
							listener.onResponse(new Result(Result.ReturnValue.SUCCESS, ""));
						} else if (code.equals("302")) {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateCode")));
						} else {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
						}
					} catch (Exception e) {
						//此处有异常，返回失败
						listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				} else {
					listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				// The superclass handler runs first; the listener then gets a fixed message, so
				// errorNo and strMsg never reach the caller.
				super.onFailure(errorNo, strMsg);
				listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
			}
		});
	}
}
