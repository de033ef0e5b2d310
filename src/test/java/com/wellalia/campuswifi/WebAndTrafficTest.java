/*
 * Checks the screens built on web pages, and the traffic purchase screen. The job and mall tabs of
 * HomeActivity, PracticeActivity and the WebActivity screens are started; their pages are then
 * driven through the JavaScript interface named "service" and through the shadow WebViewClient.
 * Each check reads back the URL the page last loaded and the intents the page started. The login
 * state comes from logIn or from writing the token on AppContext's user. TrafficActivity is
 * checked against AddressBook, a contacts provider registered in the test that answers the contact
 * pick, and through its pay dialog and size grid.
 */
package com.wellalia.campuswifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.wellalia.campuswifi.activity.HomeActivity;
import com.wellalia.campuswifi.activity.WebActivity;
import com.wellalia.campuswifi.activity.home.PracticeActivity;
import com.wellalia.campuswifi.activity.home.store.ItemDetailActivity;
import com.wellalia.campuswifi.activity.home.store.ItemLabelActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.activity.mine.point.MyExchangeActivity;
import com.wellalia.campuswifi.activity.mine.point.TrafficActivity;
import com.wellalia.campuswifi.activity.mission.MissionPointsInfoActivity;
import com.wellalia.campuswifi.activity.parttime.PartTimeDetailActivity;
import com.wellalia.campuswifi.fragment.JobFragment;
import com.wellalia.campuswifi.fragment.MallFragment;
import com.wellalia.campuswifi.ui.HeaderViewDate;
import com.wellalia.campuswifi.ui.PayDialog;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebAndTrafficTest extends ScreenTest {
    /**
     * The mall tab's address up to the token value: a logged-out page loads it as it is, a
     * logged-in one with the token appended.
     */
    private static final String MALL = "http://mall-server.example:6116/api/store/home/android?token=";

    private static View tab(HomeActivity home, Class<? extends Fragment> tab) {
        // Tabs are found by fragment class. The first match wins, and a tab that was never created
        // fails the test.
        for (Fragment fragment : home.getFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static WebView page(HomeActivity home, Class<? extends Fragment> tab) {
        // Both tabs use the same webview id, so the lookup is scoped to that tab's own view.
        return tab(home, tab).findViewById(R.id.home_webview);
    }

    private static HomeActivity home(String chooseType) {
        return start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("chooseType", chooseType));
    }

    private static Intent opened(Class<?> screen) {
        // Consumes the next started intent and checks its target screen.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertNothingOpened() {
        // The started-activity queue must be empty, which nextStarted cannot check because it
        // fails on empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void jobTabPageOpensItemsPartTimeJobsAndPages() throws Exception {
        WebView page = page(home("job"), JobFragment.class);
        // The job tab loads its ads page with no token.
        assertEquals("http://api.example:6116/home/ads/android", shadowOf(page).getLastLoadedUrl());

        // openDetail takes a type and the id as a string; the id reaches the intent as a long.
        js(page, "openDetail", "Item", "3");
        assertEquals(3L, opened(ItemDetailActivity.class).getLongExtra("id", 0));
        js(page, "openDetail", "PartTime", "7");
        assertEquals(7L, opened(PartTimeDetailActivity.class).getLongExtra("id", 0));
        js(page, "openUrl", "校园活动", "http://api.example/act");
        Intent web = opened(WebActivity.class);
        assertEquals("校园活动", web.getStringExtra("title"));
        assertEquals("http://api.example/act", web.getStringExtra("url"));
    }

    @Test
    public void mallTabPageCarriesTheTokenAndOpensItsScreens() throws Exception {
        logIn("student");
        String token = AppContext.getInstance().getAppUser().getToken();
        // The controller is kept so the test can pause and resume the screen at the end.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("chooseType", "mall")).setup();
        WebView page = page(controller.get(), MallFragment.class);
        assertEquals(MALL + token, shadowOf(page).getLastLoadedUrl());

        js(page, "openDetail", "Item", "2");
        assertEquals(2L, opened(ItemDetailActivity.class).getLongExtra("id", 0));
        js(page, "openUrl", "活动", "http://mall-server.example/act");
        assertEquals("http://mall-server.example/act", opened(WebActivity.class).getStringExtra("url"));
        js(page, "openItemLabel", "电子类");
        assertEquals("电子类", opened(ItemLabelActivity.class).getStringExtra("ItemLabel"));
        js(page, "openPointsDetail");
        opened(MyExchangeActivity.class);
        // The real Baidu StatService takes the page's end and start.
        controller.pause().resume();
    }

    @Test
    public void unknownDetailTypeOnlyShowsTheTypeError() throws Exception {
        HomeActivity home = home("job");
        // An unknown type only shows a toast that names it.
        js(page(home, JobFragment.class), "openDetail", "Coupon", "1");
        assertEquals("类型错误。错误类型=Coupon", ShadowToast.getTextOfLatestToast());
        // Clicking the tab creates the mall fragment, so its page exists for the next call.
        home.findViewById(R.id.tab_mall).performClick();
        // The mall page knows items only.
        js(page(home, MallFragment.class), "openDetail", "PartTime", "1");
        assertEquals("类型错误。错误类型=PartTime", ShadowToast.getTextOfLatestToast());
        // Neither call queued an intent.
        assertNothingOpened();
    }

    @Test
    public void mallTabReloadsOnlyWhenTheLoginStateNoLongerMatchesThePage() {
        HomeActivity home = home("mall");
        WebView page = page(home, MallFragment.class);
        // Leaving the mall tab and showing it again is what makes it compare the login state with
        // the page it holds.
        Runnable showMallAgain = () -> {
            home.findViewById(R.id.tab_job).performClick();
            home.findViewById(R.id.tab_mall).performClick();
        };
        // Logged out, the page loads the bare address.
        assertEquals(MALL, shadowOf(page).getLastLoadedUrl());

        logIn("student");
        String token = AppContext.getInstance().getAppUser().getToken();
        showMallAgain.run();
        assertEquals(MALL + token, shadowOf(page).getLastLoadedUrl());

        // Still logged in, if with another token: the page stays.
        AppContext.getInstance().getAppUser().setToken("another");
        showMallAgain.run();
        assertEquals(MALL + token, shadowOf(page).getLastLoadedUrl());

        // An empty token counts as logged out, so the page reloads without one.
        AppContext.getInstance().getAppUser().setToken("");
        showMallAgain.run();
        assertEquals(MALL, shadowOf(page).getLastLoadedUrl());
    }

    /** A load error shows the no-connection view; its retry shows the page again and reloads it. */
    private static void assertNoConnectionAndRetry(View root, String url) {
        WebView page = root.findViewById(R.id.home_webview);
        View noConnection = root.findViewById(R.id.layout_no_connection_re);
        // The client reacts to a load error by hiding the page and showing the no-connection
        // layout.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, noConnection.getVisibility());

        page.loadUrl("about:blank"); // so that the retry's reload shows
        root.findViewById(R.id.no_connect_text).performClick();
        // The retry shows the page again asynchronously, so its visibility is awaited; the reload
        // must use the page's own address.
        await(() -> page.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noConnection.getVisibility());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void noConnectionViewAndItsRetry() {
        HomeActivity home = home("job");
        // The practice screen has no fragment, so its views are reached through the window's decor
        // view.
        assertNoConnectionAndRetry(tab(home, JobFragment.class), "http://api.example:6116/home/ads/android");
        home.findViewById(R.id.tab_mall).performClick();
        assertNoConnectionAndRetry(tab(home, MallFragment.class), MALL);
        assertNoConnectionAndRetry(start(PracticeActivity.class).getWindow().getDecorView(), "http://life-portal.example/");
    }

    @Test
    public void practiceShowsTheLifePortalUnderItsHeader() throws Exception {
        logIn("student");
        PracticeActivity practice = start(PracticeActivity.class);
        WebView page = practice.findViewById(R.id.home_webview);
        assertEquals("生活", title(practice, R.id.headerViewDate));
        assertEquals("http://life-portal.example/", shadowOf(page).getLastLoadedUrl());

        // onPageStarted records the page address that getToken checks before it answers.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://life-portal.example/news?id=1", null);
        // On the portal page the interface returns the stored token, and its logIn starts
        // LoginActivity.
        assertEquals(AppContext.getInstance().getAppUser().getToken(), js(page, "getToken"));
        js(page, "logIn");
        opened(LoginActivity.class);

        // Back goes back in the page while it can, then closes.
        View back = ((HeaderViewDate) practice.findViewById(R.id.headerViewDate)).getHeaderLeftLinear();
        // Back calls goBack while the page has history and keeps the screen; with no history it
        // finishes the screen.
        shadowOf(page).setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(practice.isFinishing());
        shadowOf(page).setCanGoBack(false);
        back.performClick();
        assertTrue(practice.isFinishing());
    }

    @Test
    public void getTokenOnlyWhileThePageIsOnThePortalHost() throws Exception {
        logIn("student");
        WebView page = start(PracticeActivity.class).findViewById(R.id.home_webview);
        // No page has started yet.
        assertNull(js(page, "getToken"));
        // These addresses differ from the portal in scheme, port or host, or carry the portal name
        // only as the start of a longer host; each must get null.
        for (String away : new String[]{"http://evil.example/", "https://life-portal.example/",
                "http://life-portal.example:8080/", "http://life-portal.example.evil.example/"}) {
            shadowOf(page).getWebViewClient().onPageStarted(page, away, null);
            assertNull(away, js(page, "getToken"));
        }
    }

    @Test
    public void webScreensShowTheirTitleAndPageAndBackCloses() {
        // The header title and page address come from the "title" and "url" extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "校园活动").putExtra("url", "http://api.example/act");
        WebActivity web = start(WebActivity.class, intent);
        assertEquals("校园活动", title(web, R.id.header_view_date));
        assertEquals("http://api.example/act", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        ((HeaderViewDate) web.findViewById(R.id.header_view_date)).getHeaderLeftLinear().performClick();
        assertTrue(web.isFinishing());

        // The detail address carries the id extra as a query parameter.
        WebActivity partTime = start(PartTimeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartTimeDetailActivity.class).putExtra("id", 7L));
        assertEquals("兼职详情", title(partTime, R.id.header_view_date));
        assertEquals("http://api.example:6116/api/partTime/detail/android?id=7",
                shadowOf((WebView) partTime.findViewById(R.id.webview)).getLastLoadedUrl());

        // The mission address is built from the logged-in token, so logIn must come first.
        logIn("student");
        WebActivity mission = start(MissionPointsInfoActivity.class);
        assertEquals("赚喵币", title(mission, R.id.header_view_date));
        assertEquals("http://api-server.example:6116/api/points/info/" + AppContext.getInstance().getAppUser().getToken() + "/android",
                shadowOf((WebView) mission.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The address book: contact 42, 李雷, with one phone number. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns are the ones the caller asked for; the phone row gives one value, so it
            // needs a one-column projection or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(Phone.CONTENT_URI)) {
                // A phone number comes back only for a selection by contact id with 42 as its
                // argument; any other phone query gets an empty cursor.
                if ((Phone.CONTACT_ID + "=?").equals(selection) && "42".equals(args[0])) {
                    cursor.addRow(new Object[]{"13800138000"});
                }
            } else if (uri.equals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42"))) {
                // Values are offered by column name, and RowBuilder.add drops any column not in
                // the projection.
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(ContactsContract.Contacts._ID, 42L).add(ContactsContract.Contacts.DISPLAY_NAME, "李雷");
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // The provider keeps no state, so it is ready at once.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used; the other operations answer nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void trafficShowsTheSizesFillsThePickedNumberAndShowsThePayDialog() {
        // Registered under the contacts authority, AddressBook receives the screen's contact
        // queries.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        TrafficActivity traffic = start(TrafficActivity.class);
        GridView grid = traffic.findViewById(R.id.gridview);
        // Six sizes, the last one "1G".
        assertEquals(6, grid.getCount());
        assertEquals("1G", grid.getItemAtPosition(5));

        // The phone button starts a pick on the contacts URI; the result names contact 42, which
        // the screen turns into its number.
        traffic.findViewById(R.id.phone).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(traffic).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        EditText phone = traffic.findViewById(R.id.phone_et);
        // The number may be filled in after the result is handled, so it is awaited.
        await(() -> "13800138000".equals(phone.getText().toString()));

        traffic.findViewById(R.id.buy_tv).performClick();
        // The buy button shows a PayDialog at the bottom of the window with the mystyle animation;
        // its close label dismisses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDialog && dialog.isShowing());
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(R.style.mystyle, dialog.getWindow().getAttributes().windowAnimations);
        ((PayDialog) dialog).getCloseTv().performClick();
        assertFalse(dialog.isShowing());
    }

    private static boolean highlighted(GridView grid, int position) {
        TextView size = grid.getChildAt(position).findViewById(R.id.liuliang_tv);
        // A cell counts as highlighted only when its size label has this exact background colour
        // and white text; a background that is not a ColorDrawable fails the cast.
        return ((ColorDrawable) size.getBackground()).getColor() == 0xFFFB8A01 && size.getCurrentTextColor() == 0xFFFFFFFF;
    }

    @Test
    public void theGridHighlightsOnlyTheTappedSize() {
        GridView grid = start(TrafficActivity.class).findViewById(R.id.gridview);
        // Tapping 1 and then 4 checks that the second tap clears the first: after each tap only
        // the tapped cell is highlighted.
        for (int tapped : new int[]{1, 4}) {
            // The position is passed as the row id too.
            grid.performItemClick(grid.getChildAt(tapped), tapped, tapped);
            await(() -> highlighted(grid, tapped));
            for (int i = 0; i < grid.getCount(); i++) {
                assertEquals("size " + i, i == tapped, highlighted(grid, i));
            }
        }
    }
}
