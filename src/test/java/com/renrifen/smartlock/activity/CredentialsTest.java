/*
 * Robolectric tests that reach the lock's credential and security screens the way a user does: a
 * ring from the VideoLock opens RingCall, which is answered, and an item of its lock-management
 * menu is picked. Each test then checks both the screen and what the VideoLock recorded in its
 * entries, passwords and settings. setUp must run first: it starts the LockServerStub, creates the
 * account for SERIAL, logs in for video and creates the VideoLock. Every activity the tests reach
 * goes through build, which keeps its controller in screens, so back can later replay its
 * lifecycle. addFrom stores the add screen's intent for reloaded to hand back as a result.
 */
package com.renrifen.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.adapter.OpenWayAdapter;
import com.renrifen.smartlock.aes.AES;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.stub.VideoLock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {
    /**
     * Lock id given to the VideoLock along with SERIAL; the same serial is also registered on the
     * account in setUp.
     */
    private static final int LOCK = 2101;
    private static final String SERIAL = "SN4000000201";
    private final Application app = RuntimeEnvironment.getApplication();
    private LockServerStub server;
    private UserInfo user;
    private VideoLock lock;

    @Before
    public void setUp() throws Exception {
        server = Fixture.server();
        user = Fixture.account(server, "13800000201", "secret1", SERIAL);
        Fixture.videoLogin(user);
        lock = new VideoLock(LOCK, SERIAL);
        // Runs anything that login and lock setup posted to the main looper before a test starts.
        idle();
    }

    @After
    public void tearDown() {
        // Shuts things down in the reverse of setUp's order.
        lock.close();
        Fixture.video.release();
        server.stop();
    }

    @Test
    public void listShowsTheLocksPasswordsPageByPage() throws Exception {
        // Twelve type-4 entries and one type-2 entry. The count of exactly 12 below shows that the
        // type-2 one is left out of the password list.
        for (int i = 1; i <= 12; i++) lock.add(4, 0, "pwd" + i, "");
        lock.add(2, 0, "thumb", "");
        OpenManager manager = open(R.id.passwordManager);
        OpenWayAdapter adapter = adapter(manager);
        // Fixture.until waits for the asynchronous load; the label names what is being waited for.
        Fixture.until("listed", () -> adapter.getCount() == 12);
        assertEquals("pwd12", adapter.getItem(11).getName());
        // Reads the first visible row's text rather than the adapter, so the ListView itself must
        // show the entries in insertion order: pwd1 at the top, pwd12 at index 11.
        assertEquals("pwd1", ((TextView) list(manager).getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, manager.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void addedPasswordReachesTheLockEncryptedAndAppears() throws Exception {
        OpenManager manager = open(R.id.passwordManager);
        // Through the holdingType choice, the saved entry carries role 1 and the alarm mobile as
        // relation_number, as checked below.
        AddOpenWay add = addFrom(manager, R.id.holdingType);
        fill(add, "Gran", "123456", "123456");
        type(add, R.id.alarmMobile, "13900000001");
        add.findViewById(R.id.save).performClick();
        // Save finishes the screen only after the lock has answered, so waiting for isFinishing
        // waits for the round trip.
        Fixture.until("added", add::isFinishing);

        JSONObject entry = lock.entries.get(0);
        assertEquals(1, entry.getInt("role"));
        assertEquals("13900000001", entry.getString("relation_number"));
        // The lock keeps passwords by entry id. The stored value must equal the AES encryption of
        // the UTF-8 bytes, so plaintext never reaches the lock.
        assertEquals(new AES().encrypt("123456".getBytes("UTF8")), lock.passwords.get(entry.getInt("id")));
        // Hands the add screen's result back to the manager so it reloads; only then does the new
        // name appear at row 0.
        reloaded(manager, add);
        assertEquals("Gran", adapter(manager).getItem(0).getName());
    }

    @Test
    public void fingerprintWaitsForTheLockToEnrol() throws Exception {
        // The empty fingerprint list shows emptyView with the empty_fingerprint text.
        OpenManager manager = open(R.id.fringerManager);
        TextView empty = (TextView) manager.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.empty_fingerprint), empty.getText().toString());

        AddOpenWay add = addFrom(manager, R.id.openType);
        type(add, R.id.name, "thumb");
        add.findViewById(R.id.save).performClick();
        // After save, a dialog with the entering_fingerprint text is shown, and the add screen
        // stays open meanwhile. No test step completes enrolment; the wait relies on the VideoLock
        // finishing it.
        Fixture.until("asked to enrol", () -> entering() != null);
        Dialog entering = entering();
        assertFalse(add.isFinishing());
        Fixture.until("enrolled", add::isFinishing);
        // Once enrolment has finished, the waiting dialog must be closed.
        assertFalse(entering.isShowing());

        reloaded(manager, add);
        assertEquals("thumb", adapter(manager).getItem(0).getName());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void lockNoticesReachTheScreenBackOnTop() throws Exception {
        OpenManager manager = open(R.id.fringerManager);
        // Waits until the loading dialog closes, so the first list load is done before the add
        // screen opens.
        Fixture.until("listed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Opens the add screen and closes it at once, then puts the manager back on top, as
        // happens when a user returns.
        addFrom(manager, R.id.openType).finish();
        back(manager);
        // Enrolment started at the lock, not from the app, must still reach the manager's list as
        // a notice.
        lock.enrolAtLock(2, "index");
        Fixture.until("added", () -> adapter(manager).getCount() == 1);
        assertEquals("index", adapter(manager).getItem(0).getName());
        manager.finish();
        // With the manager closed, RingCall is back on top and must still react to the lock's
        // hang-up command.
        back(ring);
        lock.hangUpByCommand();
        Fixture.until("hung up", ring::isFinishing);
    }

    @Test
    public void deleteRemovesTheEntryOnTheLockAndInTheList() throws Exception {
        lock.add(4, 0, "front", "");
        lock.add(4, 0, "back", "");
        OpenManager manager = open(R.id.passwordManager);
        OpenWayAdapter adapter = adapter(manager);
        Fixture.until("listed", () -> adapter.getCount() == 2);
        View row = list(manager).getChildAt(0);
        // The delete button sits under the row and is only reached after a left swipe.
        swipeLeft(row);
        row.findViewById(R.id.delete).performClick();
        // Lets the confirmation dialog be shown before its OK button is pressed.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        Fixture.until("deleted", () -> adapter.getCount() == 1);
        assertEquals("back", adapter.getItem(0).getName());
        // The deleted entry must also be gone at the lock, leaving only "back".
        assertEquals(1, lock.entries.size());
        assertEquals("back", lock.entries.get(0).getString("name"));
    }

    @Test
    public void emptyNameOrUnequalPasswordsAreRefused() throws Exception {
        AddOpenWay add = addFrom(open(R.id.passwordManager), R.id.openType);
        // A name of only spaces counts as empty and is refused with the name_null toast.
        fill(add, "  ", "123456", "123456");
        add.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.name_null), ShadowToast.getTextOfLatestToast());
        // With a non-empty name, unequal passwords are refused through an error on the password
        // field instead of a toast.
        fill(add, "Kid", "123456", "654321");
        add.findViewById(R.id.save).performClick();
        idle();
        assertEquals(app.getString(R.string.hint_password_not_equal),
                String.valueOf(((EditText) add.findViewById(R.id.password)).getError()));
        assertFalse(add.isFinishing());
        // Neither refusal may send anything to the lock.
        assertTrue(lock.entries.isEmpty());
    }

    @Test
    public void holdingMethodNeedsAValidAlarmPhone() throws Exception {
        AddOpenWay add = addFrom(open(R.id.passwordManager), R.id.holdingType);
        fill(add, "Gran", "123456", "123456");
        // Each phone is paired with its refusal: empty gets alarmPhone_null, ten digits get
        // alarmPhone_size, and an 11-digit number starting with 12 gets alarmPhone_number.
        String[] phones = {"", "1390000000", "12000000001"};
        int[] refusals = {R.string.alarmPhone_null, R.string.alarmPhone_size, R.string.alarmPhone_number};
        for (int i = 0; i < phones.length; i++) {
            type(add, R.id.alarmMobile, phones[i]);
            add.findViewById(R.id.save).performClick();
            idle();
            assertEquals(app.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(add.isFinishing());
        assertTrue(lock.entries.isEmpty());
    }

    @Test
    public void failedPageRequestClosesTheProgress() throws Exception {
        Robolectric.buildActivity(OpenManager.class).setup(); // no call up, so the page request times out
        idle();
        // Copies the dialogs shown so far; every one of them must be closed once the request
        // fails.
        List<Dialog> waiting = new ArrayList<>(ShadowDialog.getShownDialogs());
        assertFalse(waiting.isEmpty());
        // Moves the clock 61 seconds forward so the unanswered page request gives up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        for (Dialog d : waiting) assertFalse(d.isShowing());
    }

    @Test
    public void snapshotWithNoKnownIntervalSendsNothing() throws Exception {
        // A duration of 25 seconds matches none of the screen's interval buttons.
        lock.settings.put("infra_red_duration", 25);
        SecuritySetting setting = open(R.id.securityManger);
        // A checked irdaCallRing is taken as the sign that the settings have been loaded.
        Fixture.until("loaded", () -> checked(setting, R.id.irdaCallRing));
        setting.findViewById(R.id.irdaSnapshot).performClick();
        idle();
        // With no known interval, the snapshot click must leave the box unchecked and leave
        // infra_red_catch at 0 on the lock.
        assertFalse(checked(setting, R.id.irdaSnapshot));
        assertEquals(0, lock.settings.getInt("infra_red_catch"));
    }

    @Test
    public void settingChangesReachTheLockAndEveryReplyRedraws() throws Exception {
        SecuritySetting setting = open(R.id.securityManger);
        Fixture.until("loaded", () -> checked(setting, R.id.second10));
        assertTrue(checked(setting, R.id.irdaCallRing));
        assertTrue(checked(setting, R.id.pwdOrFingerprint));

        // The lock changes this value without telling the app; the next reply must redraw it.
        lock.settings.put("infra_red_calling", 0); // changed at the lock meanwhile
        setting.findViewById(R.id.second30).performClick();
        Fixture.until("interval set", () -> lock.settings.getInt("infra_red_duration") == 30);
        idle();
        assertTrue(checked(setting, R.id.second30));
        assertFalse(checked(setting, R.id.second10));
        // The reply to the interval change carries the lock's infra_red_calling of 0, so the box
        // is redrawn unchecked.
        assertFalse(checked(setting, R.id.irdaCallRing));

        setting.findViewById(R.id.irdaCallRing).performClick();
        setting.findViewById(R.id.pwdAndFingerprint).performClick();
        // Both clicks must reach the lock: calling back to 1 and combination_door_switch set to 1.
        Fixture.until("calling and mode set", () -> lock.settings.getInt("infra_red_calling") == 1
                && lock.settings.getInt("combination_door_switch") == 1);
    }

    @Test
    public void faceAndCardScreensOpenWithTitleAndEmptyList() throws Exception {
        // The face screen is reached through the ring menu, while the card screen is built
        // directly with no intent.
        Activity[] screens = {open(R.id.faceManager), Robolectric.buildActivity(cardManager_activity.class).setup().get()};
        int[] titles = {R.string.face_manager, R.string.card_manager};
        for (int i = 0; i < 2; i++) {
            assertEquals(app.getString(titles[i]), ((TextView) screens[i].findViewById(R.id.title)).getText().toString());
            assertEquals(0, ((ListView) screens[i].findViewById(R.id.cafe_listView)).getAdapter().getCount());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rings from the lock, answers, and picks the item of RingCall's lock-management menu. */
    private <T extends Activity> T open(int item) throws Exception {
        // The app reacts to the lock's ring by starting RingCall, which is built from that started
        // intent. open sets ring, which back(ring) later needs.
        lock.ringByCommand(user.getUserId());
        idle();
        ring = build(RingCall.class, shadowOf(app).getNextStartedActivity());
        idle();
        ring.findViewById(R.id.answerBtn).performClick();
        idle();
        ring.findViewById(R.id.remoteManager).performClick();
        // The menu is a popup window, so the item is found in its content view.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // T is inferred at the call site and is not checked here, so a mismatch fails at the
        // caller's assignment.
        return started();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T started() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Needs an explicit intent with a component; the activity class is loaded by name.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = build(type, intent);
        idle();
        return activity;
    }

    private RingCall ring;
    /**
     * Controllers kept by activity so back can drive their lifecycle. Only activities made through
     * build can be passed to back.
     */
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** The screen that opened another is covered by it, then back on top when that one has closed. */
    private void back(Activity screen) {
        // Pausing, stopping, restarting and resuming replays what the covered screen goes through
        // when it comes back to the front.
        screens.get(screen).pause().stop().restart().resume();
        idle();
    }

    private Intent addIntent;

    private AddOpenWay addFrom(OpenManager manager, int choice) throws Exception {
        manager.findViewById(R.id.nextImgBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // peek leaves the intent queued for started() to consume, while keeping it for reloaded to
        // match the result to its request.
        addIntent = shadowOf(app).peekNextStartedActivity();
        return started();
    }

    private void reloaded(OpenManager manager, AddOpenWay add) throws Exception {
        // Delivers the add screen's result code and data as the reply to addIntent.
        shadowOf(manager).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Waits for exactly one row, so this fits only lists that were empty before the add.
        Fixture.until("reloaded", () -> adapter(manager).getCount() == 1);
    }

    private Dialog entering() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = (TextView) d.findViewById(R.id.context);
        // Returns the dialog only while it is showing with the entering_fingerprint text, and null
        // otherwise, so callers can poll it.
        return text != null && d.isShowing() && text.getText().toString().equals(app.getString(R.string.entering_fingerprint)) ? d : null;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list);
    }

    private static OpenWayAdapter adapter(Activity a) {
        return (OpenWayAdapter) list(a).getAdapter();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void fill(Activity a, String name, String password, String confirm) {
        type(a, R.id.name, name);
        type(a, R.id.password, password);
        type(a, R.id.confirmPassword, confirm);
    }

    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        // Touches mid-height, 10 px in from the right edge.
        float y = row.getHeight() / 2f, x = row.getWidth() - 10;
        // The finger moves 100 px left, then to 10 px from the left edge, and lifts there. The
        // events are 10 ms apart.
        float[] xs = {x, x - 100, 10, 10};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], y, 0));
    }
}
