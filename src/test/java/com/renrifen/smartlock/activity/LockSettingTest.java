/*
 * Robolectric tests for the LockSetting screen of one of two locks on an account. They cover
 * renaming it as seen from the home screen, deleting it, remote unlock with its action log, the
 * remote-open and do-not-disturb switches, the remote password dialog and the temporary password
 * list. Each test builds LockSetting with a "serial" extra, clicks through its dialogs and waits
 * with Fixture.until for the server round trips. It then checks three places: the account's cached
 * devices, RemotePassword and SharedPreferences on the app side, and the LockServerStub or raw
 * OperationSet replies fetched through Fixture.call on the server side.
 */
package com.renrifen.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.SharedPreferencesUtil;
import com.renrifen.smartlock.adapter.OpenWayAdapter;
import com.renrifen.smartlock.aes.AES;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.RemotePassword;
import com.renrifen.smartlock.log.ActionLogType;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.task.OperationSet;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockSettingTest {
    private static final String MOBILE = "13700000001", SERIAL = "SN5000000101";
    private final Application app = RuntimeEnvironment.getApplication();
    private LockServerStub server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = Fixture.server();
        // The account holds two locks; SERIAL is the second, at position 1.
        user = Fixture.account(server, MOBILE, "secret1", "SN5000000100", SERIAL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void renameShowsOnTheHomeScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more).performClick();
        main.findViewById(R.id.lockSetting).performClick();
        // The home screen starts LockSetting for a result, and the intent carries the lock's
        // "serial" extra.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        LockSetting setting = Robolectric.buildActivity(LockSetting.class, intent).setup().get();
        setting.findViewById(R.id.deviceNameLayout).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.password)).setText("Front gate");
        input.findViewById(R.id.dialogOk).performClick();
        Fixture.until("renamed", setting::isFinishing);
        // The new name must be in the account's cached device once the screen has finished.
        assertEquals("Front gate", user.getDeviceBySerial(intent.getStringExtra("serial")).getName());
        // Delivers the screen's result to the home screen by hand. The home screen then redraws
        // the selected device's name.
        shadowOf(main).receiveResult(intent, shadowOf(setting).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Front gate", ((TextView) main.findViewById(R.id.selectDevice_name)).getText().toString());
    }

    @Test
    public void deleteRemovesTheLockAndHomeMovesBack() throws Exception {
        // Selects SERIAL as the home screen's device, so after deletion the stored position must
        // fall back to 0.
        SharedPreferencesUtil.setdeviceposition(app, 1);
        LockSetting setting = open();
        setting.findViewById(R.id.delect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        Fixture.until("deleted", setting::isFinishing);
        assertNull(user.getDeviceBySerial(SERIAL));
        assertEquals(0, SharedPreferencesUtil.getdeviceposition(app));
        // The server's device list, fetched as a raw string, must no longer name SERIAL.
        assertFalse(((String) Fixture.call(OperationSet.Device.getDevices(user.getUserId(), null)))
                .contains(SERIAL));
    }

    @Test
    public void remoteUnlockIsLoggedThenLogsAreCleared() throws Exception {
        LockSetting setting = open();
        unlock(setting, "246810");
        Fixture.until("unlock toast", () -> app.getString(R.string.successed_operation)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Each recorded unlock is an array: index 0 holds the serial, and index 2 holds the
        // password as Base64 text.
        String[] done = server.unlocks().get(0);
        assertEquals(SERIAL, done[0]);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Decrypts the sent password independently with AES/ECB/PKCS5Padding and AES.KEY, so the
        // check covers the encoding actually sent.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES.KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        assertEquals("246810", new String(cipher.doFinal(Base64.decode(done[2], 0))));
        // The log string ends with a backspace followed by the ordinal of LOG_OPEN_BY_APP.
        assertTrue(logs().endsWith("\b" + ActionLogType.LOG_OPEN_BY_APP.ordinal()));

        setting.findViewById(R.id.clearTraceLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        TextView found = null;
        // Of the shown dialogs, the last one with an img view is the clearing progress dialog, and
        // its context text is watched.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.img) != null) found = d.findViewById(R.id.context);
        // Copied into a final local so the lambda can read it.
        final TextView text = found;
        Fixture.until("cleared", () -> app.getString(R.string.clear_logs_finish).equals(text.getText().toString()));
        // After clearing, the server returns an empty log string.
        assertEquals("", logs());
    }

    @Test
    public void serverRemoteOpenOffRefusesUnlockAndDndIsSaved() throws Exception {
        LockSetting setting = open();
        setting.findViewById(R.id.remoteOpen).performClick();
        // The click turns remote open off on the server side, which shows in the cached device.
        Fixture.until("remote open off", () -> !user.getDeviceBySerial(SERIAL).isRemoteOpen());
        unlock(setting, "246810");
        Fixture.until("refused", () -> ShadowToast.showedToast(app.getString(R.string.failed_operation)));
        // With remote open off, the unlock must be refused before anything reaches the server.
        assertTrue(server.unlocks().isEmpty());

        setting.findViewById(R.id.DNDSwitch).performClick();
        // The do-not-disturb flag is written at once under the serial plus "_dnd" key, so no wait
        // is needed.
        assertTrue(app.getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE).getBoolean(SERIAL + "_dnd", false));
    }

    @Test
    public void remotePasswordChangeNeedsOldMatchingAndSixCharacters() throws Exception {
        // RemotePassword is kept per serial. A saved password makes the dialog ask for the old
        // one.
        RemotePassword password = new RemotePassword(app, SERIAL);
        password.savePassword("123456");
        LockSetting setting = open();
        setting.findViewById(R.id.remotePasswordLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.oldPasswordLayout).getVisibility());
        // Refusals come in order: wrong old password, then unequal new passwords, then a length
        // other than six.
        submit(dialog, "000000", "654321", "654321");
        assertEquals(app.getString(R.string.hint_error_password), error(dialog, R.id.oldPassword));
        submit(dialog, "123456", "654321", "654320");
        assertEquals(app.getString(R.string.hint_password_not_equal), error(dialog, R.id.newPassword));
        submit(dialog, "123456", "65432", "65432");
        // A five-character password is refused through a toast, not a field error.
        assertEquals(app.getString(R.string.password_length), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // None of the refused attempts may be saved.
        assertFalse(password.checkPassword("654321") || password.checkPassword("65432"));
        submit(dialog, "123456", "654321", "654321");
        assertFalse(dialog.isShowing());
        assertTrue(password.checkPassword("654321") && !password.checkPassword("123456"));
    }

    @Test
    public void remoteSwitchWithoutPasswordAsksForOneAndTurnsOffOnClose() throws Exception {
        LockSetting setting = open();
        setting.findViewById(R.id.remoteOpenSwitch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no saved password, the old password field is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.oldPasswordLayout).getVisibility());
        dialog.findViewById(R.id.close).performClick();
        // Closing the dialog without a password must leave the switch unchecked and remote open
        // off.
        assertFalse(((ToggleButton) setting.findViewById(R.id.remoteOpenSwitch)).isChecked());
        assertFalse(new RemotePassword(app, SERIAL).isRemoteOpen());
    }

    @Test
    public void tempPasswordsAreListedAndOneIsDeleted() throws Exception {
        long now = System.currentTimeMillis();
        // Two temporary passwords are made on the server, each valid for one hour (3600000 ms);
        // they differ in the last byte argument.
        Fixture.call(OperationSet.Device.addTempPassword(SERIAL, "guest", "111111", now, now + 3600000, (byte) 0, null));
        Fixture.call(OperationSet.Device.addTempPassword(SERIAL, "nanny", "222222", now, now + 3600000, (byte) 1, null));
        LockSetting setting = open();
        setting.findViewById(R.id.tempPasswordLayout).performClick();
        TempPassword list = Robolectric.buildActivity(TempPassword.class, shadowOf(setting).getNextStartedActivity())
                .setup().get();
        final ListView listView = (ListView) list.findViewById(R.id.listView);
        final OpenWayAdapter adapter = (OpenWayAdapter) listView.getAdapter();
        Fixture.until("listed", () -> adapter.getCount() == 2);
        // The list keeps creation order: guest at 0, nanny at 1.
        assertEquals("nanny", adapter.getItem(1).getName());

        View row = listView.getChildAt(0);
        swipeLeft(row);
        row.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        Fixture.until("deleted", () -> adapter.getCount() == 1);
        assertEquals("nanny", adapter.getItem(0).getName());
        // The deleted guest password must also be gone from the server's raw reply.
        assertFalse(((String) Fixture.call(OperationSet.Device.getTempPassword(SERIAL, null))).contains("guest"));
    }

    @Test
    public void serialMissingFromTheCacheStillOpens() {
        // A serial that is not among the account's devices must neither crash nor close the
        // screen; the name stays empty.
        LockSetting setting = Robolectric.buildActivity(LockSetting.class, new Intent().putExtra("serial", "SN5000000199"))
                .setup().get();
        assertFalse(setting.isFinishing());
        assertEquals("", ((TextView) setting.findViewById(R.id.deviceName)).getText().toString());
    }

    /**
     * Builds the screen directly with the serial extra, without going through the home screen.
     */
    private LockSetting open() {
        return Robolectric.buildActivity(LockSetting.class, new Intent().putExtra("serial", SERIAL)).setup().get();
    }

    private void unlock(LockSetting setting, String password) {
        setting.findViewById(R.id.remote_open_layout).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.password)).setText(password);
        input.findViewById(R.id.dialogOk).performClick();
    }

    private static void submit(Dialog dialog, String old, String password, String confirm) {
        ((EditText) dialog.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.newPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.confirmPassword)).setText(confirm);
        dialog.findViewById(R.id.submit).performClick();
    }

    private static String error(Dialog dialog, int id) {
        EditText field = (EditText) dialog.findViewById(id);
        String error = String.valueOf(field.getError());
        // Clears the error after reading it, so the next submit's check sees only its own error.
        field.setError(null);
        return error;
    }

    private String logs() throws Exception {
        // Raw server reply for SERIAL's action logs; the tests compare it as text.
        return (String) Fixture.call(OperationSet.Device.getActionLogs(1, SERIAL, 0, 10, null));
    }

    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        // Touches mid-height, 10 px in from the right edge. The finger moves left to 10 px from
        // the left edge, and the events are 10 ms apart.
        float y = row.getHeight() / 2f, x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
