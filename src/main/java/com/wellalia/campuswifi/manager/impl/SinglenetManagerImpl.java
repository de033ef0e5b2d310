/*
 * Wraps five campus network endpoints (phone binding, binding verification, DNU experience, DNU
 * acknowledgement and DNU area list), each as a single asynchronous HTTP call whose reply becomes
 * a Result passed to the caller's listener. Every method builds a fresh KJHttp client and params,
 * then sends a JSON body (bind, bindCheck, dnuExperience), a form post (dnuAck) or a GET
 * (dnuArea). All five apply the same state-code mapping: "0" is success, "302" is a failure whose
 * message is the code itself, and any other code is a failure carrying stateDesc. Null replies,
 * JSON errors and transport failures all become a failure with one fixed message, and the methods
 * share no state, so they can be called in any order.
 */
package com.wellalia.campuswifi.manager.impl;

import com.google.gson.Gson;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.SinglenetManager;
import com.wellalia.campuswifi.model.DnuArea;
import com.wellalia.campuswifi.model.ExperienceRequest;
import com.wellalia.campuswifi.model.ExperienceResponse;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.utils.MyHttpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 校园网络相关接口实现类
 */

public class SinglenetManagerImpl implements SinglenetManager {
	@Override
	public void bind(String telPhone, final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		// The body is a JSON object with the phone number and a fixed appType of "android", then
		// serialised as a string into the request's JSON params.
		JSONObject input = new JSONObject();
		try {
			input.put("telPhone", telPhone);
			input.put("appType", "android");
		} catch (Exception e) {
			listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
		}
		params.putJsonParams(input.toString());
		// onSuccess receives the reply as a JSONObject, which may be null and is checked first.
		kjh.jsonPost("http://api.campus.example:6116/api/sn/bind", params, false, new MyHttpCallBack(){
			@Override
			public void onSuccess(JSONObject json) {
				if (json != null) {
					try {
						String code = json.getString("stateCode");
						// A missing stateCode makes getString throw JSONException, which the catch
						// turns into the generic failure; success carries an empty message and no
						// payload.
						if ("0".equals(code)) {
							listener.onResponse(new Result(Result.ReturnValue.SUCCESS, ""));
						} else if (code.equals("302")) {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateCode")));
						} else {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
						}
					} catch (JSONException e) {
						//此处有异常，返回失败
						listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				} else {
					listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
			}
		});
	}

	@Override
	public void bindCheck(String telPhone, String vcode, final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		JSONObject input = new JSONObject();
		try {
			input.put("telPhone", telPhone);
			// Same body shape as bind plus the verification code under the key "verCode"; the
			// reply handling matches bind, and success again carries no payload.
			input.put("verCode", vcode);
			input.put("appType", "android");
		} catch (Exception e) {
			listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
		}
		params.putJsonParams(input.toString());
		kjh.jsonPost("http://api.campus.example:6116/api/sn/bind/check", params, false, new MyHttpCallBack(){
			@Override
			public void onSuccess(JSONObject json) {
				if (json != null) {
					try {
						String code = json.getString("stateCode");
						if ("0".equals(code)) {
							listener.onResponse(new Result(Result.ReturnValue.SUCCESS, ""));
						} else if (code.equals("302")) {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateCode")));
						} else {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
						}
					} catch (JSONException e) {
						//此处有异常，返回失败
						listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				} else {
					listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
			}
		});
	}

	@Override
	public void dnuExperience(ExperienceRequest bean, final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		JSONObject input = new JSONObject();
		Gson gson = new Gson();
		try {
			// The bean is serialised by Gson and re-parsed into a JSONObject, so its Gson field
			// names become the keys of the JSON body.
			input = new JSONObject(gson.toJson(bean));
		} catch (Exception e) {
			listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
		}
		params.putJsonParams(input.toString());
		kjh.jsonPost("http://api.campus.example:6116/api/dnu/experience", params, false, new MyHttpCallBack(){
			@Override
			public void onSuccess(JSONObject json) {
				if (json != null) {
					try {
						String code = json.getString("stateCode");
						if ("0".equals(code)) {
							// The data field is read as a string and decoded by the same Gson
							// instance into an ExperienceResponse, which becomes the Result's
							// payload; a missing data field throws JSONException and ends in the
							// generic failure.
							String jsonString = json.getString("data");
							ExperienceResponse response = gson.fromJson(jsonString, ExperienceResponse.class);
							listener.onResponse(new Result(Result.ReturnValue.SUCCESS, "", response));
						} else if (code.equals("302")) {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateCode")));
						} else {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
						}
					} catch (JSONException e) {
						//此处有异常，返回失败
						listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				} else {
					listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
			}
		});
	}

	@Override
	public void dnuAck(String ack, final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		// Unlike the JSON-body methods, ack is sent as an ordinary form parameter through post,
		// yet the reply is decoded into the same ExperienceResponse type as dnuExperience.
		params.put("ack", ack);
		kjh.post("http://api.campus.example:6116/api/dnu/ack", params, false, new MyHttpCallBack(){
			@Override
			public void onSuccess(JSONObject json) {
				if (json != null) {
					try {
						String code = json.getString("stateCode");
						if ("0".equals(code)) {
							String jsonString = json.getString("data");
							Gson gson = new Gson();
							ExperienceResponse response = gson.fromJson(jsonString, ExperienceResponse.class);
							listener.onResponse(new Result(Result.ReturnValue.SUCCESS, "", response));
						} else if (code.equals("302")) {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateCode")));
						} else {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
						}
					} catch (JSONException e) {
						//此处有异常，返回失败
						listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				} else {
					listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
			}
		});
	}

	@Override
	public void dnuArea(final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		// The area request carries no parameters, so the params object stays empty.
		kjh.get("http://api.campus.example:6116/api/dnu/area", params, false, new MyHttpCallBack(){
			@Override
			public void onSuccess(JSONObject json) {
				if (json != null) {
					try {
						String code = json.getString("stateCode");
						if ("0".equals(code)) {
							// data must be a JSON array; getJSONArray throws if it is missing or
							// not an array, which falls through to the catch.
							JSONArray array = json.getJSONArray("data");
							Gson gson = new Gson();
							List<DnuArea> list = new ArrayList<DnuArea>();
							// Each element is read back as a JSON string and decoded by Gson into
							// a DnuArea, keeping the server's order; an empty array yields an
							// empty list that is still reported as SUCCESS.
							for (int i = 0; i < array.length(); i++) {
								DnuArea area = gson.fromJson(array.getString(i), DnuArea.class);
								list.add(area);
							}
							listener.onResponse(new Result(Result.ReturnValue.SUCCESS, "", list));
						} else if (code.equals("302")) {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateCode")));
						} else {
							listener.onResponse(new Result(Result.ReturnValue.FAILURE, json.getString("stateDesc")));
						}
					} catch (JSONException e) {
						//此处有异常，返回失败
						listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				} else {
					listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				// As in the other methods, errorNo and strMsg go only to the superclass, and the
				// listener gets the fixed message.
				super.onFailure(errorNo, strMsg);
				listener.onResponse(new Result(Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
			}
		});
	}
}
