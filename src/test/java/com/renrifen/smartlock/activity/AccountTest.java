/*
 * Drives the account screens under Robolectric against a LockServerStub that setUp starts and
 * tearDown stops for each test. It covers Launcher logging in with the saved account, registration
 * and password reset started from Login, and Login's input checks and error toasts. Accounts are
 * made through Fixture.account, which saves the mobile, password and push token in the DOOR-LOCK
 * preferences that Launcher reads. next waits for the screen a login opens, and fill completes the
 * mobile, code and password fields on the register and reset screens.
 */
package com.renrifen.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.stub.LockServerStub;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Eleven digits starting with 13, which Login's account check accepts.
     */
    private static final String MOBILE = "13912345678";
    private final Application app = RuntimeEnvironment.getApplication();
    private LockServerStub server;

    @Before
    public void setUp() throws Exception {
        // A fresh server is started for each test, so accounts made in one test are not carried
        // into the next.
        server = Fixture.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherLogsInWithTheSavedAccount() throws Exception {
        Fixture.account(server, MOBILE, "secret1");
        // With these permissions granted, Launcher stores a push token built from the JPush
        // registration id. The next test runs without them and expects an empty token.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(launcher).getComponent().getClassName());
        assertEquals(MOBILE, CacheManager.getInstance().getUserInfo().getMobile());
        assertEquals("jpush_" + JPushInterface.getRegistrationID(app), prefs().getString("push_token", null));
    }

    @Test
    public void launcherSendsNoTokenBeforePushHasOneAndConnectsPushBelowApi23() throws Exception {
        Fixture.account(server, MOBILE, "secret1");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(launcher).getComponent().getClassName());
        // Fixture.account saved "t" as the token, so an empty value shows that Launcher overwrote
        // it while push had no id yet.
        assertEquals("", prefs().getString("push_token", null));
        int sdk = Build.VERSION.SDK_INT;
        // Faking API level 22, below runtime permissions, makes Launcher connect push and store
        // the jpush_ token without any granted permissions. The finally block restores the real
        // level so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(MainActivity.class.getName(), next(launcher).getComponent().getClassName());
        assertEquals("jpush_" + JPushInterface.getRegistrationID(app), prefs().getString("push_token", null));
    }

    @Test
    public void launcherOpensLoginWhenLoginFails() throws Exception {
        Fixture.account(server, MOBILE, "secret1");
        // Only the saved password changes, so the server rejects the login Launcher makes with it.
        prefs().edit().putString("login_user_password", "changed1").commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(Login.class.getName(), next(launcher).getComponent().getClassName());
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        Register register = Robolectric.buildActivity(Register.class, intent).setup().get();
        fill(register, "secret1");
        register.findViewById(R.id.submit).performClick();
        Fixture.until("registered", register::isFinishing);
        // Hands Register's result back to Login, as the framework would. Login then moves on to
        // MainActivity and saves the new account's mobile and password.
        shadowOf(login).receiveResult(intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(MOBILE, prefs().getString("login_user_name", null));
        assertEquals("secret1", prefs().getString("login_user_password", null));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnLogin() throws Exception {
        Fixture.account(server, MOBILE, "secret1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText("wrong12");
        login.findViewById(R.id.submit).performClick();
        String error = app.getString(R.string.error_account_or_pwd);
        // The toast follows the server reply, so the looper is run until it appears instead of
        // checking at once.
        Fixture.until("error shown", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void checkerRefusesEmptyOrNonPhoneAccount() throws Exception {
        // The repeat_login extra makes Login open a dialog with the repeat-login message, which is
        // dismissed with its OK button before the form is used.
        Login login = Robolectric.buildActivity(Login.class, new Intent().putExtra("repeat_login", true)).setup().get();
        assertEquals(app.getString(R.string.repeat_login),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.context)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        EditText account = (EditText) login.findViewById(R.id.account);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.submit).performClick();
        // With the account field left empty, the checker reports the empty hint rather than the
        // phone rule.
        assertEquals(app.getString(R.string.hint_not_empty), account.getError().toString());
        // Eleven digits but starting with 2, so only the phone rule fails.
        account.setText("23912345678");
        login.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.hint_mobile), account.getError().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Fixture.account(server, MOBILE, "secret1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgetPassword).performClick();
        // next(login) returns the intent Login started for ForgetPassword, and that intent is used
        // to build the screen.
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class, next(login)).setup().get();
        fill(forget, "newpass1");
        forget.findViewById(R.id.submit).performClick();
        Fixture.until("reset", forget::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
        ((EditText) login.findViewById(R.id.password)).setText("newpass1");
        login.findViewById(R.id.submit).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    /** Types the mobile, gets the code the server sends and types it with the password twice. */
    private void fill(Activity screen, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.mobile)).setText(MOBILE);
        // The auth code request shows a dialog that closes when the server replies. Once it has
        // closed, lastAuthCode holds the code for this mobile.
        screen.findViewById(R.id.getAuthCode).performClick();
        Fixture.until("auth code", () -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) screen.findViewById(R.id.authCode)).setText(server.lastAuthCode());
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPassword)).setText(password);
    }

    /**
     * Waits for the next screen. Without the permissions Launcher first starts the permission request,
     * which is the latest start until a slow login reply opens a screen; it is passed over.
     */
    private static Intent next(Activity activity) throws Exception {
        // An array lets the lambda store the intent it reads. getNextStartedActivity removes each
        // intent it returns, so a permission request read here is dropped and the loop waits for
        // the next start.
        final Intent[] started = new Intent[1];
        Fixture.until("next screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(started[0].getAction()));
        return started[0];
    }

    /**
     * The same preferences file and keys that Fixture.account writes.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE);
    }
}
