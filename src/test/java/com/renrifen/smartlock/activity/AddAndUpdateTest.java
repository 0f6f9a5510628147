package com.renrifen.smartlock.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.adapter.OpenWayAdapter;
import com.renrifen.smartlock.bean.BeanFatory;
import com.renrifen.smartlock.bean.DeviceUser;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.UserRole;
import com.renrifen.smartlock.service.CmdService;
import com.renrifen.smartlock.service.NetWorkLayer;
import com.renrifen.smartlock.service.UpdateApkService;
import com.renrifen.smartlock.stub.FileServer;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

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
public class AddAndUpdateTest {
    private static final String SERIAL = "SN7000000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private LockServerStub server;
    private FileServer files;
    private CmdService service;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        server = new LockServerStub(0).start();
        files = new FileServer();
        System.setProperty("smartlock.server.host", "127.0.0.1");
        System.setProperty("smartlock.server.port", String.valueOf(server.getPort()));
        service = Robolectric.setupService(CmdService.class);
        // A task sent while the link is still connecting can miss the flush of waiting tasks.
        waitFor(() -> ReflectionHelpers.<NetWorkLayer>getField(service, "netWorkLayer").isConnected());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CmdService.class), service.onBind(null));
        register("13900000002");
        user = BeanFatory.userBean((String) call(OperationSet.Users.login(register("13900000001"), "secret1", "t", null)));
        call(OperationSet.Users.scanbindingdevice(user, 112001004, SERIAL, "101", "V1.0.1", "100", "100", "V1.0.0", null));
        user.setDevices(BeanFatory.devices((String) call(OperationSet.Device.getDevices(user.getUserId(), null))));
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
    public void headImageIsUploadedThenNamed() throws Exception {
        System.setProperty("smartlock.upload.url", files.url("upload"));
        File head = new File(app.getCacheDir(), "head.jpg");
        byte[] image = {(byte) 0xff, (byte) 0xd8, 0, '\r', '\n', 1, 2, (byte) 0xff, (byte) 0xd9};
        FileOutputStream out = new FileOutputStream(head);
        out.write(image);
        out.close();
        PersonalCenter center = open(PersonalCenter.class, new Intent());
        center.uploadImgFile(head.getPath(), user.getUserId());
        waitFor(() -> app.getString(R.string.upload_image_finish).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(image, files.file("head.jpg"));
        assertEquals(String.valueOf(user.getUserId()), files.field("user_id"));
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

    private String register(String mobile) throws Exception {
        call(OperationSet.Users.getAuthCode(mobile, null));
        call(OperationSet.Users.register(mobile, "secret1", server.lastAuthCode(), null));
        return mobile;
    }

    private Object call(ResponseTask task) throws Exception {
        final BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        task.setCallback(new ResponseTask.ResponseCallback() {
            public boolean onSuccessed(String response) {
                return result.add(response == null ? "" : response);
            }

            public boolean onFailed(int errorId) {
                return result.add(errorId);
            }
        });
        service.send(task, null);
        waitFor(() -> !result.isEmpty());
        return result.poll();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }
}
