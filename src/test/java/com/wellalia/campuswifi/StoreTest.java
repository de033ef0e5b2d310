/*
 * Drives the store screens against the backend that ScreenTest reseeds before each test:
 * HomeActivity's exchange tab, ExchangeHomeActivity, ExchangeItemActivity, ItemLabelActivity and
 * MyPointsActivity. Where a balance or a log needs a user, tests log in first. They then read
 * grids and lists through their adapters with names and count, and wait for each reply on the main
 * looper. Paging runs through scrolling to the end or beginLoadingMore, reloads through
 * beginRefreshing or a pull, and failures through offline(true), which a test turns off again
 * before it expects a later request to succeed. idleFor moves the looper's clock forward so that
 * posts the screens delay can run.
 */
package com.wellalia.campuswifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.wellalia.campuswifi.activity.HomeActivity;
import com.wellalia.campuswifi.activity.home.store.ExchangeItemActivity;
import com.wellalia.campuswifi.activity.home.store.ItemDetailActivity;
import com.wellalia.campuswifi.activity.home.store.ItemLabelActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.activity.mine.point.ExchangeHomeActivity;
import com.wellalia.campuswifi.activity.mine.point.MyExchangeActivity;
import com.wellalia.campuswifi.activity.mine.point.MyPointsActivity;
import com.wellalia.campuswifi.activity.mission.MissionPointsInfoActivity;
import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.model.Item;
import com.wellalia.campuswifi.model.ItemZoneConfig;
import com.wellalia.campuswifi.model.Result;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends ScreenTest {

    /** The item names an adapter of Item or ItemZoneConfig holds, joined by commas. */
    private static String names(AbsListView list) {
        // A null adapter throws here, so callers wait on count first when the grid may not have
        // one yet.
        Adapter adapter = list.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            // A zone grid holds ItemZoneConfig rows wrapping an Item, and an item grid holds Item
            // rows directly; any other row type fails this cast with a ClassCastException.
            Item item = o instanceof ItemZoneConfig ? ((ItemZoneConfig) o).getItem() : (Item) o;
            // The comma goes before every name but the first, so rows a, b and c give "a,b,c" and
            // an empty adapter gives the empty string the label loop compares against.
            names.append(i == 0 ? "" : ",").append(item.getName());
        }
        return names.toString();
    }

    private static int count(AbsListView list) {
        // Screens set their adapter only when a reply arrives, so a missing adapter counts as zero
        // rows and await keeps polling instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Scrolls the list to its last row and lays it out, as a fling to the end would. */
    private static void scrollToEnd(AbsListView list) {
        // The last row is count minus one; the paging tests reach it to make the screen ask for
        // the next page.
        scrollTo(list, list.getAdapter().getCount() - 1);
    }

    /** Runs the main looper through the screens' delayed posts. */
    private static void idleFor(int seconds) {
        // Unlike settle, which idles in real time, this advances the looper's clock, so posts
        // delayed by up to the given seconds run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Consumes the next started intent. A missing "id" extra reads as -1, which no expected id
     * equals, so the assertion fails instead of matching a default.
     */
    private static void tapItem(AbsListView list, int position, long expectedId) {
        shadowOf(list).performItemClick(position);
        Intent intent = nextStarted();
        assertEquals(ItemDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(expectedId, intent.getLongExtra("id", -1));
    }

    private static HomeActivity exchangeTab() {
        // chooseType "exchange" makes HomeActivity open on its exchange tab; the failure test also
        // uses this method as a Supplier.
        return start(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("chooseType", "exchange"));
    }

    /**
     * The five zone items in grid order; both exchange screens show this same list.
     */
    private static final String ZONE_1 = "蓝牙耳机,充电宝,U盘 32G,笔记本套装,食堂代金券";

    @Test
    public void exchangeTabShowsBalanceAndZoneAndLeadsOn() {
        logIn("student");
        HomeActivity home = exchangeTab();
        AbsListView grid = home.findViewById(R.id.lv_listview_data);
        // Balance and zone come in separate replies, so one await waits for both.
        await(() -> "500".equals(text(home, R.id.points)) && count(grid) == 5);
        assertEquals("student", text(home, R.id.username));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_line).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.unlogin_line).getVisibility());
        assertEquals(ZONE_1, names(grid));
        // A cell shows the item's name, points and picture.
        View cell = grid.getChildAt(0);
        assertEquals("蓝牙耳机", text(cell, R.id.name_tv));
        assertEquals("100", text(cell, R.id.number_tv));
        // The picture is loaded asynchronously, so its drawable is polled rather than checked
        // once.
        await(() -> ((ImageView) cell.findViewById(R.id.image)).getDrawable() != null);

        // The names do not change on refresh, so the first row object is kept to see that the
        // adapter's rows were replaced.
        Object before = grid.getAdapter().getItem(0);
        BGARefreshLayout refresh = home.findViewById(R.id.rl_gridview_refresh);
        refresh.beginRefreshing();
        await(() -> grid.getAdapter().getItem(0) != before);
        assertEquals(ZONE_1, names(grid));
        // The layout must be back to IDLE once the reply is applied, or the pull would stay
        // showing.
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh.getCurrentRefreshStatus());

        // Row 1 of the zone is the item with id 2.
        tapItem(grid, 1, 2);
        home.findViewById(R.id.exchange_points).performClick();
        assertEquals(ExchangeItemActivity.class.getName(), nextStartedClass());
        home.findViewById(R.id.exchange_money).performClick();
        // The intent is kept so the points page is started with whatever extras the tab gave it.
        Intent mission = nextStarted();
        assertEquals(MissionPointsInfoActivity.class.getName(), mission.getComponent().getClassName());

        // The points page of the logged-in user, under its header.
        MissionPointsInfoActivity page = start(MissionPointsInfoActivity.class, mission);
        assertEquals("赚喵币", title(page, R.id.header_view_date));
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page path ends with the token that logIn stored, followed by the platform segment.
        assertTrue(url, url.endsWith("/api/points/info/" + AppContext.getInstance().getAppUser().getToken() + "/android"));
    }

    @Test
    public void loggedOutTabLeadsToLoginAndAnUnknownTokenShowsZero() {
        // Without logIn the user has no token, so the logged-out line shows, and both it and the
        // money button start LoginActivity; each nextStartedClass consumes one intent.
        HomeActivity home = exchangeTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.unlogin_line).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.login_line).getVisibility());
        home.findViewById(R.id.unlogin_line).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedClass());
        home.findViewById(R.id.exchange_money).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedClass());

        // A token the server no longer knows: 302 shows a balance of 0 and opens no login screen.
        AppContext.getInstance().getAppUser().setToken("expired");
        AppContext.getInstance().getAppUser().setUsername("student");
        // Leaving the tab and coming back makes it ask for the balance again, now with the token
        // set.
        home.findViewById(R.id.tab_job).performClick();
        home.findViewById(R.id.tab_exchange).performClick();
        await(() -> "0".equals(text(home, R.id.points)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_line).getVisibility());
        // settle gives any late reply time to arrive; after it no intent may be queued, so the 302
        // reply did not send the user to login.
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void exchangeHomeScreenShowsBalanceAndZoneAndLeadsOn() {
        // Logged out, the balance shows 0 and no login screen opens; back from logging in it shows.
        ActivityController<ExchangeHomeActivity> controller = Robolectric.buildActivity(ExchangeHomeActivity.class).setup();
        ExchangeHomeActivity screen = controller.get();
        // Logged out, the screen still shows a balance, 0.
        await(() -> "0".equals(text(screen, R.id.points)));
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        logIn("student");
        // Pausing and resuming makes the screen load again with the token logIn just stored;
        // without it the balance would stay at 0.
        controller.pause().resume();
        AbsListView grid = screen.findViewById(R.id.lv_gridview_data);
        await(() -> "500".equals(text(screen, R.id.points)) && count(grid) == 5);
        assertEquals("喵兑换", title(screen, R.id.headerViewDate));
        assertEquals(ZONE_1, names(grid));

        Object before = grid.getAdapter().getItem(0);
        BGARefreshLayout refresh = screen.findViewById(R.id.rl_gridview_refresh);
        refresh.beginRefreshing();
        await(() -> grid.getAdapter().getItem(0) != before);
        assertEquals(ZONE_1, names(grid));

        // Row 4 is the coupon with id 17, the item the points-log test orders.
        tapItem(grid, 4, 17);
        screen.findViewById(R.id.exchange_points).performClick();
        assertEquals(ExchangeItemActivity.class.getName(), nextStartedClass());
        screen.findViewById(R.id.exchange_money).performClick();
        assertEquals(MissionPointsInfoActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void failedZoneAndItemLoadsShowTheReasonAndEndThePull() {
        // Every screen below opens with the network down, so its first load fails and shows the
        // connection-error toast.
        offline(true);
        // Suppliers let the list mix the two start helpers with exchangeTab.
        List<Supplier<Activity>> screens = Arrays.asList(
                () -> start(ExchangeHomeActivity.class), StoreTest::exchangeTab, () -> start(ExchangeItemActivity.class));
        for (Supplier<Activity> open : screens) {
            Activity screen = open.get();
            await(() -> "出现异常，无法连接到服务器！".equals(ShadowToast.getTextOfLatestToast()));
            // settle lets any other failing load of the opening finish; the reset then clears the
            // toasts so the pull's own failure is counted alone.
            settle();
            ShadowToast.reset();
            BGARefreshLayout refresh = screen.findViewById(R.id.rl_gridview_refresh);
            refresh.beginRefreshing();
            // Exactly one toast from the pull's failure, and the layout must leave its refreshing
            // state though no data came.
            await(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(BGARefreshLayout.RefreshStatus.IDLE, refresh.getCurrentRefreshStatus());
            ShadowToast.reset();
        }
    }

    @Test
    public void exchangeItemsFilterByEachLabelAndPage() {
        ExchangeItemActivity screen = start(ExchangeItemActivity.class);
        AbsListView grid = screen.findViewById(R.id.lv_gridview_data);
        // No label chosen yet: the first page of all items.
        await(() -> count(grid) == 10);
        assertEquals("兑换商品", title(screen, R.id.headerViewDate));

        // Button i is paired with shown[i], the names that label's first page holds; the last
        // label has no items, so its grid names are the empty string.
        int[] buttons = {R.id.wenju, R.id.riyong, R.id.jiaju, R.id.piaowu, R.id.miaoliuliang, R.id.youhuiquan, R.id.qita};
        String[] shown = {"笔记本套装", "牙刷套装", "抱枕", "电影票", "校园流量1G", "食堂代金券", ""};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            String expected = shown[i];
            // expected is copied to a local so the lambda captures the value of this pass.
            await(() -> expected.equals(names(grid)));
        }

        // This label, left out of the loop, spans two pages: 10 items, then 1 more.
        screen.findViewById(R.id.dianzi).performClick();
        await(() -> count(grid) == 10);
        assertEquals("蓝牙耳机", names(grid).split(",")[0]);
        BGARefreshLayout refresh = screen.findViewById(R.id.rl_gridview_refresh);
        // Loading more appends page 2, one item, as row 10 with id 11.
        refresh.beginLoadingMore();
        await(() -> count(grid) == 11);
        assertEquals("智能手环", names(grid).split(",")[10]);
        tapItem(grid, 10, 11);

        // Page 3 is empty: the grid keeps its 11 items. (The layout takes load-more again 300 ms
        // after endLoadingMore.)
        idleFor(1);
        refresh.beginLoadingMore();
        // An empty page gives nothing to await, so settle gives the reply time and the count must
        // still be 11.
        settle();
        assertEquals(11, count(grid));

        // A refresh drops back to page 1, replacing the 11 rows with 10.
        refresh.beginRefreshing();
        await(() -> count(grid) == 10);
    }

    @Test
    public void itemLabelPagesPullsAndOpensItems() {
        ItemLabelActivity screen = start(ItemLabelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ItemLabelActivity.class).putExtra("ItemLabel", "电子类"));
        assertEquals("电子类", title(screen, R.id.headerViewDate));
        AbsListView grid = screen.findViewById(R.id.grid_view);
        await(() -> count(grid) == 10);
        assertEquals("蓝牙耳机", names(grid).split(",")[0]);
        tapItem(grid, 1, 2);

        // A failed page 2 keeps the grid, and the next load-more asks for page 2 again.
        offline(true);
        // With the network down, reaching the last row starts a page-2 request; idleFor runs what
        // the scroll posted with a delay.
        scrollToEnd(grid);
        idleFor(1);
        await(() -> ShadowToast.shownToastCount() == 1);
        // A failed page keeps the grid frame showing instead of switching to the no-content view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.test_grid_view_frame).getVisibility());
        offline(false);
        scrollToEnd(grid);
        idleFor(1);
        // Page 2 is asked for again, and its single item makes 11 rows.
        await(() -> count(grid) == 11);
        // At the end again: page 3 is empty and the grid keeps its 11 items.
        scrollToEnd(grid);
        idleFor(1);
        settle();
        assertEquals(11, count(grid));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.test_grid_view_frame).getVisibility());
        assertEquals("智能手环", names(grid).split(",")[10]);

        // Back at row 0, a pull on the frame reloads page 1, so the grid drops back to 10 rows.
        scrollTo(grid, 0);
        pull(screen.findViewById(R.id.test_grid_view_frame));
        idleFor(1);
        await(() -> count(grid) == 10);
    }

    @Test
    public void itemLabelWithoutItemsShowsNoContent() {
        ItemLabelActivity screen = start(ItemLabelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ItemLabelActivity.class).putExtra("ItemLabel", "其他"));
        // A label with no items hides the grid frame and shows the no-content view instead.
        await(() -> screen.findViewById(R.id.no_content_relative).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.test_grid_view_frame).getVisibility());
    }

    /** The points shown in row i of the log, with their sign. */
    private static String amount(AbsListView list, int i) {
        // A fresh row view is built from the adapter, so rows off screen can be read too.
        return text(list.getAdapter().getView(i, null, list), R.id.jia_jian_tv);
    }

    @Test
    public void pointsLogShowsSignsPagesAndLeadsOn() {
        // Each order of item 17 spends 50 points, so ten orders use up the 500 and add ten
        // spending rows above the first gain.
        logIn("student");
        // Ten coupons of 50 spend the 500: eleven log rows, newest first, the gain last.
        for (int i = 0; i < 10; i++) {
            Result[] answer = new Result[1];
            ManagerFactory.getInstance().getStoreManager().order(17L, "", 1, result -> answer[0] = result);
            await(() -> answer[0] != null);
            assertTrue(answer[0].getReason(), answer[0].isSuccess());
        }
        MyPointsActivity screen = start(MyPointsActivity.class);
        AbsListView list = screen.findViewById(R.id.listview);
        // The first page holds 10 rows, so the eleventh, the gain, falls on page 2.
        await(() -> "0".equals(text(screen, R.id.my_point_tv)) && count(list) == 10);
        assertEquals("我的喵币", title(screen, R.id.header_view_date));
        assertEquals("-50", amount(list, 0));
        assertEquals("兑换 食堂代金券", text(list.getAdapter().getView(0, null, list), R.id.title_tv));

        // A failed page 2 keeps the rows, and the next scroll asks for page 2 again.
        offline(true);
        scrollToEnd(list);
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refreshable_view).getVisibility());
        offline(false);
        scrollToEnd(list);
        // Page 2 holds the one remaining row, the +500 gain.
        await(() -> count(list) == 11);
        assertEquals("+500", amount(list, 10));
        // Page 2 was short, so it was the last: scrolling to the end again sends no request.
        offline(true);
        scrollToEnd(list);
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        offline(false);
        assertEquals(11, count(list));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refreshable_view).getVisibility());

        scrollTo(list, 0);
        // The pull reloads page 1, dropping the list back to 10 rows.
        pull(screen.findViewById(R.id.refreshable_view));
        await(() -> count(list) == 10);

        screen.findViewById(R.id.exchange).performClick();
        assertEquals(MyExchangeActivity.class.getName(), nextStartedClass());
        // The mall link opens HomeActivity on its "job" tab and finishes this screen.
        screen.findViewById(R.id.mall).performClick();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("job", home.getStringExtra("chooseType"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pointsLogWithoutLoginOpensLogin() {
        // Logged out, the log shows no content, hides its list and starts LoginActivity.
        MyPointsActivity screen = start(MyPointsActivity.class);
        await(() -> screen.findViewById(R.id.no_content_relative).getVisibility() == View.VISIBLE);
        assertEquals(LoginActivity.class.getName(), nextStartedClass());
        assertEquals(View.GONE, screen.findViewById(R.id.refreshable_view).getVisibility());
    }
}
