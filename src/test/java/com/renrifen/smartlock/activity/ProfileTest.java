/*
 * Robolectric tests of the profile screens: nickname and ring tone in PersonalCenter,
 * ModifyPassword and SoftUpdate, all run against a LockServerStub. setUp makes an account for
 * MOBILE, which all screens act on. Results are checked through toasts, the "DOOR-LOCK" shared
 * preferences, the server's answers to fresh login calls and the versions the server publishes.
 */
package com.renrifen.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.task.OperationSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String MOBILE = "13600000001", PW = "secret1";
    private final Application app = RuntimeEnvironment.getApplication();
    private LockServerStub server;

    @Before
    public void setUp() throws Exception {
        server = Fixture.server();
        Fixture.account(server, MOBILE, PW);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nicknameReachesServerAndMenu() throws Exception {
        // The home screen opens PersonalCenter from its side menu, and the intent it started is
        // used to build that screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.menuMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.setting_image).performClick();
        PersonalCenter center = open(PersonalCenter.class, shadowOf(app).getNextStartedActivity());
        center.findViewById(R.id.editBtn).performClick();
        ((EditText) center.findViewById(R.id.editNickName)).setText("Alice");
        center.findViewById(R.id.nextBtn).performClick();
        toast(R.string.successed_operation);
        // Pausing and resuming the home screen makes it redraw the menu name from the changed
        // user.
        home.pause().resume();
        assertEquals("Alice", ((TextView) home.get().findViewById(R.id.name_tv)).getText().toString());
        // A fresh login returns the server's user string, which must carry the new nickname.
        String login = (String) Fixture.call(OperationSet.Users.login(MOBILE, PW, "t", null));
        assertEquals("Alice", BeanFactory.userBean(login).getNickName());
    }

    @Test
    public void chosenToneIsSavedAndOfferedNextTime() throws Exception {
        PersonalCenter center = open(PersonalCenter.class, new Intent());
        center.findViewById(R.id.promptMusicBtn).performClick();
        // The tone button starts the ringtone picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Returning RESULT_OK with a picked URI stores it under "call_prompt_tome".
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), app.getSharedPreferences("DOOR-LOCK", 0).getString("call_prompt_tome", null));
        center.findViewById(R.id.promptMusicBtn).performClick();
        // The next picker is given the saved tone as its default.
        assertEquals(tone, shadowOf(center).getNextStartedActivityForResult().intent
                .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI));
    }

    @Test
    public void passwordChangeIsCheckedThenLogsIn() throws Exception {
        ModifyPassword screen = open(ModifyPassword.class, new Intent());
        EditText newPassword = (EditText) screen.findViewById(R.id.newPassword);
        // "abc" is rejected for its length, shown as an error on the new password field.
        save(screen, PW, "abc", "abc");
        assertEquals(app.getString(R.string.hint_password_length), newPassword.getError().toString());
        // Matching lengths but different confirmation gives the not-equal error on the same field.
        save(screen, PW, "secret22", "secret23");
        assertEquals(app.getString(R.string.hint_password_not_equal), newPassword.getError().toString());
        // No toast means neither check reached the server.
        assertNull(ShadowToast.getLatestToast());
        // A wrong old password passes the local checks and is refused by the server.
        save(screen, "wrong11", "secret22", "secret22");
        toast(R.string.error_login_pwd);
        save(screen, PW, "secret22", "secret22");
        toast(R.string.successed_operation);
        // On success the screen closes, the stored password is replaced, and the server accepts a
        // login with it.
        assertTrue(screen.isFinishing());
        assertEquals("secret22", app.getSharedPreferences("DOOR-LOCK", 0).getString("login_user_password", null));
        assertTrue(Fixture.call(OperationSet.Users.login(MOBILE, "secret22", "t", null)) instanceof String);
    }

    @Test
    public void updateIsOfferedOrNoneIsSaid() throws Exception {
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        SoftUpdate update = open(SoftUpdate.class, new Intent());
        assertEquals(installed.versionName, ((TextView) update.findViewById(R.id.versionNumber)).getText().toString());
        // A published version code equal to the installed one means no update.
        server.publish(installed.versionCode, installed.versionName, 1, "http://127.0.0.1:1/smartlock.apk", "same");
        update.findViewById(R.id.checkBtn).performClick();
        toast(R.string.no_new_version);
        // The check button is enabled again after the answer.
        assertTrue(update.findViewById(R.id.checkBtn).isEnabled());

        // A version code one higher counts as a new version, so an update offer dialog is shown.
        server.publish(installed.versionCode + 1, "9.9", 1, "http://127.0.0.1:1/smartlock.apk", "fixes");
        update.findViewById(R.id.checkBtn).performClick();
        Fixture.until("offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update), ((TextView) offer.findViewById(R.id.context)).getText().toString());
        // Clearing the services already started limits the check below to what cancel starts.
        shadowOf(app).clearStartedServices();
        offer.findViewById(R.id.cancel).performClick();
        // Cancel leaves the screen open and starts no service.
        assertFalse(update.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Fills the old, new and confirm fields, then clicks save.
     */
    private void save(ModifyPassword screen, String old, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.password)).setText(old);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPassword)).setText(confirm);
        screen.findViewById(R.id.save).performClick();
    }

    /**
     * The string resource's text serves as both the label and the toast text expected.
     */
    private void toast(int text) throws Exception {
        Fixture.until(app.getString(text), () -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The main looper is idled after setup so work the screen posted while starting has run.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
