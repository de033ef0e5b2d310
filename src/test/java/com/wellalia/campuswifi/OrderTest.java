/*
 * Robolectric tests of the store's order flow: opening an item's order screen from the detail web
 * page, exchanging points-only items, and paying priced orders with Alipay or WeChat. They also
 * cover the paged list of the user's orders and the order detail screen. Payment SDK classes are
 * shadowed: PayTask returns an answer the test sets, and the WeChat API records the PayReq it is
 * sent and pays nothing. Server state is read through ManagerFactory's store manager, whose
 * asynchronous answers fetch waits on, so tests can check points, point logs and orders after each
 * screen action.
 */
package com.wellalia.campuswifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellalia.campuswifi.activity.AddressManageActivity;
import com.wellalia.campuswifi.activity.HomeActivity;
import com.wellalia.campuswifi.activity.home.store.ItemDetailActivity;
import com.wellalia.campuswifi.activity.home.store.ItemOrderDetailActivity;
import com.wellalia.campuswifi.activity.home.store.ItemOrderDetailInfoActivity;
import com.wellalia.campuswifi.activity.home.store.OrderSuccessActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.activity.mine.point.MyExchangeActivity;
import com.wellalia.campuswifi.listener.HttpRequestListener;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.model.Address;
import com.wellalia.campuswifi.model.Item;
import com.wellalia.campuswifi.model.ItemOrder;
import com.wellalia.campuswifi.model.MyPoint;
import com.wellalia.campuswifi.model.PageListResponse;
import com.wellalia.campuswifi.model.PointsChangeLog;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.ui.HeaderViewDate;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChatRecorder applies to every test, AlipayAnswer only to the one test that declares it; the
 * listed SDK packages are instrumented so that their classes can be shadowed.
 */
@Config(shadows = OrderTest.WeChatRecorder.class,
        instrumentedPackages = {"com.baidu.mobstat", "com.alipay.sdk", "com.tencent.mm.sdk"})
public class OrderTest extends ScreenTest {
    // Mail address in the name&tel&address form that orders store; tests compare it with what the
    // server keeps.
    private static final String MAIL = "王五&13800000000&二号楼301";

    /** Alipay answering what the test sets, in place of the stand-in's "not paid". */
    @Implements(PayTask.class)
    public static class AlipayAnswer {
        /**
         * Static, so the test can set it before tapping, and the shadow instance that PayTask gets
         * reads it.
         */
        static String answer;

        @Implementation
        public String pay(String orderInfo) {
            // Returned whatever the order info is, so every Alipay payment in the test gets the
            // same status.
            return answer;
        }
    }

    /** WeChat's API as the stand-in makes it (it pays nothing), keeping the request it was sent. */
    @Implements(WXAPIFactory.class)
    public static class WeChatRecorder {
        /**
         * Holds the last PayReq sent; it is cleared before each test, so a request from one test
         * cannot satisfy another test's wait.
         */
        static PayReq sent;

        @Implementation
        public static IWXAPI createWXAPI(Context context, String appId) {
            return new IWXAPI() {
                public boolean registerApp(String id) {
                    return false;
                }

                public boolean sendReq(PayReq req) {
                    // Only sendReq records anything; no WeChat answer ever comes back, so orders
                    // paid this way stay UnPay.
                    sent = req;
                    return false;
                }
            };
        }
    }

    @Before
    public void forgetPayRequest() {
        WeChatRecorder.sent = null;
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    // Returns a View visibility constant such as VISIBLE or GONE.
    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    // Writes straight into the app-wide Address that the order screen shows, bypassing the address
    // form.
    private static void address(String name, String tel, String street) {
        Address address = AppContext.getInstance().getAddress();
        address.setName(name);
        address.setTel(tel);
        address.setAddress(street);
    }

    // Peeks without consuming, so the started intent is still there to be checked afterwards;
    // returns null when nothing was started.
    private static Intent peekStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Waits for the toast and the screen that a reply or a payment thread brings. */
    private static void expect(String toast, Class<?> next) {
        // Waits until the toast matches exactly and some activity has been started; which activity
        // it is gets checked only afterwards.
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && peekStarted() != null);
        assertEquals(next.getName(), nextStartedClass());
        // Resetting the toasts keeps this one from satisfying a later expect with the same text.
        ShadowToast.reset();
    }

    private static void expectAlert(String message) {
        await(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // The message may be null or any CharSequence, so String.valueOf lets the comparison
            // handle both.
            return alert != null && message.equals(String.valueOf(shadowOf(alert).getMessage()));
        });
        // Reset so that the next expectAlert waits for a new dialog instead of matching this one.
        ShadowAlertDialog.reset();
    }

    /** Taps the order button and confirms in the SweetAlert dialog. */
    private static void orderAndConfirm(Activity screen) {
        tap(screen, R.id.item_order);
        // Takes the latest dialog to be the SweetAlert confirmation that the order button just
        // opened.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** The object of a manager call's successful answer. */
    @SuppressWarnings("unchecked")
    private static <T> T fetch(Consumer<HttpRequestListener> call) {
        // A one-element array lets the lambda store the answer, since a lambda cannot assign a
        // local variable.
        Result[] answer = new Result[1];
        call.accept(result -> answer[0] = result);
        await(() -> answer[0] != null);
        // An empty reason marks success, so a failed call fails the test and shows the server's
        // reason in the mismatch.
        assertEquals("", answer[0].getReason());
        // Unchecked cast: the caller's target type must match what the manager put in the Result,
        // or a ClassCastException surfaces at the caller.
        return (T) answer[0].getObject();
    }

    private static ItemOrder placeOrder(long itemId, String mail) {
        // Places the order through the store manager without any screen.
        return fetch(l -> ManagerFactory.getInstance().getStoreManager().order(itemId, mail, 1, l));
    }

    private static int points() {
        MyPoint points = fetch(l -> ManagerFactory.getInstance().getStoreManager().getMyPoints(l));
        return points.getPoints();
    }

    private static List<ItemOrder> orders() {
        // Page 1 of the order list; the tests read the newest order as its first entry.
        return fetch(l -> ManagerFactory.getInstance().getStoreManager().orderList(1, l));
    }

    private static void js(Activity screen, String method, Object... args) throws Exception {
        js((WebView) screen.findViewById(R.id.webview), method, args);
    }

    private static ItemDetailActivity detail(long id) {
        return start(ItemDetailActivity.class, intent(ItemDetailActivity.class).putExtra("id", id));
    }

    /** The order screen of an item, as the detail page's service.order opens it. */
    private static Intent orderIntent(long id) throws Exception {
        // Calls the page's order function with the id as a string, as the web page would, and
        // returns the intent it starts.
        js(detail(id), "order", String.valueOf(id));
        await(() -> peekStarted() != null);
        Intent intent = nextStarted();
        assertEquals(ItemOrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent infoIntent(ItemOrder order) {
        return intent(ItemOrderDetailInfoActivity.class).putExtra("itemOrder", order);
    }

    @Test
    public void loggedOutUserIsSentToLogin() throws Exception {
        // Without a login, each of these leads to the login screen: ordering from the detail page,
        // tapping the address or order button, and opening the order list.
        js(detail(2), "order", "2");
        await(() -> peekStarted() != null);
        assertEquals(LoginActivity.class.getName(), nextStartedClass());

        // The item is built by hand from JSON, so the order screen opens without going through the
        // detail page.
        Intent item = intent(ItemOrderDetailActivity.class).putExtra("item",
                new Gson().fromJson("{\"id\":2,\"name\":\"充电宝\",\"points\":300,\"price\":0,\"type\":\"Real\"}", Item.class));
        ItemOrderDetailActivity screen = start(ItemOrderDetailActivity.class, item);
        for (int id : new int[] {R.id.address_default_layout, R.id.item_order}) {
            tap(screen, id);
            assertEquals(LoginActivity.class.getName(), nextStartedClass());
        }

        start(MyExchangeActivity.class);
        await(() -> peekStarted() != null);
        assertEquals(LoginActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void detailPageOpensTheOrderScreenOrTheBrowser() throws Exception {
        logIn("student");
        ItemDetailActivity page = detail(1);
        // The page URL carries the login token in its path, so the token from logIn must reach the
        // web view.
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/api/store/detail/" + AppContext.getInstance().getAppUser().getToken() + "/android?id=1"));

        // The item extra is the server's copy of item 1, with its name and a non-zero price.
        Item item = (Item) orderIntent(1).getSerializableExtra("item");
        assertEquals("蓝牙耳机", item.getName());
        assertEquals(12.34, item.getPrice(), 0);

        // The server does not know item 99: a toast appears and no screen opens.
        js(detail(99), "order", "99");
        await(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(peekStarted());

        // openBrowser hands the URL to the system as an ACTION_VIEW intent instead of loading it
        // in the web view.
        js(page, "openBrowser", "http://mall-server.example/help");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://mall-server.example/help"), view.getData());
    }

    @Test
    public void exchangingAPointsOnlyItemTakesThePointsAndListsItAsExchanged() throws Exception {
        logIn("student");
        // The controller is kept so the screen can be paused and resumed after the address form
        // closes.
        ActivityController<ItemOrderDetailActivity> controller =
                Robolectric.buildActivity(ItemOrderDetailActivity.class, orderIntent(2)).setup();
        ItemOrderDetailActivity screen = controller.get();
        assertEquals("充电宝", text(screen, R.id.item_name_tv));
        assertEquals("300", text(screen, R.id.jifen_tv));
        // A zero price hides the payment line, and the button carries the exchange label.
        assertEquals(View.GONE, shown(screen, R.id.pay_line));
        assertEquals("立即兑换", text(screen, R.id.item_order));

        tap(screen, R.id.address_default_layout);
        // The address tap started the address form; the test starts it from that same intent.
        AddressManageActivity form = start(AddressManageActivity.class, nextStarted());
        ((TextView) form.findViewById(R.id.name_et)).setText("王五");
        ((TextView) form.findViewById(R.id.tel_et)).setText("13800000000");
        ((TextView) form.findViewById(R.id.address_et)).setText("二号楼301");
        tap(form, R.id.save_btn);
        assertTrue(form.isFinishing());
        // The new address shows only after a pause and resume, as when returning from the form.
        controller.pause().resume();
        assertEquals(View.VISIBLE, shown(screen, R.id.address_layout));
        assertEquals("收货人:王五", text(screen, R.id.pay_username_tv));
        assertEquals("13800000000", text(screen, R.id.pay_phone_tv));
        assertEquals("收货地址:二号楼301", text(screen, R.id.my_address_tv));

        orderAndConfirm(screen);
        expect("兑换成功", OrderSuccessActivity.class);
        // The balance ends at 200, and the newest log entry is -300, the item's points.
        assertEquals(200, points());
        PageListResponse<PointsChangeLog> logs = fetch(l -> ManagerFactory.getInstance().getStoreManager().getPointsLogs(1, l));
        PointsChangeLog log = logs.getRows().get(0);
        assertEquals(-300, (int) log.getChangeAmount());
        // The address reaches the server joined as name&tel&address.
        assertEquals(MAIL, orders().get(0).getMailAddress());

        MyExchangeActivity list = start(MyExchangeActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        // Waits for the single order row to be laid out before reading its views.
        await(() -> rows.getChildCount() == 1);
        assertEquals("充电宝", text(rows.getChildAt(0), R.id.name_tv));
        // Same label that the state test expects for a Paid order of price 0.
        assertEquals("已兑换", text(rows.getChildAt(0), R.id.state_tv));
    }

    @Test
    public void pricedOrderStaysUnPayAfterEitherPaymentAnswersUnpaid() throws Exception {
        logIn("student");
        address("王五", "13800000000", "二号楼301");
        Intent item = orderIntent(1);
        ActivityController<ItemOrderDetailActivity> controller = Robolectric.buildActivity(ItemOrderDetailActivity.class, item).setup();
        ItemOrderDetailActivity screen = controller.get();
        // Item 1 has a price, so the payment line shows, the button carries the pay label and the
        // price shows with two decimals.
        assertEquals(View.VISIBLE, shown(screen, R.id.pay_line));
        assertEquals("立即支付", text(screen, R.id.item_order));
        assertEquals("12.34", text(screen, R.id.money_tv));

        // With Alipay checked, the payment answers unpaid and the screen moves on to the order
        // list.
        tap(screen, R.id.alipay);
        orderAndConfirm(screen);
        expect("支付失败", MyExchangeActivity.class);

        tap(screen, R.id.weixinPay);
        // Checking WeChat clears the Alipay box, so the two boxes act as a single choice.
        assertFalse(((CheckBox) screen.findViewById(R.id.alipay)).isChecked());
        orderAndConfirm(screen);
        await(() -> WeChatRecorder.sent != null);
        // The PayReq is filled from the server's prepay answer: a prepay id starting with wx and
        // the fixed Sign=WXPay package.
        assertTrue(WeChatRecorder.sent.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", WeChatRecorder.sent.packageValue);

        // A box checked again as the screen is rebuilt (after a rotation, say) chooses the payment.
        tap(screen, R.id.alipay);
        // The saved state carries the checked Alipay box into a new screen built from the same
        // intent, which then pays with Alipay.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        orderAndConfirm(Robolectric.buildActivity(ItemOrderDetailActivity.class, item).setup(state).get());
        expect("支付失败", MyExchangeActivity.class);

        // No attempt paid, so all three orders, one per attempt, stay UnPay at the item's price
        // and the balance still reads 200.
        List<ItemOrder> orders = orders();
        assertEquals(3, orders.size());
        for (ItemOrder order : orders) {
            assertEquals("UnPay", order.getState());
            assertEquals(12.34, order.getPrice(), 0);
        }
        assertEquals(200, points());
    }

    @Test
    public void myExchangePagesRefreshesAndOpensAnOrder() {
        logIn("student");
        // Eleven orders, one more than the ten rows of the first page; the oldest can only arrive
        // with page 2.
        ItemOrder oldest = placeOrder(12, MAIL);
        for (int i = 0; i < 10; i++) {
            placeOrder(12, MAIL);
        }
        MyExchangeActivity screen = start(MyExchangeActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        await(() -> list.getCount() == 10 && list.getChildCount() > 0);
        // A failed page 2 keeps the rows, and the next scroll asks for page 2 again.
        offline(true);
        // Scrolling to row 9 reaches the end and asks for page 2, which fails while offline: one
        // toast, and the list stays shown.
        scrollTo(list, 9);
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(View.VISIBLE, shown(screen, R.id.refreshable_view));
        offline(false);

        // Tapping a row opens the detail screen of that order.
        list.getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(ItemOrderDetailInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("笔记本套装", text(start(ItemOrderDetailInfoActivity.class, open), R.id.item_name_tv));

        // The 11th order comes with the second page, and the list is told of it.
        boolean[] told = {false};
        // Records whether a change notice came with all 11 rows, so the test knows page 2 was
        // appended rather than only that some data changed.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                told[0] = list.getAdapter().getCount() == 11;
            }
        });
        scrollTo(list, 9);
        await(() -> told[0]);
        // Page 2 was short, so it was the last: scrolling to the end again sends no request.
        offline(true);
        // With no request sent, the count stays 11 and no new toast appears even after settling.
        scrollTo(list, 10);
        assertEquals(11, list.getCount());
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last row is the oldest order, so rows run newest first.
        assertEquals("订单编号：" + oldest.getSerialNumber(), text(last, R.id.order_no));

        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        offline(false);
        scrollTo(list, 0);
        // Pulling down at the top reloads only page 1, so the list goes back to 10 rows.
        pull(screen.findViewById(R.id.refreshable_view));
        await(() -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void unPayOrderDetailsShowTheSplitAddressAndPay() {
        logIn("student");
        ItemOrder order = placeOrder(15, MAIL);
        ItemOrderDetailInfoActivity screen = start(ItemOrderDetailInfoActivity.class, infoIntent(order));
        assertEquals("电影票", text(screen, R.id.item_name_tv));
        // The price text is String.valueOf of the Double, as the screen is expected to show it.
        assertEquals(String.valueOf(order.getPrice()), text(screen, R.id.money_tv));
        assertEquals("200", text(screen, R.id.jifen_tv));
        // The stored mail address is split on & into name, telephone and street.
        assertEquals("收货人:王五", text(screen, R.id.pay_username_tv));
        assertEquals("13800000000", text(screen, R.id.pay_phone_tv));
        assertEquals("收货地址:二号楼301", text(screen, R.id.my_address_tv));
        assertEquals(View.VISIBLE, shown(screen, R.id.pay_line));
        assertEquals(View.VISIBLE, shown(screen, R.id.item_order));
        assertEquals(View.GONE, shown(screen, R.id.express_line));

        // Paying with no box checked only shows the payment-type alert.
        tap(screen, R.id.item_order);
        expectAlert("请选择支付方式");

        // The stand-in refuses a prepay whose fee is not the price in fen, rounded.
        tap(screen, R.id.weixinPay);
        // The WeChat request is sent, and since it pays nothing no screen is started.
        tap(screen, R.id.item_order);
        await(() -> WeChatRecorder.sent != null);
        assertNull(peekStarted());

        tap(screen, R.id.alipay);
        // From the detail screen too, an unpaid Alipay answer leads to the order list.
        tap(screen, R.id.item_order);
        expect("支付失败", MyExchangeActivity.class);
    }

    @Test
    public void stateLabelsRedeemCodeAndShippedDetails() {
        logIn("student");
        MyExchangeActivity screen = start(MyExchangeActivity.class);
        // Waiting for the empty view ensures the server's own empty list has loaded before the
        // test injects its rows.
        await(() -> shown(screen, R.id.no_content_relative) == View.VISIBLE);
        // Each case is a state, a price and the expected label; for Paid the label depends on the
        // price, and an unknown state gets a fallback label.
        String[][] cases = {{"UnPay", "9.9", "未支付"}, {"Paid", "0", "已兑换"}, {"Paid", "9.9", "已支付"},
                {"Shipped", "0", "已发货"}, {"Closed", "0", "订单取消"}, {"Completed", "0", "已完成"}, {"Refunded", "0", "未知状态"}};
        StringBuilder json = new StringBuilder("[");
        for (String[] c : cases) {
            // Builds one order JSON per case; only the Closed case gets a redeem code.
            json.append(json.length() > 1 ? "," : "").append("{\"serialNumber\":\"1\",\"state\":\"").append(c[0])
                    .append("\",\"price\":").append(c[1]).append(",\"mailAddress\":\"").append(MAIL)
                    .append("\",\"expressNo\":\"SF100\",\"expressCompany\":\"顺丰\",\"redeemCode\":\"")
                    .append(c[0].equals("Closed") ? "AB12" : "").append("\",\"itemSnapshot\":{\"itemSnapShot\":")
                    .append("{\"name\":\"抱枕\",\"points\":120,\"price\":").append(c[1]).append(",\"type\":\"Real\"}}}");
        }
        List<ItemOrder> orders = Arrays.asList(new Gson().fromJson(json.append("]").toString(), ItemOrder[].class));
        // Feeds the orders straight into the screen's reply handler, as if the server had sent
        // them.
        screen.getData(new Result(Result.ReturnValue.SUCCESS, "", orders));
        ListView list = screen.findViewById(R.id.listview);
        for (int i = 0; i < cases.length; i++) {
            // getView is called directly, so rows beyond the visible area are checked too.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(cases[i][0], cases[i][2], text(row, R.id.state_tv));
            // Only index 4, the Closed order with a redeem code, shows the redeem line; the others
            // are INVISIBLE and keep their space.
            assertEquals(i == 4 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.redeemCode_line).getVisibility());
        }
        assertEquals("AB12", text(list.getAdapter().getView(4, null, list), R.id.exchange_number_tv));

        ActivityController<ItemOrderDetailInfoActivity> controller =
                Robolectric.buildActivity(ItemOrderDetailInfoActivity.class, infoIntent(orders.get(3))).setup();
        ItemOrderDetailInfoActivity shipped = controller.get();
        assertEquals(View.VISIBLE, shown(shipped, R.id.express_line));
        assertEquals("SF100", text(shipped, R.id.express_no_tv));
        assertEquals("顺丰", text(shipped, R.id.express_company_tv));
        assertEquals(View.GONE, shown(shipped, R.id.pay_line));
        assertEquals(View.GONE, shown(shipped, R.id.item_order));
        assertEquals("收货地址:二号楼301", text(shipped, R.id.my_address_tv));
        // The order keeps its own address over the one last saved in the app.
        address("", "", "三号楼");
        controller.pause().resume();
        assertEquals("收货地址:二号楼301", text(shipped, R.id.my_address_tv));
    }

    @Test
    public void orderNeedsAFullAddressAPayTypeAndEnoughPoints() throws Exception {
        logIn("student");
        // Only the street is set, so the screen shows it while ordering is still refused.
        address("", "", "三号楼");
        ItemOrderDetailActivity screen = start(ItemOrderDetailActivity.class, orderIntent(1));
        assertEquals(View.VISIBLE, shown(screen, R.id.address_layout));
        assertEquals("收货地址:三号楼", text(screen, R.id.my_address_tv));
        // Each case leaves one of street, telephone or name empty; any empty part brings the
        // address alert.
        for (String[] a : new String[][] {{"王五", "13800000000", ""}, {"王五", "", "三号楼"}, {"", "13800000000", "三号楼"}}) {
            address(a[0], a[1], a[2]);
            tap(screen, R.id.item_order);
            expectAlert("请选择收货地址");
        }
        // A full address moves the check on to the payment type.
        address("王五", "13800000000", "三号楼");
        tap(screen, R.id.item_order);
        expectAlert("请选择支付方式");

        // A coupon needs no address and is sent with an empty one.
        address("", "", "");
        // Item 17 is a Coupon, so the address line is hidden.
        ItemOrderDetailActivity coupon = start(ItemOrderDetailActivity.class, orderIntent(17));
        assertEquals(View.GONE, shown(coupon, R.id.address_line));
        orderAndConfirm(coupon);
        expect("兑换成功", OrderSuccessActivity.class);
        assertEquals("", orders().get(0).getMailAddress());

        // A user without enough points gets the alert, and no order is made.
        logIn("poor");
        address("王五", "13800000000", "三号楼");
        orderAndConfirm(start(ItemOrderDetailActivity.class, orderIntent(12)));
        expectAlert("喵币不足");
        assertNull(peekStarted());
        assertTrue(orders().isEmpty());
    }

    @Test
    @Config(shadows = AlipayAnswer.class)
    public void alipayResultCodesDecideTheToastAndTheNextScreen() throws Exception {
        logIn("student");
        address("王五", "13800000000", "二号楼301");
        Intent info = infoIntent(placeOrder(1, MAIL));
        // Each Alipay status code brings its own toast; only 9000 leads to the success screen, and
        // the others lead to the order list.
        String[][] codes = {{"9000", "支付成功"}, {"8000", "支付结果确认中"}, {"6001", "用户途中取消"}};
        for (String[] code : codes) {
            // Formatted like a real Alipay result, so the screens' parsing reads the status.
            AlipayAnswer.answer = "resultStatus={" + code[0] + "};memo={};result={}";
            Class<?> next = code[0].equals("9000") ? OrderSuccessActivity.class : MyExchangeActivity.class;
            // Each code is checked twice: once paying a new order, and once paying the earlier
            // UnPay order from its detail screen.
            ItemOrderDetailActivity screen = start(ItemOrderDetailActivity.class, orderIntent(1));
            tap(screen, R.id.alipay);
            orderAndConfirm(screen);
            expect(code[1], next);
            ItemOrderDetailInfoActivity detail = start(ItemOrderDetailInfoActivity.class, info);
            tap(detail, R.id.alipay);
            tap(detail, R.id.item_order);
            expect(code[1], next);
        }
    }

    @Test
    public void orderSuccessLeadsToTheOrdersOrHome() {
        OrderSuccessActivity done = start(OrderSuccessActivity.class);
        tap(done, R.id.look_order_tv);
        assertEquals(MyExchangeActivity.class.getName(), nextStartedClass());

        // The home button, the header's back area and the back key must all behave alike.
        List<Consumer<OrderSuccessActivity>> ways = Arrays.asList(
                a -> tap(a, R.id.back_homepager_tv),
                a -> ((HeaderViewDate) a.findViewById(R.id.header_view_date)).getHeaderLeftLinear().performClick(),
                a -> a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        for (Consumer<OrderSuccessActivity> way : ways) {
            OrderSuccessActivity screen = start(OrderSuccessActivity.class);
            way.accept(screen);
            Intent home = nextStarted();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            // Clear-top with single-top returns to an existing home screen instead of stacking a
            // new one, and the success screen finishes.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
            assertTrue(screen.isFinishing());
        }
    }
}
