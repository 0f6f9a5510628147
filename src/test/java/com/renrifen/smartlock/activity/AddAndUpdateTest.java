package com.renrifen.smartlock.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.adapter.OpenWayAdapter;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.DeviceUser;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.UserRole;
import com.renrifen.smartlock.service.UpdateApkService;
import com.renrifen.smartlock.stub.FileServer;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.task.OperationSet;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddAndUpdateTest {
    private static final String SERIAL = "SN7000000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private LockServerStub server;
    private FileServer files;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = Fixture.server();
        files = new FileServer();
        Fixture.call(OperationSet.Users.getAuthCode("13900000002", null));
        Fixture.call(OperationSet.Users.register("13900000002", "secret1", server.lastAuthCode(), null));
        user = Fixture.account(server, "13900000001", "secret1");
        Fixture.call(OperationSet.Users.scanbindingdevice(user, 112001004, SERIAL, "101", "V1.0.1", "100", "100", "V1.0.0", null));
        user.setDevices(BeanFactory.devices((String) Fixture.call(OperationSet.Device.getDevices(user.getUserId(), null))));
        CacheManager.getInstance().setUserInfo(user);
    }

    @After
    public void tearDown() {
        server.stop();
        files.stop();
    }

    @Test
    public void tempPasswordIsAddedThenEdited() throws Exception {
        TempPassword list = open(TempPassword.class, new Intent().putExtra("serial", SERIAL));
        final OpenWayAdapter adapter = (OpenWayAdapter) ((ListView) list.findViewById(R.id.listView)).getAdapter();
        list.findViewById(R.id.nextImgBtn).performClick();
        save(list, "guest", "246810");
        waitFor(() -> adapter.getCount() == 1 && adapter.getItem(0).getName().equals("guest"));
        assertEquals("246810", adapter.getItem(0).getPassword());

        Handler handler = ReflectionHelpers.getField(list, "mHandler");
        handler.sendMessage(handler.obtainMessage(OpenWayAdapter.CMD_EDIT, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        save(list, "nanny", null);
        waitFor(() -> adapter.getCount() == 1 && adapter.getItem(0).getName().equals("nanny"));
        assertEquals(1, adapter.getItem(0).getFlag());
    }

    @Test
    public void addedUserReturnsToUserManager() throws Exception {
        UserManager manager = open(UserManager.class, new Intent().putExtra("serial", SERIAL));
        waitFor(() -> CacheManager.getInstance().getDeviceUser(SERIAL) != null);
        manager.findViewById(R.id.nextImgBtn).performClick();
        Intent intent = shadowOf(manager).getNextStartedActivityForResult().intent;
        AddUser add = open(AddUser.class, intent);
        ((EditText) add.findViewById(R.id.mobile)).setText("13900000002");
        add.findViewById(R.id.admin).performClick();
        add.findViewById(R.id.nextBtn).performClick();
        waitFor(add::isFinishing);
        Intent result = shadowOf(add).getResultIntent();
        DeviceUser created = (DeviceUser) result.getSerializableExtra("user");
        assertEquals("13900000002", created.getMobile());
        assertEquals(UserRole.ADMIN, created.getRole());
        assertEquals(user.getUserId(), created.getParentId());
        shadowOf(manager).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals(1, manager.listView.getAdapter().getCount());
    }

    @Test
    public void pickedImageIsCroppedUploadedThenNamed() throws Exception {
        System.setProperty("smartlock.upload.url", files.url("upload"));
        System.setProperty("smartlock.head.url", files.url(FileServer.HEADS));
        File picked = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PersonalCenter center = open(PersonalCenter.class, new Intent());
        center.findViewById(R.id.iconBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectPictureFromAlbum).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(129, pick.requestCode);
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> app.getString(R.string.upload_image_finish).equals(ShadowToast.getTextOfLatestToast()));
        File cropped = new File(app.getFilesDir(), "crop").listFiles()[0];
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), files.file(cropped.getName()));
        assertEquals(String.valueOf(user.getUserId()), files.field("user_id"));
        ImageView shown = (ImageView) center.findViewById(R.id.modifyHeadImage);
        assertEquals(300, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        MainActivity home = open(MainActivity.class, new Intent());
        home.findViewById(R.id.menuMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView menuIcon = (ImageView) home.findViewById(R.id.peopleIcon);
        waitFor(() -> menuIcon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) menuIcon.getDrawable()).getBitmap().getWidth() == 300);
    }

    @Test
    public void forcedUpdateDownloadsAndAsksToInstall() throws Exception {
        byte[] apk = "PK\u0003\u0004 new release".getBytes("ISO-8859-1");
        files.put("smartlock.apk", apk);
        server.publish(99, "9.9", 0, files.url("smartlock.apk"), "fixes");
        SoftUpdate update = open(SoftUpdate.class, new Intent());
        update.findViewById(R.id.checkBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk) != null);
        shadowOf(app).clearStartedServices();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        UpdateApkService updater = Robolectric.buildService(UpdateApkService.class, start).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(updater).peekNextStartedActivity() != null);
        Intent install = shadowOf(updater).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.renrifen.smartlock.fileprovider", install.getData().getAuthority());
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** Opens the AddTempPassword that list started, fills it and saves; list then reloads. */
    private void save(TempPassword list, String name, String password) throws Exception {
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddTempPassword add = open(AddTempPassword.class, intent);
        ((EditText) add.findViewById(R.id.name)).setText(name);
        if (password != null) {
            ((EditText) add.findViewById(R.id.password)).setText(password);
        } else {
            add.findViewById(R.id.repeat).performClick();
        }
        add.findViewById(R.id.nextBtn).performClick();
        waitFor(add::isFinishing);
        shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), null);
    }

    /** Starts a screen and lets it bind CmdService. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        Fixture.until("condition", done);
    }
}
