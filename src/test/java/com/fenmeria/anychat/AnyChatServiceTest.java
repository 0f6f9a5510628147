/*
 * Robolectric tests of commands and calls between AnyChatService and a VideoLock. Each test logs
 * the service in as user 1001 with 2001 as the call target, builds a P2PCmdFunction on it, and
 * opens a VideoLock as user 2001; tearDown closes the lock and releases the service. Listener
 * outcomes are recorded as strings, so a test can check both how many arrived and which ones. Time
 * moves through idleFor on the main looper, so a minute-long timeout passes without real waiting.
 */
package com.fenmeria.anychat;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.fenmeria.anychat.core.P2PCmdFunction;
import com.fenmeria.anychat.iface.ICommandListener;
import com.renrifen.smartlock.stub.VideoLock;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnyChatServiceTest {
    /**
     * 1001 is the app's user and 2001 the lock's.
     */
    private static final int APP = 1001, LOCK = 2001;
    private AnyChatService service;
    private VideoLock lock;
    private P2PCmdFunction function;
    private final List<String> outcomes = new ArrayList<>();
    private final ICommandListener listener = new ICommandListener() {
        @Override
        public void onSuccess(JSONObject result) {
            outcomes.add("success");
        }

        @Override
        public void onFailed(int error, JSONObject result) {
            outcomes.add("failed " + error);
        }
    };

    @Before
    public void setUp() {
        // setupService creates the service and runs onCreate.
        service = Robolectric.setupService(AnyChatService.class);
        service.initSdk();
        service.loginEx("13800000000", APP, "sig", 0);
        service.setCallTargetUserId(LOCK);
        function = new P2PCmdFunction(Robolectric.setupActivity(Activity.class), service);
        lock = new VideoLock(LOCK, "L0001");
    }

    @After
    public void tearDown() {
        lock.close();
        service.release();
    }

    @Test
    public void answeredCommandDoesNotAlsoTimeOut() {
        function.getSecuritySetting().setListener(listener);
        // Sixty-one seconds passes the timeout, so exactly one outcome shows that the reply
        // cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals(1, outcomes.size());
        assertEquals("success", outcomes.get(0));
    }

    @Test
    public void unansweredCommandFailsAfterSixtySeconds() {
        // Closing the lock first leaves the command unanswered.
        lock.close();
        function.getSecuritySetting().setListener(listener);
        // After 59 s nothing has been reported; 2 s more, 61 s in all, brings the failure with
        // error 10002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, outcomes.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, outcomes.size());
        assertEquals("failed 10002", outcomes.get(0));
    }

    @Test
    public void doNotDisturbRejectsTheCallerNotThePreviousPeer() {
        VideoLock caller = new VideoLock(2002, "L0002");
        // The do-not-disturb flag is keyed by the caller's serial, L0002, in the "DOOR-LOCK"
        // preferences.
        service.getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE).edit().putBoolean("L0002_dnd", true).commit();
        service.setVideoActivityClass(Activity.class);
        AnyChatService.isvideocall = true;
        caller.ringByVideo(APP);
        shadowOf(Looper.getMainLooper()).idle();
        caller.close();

        // Only the ringing caller, 2002, gets 100103, while the lock 2001 that was set as the call
        // target stays at -1.
        assertEquals(100103, caller.callError);
        assertEquals(-1, lock.callError);
    }
}
