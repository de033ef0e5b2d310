package com.wellalia.campuswifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program as the Android host would, with Robolectric standing for the host: the
 * backend stand-in, then the launcher (HomeActivity), or the activity named by -Dactivity with
 * the extras of -Dextras written as `am start` takes them (--es KEY TEXT, --ei KEY INT,
 * --el KEY LONG). Prints the texts that the screen shows (and the address of a web page), then ends.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        String activity = System.getProperty("activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (activity.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.wellalia.campuswifi",
                    "com.wellalia.campuswifi.activity.HomeActivity");
        } else {
            intent.setClassName("com.wellalia.campuswifi", activity);
        }
        String[] extras = System.getProperty("extras", "").trim().split("\\s+");
        for (int i = 0; i + 2 < extras.length; i += 3) {
            switch (extras[i]) {
                case "--ei":
                    intent.putExtra(extras[i + 1], Integer.parseInt(extras[i + 2]));
                    break;
                case "--el":
                    intent.putExtra(extras[i + 1], Long.parseLong(extras[i + 2]));
                    break;
                default:
                    intent.putExtra(extras[i + 1], extras[i + 2]);
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // The screen's requests are answered on other threads; their replies arrive on the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + type.getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("[web page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
