/*
 * Robolectric tests of RingCall, the incoming video call screen. setUp makes an account owning
 * SERIAL, logs it into the video service Fixture.video and creates a VideoLock stub, which rings
 * the user and records room membership, call errors, door opens and diverts. Tests ring, take the
 * RingCall intent from the started activities, build the screen from it and click its buttons,
 * then check the effect on the lock. tearDown closes the lock, releases the service and stops the
 * server.
 */
package com.renrifen.smartlock.activity;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenmeria.anychat.AnyChatService;
import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.OpenWay;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.stub.VideoLock;
import com.renrifen.smartlock.task.OperationSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingCallTest {
    /**
     * LOCK is the id the VideoLock stub uses for itself.
     */
    private static final int LOCK = 2001;
    private static final String OWNER = "13800000000", SERIAL = "SN4000000001";
    private Application app;
    private LockServerStub server;
    private AnyChatService service;
    private VideoLock lock;
    private UserInfo user;

    /**
     * Runs the tasks now due on the main looper; tests call it after each ring or click so the
     * posted results are handled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Fixture.server();
        user = Fixture.account(server, OWNER, "secret1", SERIAL);
        service = Fixture.video;
        Fixture.videoLogin(user);
        lock = new VideoLock(LOCK, SERIAL);
        // Idling here handles what the video login posted before any ring.
        idle();
    }

    @After
    public void tearDown() {
        lock.close();
        service.release();
        server.stop();
    }

    /** The screen AnyChatService opened for the ring, bound and idle. */
    private RingCall ringCall() {
        // The ring must have started RingCall; taking the intent also removes it from the queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RingCall.class.getName(), intent.getComponent().getClassName());
        RingCall ringCall = Robolectric.buildActivity(RingCall.class, intent).setup().get();
        idle();
        return ringCall;
    }

    /**
     * Rings by command, opens the screen and answers, the common start of the in-call tests.
     */
    private RingCall answered() throws Exception {
        lock.ringByCommand(user.getUserId());
        idle();
        RingCall ringCall = ringCall();
        ringCall.findViewById(R.id.answerBtn).performClick();
        idle();
        return ringCall;
    }

    @Test
    public void videoRingOpensRingCallPlayingTheChosenTone() {
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The tone is saved under "call_prompt_tome", the key the ringtone picker's result is
        // stored under.
        app.getSharedPreferences("DOOR-LOCK", 0).edit().putString("call_prompt_tome", tone.toString()).commit();
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, and the tone is given media info (1000 ms long,
        // no preparation delay) so a player can prepare and play it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));

        lock.ringByVideo(user.getUserId());
        idle();
        ringCall();

        // The first player created must have the saved tone as its source and be playing.
        assertEquals(DataSource.toDataSource(app, tone), players.get(0).getDataSource());
        assertTrue(players.get(0).isReallyPlaying());
    }

    @Test
    public void lockScreenIsBackWhenTheCallEnds() {
        lock.ringByVideo(user.getUserId());
        idle();
        ActivityController<RingCall> call = Robolectric.buildActivity(RingCall.class, shadowOf(app).getNextStartedActivity()).setup();
        // The keyguard lock shadow is disabled while the ring screen is up.
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
        assertFalse(keyguard.isEnabled());
        call.get().findViewById(R.id.denyBtn).performClick();
        call.pause().stop().destroy();
        // After deny and the screen's destroy, the keyguard is enabled again.
        assertTrue(keyguard.isEnabled());
    }

    @Test
    public void answerEntersTheRoomWithTheLock() throws Exception {
        RingCall ringCall = answered();

        // An answered call leaves no call error, puts the user in the lock's room and shows the
        // video area.
        assertEquals(0, lock.callError);
        assertTrue(lock.inRoomWith(user.getUserId()));
        assertEquals(android.view.View.VISIBLE, ringCall.findViewById(R.id.videoLayout).getVisibility());
    }

    @Test
    public void denyRefusesWith100103() {
        lock.ringByVideo(user.getUserId());
        idle();
        RingCall ringCall = ringCall();
        ringCall.findViewById(R.id.denyBtn).performClick();
        idle();

        // Deny sends 100103 as the call error, the same value do-not-disturb gives below.
        assertEquals(100103, lock.callError);
        assertFalse(lock.inRoomWith(user.getUserId()));
        assertTrue(ringCall.isFinishing());
    }

    @Test
    public void muteTogglesTheMicrophoneTheLockHears() throws Exception {
        RingCall ringCall = answered();
        // The first click lets the lock hear the user, the second stops it.
        ringCall.findViewById(R.id.audioBtn).performClick();
        idle();
        assertTrue(lock.hears(user.getUserId()));
        ringCall.findViewById(R.id.audioBtn).performClick();
        idle();
        assertFalse(lock.hears(user.getUserId()));
    }

    @Test
    public void hangUpEndsTheCallOnBothSides() throws Exception {
        RingCall ringCall = answered();
        ringCall.findViewById(R.id.callClose).performClick();
        idle();

        assertFalse(lock.inRoomWith(user.getUserId()));
        assertTrue(ringCall.isFinishing());
    }

    @Test
    public void lockHangingUpClosesTheScreen() throws Exception {
        RingCall ringCall = answered();
        // The lock leaving the call is enough to close the screen.
        lock.hangUp();
        idle();

        assertTrue(ringCall.isFinishing());
    }

    @Test
    public void remoteOpenReachesTheLock() throws Exception {
        RingCall ringCall = answered();
        ringCall.findViewById(R.id.remoteOpen).performClick();
        idle();

        // One remote open click counts as one open at the lock.
        assertEquals(1, lock.opened);
    }

    @Test
    public void doNotDisturbRefusesTheCall() throws Exception {
        // The do-not-disturb flag is stored per lock as the serial plus "_dnd".
        app.getSharedPreferences("DOOR-LOCK", 0).edit().putBoolean(SERIAL + "_dnd", true).commit();
        lock.ringByCommand(user.getUserId());
        idle();

        // The call is refused with 100103 and no ring screen is started.
        assertEquals(100103, lock.callError);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void managementMenuOpensThePasswordList() throws Exception {
        RingCall ringCall = answered();
        // The management button shows a popup menu whose password entry opens OpenManager for the
        // password type.
        ringCall.findViewById(R.id.remoteManager).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.passwordManager).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenManager.class.getName(), next.getComponent().getClassName());
        assertEquals(OpenWay.PASSWORD.typeValue(), next.getIntExtra("type", 0));
    }

    @Test
    public void transferSendsCallDivertWithThePickedUser() throws Exception {
        // A second account is made and its user id kept, then OWNER logs in again to be the
        // current user.
        int other = Fixture.account(server, "13900000002", "secret2").getUserId();
        Fixture.account(server, OWNER, "secret1");
        // The owner adds the second account's mobile to SERIAL, so it appears in the transfer
        // list.
        Fixture.call(OperationSet.Device.AddUser(SERIAL, 0, "13900000002", "", (byte) 2, (byte) 0, 0, "", null));
        RingCall ringCall = answered();
        ringCall.findViewById(R.id.callTransfer).performClick();
        Fixture.until("transfer list", () -> shadowOf(app).getLatestPopupWindow() != null);
        ListView users = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.userList);
        // Item 0 is the only user added, so the lock must be diverted to that user and the screen
        // closes.
        users.performItemClick(null, 0, 0);
        idle();

        assertEquals(other, lock.divertedTo);
        assertTrue(ringCall.isFinishing());
    }
}
