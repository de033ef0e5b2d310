/*
 * Shows an order summary for the Item passed in the "item" extra and places the order, either as a
 * free points exchange or paid through Alipay or WeChat Pay. initWidget fills in the summary,
 * hiding the payment block for zero-priced items and the address block for coupons. onResume shows
 * the shipping address held in AppContext. The order button checks login, address and payment
 * choice, asks for confirmation and then calls StoreManager.order. The returned ItemOrder is
 * either finished at once (price 0) or handed to the chosen payment flow, with payType carrying
 * the choice from the click to the asynchronous response.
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
import com.wellalia.campuswifi.activity.AddressManageActivity;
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

public class ItemOrderDetailActivity extends BaseActivity {
    @BindView(id = R.id.jifen_tv) private TextView jifen_tv;
    @BindView(id = R.id.money_tv) private TextView money_tv;
    @BindView(id = R.id.item_name_tv) private TextView item_name_tv;
    @BindView(id = R.id.header_view_date) private HeaderViewDate headerViewDate;
    @BindView(id = R.id.order_detail_icon) private ImageView order_detail_icon;
    @BindView(id = R.id.pay_line) private LinearLayout pay_line;
    @BindView(id = R.id.address_line) private LinearLayout address_line;
    /**
     * click = true sends clicks on this and the following views to widgetClick.
     */
    @BindView(click = true, id = R.id.alipay) private CheckBox alipay;
    @BindView(click = true, id = R.id.weixinPay) private CheckBox weixinPay;
    @BindView(click = true, id = R.id.item_order) private Button item_order;
    @BindView(click = true, id = R.id.my_address_tv) private TextView my_address_tv;
    @BindView(click = true, id = R.id.pay_username_tv) private TextView pay_username_tv;
    @BindView(click = true, id = R.id.pay_phone_tv) private TextView pay_phone_tv;
    @BindView(click = true, id = R.id.address_layout) private LinearLayout address_layout;
    @BindView(click = true, id = R.id.address_default_layout) private RelativeLayout address_default_layout;
    Item item;
    /**
     * Either "WeiXinPay" or "AliPay". It is set only for priced items once the order button's
     * checks pass, and it is read by the switch in the order callback.
     */
    private String payType;
    KJBitmap kjp=new KJBitmap();
    /**
     * The confirmation dialog; a new one is built on each press of the order button.
     */
    private SweetAlertDialog pDialog;
    StoreManager storeManager;
    private AliPayManager aliPayManager;
    /**
     * The WeChat API handle, built with this activity as context; it is registered with the app id
     * in setRootView and again just before each payment request is sent.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this,null);
    private WXPayManager wxPayManager;

    @Override
    public void setRootView() {
        storeManager=ManagerFactory.getInstance().getStoreManager();
        aliPayManager=ManagerFactory.getInstance().getAliPayManager();
        msgApi.registerApp("YOUR_WX_APP_ID");
        wxPayManager = ManagerFactory.getInstance().getWXPayManager();
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    public void initData() {
        // Every later step reads this item (summary, price and type checks, order id), so the
        // activity depends on the extra being present.
        item= (Item) getIntent().getSerializableExtra("item");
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
        // Concatenating with "" turns name, price and points into text for the summary.
        kjp.display(order_detail_icon,item.getItemListPic());
        item_name_tv.setText(""+item.getName());
        money_tv.setText(""+item.getPrice());
        jifen_tv.setText(""+item.getPoints());
        // A price of exactly 0 means an exchange for points only. The same test decides whether
        // the order button asks for a payment method and how the order response is handled.
        if(item.getPrice()==0) {
            pay_line.setVisibility(View.GONE);
            item_order.setText("立即兑换");
        }else {
            pay_line.setVisibility(View.VISIBLE);
            item_order.setText("立即支付");
        }
        // Coupons need no shipping address, so the address block is hidden; the order button also
        // skips the address check and sends an empty mail address for them.
        if("Coupon".equals(item.getType())) {
            address_line.setVisibility(View.GONE);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            // Both address areas act the same: with a login token they open AddressManageActivity,
            // without one LoginActivity.
            case R.id.address_layout:
                if(!StringUtils.isEmpty(AppContext.getInstance().getAppUser().getToken()))
                    startActivity(new Intent(context,AddressManageActivity.class));
                else startActivity(new Intent(context,LoginActivity.class));
                break;
            case R.id.address_default_layout:
                if(!StringUtils.isEmpty(AppContext.getInstance().getAppUser().getToken()))
                    startActivity(new Intent(context,AddressManageActivity.class));
                else startActivity(new Intent(context,LoginActivity.class));
                break;
            // These checkboxes are kept mutually exclusive by hand; the order button reads payType
            // off the checked one.
            case R.id.weixinPay:
                // The CheckBox has already toggled itself when the click arrives. If Alipay was
                // checked, WeChat is forced on and Alipay off. Otherwise the box just toggles, so
                // clicking the only checked box leaves none checked, which the order button then
                // rejects.
                if(alipay.isChecked()) {
                    weixinPay.setChecked(true);
                    alipay.setChecked(false);
                }
                break;
            case R.id.alipay:
                if(weixinPay.isChecked()) {
                    alipay.setChecked(true);
                    weixinPay.setChecked(false);
                }
                break;
            case R.id.item_order:
                // An empty token means the user is not logged in, and the button opens
                // LoginActivity instead of ordering.
                if(!StringUtils.isEmpty(AppContext.getInstance().getAppUser().getToken())){
                    String mailAddress;
                    // A shipping address is required only for items that are not coupons: the
                    // name, phone number and street address must all be filled in.
                    if(!"Coupon".equals(item.getType())
                            &&(StringUtils.isEmpty(AppContext.getInstance().getAddress().getName())
                            ||StringUtils.isEmpty(AppContext.getInstance().getAddress().getTel())
                            ||StringUtils.isEmpty(AppContext.getInstance().getAddress().getAddress()))) {
                        // The break leaves the switch, so nothing is submitted until an address is
                        // chosen.
                        showAlertDialog("请选择收货地址");
                        break;
                    }
                    if("Coupon".equals(item.getType())) {
                        mailAddress="";
                    } else {
                        // The three address parts are joined with "&"; for example name "A", phone
                        // "123" and address "B St" give "A&123&B St".
                        mailAddress=AppContext.getInstance().getAddress().getName()
                                +"&"+AppContext.getInstance().getAddress().getTel()+"&"
                                +AppContext.getInstance().getAddress().getAddress();
                    }

                    // Only priced items need a payment method; a zero-priced exchange goes
                    // straight to confirmation.
                    if(item.getPrice()!=0) {
                        if(!weixinPay.isChecked()&&!alipay.isChecked()){
                            showAlertDialog("请选择支付方式");
                            break;
                        }
                        // The checked box decides, also when it was restored with the screen.
                        payType=weixinPay.isChecked()?"WeiXinPay":"AliPay";
                    }
                    pDialog = new SweetAlertDialog(aty, SweetAlertDialog.NORMAL_TYPE);
                    final String finalMailAddress = mailAddress;
                    pDialog.setTitleText("确认提交订单吗？")
                            .setConfirmText("确定")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The confirmation dialog is dismissed; the next order attempt
                                    // makes a new one.
                                    pDialog.dismiss();
                                    // The loading dialog covers the order request, and hideDialog
                                    // is the first step of its response.
                                    showDialog();
                                    // Orders a quantity of 1 of this item, with the mail address
                                    // built above.
                                    storeManager.order(item.getId(), finalMailAddress, 1, new HttpRequestListener() {
                                        @Override
                                        public void onResponse(Result result) {
                                            hideDialog();
                                                if(result.isSuccess()){
                                                        final ItemOrder order= (ItemOrder) result.getObject();
                                                        // A zero-priced order needs no payment and goes
                                                        // straight to OrderSuccessActivity.
                                                        if(item.getPrice()==0){
                                                            startActivity(new Intent(ItemOrderDetailActivity.this,OrderSuccessActivity.class));
                                                            Toast.makeText(ItemOrderDetailActivity.this,"兑换成功",Toast.LENGTH_SHORT).show();
                                                        }else {
                                                            // payType was set from the checked box before the
                                                            // confirmation dialog opened.
                                                            switch (payType){
                                                                case "AliPay":
                                                                    // AliPayManager builds the payment string from the
                                                                    // created order.
                                                                    final String payInfo = aliPayManager.getItemPayInfo(order);
                                                                    Runnable payRunnable = new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // 构造PayTask 对象
                                                                            PayTask alipay = new PayTask(ItemOrderDetailActivity.this);
                                                                            // 调用支付接口，获取支付结果
                                                                            String result = alipay.pay(payInfo);
                                                                            // AliPayResult parses the raw string returned by the
                                                                            // payment call, and only its status code is examined
                                                                            // below.
                                                                            AliPayResult payResult = new AliPayResult(result);
                                                                            String resultStatus = payResult.getResultStatus();
                                                                            // 判断resultStatus 为"9000"则代表支付成功
                                                                            if (TextUtils.equals(resultStatus, "9000")) {

                                                                                // run() executes on payThread, so each UI step is
                                                                                // posted back with runOnUiThread.
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        startActivity(new Intent(ItemOrderDetailActivity.this,OrderSuccessActivity.class));
                                                                                        Toast.makeText(ItemOrderDetailActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                });
                                                                            } else {
                                                                                // "8000"代表支付结果还在等待确认
                                                                                if (TextUtils.equals(resultStatus, "8000")) {

                                                                                    runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            Toast.makeText(ItemOrderDetailActivity.this,"支付结果确认中",Toast.LENGTH_SHORT).show();
                                                                                        }
                                                                                    });
                                                                                } else {
                                                                                    // 其他值判断为支付失败，"6001"为用户取消
                                                                                    if(TextUtils.equals(resultStatus, "6001")){

                                                                                        runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                Toast.makeText(ItemOrderDetailActivity.this,"用户途中取消",Toast.LENGTH_SHORT).show();
                                                                                            }
                                                                                        });
                                                                                    }else {

                                                                                        runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                Toast.makeText(ItemOrderDetailActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                }
                                                                                // For any status other than "9000" the exchange list
                                                                                // is opened after the toast has been posted, so
                                                                                // pending, cancelled and failed payments all end
                                                                                // there.
                                                                                startActivity(new Intent(ItemOrderDetailActivity.this,MyExchangeActivity.class));
                                                                            }
                                                                        }
                                                                    };
                                                                    // 在子线程中调用支付接口
                                                                    Thread payThread = new Thread(payRunnable);
                                                                    payThread.start();
                                                                    break;
                                                                case "WeiXinPay":
                                                                    // WeChat Pay first needs a prepay id from the
                                                                    // server, built from the order's amount and serial
                                                                    // number.
                                                                    AppWeiXinRequest request = new AppWeiXinRequest();
                                                                    // The price is converted to the smallest currency
                                                                    // unit by rounding, not truncating. For example
                                                                    // 12.34 gives 1234, and 0.29 * 100 =
                                                                    // 28.999999999999996 rounds to 29, where a plain
                                                                    // cast would give 28.
                                                                    request.setTotalFee((int) Math.round(order.getPrice() * 100));
                                                                    request.setSerialNumber(order.getSerialNumber());
                                                                    // A second loading dialog covers the prepay request,
                                                                    // and its response hides it first.
                                                                    showDialog();
                                                                    wxPayManager.getPrePayId(request, new HttpRequestListener() {
                                                                        @Override
                                                                        public void onResponse(Result result) {
                                                                            hideDialog();
                                                                            if(result.isSuccess()){
                                                                                if(result.getObject()!=null){
                                                                                    // genPayReq turns the prepay response into a PayReq,
                                                                                    // and sendReq passes it to WeChat; the payment
                                                                                    // result does not come back to this method.
                                                                                    PayReq payReq=wxPayManager.genPayReq((AppWeiXinResponse) result.getObject());
                                                                                    msgApi.registerApp("YOUR_WX_APP_ID");
                                                                                    msgApi.sendReq(payReq);
                                                                                }else {
                                                                                    // The order was already created by
                                                                                    // StoreManager.order, so on a missing prepay
                                                                                    // response or a failed request the user is sent to
                                                                                    // the exchange list with an error message.
                                                                                    startActivity(new Intent(ItemOrderDetailActivity.this,MyExchangeActivity.class));
                                                                                    Toast.makeText(aty,"提交订单失败!",Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }else {
                                                                                startActivity(new Intent(ItemOrderDetailActivity.this,MyExchangeActivity.class));
                                                                                showAlertDialog("提交订单失败");
                                                                            }
                                                                        }
                                                                    });

                                                                    break;
                                                            }
                                                        }
                                                    }else {
                                                        // A failed order shows the reason returned in the
                                                        // Result.
                                                        showAlertDialog(result.getReason());
                                                    }
                                        }
                                    });
                                }
                            })
                            .setCancelText("取消")
                            .changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    // Made non-cancelable after it is shown, so only the cancel or confirm buttons
                    // close it.
                    pDialog.show();
                    pDialog.setCancelable(false);
                }else
                    startActivity(new Intent(this,LoginActivity.class));

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The address view is refreshed on every resume so that an address picked in
        // AddressManageActivity shows up on return. Any of name, phone number and street
        // address shows the address block.
        if(!StringUtils.isEmpty(AppContext.getInstance().getAddress().getName())
                ||!StringUtils.isEmpty(AppContext.getInstance().getAddress().getTel())
                ||!StringUtils.isEmpty(AppContext.getInstance().getAddress().getAddress())) {
            // Filling in the saved address replaces the "choose an address" placeholder.
            address_layout.setVisibility(View.VISIBLE);
            address_default_layout.setVisibility(View.GONE);
            pay_username_tv.setText("收货人:"+AppContext.getInstance().getAddress().getName());
            pay_phone_tv.setText(AppContext.getInstance().getAddress().getTel());
            my_address_tv.setText("收货地址:"+AppContext.getInstance().getAddress().getAddress());
        }
    }
}
