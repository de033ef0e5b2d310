/*
 * Shows one store order and lets the user pay for it with WeChat Pay or Alipay. initData reads the
 * serialized ItemOrder from the intent and takes the item from its snapshot; initWidget then fills
 * the views from that item and the order state, so it needs initData to have set item first.
 * widgetClick keeps the two payment checkboxes as a pair and starts the chosen payment: WeChat
 * asks the server for a prepay id and sends a PayReq through msgApi, while Alipay runs PayTask on
 * a new thread and posts its results back to the UI thread. onResume shows an address held in
 * AppContext when no order was passed in.
 */
package com.wellalia.campuswifi.activity.home.store;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.wellalia.campuswifi.AppContext;
import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.activity.BaseActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.activity.mine.point.MyExchangeActivity;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.AliPayManager;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.manager.StoreManager;
import com.wellalia.campuswifi.manager.WXPayManager;
import com.wellalia.campuswifi.model.AliPayResult;
import com.wellalia.campuswifi.model.AppWeiXinRequest;
import com.wellalia.campuswifi.model.AppWeiXinResponse;
import com.wellalia.campuswifi.model.Item;
import com.wellalia.campuswifi.model.ItemOrder;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.ui.HeaderViewDate;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 商品订单详细页
 */
public class ItemOrderDetailInfoActivity extends BaseActivity {

	@BindView(id = R.id.header_view_date)
	private HeaderViewDate headerViewDate;
	@BindView(id = R.id.item_name_tv)
	private TextView item_name_tv;
	@BindView(id = R.id.money_tv)
	private TextView money_tv;
	@BindView(id = R.id.jifen_tv)
	private TextView jifen_tv;
	@BindView(id = R.id.order_detail_icon)
	private ImageView order_detail_icon;

	@BindView(id = R.id.my_address_tv, click = true)
	private TextView my_address_tv;
	@BindView(id = R.id.pay_phone_tv, click = true)
	private TextView pay_phone_tv;
	@BindView(id = R.id.pay_username_tv, click = true)
	private TextView pay_username_tv;
	@BindView(id = R.id.address_default_layout, click = true)
	private RelativeLayout address_default_layout;
	@BindView(id = R.id.address_layout, click = true)
	private LinearLayout address_layout;

	@BindView(id = R.id.pay_line)
	private LinearLayout pay_line;
	@BindView(id = R.id.express_line)
	private LinearLayout express_line;
	@BindView(id = R.id.address_line)
	private LinearLayout address_line;
	@BindView(id = R.id.express_no_tv)
	private TextView express_no_tv;
	@BindView(id = R.id.express_company_tv)
	private TextView express_company_tv;

	@BindView(id = R.id.weixinPay, click = true)
	private CheckBox weixinPay;
	@BindView(id = R.id.alipay, click = true)
	private CheckBox alipay;

	@BindView(id = R.id.item_order, click = true)
	private Button item_order;
	KJBitmap kjp = new KJBitmap();
	Item item;
	ItemOrder itemOrder;
	StoreManager storeManager;
	private WXPayManager wxPayManager;
	/**
	 * Created when the activity instance is built, so it is ready before setRootView registers the
	 * app id on it.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private String payType;
	private AliPayManager aliPayManager;
	private SweetAlertDialog pDialog;

	@Override
	public void setRootView() {
		storeManager = ManagerFactory.getInstance().getStoreManager();
		aliPayManager = ManagerFactory.getInstance().getAliPayManager();
		msgApi.registerApp("YOUR_WX_APP_ID");
		wxPayManager = ManagerFactory.getInstance().getWXPayManager();
		setContentView(R.layout.activity_order_detail);
	}

	@Override
	public void initData() {
		// With no "itemOrder" extra, both itemOrder and item stay null.
		if (getIntent().getSerializableExtra("itemOrder") != null) {
			itemOrder = (ItemOrder) getIntent().getSerializableExtra(
					"itemOrder");

			if (item == null) {
				// The shown item comes from the order's item snapshot.
				item = itemOrder.getItemSnapshot().getItemSnapShot();
			}
		}
	}

	@Override
	public void initWidget() {
		headerViewDate.setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		headerViewDate.getHeaderMiddleText().setText("订单详情");
		kjp.display(order_detail_icon, item.getItemListPic());
		item_name_tv.setText("" + item.getName());
		money_tv.setText("" + item.getPrice());

		jifen_tv.setText("" + item.getPoints());

		// A zero-price item hides the payment method row and labels the button as an exchange
		// rather than a payment.
		if (item.getPrice() == 0) {
			pay_line.setVisibility(View.GONE);

			item_order.setText("立即兑换");
		} else {
			pay_line.setVisibility(View.VISIBLE);
			item_order.setText("立即支付");
		}
		if (itemOrder != null) {
			// Any state other than "UnPay" hides both the payment row and the pay button, so only
			// unpaid orders can be paid from this screen.
			if (!"UnPay".equals(itemOrder.getState())) {
				pay_line.setVisibility(View.GONE);
				item_order.setVisibility(View.GONE);
			}

			// Express number and company are shown only for the "Shipped" state.
			if ("Shipped".equals(itemOrder.getState())) {
				express_line.setVisibility(View.VISIBLE);
				express_no_tv.setText(itemOrder.getExpressNo());
				express_company_tv.setText(itemOrder.getExpressCompany());

			}

			// Coupon items hide the address block; every other type shows the address stored on
			// the order.
			if ("Coupon".equals(item.getType())) {
				address_line.setVisibility(View.GONE);

			} else {
				address_layout.setVisibility(View.VISIBLE);
				address_default_layout.setVisibility(View.GONE);
				// The mail address is read as name&phone&address, for example "A&123&B Rd" splits
				// into three parts shown as receiver, phone and address.
				String[] address = itemOrder.getMailAddress().split("&");
				pay_username_tv.setText("收货人:" + address[0]);
				pay_phone_tv.setText(address[1]);
				my_address_tv.setText("收货地址:" + address[2]);
			}
		}

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		// CheckBox has already toggled itself when this runs. If the other box was checked, this
		// one is forced on and the other off; otherwise the toggle stands, so both boxes can end
		// up unchecked.
		case R.id.weixinPay:
			// The two checkboxes act as one radio group: picking one unchecks the other.
			if (alipay.isChecked()) {
				weixinPay.setChecked(true);
				alipay.setChecked(false);
			}
			break;
		case R.id.alipay:
			if (weixinPay.isChecked()) {
				alipay.setChecked(true);
				weixinPay.setChecked(false);
			}

			break;
		case R.id.item_order:
			// A user with no token is sent to the login screen instead of paying.
			if (!StringUtils.isEmpty(AppContext.getInstance().getAppUser()
					.getToken())) {
				// One box must be checked; it decides payType, also when it was restored with
				// the screen.
				if (!weixinPay.isChecked() && !alipay.isChecked()) {
					showAlertDialog("请选择支付方式");
					return;
				}
				// WeChat wins if both boxes are checked.
				payType = weixinPay.isChecked() ? "WeiXinPay" : "AliPay";
				switch (payType) {
				case "WeiXinPay":

					AppWeiXinRequest request = new AppWeiXinRequest();
					// Price is in yuan and the WeChat request takes fen, rounded to absorb
					// floating-point error, so 12.34 becomes 1234.
					request.setTotalFee((int) Math.round(itemOrder.getPrice() * 100));
					request.setSerialNumber(itemOrder.getSerialNumber());
					// The progress dialog stays up until the prepay response arrives, where
					// hideDialog runs before any branch.
					showDialog();

					wxPayManager.getPrePayId(request,
							new HttpRequestListener() {
								@Override
								public void onResponse(Result result) {

									hideDialog();
									if (result.isSuccess()) {
										// A successful response without a prepay object is treated
										// as a failed order: the user goes to the exchange list
										// with a toast.
										if (result.getObject() != null) {
											PayReq req = wxPayManager
													.genPayReq((AppWeiXinResponse) result
															.getObject());
											// The app id is registered again just before sendReq.
											msgApi.registerApp("YOUR_WX_APP_ID");
											msgApi.sendReq(req);
										} else {
											startActivity(new Intent(
													ItemOrderDetailInfoActivity.this,
													MyExchangeActivity.class));
											Toast.makeText(
													aty,
													"提交订单失败!",
													Toast.LENGTH_SHORT).show();
										}

									} else {
										// On a failed request the user goes to the exchange list
										// and an alert is also shown.
										startActivity(new Intent(
												ItemOrderDetailInfoActivity.this,
												MyExchangeActivity.class));
										showAlertDialog("提交订单失败");
									}
								}
							});
					break;
				case "AliPay":

					// The pay string is built from the order on the UI thread before the worker
					// thread starts, and the final local lets the Runnable capture it.
					final String payInfo = aliPayManager
							.getItemPayInfo(itemOrder);

					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {

							// 构造PayTask 对象
							PayTask alipay = new PayTask(
									ItemOrderDetailInfoActivity.this);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(payInfo);
							// pay blocks until the Alipay flow returns, then its raw result string
							// is parsed to read resultStatus.
							AliPayResult payResult = new AliPayResult(result);
							// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
							payResult.getResult();// 同步返回需要验证的信息

							String resultStatus = payResult.getResultStatus();
							// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
							if (TextUtils.equals(resultStatus, "9000")) {
								// This Runnable runs on payThread, so each toast and the success
								// screen are posted back with runOnUiThread.
								runOnUiThread(new Runnable() {
									public void run() {
										startActivity(new Intent(
												ItemOrderDetailInfoActivity.this,
												OrderSuccessActivity.class));
										Toast.makeText(
												ItemOrderDetailInfoActivity.this,
												"支付成功", Toast.LENGTH_SHORT)
												.show();
									}
								});

							} else {
								// 判断resultStatus 为非“9000”则代表可能支付失败
								// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
								if (TextUtils.equals(resultStatus, "8000")) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													ItemOrderDetailInfoActivity.this,
													"支付结果确认中",
													Toast.LENGTH_SHORT).show();
										}
									});

								} else if (TextUtils.equals(resultStatus,
										"6001")) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													ItemOrderDetailInfoActivity.this,
													"用户途中取消",
													Toast.LENGTH_SHORT).show();
										}
									});

								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													ItemOrderDetailInfoActivity.this,
													"支付失败",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
								// 支付未成功跳转到我的订单界面
								startActivity(new Intent(
										ItemOrderDetailInfoActivity.this,
										MyExchangeActivity.class));
							}
						}
					};

					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					// Each tap on the pay button with Alipay selected starts a new thread.
					payThread.start();
					break;
				}
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * onResume runs again after the user returns from picking an address, so any chosen address in
	 * AppContext replaces the shown one; an existing order keeps the address it was placed with.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Any of name, phone number and street address shows the address block.
		if (itemOrder == null && (!StringUtils.isEmpty(AppContext.getInstance().getAddress().getName())
				|| !StringUtils.isEmpty(AppContext.getInstance().getAddress()
						.getTel())
				|| !StringUtils.isEmpty(AppContext.getInstance().getAddress()
						.getAddress()))) {
			// The default empty-address layout is swapped for the filled one as soon as any of the
			// three fields is non-empty.
			address_layout.setVisibility(View.VISIBLE);
			address_default_layout.setVisibility(View.GONE);

			pay_username_tv.setText("收货人:"
					+ AppContext.getInstance().getAddress().getName());
			pay_phone_tv.setText(AppContext.getInstance().getAddress().getTel());
			my_address_tv.setText("收货地址:"
					+ AppContext.getInstance().getAddress().getAddress());
		}
	}
}
