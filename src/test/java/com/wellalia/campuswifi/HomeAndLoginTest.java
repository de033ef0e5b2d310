/*
 * Robolectric tests of the home screen's tab switching and of login. They check which tab fragment
 * is visible after launch, after a tab click and after a new intent that carries chooseType. They
 * also check that logging in stores the token and username in AppContext's user, and that a wrong
 * password shows a reason and leaves the token empty.
 */
package com.wellalia.campuswifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.wellalia.campuswifi.activity.HomeActivity;
import com.wellalia.campuswifi.activity.mine.LoginActivity;
import com.wellalia.campuswifi.fragment.ExchangeHomeFragment;
import com.wellalia.campuswifi.fragment.JobFragment;
import com.wellalia.campuswifi.fragment.MallFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeAndLoginTest extends ScreenTest {

    /**
     * True only when the first attached fragment of the tab's class is visible; a tab that was
     * never added counts as not shown.
     */
    private static boolean shows(HomeActivity home, Class<?> tab) {
        for (android.app.Fragment fragment : home.getFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.isVisible();
            }
        }
        return false;
    }

    @Test
    public void launcherShowsTheJobTabAndTheTabsSwitch() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertTrue(shows(home, JobFragment.class));

        home.findViewById(R.id.tab_exchange).performClick();
        assertTrue(shows(home, ExchangeHomeFragment.class));
        assertFalse(shows(home, JobFragment.class));

        // OrderSuccessActivity and MyPointsActivity come back with a chooseType extra.
        Intent intent = new Intent(home, HomeActivity.class).putExtra("chooseType", "mall");
        // newIntent delivers the intent to the running activity, so this checks that a home screen
        // already open switches tabs, not only a fresh launch.
        controller.newIntent(intent);
        assertTrue(shows(home, MallFragment.class));
        assertFalse(shows(home, ExchangeHomeFragment.class));
    }

    @Test
    public void chooseTypePicksTheFirstTab() {
        // Here chooseType comes with the launching intent itself, so the first tab shown is the
        // one it names instead of the job tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("chooseType", "exchange");
        assertTrue(shows(start(HomeActivity.class, intent), ExchangeHomeFragment.class));
    }

    private static LoginActivity logInAs(String username, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_et)).setText(username);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void loginKeepsTheTokenAndCloses() {
        LoginActivity login = logInAs("student", "123456");
        // Login completes asynchronously; the user is read only once the screen is finishing.
        await(login::isFinishing);
        assertFalse(AppContext.getInstance().getAppUser().getToken().isEmpty());
        assertEquals("student", AppContext.getInstance().getAppUser().getUsername());
    }

    @Test
    public void wrongPasswordShowsTheReasonAndStaysLoggedOut() {
        LoginActivity login = logInAs("student", "wrong");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login keeps the screen open and the token at its logged-out value.
        assertFalse(login.isFinishing());
        assertEquals("", AppContext.getInstance().getAppUser().getToken());
    }
}
