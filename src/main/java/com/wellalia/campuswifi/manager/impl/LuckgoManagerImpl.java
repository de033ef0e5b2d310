/*
 * Wraps Luckgo HTTP endpoints so that each method sends one KJHttp request and turns the JSON
 * reply into a Result for the caller's HttpRequestListener. Every reply follows the same decision.
 * A stateCode of "0" parses the "data" field into a model object, a list, or nothing. "302" fails
 * with the code itself as the message, and other codes fail with "stateDesc". Transport failures,
 * a null body and parse exceptions all end in one fixed failure message. Calls that send a token
 * read it from AppContext's current user when they are invoked, and each call builds its own
 * client, params and Gson.
 */
package com.wellalia.campuswifi.manager.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.IConstant;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.LuckgoManager;
import com.wellalia.campuswifi.model.AccountChargeLog;
import com.wellalia.campuswifi.model.ItemOrder;
import com.wellalia.campuswifi.model.LuckProduct;
import com.wellalia.campuswifi.model.LuckProductHistoryItem;
import com.wellalia.campuswifi.model.LuckProductItem;
import com.wellalia.campuswifi.model.LuckProductMyItem;
import com.wellalia.campuswifi.model.LuckProductOrderRequest;
import com.wellalia.campuswifi.model.LuckSetInfo;
import com.wellalia.campuswifi.model.LuckUserProfile;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.utils.DateSerizlier;
import com.wellalia.campuswifi.utils.MyHttpCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Client for the Luckgo endpoints. Every call builds its own KJHttp and answers through the
 * listener with a Result. Except for logIn(), which has no listener, each path calls the listener
 * exactly once. A successful Result carries the parsed object or list, and a failed one carries a
 * message string.
 */
public class LuckgoManagerImpl implements LuckgoManager {

	/**
	 * Sends a GET with no parameters. On stateCode "0" it parses every element of the "data" array
	 * with a plain Gson into LuckProduct, keeping server order. For example, an array of three
	 * objects gives a SUCCESS Result with a three-item list, and an empty array gives SUCCESS with
	 * an empty list.
	 */
	@Override
	public void productList(final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		final HttpParams params = new HttpParams();

		kjh.get(IConstant.LoanServer.Luckgo_Product_List_Url, params, false,
				new MyHttpCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							try {
								// getString throws when "stateCode" is absent, so a reply without
								// it goes to the outer catch and gets the connection message.
								String code = json.getString("stateCode");
								if ("0".equals(code)) {
									Gson gson = new Gson();
									List<LuckProduct> list = new ArrayList<LuckProduct>();
									JSONArray jsonArray = null;
									// A missing or non-array "data" is caught here rather than by
									// the outer catch, so the listener gets FAILURE with an empty
									// message instead of the connection text. The return then
									// skips the SUCCESS reply below.
									try{
										jsonArray = json.getJSONArray("data");
									}catch(Exception e){
										listener.onResponse(new Result(
												Result.ReturnValue.FAILURE, ""));
										return;
									}
									if (jsonArray != null) {
										int length = jsonArray.length();
										for (int i = 0; i < length; i++) {
											// getString(i) yields the element's JSON text, which
											// Gson parses on its own. A malformed element throws
											// out of the loop into the outer catch, and the partly
											// filled list is discarded.
											LuckProduct data = gson.fromJson(
													jsonArray.getString(i),
													LuckProduct.class);
											list.add(data);
										}
									}
									listener.onResponse(new Result(
											Result.ReturnValue.SUCCESS, "",
											list));
								} else if (code.equals("302")) {
									// With "302" the Result's message is the string "302" itself,
									// not a description, so this case can be told apart from
									// failures that carry "stateDesc".
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else {
									// Any other non-zero code uses the server's "stateDesc" as the
									// message. If that field is missing, getString throws and the
									// outer catch replaces it with the connection message.
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateDesc")));
								}
							} catch (Exception e) {
								// This catch covers JSONException from reading "stateCode" or
								// "stateDesc", and any exception thrown while Gson parses the
								// payload.
								listener.onResponse(new Result(
										Result.ReturnValue.FAILURE,
										"出现异常，无法连接到服务器！"));
							}
						} else {
							// A null body is treated the same as a transport failure.
							listener.onResponse(new Result(
									Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						// The base callback runs first. errorNo and strMsg are not passed on, so
						// the listener sees only the fixed connection message whatever the cause.
						super.onFailure(errorNo, strMsg);
						listener.onResponse(new Result(
								Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				});
	}

	/**
	 * Same flow as productList, but it sends the page number and parses each element into
	 * LuckProductHistoryItem. It uses a Gson with DateSerizlier registered, so Date fields are
	 * read by that adapter.
	 */
	@Override
	public void productHistoryList(int page, final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		final HttpParams params = new HttpParams();
		// The page number travels as the "page" parameter of the GET. For example, page 2 asks the
		// server for the second page of history.
		params.put("page", page);
		kjh.get(IConstant.LoanServer.Luckgo_Product_History_List_Url, params,
				false, new MyHttpCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							try {
								String code = json.getString("stateCode");
								if ("0".equals(code)) {
									// The Date adapter is registered because
									// LuckProductHistoryItem is parsed through it. A plain Gson,
									// as in productList, would use its default Date handling
									// instead.
									Gson gson = new GsonBuilder()
											.registerTypeAdapter(Date.class,
													new DateSerizlier())
											.create();
									List<LuckProductHistoryItem> list = new ArrayList<LuckProductHistoryItem>();
									JSONArray jsonArray = null;
									// As in productList, a non-array "data" ends in FAILURE with
									// an empty message, not in the outer catch.
									try{
										jsonArray = json.getJSONArray("data");
									}catch(Exception e){
										listener.onResponse(new Result(
												Result.ReturnValue.FAILURE, ""));
										return;
									}
									if (jsonArray != null) {
										int length = jsonArray.length();
										for (int i = 0; i < length; i++) {
											LuckProductHistoryItem data = gson
													.fromJson(
															jsonArray
																	.getString(i),
															LuckProductHistoryItem.class);
											list.add(data);
										}
									}
									listener.onResponse(new Result(
											Result.ReturnValue.SUCCESS, "",
											list));
								} else if (code.equals("302")) {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateDesc")));
								}
							} catch (Exception e) {
								listener.onResponse(new Result(
										Result.ReturnValue.FAILURE,
										"出现异常，无法连接到服务器！"));
							}
						} else {
							listener.onResponse(new Result(
									Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onResponse(new Result(
								Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				});
	}

	/**
	 * Fetches one product by putting the id straight onto the end of the item URL. For example, id
	 * 15 requests the base URL followed by "15". A null id is concatenated as the text "null". On
	 * success the Result carries a single LuckProductItem.
	 */
	@Override
	public void getProductItem(Long id, final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		final HttpParams params = new HttpParams();
		kjh.get(IConstant.LoanServer.Luckgo_Product_Item_Url + id, params,
				false, new MyHttpCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							try {
								String code = json.getString("stateCode");
								if ("0".equals(code)) {
									// getString on an object field returns its JSON text, which
									// Gson then parses into one item rather than a list.
									String jsonString = json.getString("data");
									Gson gson = new GsonBuilder()
											.registerTypeAdapter(Date.class,
													new DateSerizlier())
											.create();
									LuckProductItem item = gson.fromJson(
											jsonString, LuckProductItem.class);
									listener.onResponse(new Result(
											Result.ReturnValue.SUCCESS, "", item));
								} else if (code.equals("302")) {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateDesc")));
								}
							} catch (Exception e) {
								listener.onResponse(new Result(
										Result.ReturnValue.FAILURE,
										"出现异常，无法连接到服务器！"));
							}
						} else {
							listener.onResponse(new Result(
									Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onResponse(new Result(
								Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				});
	}

	/**
	 * Serializes the request object with Gson and re-reads it as a JSONObject. If that conversion
	 * fails, the listener gets the connection message before any request is sent. On success the
	 * Result carries the ItemOrder parsed from "data".
	 */
	@Override
	public void order(LuckProductOrderRequest order,
			final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		Gson gson = new Gson();
		JSONObject input = null;
		try {
			input = new JSONObject(gson.toJson(order));
		} catch (Exception e) {
			listener.onResponse(new Result(Result.ReturnValue.FAILURE,
					"出现异常，无法连接到服务器！"));
			return;
		}

		// The request goes as a JSON body via jsonPost, not as query parameters.
		params.putJsonParams(input.toString());
		kjh.jsonPost(IConstant.LoanServer.Luckgo_Product_Order_Url, params,
				false, new MyHttpCallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							try {
								String code = json.getString("stateCode");
								if ("0".equals(code)) {
									// This Gson and the ItemOrder local shadow the outer gson and
									// the order parameter inside the callback. The outer values
									// are not used here.
									Gson gson = new GsonBuilder()
											.registerTypeAdapter(Date.class,
													new DateSerizlier())
											.create();
									ItemOrder order = gson.fromJson(
											json.getString("data"),
											ItemOrder.class);
									listener.onResponse(new Result(
											Result.ReturnValue.SUCCESS, "",
											order));
								} else if (code.equals("302")) {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else if (code.equals("-2")) {
									// "-2" is handled like "302": the message is the code string
									// itself, not "stateDesc".
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateDesc")));
								}
							} catch (Exception e) {
								listener.onResponse(new Result(
										Result.ReturnValue.FAILURE,
										"出现异常，无法连接到服务器！"));
							}
						} else {
							listener.onResponse(new Result(
									Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onResponse(new Result(
								Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				});
	}

	/**
	 * Lists the current user's records page by page, sending both "token" and "page". On success
	 * it parses each "data" element into LuckProductMyItem with the Date-aware Gson.
	 */
	@Override
	public void luckRecord(int page, final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		final HttpParams params = new HttpParams();
		// getAppUser() is dereferenced before the request is built, so this method needs
		// AppContext to hold a user when it is called.
		params.put("token", AppContext.getInstance().getAppUser().getToken());
		params.put("page", page);
		kjh.get(IConstant.LoanServer.Luckgo_Product_Luck_Record_Url, params,
				false, new MyHttpCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							try {
								String code = json.getString("stateCode");
								if ("0".equals(code)) {
									Gson gson = new GsonBuilder()
											.registerTypeAdapter(Date.class,
													new DateSerizlier())
											.create();
									List<LuckProductMyItem> list = new ArrayList<LuckProductMyItem>();
									JSONArray jsonArray = null;
									try{
										// A non-array "data" gives FAILURE with an empty message,
										// as in the other list calls.
										jsonArray = json.getJSONArray("data");
									}catch(Exception e){
										listener.onResponse(new Result(
												Result.ReturnValue.FAILURE, ""));
										return;
									}
									if (jsonArray != null) {
										int length = jsonArray.length();
										for (int i = 0; i < length; i++) {
											LuckProductMyItem data = gson
													.fromJson(
															jsonArray
																	.getString(i),
															LuckProductMyItem.class);
											list.add(data);
										}
									}
									listener.onResponse(new Result(
											Result.ReturnValue.SUCCESS, "",
											list));
								} else if (code.equals("302")) {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateDesc")));
								}
							} catch (Exception e) {
								listener.onResponse(new Result(
										Result.ReturnValue.FAILURE,
										"出现异常，无法连接到服务器！"));
							}
						} else {
							listener.onResponse(new Result(
									Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onResponse(new Result(
								Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				});
	}

	/**
	 * Sends the login GET with the user's token and ignores the reply. onSuccess does nothing, and
	 * onFailure only runs the base callback, so the caller gets no signal either way.
	 */
	@Override
	public void logIn() {
		KJHttp kjh = new KJHttp();
		final HttpParams params = new HttpParams();
		params.put("token", AppContext.getInstance().getAppUser().getToken());
		kjh.get(IConstant.LoanServer.Luckgo_Login_Url, params, false,
				new MyHttpCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
					}
				});
	}

	/**
	 * Same login request, but it reports the outcome to the listener. Success carries no data
	 * object, only the SUCCESS value and an empty message.
	 */
	@Override
	public void logIn(final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		final HttpParams params = new HttpParams();
		// The token is read at call time, so a token changed later does not affect a request
		// already built.
		params.put("token", AppContext.getInstance().getAppUser().getToken());
		kjh.get(IConstant.LoanServer.Luckgo_Login_Url, params, false,
				new MyHttpCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							try {
								String code = json.getString("stateCode");
								if ("0".equals(code)) {
									// Any "data" in the login reply is not read; only "stateCode"
									// decides the Result.
									listener.onResponse(new Result(
											Result.ReturnValue.SUCCESS, ""));
								} else if (code.equals("302")) {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateDesc")));
								}
							} catch (Exception e) {
								listener.onResponse(new Result(
										Result.ReturnValue.FAILURE,
										"出现异常，无法连接到服务器！"));
							}
						} else {
							listener.onResponse(new Result(
									Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onResponse(new Result(
								Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				});
	}

	/**
	 * Fetches the current user's profile using the token. "data" is read as JSON text and parsed
	 * into one LuckUserProfile with the Date-aware Gson.
	 */
	@Override
	public void userProfile(final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		final HttpParams params = new HttpParams();
		// As in the other token calls, getAppUser() must be non-null here, because the token is
		// read before any callback exists.
		params.put("token", AppContext.getInstance().getAppUser().getToken());
		kjh.get(IConstant.LoanServer.Luckgo_Profile_Url, params, false,
				new MyHttpCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							try {
								String code = json.getString("stateCode");
								if ("0".equals(code)) {
									String jsonString = json.getString("data");
									Gson gson = new GsonBuilder()
											.registerTypeAdapter(Date.class,
													new DateSerizlier())
											.create();
									LuckUserProfile profile = gson.fromJson(
											jsonString, LuckUserProfile.class);
									listener.onResponse(new Result(
											Result.ReturnValue.SUCCESS, "",
											profile));
								} else if (code.equals("302")) {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateDesc")));
								}
							} catch (Exception e) {
								listener.onResponse(new Result(
										Result.ReturnValue.FAILURE,
										"出现异常，无法连接到服务器！"));
							}
						} else {
							listener.onResponse(new Result(
									Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onResponse(new Result(
								Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				});
	}

	/**
	 * Posts the LuckSetInfo object as a JSON body built by Gson serialization. Success carries no
	 * payload, and failure codes follow the same "302"/"stateDesc" rule as the other calls.
	 */
	@Override
	public void info(LuckSetInfo info, final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		Gson gson = new Gson();
		JSONObject input = null;
		try {
			// A serialization or JSONObject parse failure is reported with the connection message
			// and no request is sent.
			input = new JSONObject(gson.toJson(info));
		} catch (Exception e) {
			listener.onResponse(new Result(Result.ReturnValue.FAILURE,
					"出现异常，无法连接到服务器！"));
			return;
		}

		params.putJsonParams(input.toString());
		kjh.jsonPost(IConstant.LoanServer.Luckgo_Info_Url, params, false,
				new MyHttpCallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							try {
								String code = json.getString("stateCode");
								if ("0".equals(code)) {
									listener.onResponse(new Result(
											Result.ReturnValue.SUCCESS, ""));
								} else if (code.equals("302")) {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateDesc")));
								}
							} catch (Exception e) {
								listener.onResponse(new Result(
										Result.ReturnValue.FAILURE,
										"出现异常，无法连接到服务器！"));
							}
						} else {
							listener.onResponse(new Result(
									Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onResponse(new Result(
								Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				});
	}

	/**
	 * Sends a GET with no parameters for the school list. Each "data" element is taken with
	 * getString rather than Gson, so the SUCCESS Result holds a List of String in server order.
	 */
	@Override
	public void schoolList(final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		final HttpParams params = new HttpParams();
		kjh.get(IConstant.LoanServer.Luckgo_SchoolList_Url, params, false,
				new MyHttpCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							try {
								String code = json.getString("stateCode");
								if ("0".equals(code)) {
									List<String> list = new ArrayList<String>();
									JSONArray jsonArray = null;
									// A missing or non-array "data" gives FAILURE with an empty
									// message instead of reaching the outer catch.
									try{
										jsonArray = json.getJSONArray("data");
									}catch(Exception e){
										listener.onResponse(new Result(
												Result.ReturnValue.FAILURE, ""));
										return;
									}
									if (jsonArray != null) {
										int length = jsonArray.length();
										for (int i = 0; i < length; i++) {
											String data = jsonArray.getString(i);
											list.add(data);
										}
									}
									listener.onResponse(new Result(
											Result.ReturnValue.SUCCESS, "",
											list));
								} else if (code.equals("302")) {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateDesc")));
								}
							} catch (Exception e) {
								listener.onResponse(new Result(
										Result.ReturnValue.FAILURE,
										"出现异常，无法连接到服务器！"));
							}
						} else {
							listener.onResponse(new Result(
									Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						listener.onResponse(new Result(
								Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				});
	}

	/**
	 * Builds the JSON body by hand with "token" and "chargeItem", then posts it. On stateCode "0"
	 * the Result carries an AccountChargeLog parsed from "data" with the Date-aware Gson.
	 */
	@Override
	public void walletCharge(Long chargeItem, final HttpRequestListener listener) {
		KJHttp kjh = new KJHttp();
		final HttpParams params = new HttpParams();
		JSONObject input = new JSONObject();
		try {
			// Only JSONException from these puts is caught here, and it returns before any request
			// is sent.
			input.put("token", AppContext.getInstance().getAppUser().getToken());
			input.put("chargeItem", chargeItem);
		} catch (JSONException e) {
			listener.onResponse(new Result(Result.ReturnValue.FAILURE,
					"出现异常，无法连接到服务器！"));
			return;
		}
		// The hand-built body is sent through jsonPost, the same way order and info send their
		// Gson-built bodies.
		params.putJsonParams(input.toString());
		kjh.jsonPost(IConstant.LoanServer.Luckgo_Wallet_Gharge_Url, params,
				false, new MyHttpCallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							try {
								String code = json.getString("stateCode");
								if ("0".equals(code)) {
									Gson gson = new GsonBuilder()
											.registerTypeAdapter(Date.class,
													new DateSerizlier())
											.create();
									// "data" is expected to be a single object. A string that Gson
									// cannot parse into AccountChargeLog throws into the catch
									// below and gives the connection message.
									AccountChargeLog chargeLog = gson.fromJson(
											json.getString("data"),
											AccountChargeLog.class);
									listener.onResponse(new Result(
											Result.ReturnValue.SUCCESS, "",
											chargeLog));
								} else if (code.equals("302")) {
									// As elsewhere, "302" puts the code itself in the message
									// instead of "stateDesc".
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateCode")));
								} else {
									listener.onResponse(new Result(
											Result.ReturnValue.FAILURE, json
													.getString("stateDesc")));
								}
							} catch (Exception e) {
								listener.onResponse(new Result(
										Result.ReturnValue.FAILURE,
										"出现异常，无法连接到服务器！"));
							}
						} else {
							listener.onResponse(new Result(
									Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						// Transport failure here also drops errorNo and strMsg, so the caller
						// cannot tell a network error from a parse error by the message.
						listener.onResponse(new Result(
								Result.ReturnValue.FAILURE, "出现异常，无法连接到服务器！"));
					}
				});
	}

}
