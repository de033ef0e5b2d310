package com.wellalia.campuswifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.wellalia.campuswifi.manager.ManagerFactory;
import com.wellalia.campuswifi.model.Result;

import java.util.function.BooleanSupplier;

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

    @Before
    public void resetBackend() throws Exception {
        // Each Robolectric sandbox loads the app's classes anew; the stand-in is taken from the
        // JVM's own class loader so that all sandboxes share one server on the one port.
        Class<?> server = Class.forName("backend.BackendServer", true, ClassLoader.getSystemClassLoader());
        server.getMethod("start").invoke(null);
        server.getMethod("reset").invoke(null);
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
}
