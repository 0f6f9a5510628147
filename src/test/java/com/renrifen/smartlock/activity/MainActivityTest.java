/*
 * Robolectric tests of the home screen, MainActivity, against a LockServerStub. They cover lock
 * switching and its stored position, server pushes, reloads when the network returns, logout and
 * login from another phone, the targets of its buttons, receiver cleanup and the lock dropdown.
 * Some tests open a second CmdService from phone() that acts as another phone logged in as OWNER,
 * so changes made there reach the app as pushes. setUp resets MainFragment.pos and starts a
 * server. start() or subUser() sets main, and v, text, d and opens read from main or from the
 * latest dialog.
 */
package com.renrifen.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.NetworkConnectChangedReceiver;
import com.renrifen.smartlock.Utils.SharedPreferencesUtil;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.Constants;
import com.renrifen.smartlock.core.UserRole;
import com.renrifen.smartlock.service.CmdService;
import com.renrifen.smartlock.service.NetWorkLayer;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.task.OperationSet;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * OWNER owns the locks and SUB is added to S1 as a normal user in subUser; S1 and S2 are the
     * serials given to the accounts.
     */
    private static final String OWNER = "13700000001", SUB = "13700000002", PW = "secret1";
    private static final String S1 = "SN5000000011", S2 = "SN5000000012";
    private final Application app = RuntimeEnvironment.getApplication();
    private LockServerStub server;
    private MainActivity main;
    /**
     * owner is the other phone's CmdService and ownerId its user id, both set only by subUser.
     */
    private CmdService owner;
    private int ownerId;

    @Before
    public void setUp() throws Exception {
        // pos is static, so it keeps the last test's lock choice in the same JVM unless it is
        // reset.
        MainFragment.pos = 0;
        server = Fixture.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listShowsTheLocksAndTheSwitchIsKept() throws Exception {
        Fixture.account(server, OWNER, PW, S1, S2);
        start();
        // Clicking the lock name shows a popup listing both locks; item 1 is the second lock.
        v(R.id.selectDevice_name).performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.deivce_listview);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("lock12", text(R.id.selectDevice_name));
        // The chosen position is also stored in shared preferences, and position 1 is expected
        // there.
        assertEquals(1, SharedPreferencesUtil.getdeviceposition(app));
        // A new home screen reads that stored position back, so it opens on the second lock.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("lock12", text(R.id.selectDevice_name));
        // The more panel must be open before user management can be clicked, and that screen is
        // given S2, the selected lock.
        v(R.id.more).performClick();
        v(R.id.userManager).performClick();
        assertEquals(S2, shadowOf(app).getNextStartedActivity().getStringExtra("serial"));
    }

    @Test
    public void addedNormalUserGetsTheLockWithOperationsDisabled() throws Exception {
        subUser();
        // Moving the main looper's clock a second forward runs the tasks delayed after the push.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For a normal user the lock's user management, settings and logs entries are disabled.
        assertFalse(v(R.id.userManager).isEnabled());
        assertFalse(v(R.id.lockSetting).isEnabled());
        assertFalse(v(R.id.logs).isEnabled());
    }

    @Test
    public void networkBackReloadsTheList() throws Exception {
        subUser();
        // The rename goes through the owner's session, so the app learns of it only from a reload.
        Fixture.call(owner, OperationSet.Device.ModifyDeviceName(S1, ownerId, "gate", null));
        // A connectivity broadcast carrying a connected wifi NetworkInfo is taken as the network
        // coming back, and the home screen reloads its list, showing the new name.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi()));
        Fixture.until("list reloaded", () -> "gate".equals(text(R.id.selectDevice_name)));
    }

    @Test
    public void pushedOnlineStateShows() throws Exception {
        Fixture.account(server, OWNER, PW, S1);
        start();
        assertFalse(v(R.id.textView12).isShown());
        // The server reports S1 as not online; the offline marker, hidden at start, must then
        // show.
        server.report(S1, false, 80);
        Fixture.until("offline shown", () -> v(R.id.textView12).isShown());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        Fixture.account(server, OWNER, PW, S1);
        start();
        // The side menu holds the logout entry, and idling lets its switch finish before it is
        // clicked.
        v(R.id.menuMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        v(R.id.logout_tv).performClick();
        // Logout asks first; the dialog's OK confirms.
        d(R.id.dialogOk).performClick();
        Fixture.until("back to Login", main::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Read without getUserInfo(), whose reload thread may restore the stored user before it returns.
        assertFalse(CacheManager.getInstance().hasUserInfo());
    }

    @Test
    public void loginOnAnotherPhoneReturnsToLoginWithTheNotice() throws Exception {
        // The other phone connects before the account is cached and saved here, so it does not log in by itself.
        CmdService other = phone();
        // The other phone's session connected earlier and logs in as OWNER only after the app is
        // running as OWNER.
        Fixture.account(server, OWNER, PW, S1);
        start();
        Fixture.call(other, OperationSet.Users.login(OWNER, PW, "t2", null));
        Fixture.until("back to Login", main::isFinishing);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Login is started with REPEAT_LOGIN set, so it can show why the user was sent back.
        assertTrue(login.getBooleanExtra(Constants.ExtraKey.REPEAT_LOGIN, false));
    }

    @Test
    public void buttonsOpenWhatTheyName() throws Exception {
        // The active network is a wifi named Home, and its saved password pw1 is stored under the
        // SSID as key in "DOOR-LOCK".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app.getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE).edit().putString("Home", "pw1")
                .putBoolean("first_config_smart", false).putBoolean("first_config_bluetooth", false).commit();
        Fixture.account(server, OWNER, PW, S1);
        start();
        // The three web buttons open WebActivity with activity_type 1, 2 and 3.
        assertEquals(1, opens(v(R.id.productCenter), WebActivity.class).getIntExtra("activity_type", 0));
        assertEquals(2, opens(v(R.id.serviceCenter), WebActivity.class).getIntExtra("activity_type", 0));
        assertEquals(3, opens(v(R.id.shop), WebActivity.class).getIntExtra("activity_type", 0));
        // More shows the lock operation panel, closeOperation hides it, and more shows it again.
        v(R.id.more).performClick();
        assertTrue(v(R.id.deviceOperation).isShown());
        v(R.id.closeOperation).performClick();
        v(R.id.more).performClick();
        assertTrue(v(R.id.deviceOperation).isShown());
        // Lock settings and logs are both opened for the current lock, S1.
        assertEquals(S1, opens(v(R.id.lockSetting), LockSetting.class).getStringExtra("serial"));
        v(R.id.more).performClick();
        assertEquals(S1, opens(v(R.id.logs), Logs.class).getStringExtra("serial"));
        v(R.id.addDeviceBtn).performClick();
        // The Y4 choice opens the code scanner with this fixed serial extra.
        assertEquals("112001004", opens(d(R.id.deviceY4), CodeScanActivity.class).getStringExtra("serial"));
        // The smart configuration dialog fills in pw1, the password saved for the current SSID,
        // and passes it on to AddDevice.
        y5(R.id.configSmart);
        assertEquals("pw1", ((EditText) d(R.id.password)).getText().toString());
        assertEquals("pw1", opens(d(R.id.dialogOk), AddDevice.class).getStringExtra("password"));
        y5(R.id.configQRCode);
        // The QR code data starts with the SSID and the password, joined by "&".
        assertTrue(opens(d(R.id.dialogOk), QRCode.class).getStringExtra("data").startsWith("Home&pw1&"));
        // The side menu has to open and settle before its entries can be clicked.
        v(R.id.menuMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        opens(v(R.id.helpCenter), HelpCenter.class);
        opens(v(R.id.aboutUs), AboutUs.class);
        opens(v(R.id.softUpdate), SoftUpdate.class);
        opens(v(R.id.setting_image), PersonalCenter.class);
    }

    @Test
    public void eachHomeScreenReleasesItsNetworkReceiver() throws Exception {
        Fixture.account(server, OWNER, PW, S1);
        // Two home screens are created and destroyed in turn; if either left its receiver
        // registered, the loop below would find it.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
        }
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver() instanceof NetworkConnectChangedReceiver);
        }
    }

    @Test
    public void reopenedDropdownFitsTheLongerList() throws Exception {
        Fixture.account(server, OWNER, PW, S1, S2);
        start();
        // Opening the popup once and choosing item 0 builds it while it lists two locks.
        v(R.id.selectDevice_name).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.deivce_listview)).performItemClick(null, 0, 0);
        // A third lock is bound to the app's account, and the cached device list must grow to 3
        // before the popup is reopened.
        Fixture.call(OperationSet.Users.y05bindingdevice("SN5000000013", "lock13", "112001005", "101", "102", "103", "104", "wifi", "0", "80", null));
        Fixture.until("third lock", () -> CacheManager.getInstance().getUserInfo().getDevices().size() == 3);
        v(R.id.selectDevice_name).performClick();
        View shown = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(3, ((ListView) shown.findViewById(R.id.deivce_listview)).getCount());
        // The reopened popup lists all three and its background takes the PopupWindow_height size,
        // rather than the size it had for two locks.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.PopupWindow_height), shown.findViewById(R.id.device_bg_rl).getLayoutParams().height);
    }

    @Test
    public void moreBeforeTheListLoadedAsksForALock() throws Exception {
        Fixture.account(server, OWNER, PW, S1);
        // Only the stored account is left and the server can't be reached, so no list loads.
        CacheManager.getInstance().setUserInfo(null);
        // With the server stopped, the list request can't be answered, so no lock is known when
        // more is clicked.
        server.stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        v(R.id.more).performClick();
        // Without a lock, more only shows a toast inviting the user to add a device.
        assertEquals(app.getString(R.string.invite_add_device), ShadowToast.getTextOfLatestToast());
        // Back closes the wait for the list, so its time-out is not shown in a later test.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletePushForALockNotListedLeavesTheList() throws Exception {
        // After subUser, the app is SUB's home screen and shows S1.
        subUser();
        // The app's list no longer has S1, as after a reload that came back empty.
        CacheManager.getInstance().getUserInfo().setDevices(null);
        // The app's current user is SUB, the user the owner removes from S1.
        int sub = CacheManager.getInstance().getUserInfo().getUserId();
        Fixture.call(owner, OperationSet.Device.DelUser(sub, ownerId, S1, null));
        // A device list request on the app's own session follows the removal.
        Fixture.call(OperationSet.Device.getDevices(sub, null));
        shadowOf(Looper.getMainLooper()).idle();
        // A delete push for a lock the app no longer lists neither closes the home screen nor
        // changes the lock it shows.
        assertFalse(main.isFinishing());
        assertEquals("lock11", text(R.id.selectDevice_name));
    }

    @Test
    public void backKeepsTheHomeScreen() throws Exception {
        Fixture.account(server, OWNER, PW, S1);
        start();
        // A full back press, key down then key up, must leave the home screen open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
    }

    /** The owner, on a session of its own, adds the app's user SUB to S1 as a normal user while SUB's home screen shows. */
    private void subUser() throws Exception {
        // Fixture.account uses Fixture.service, so it is swapped to a new phone for the owner's
        // login and then restored for SUB.
        CmdService app = Fixture.service;
        Fixture.service = owner = phone();
        ownerId = Fixture.account(server, OWNER, PW, S1).getUserId();
        Fixture.service = app;
        Fixture.account(server, SUB, PW);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The owner adds SUB to S1 as a normal user, and the app learns of the lock only from the
        // push that follows.
        Fixture.call(owner, OperationSet.Device.AddUser(S1, 0, SUB, "", UserRole.NORMAL_USER.getType(), (byte) 0, 0, "", null));
        Fixture.until("pushed lock shown", () -> "lock11".equals(text(R.id.selectDevice_name)));
    }

    /** Another phone: a CmdService of its own, connected to the server, its connection handled. */
    private static CmdService phone() throws Exception {
        // The private netWorkLayer and its isConnecting flag are read by reflection, so the phone
        // counts as ready only when it is connected and no connect is under way.
        CmdService phone = Robolectric.setupService(CmdService.class);
        NetWorkLayer link = ReflectionHelpers.getField(phone, "netWorkLayer");
        AtomicBoolean connecting = ReflectionHelpers.getField(link, "isConnecting");
        Fixture.until("phone connected", () -> link.isConnected() && !connecting.get());
        return phone;
    }

    /** Opens the home screen for the cached user and waits for its first lock to show. */
    private void start() throws Exception {
        // settle is used here because it leaves the looper clock alone while the first lock loads.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> text(R.id.selectDevice_name).startsWith("lock"));
    }

    /**
     * A connected wifi NetworkInfo, used both as the active network and as the extra of the
     * connectivity broadcast.
     */
    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    /** Runs what is due on the main looper without moving its clock, until the condition holds. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of idling with a 20 ms sleep, about 10 seconds, letting other threads
        // deliver their results between rounds.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the condition still fails, the test fails here without a message.
        assertTrue(condition.call());
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * Opens the add-device dialog, chooses Y5, then clicks the given mode in the dialog that
     * follows.
     */
    private void y5(int mode) {
        v(R.id.addDeviceBtn).performClick();
        d(R.id.deviceY5).performClick();
        d(mode).performClick();
    }

    private View v(int id) {
        return main.findViewById(id);
    }

    /**
     * Dialog views are found in the latest dialog, so a call only sees the dialog opened last.
     */
    private static View d(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * The started intent is taken off the queue, so each call sees only what its own click
     * started; it is returned for checking extras.
     */
    private Intent opens(View button, Class<?> screen) {
        button.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
