package com.renrifen.smartlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrifen.smartlock.activity.Launcher;
import com.renrifen.smartlock.stub.LockServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example, run by `mvn -q test -Dtest=AppStart`: Robolectric is the host. It starts the
 * lock-server stand-in on loopback, points the app at it, launches Launcher, runs the main looper,
 * starts each screen the app opens, and prints the screens and the texts they show. With
 * -Dsmartlock.account=MOBILE:PASSWORD the account is registered with two locks and saved first, so
 * the app logs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        LockServerStub server = Fixture.server();
        String account = System.getProperty("smartlock.account");
        if (account != null) {
            Fixture.account(server, account.split(":")[0], account.split(":")[1], "SN000001", "SN000002");
        }
        Activity screen = Robolectric.buildActivity(Launcher.class).setup().get();
        for (int i = 0; i < 40; i++) {
            print(screen);
            long end = System.currentTimeMillis() + 3000;
            Intent next = null;
            while ((next == null || next.getComponent() == null) && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) break;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
