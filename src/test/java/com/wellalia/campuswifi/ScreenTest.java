package com.wellalia.campuswifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.model.Result;
import com.wellalia.campuswifi.ui.HeaderViewDate;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the real screens against the backend stand-in, started in-process and reseeded before
 * each test. Replies arrive on the main looper, so tests wait for them with await.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    private static final String BACKEND_PORT = System.getProperty("http.proxyPort");

    @Before
    public void resetBackend() throws Exception {
        // Each Robolectric sandbox loads the app's classes anew; the stand-in is taken from the
        // JVM's own class loader so that all sandboxes share one server on the one port.
        Class<?> server = Class.forName("backend.BackendServer", true, ClassLoader.getSystemClassLoader());
        server.getMethod("start").invoke(null);
        server.getMethod("reset").invoke(null);
    }

    /** Sends the app's requests to a closed port, as when the network is down, or back again. */
    protected static void offline(boolean down) {
        System.setProperty("http.proxyPort", down ? "1" : BACKEND_PORT);
    }

    @After
    public void online() {
        offline(false);
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            sleep(10);
        }
    }

    /** Runs the main looper for a while, for replies that should change nothing. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the app's UserManager and keeps the token as LoginActivity does. */
    protected static void logIn(String username) {
        Result[] answer = new Result[1];
        ManagerFactory.getInstance().getUserManager().login(username, "123456", result -> answer[0] = result);
        await(() -> answer[0] != null);
        assertEquals("", answer[0].getReason());
        com.wellalia.campuswifi.model.AppUser user = (com.wellalia.campuswifi.model.AppUser) answer[0].getObject();
        AppContext.getInstance().getAppUser().setToken(user.getToken());
        AppContext.getInstance().getAppUser().setUsername(user.getUsername());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity that the app started, or fails. */
    protected static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started");
        }
        return intent;
    }

    protected static String nextStartedClass() {
        return nextStarted().getComponent().getClassName();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String title(Activity screen, int header) {
        return ((HeaderViewDate) screen.findViewById(header)).getHeaderMiddleText().getText().toString();
    }

    /** A finger pulled 300 px down from the top of the container and let go. */
    protected static void pull(View container) {
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 305, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 305, 0));
    }

    /** Scrolls the list to a row and lays it out, as a fling would. */
    protected static void scrollTo(AbsListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Calls the page's service.method(args) as the page's JavaScript does. */
    protected static Object js(WebView page, String method, Object... args) throws Exception {
        Object service = shadowOf(page).getJavascriptInterface("service");
        for (Method m : service.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(service, args);
            }
        }
        throw new AssertionError("no service." + method);
    }
}
