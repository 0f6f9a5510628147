/*
 * Starts LockServerStub through Fixture with no cached user, then opens Launcher. Checks that the
 * application instance is the one LockApplication keeps, and that Launcher finishes and starts
 * Login.
 */
package com.renrifen.smartlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.renrifen.smartlock.activity.Launcher;
import com.renrifen.smartlock.activity.Login;
import com.renrifen.smartlock.stub.LockServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherComesUpAndMovesOnToLogin() throws Exception {
        LockServerStub server = Fixture.server();
        final Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), LockApplication.getInstance());
        // Launcher moves on asynchronously, so the main looper is run until it finishes before its
        // next started activity is read.
        Fixture.until("Launcher moves on", launcher::isFinishing);
        assertEquals(Login.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }
}
