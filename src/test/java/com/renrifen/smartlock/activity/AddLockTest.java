/*
 * Exercises the ways of adding a lock. SmartConfig pairing in AddDevice and QR pairing in QRCode
 * are both answered by a PairingLock on loopback; the test also scans a lock's code in
 * CodeScanActivity and picks a type in SelectDeviceType. Each test gets a fresh LockServerStub and
 * a logged-in account from login. Success is checked through the server's device list, the home
 * screen or the dialog shown. pairingLock moves the phone's Wi-Fi onto loopback and waits for the
 * pairing port before starting the lock, and scan feeds the camera a preview frame built from a QR
 * code.
 */
package com.renrifen.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.stub.LockServerStub;
import com.renrifen.smartlock.stub.PairingLock;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.wifi.WifiUtil;
import com.renrifen.smartlock.zxing.camera.CameraManager;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddLockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LockServerStub server;
    private UserInfo user;

    @Before
    public void login() throws Exception {
        server = Fixture.server();
        user = Fixture.account(server, "13900000000", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smartConfigPairsTheLockAndBindsIt() throws Exception {
        // The lock is started before the screen, so it is already listening when AddDevice begins
        // pairing.
        PairingLock lock = pairingLock("SN5000000001");
        // The SSID and password go in encoded with WifiUtil.encodePassword and contain &, # and a
        // space. The asserts after closing the lock check that it received them decoded.
        Intent intent = new Intent(app, AddDevice.class).putExtra(AddDevice.SSID, WifiUtil.encodePassword("Home&Net"))
                .putExtra(AddDevice.PWD, WifiUtil.encodePassword("p#ss 1"));
        ActivityController<AddDevice> c = Robolectric.buildActivity(AddDevice.class, intent).setup();
        final Object progress = c.get().findViewById(R.id.nodeProgress);
        // Reads the private node field of the progress view; 3 is the value this test waits for as
        // "lock bound".
        Fixture.until("lock bound", () -> ReflectionHelpers.<Integer>getField(progress, "node") == 3);
        // The screen is torn down and the lock closed before the SSID and password the lock
        // recorded are read.
        c.pause().stop().destroy();
        lock.close();
        assertEquals("Home&Net", lock.ssid);
        assertEquals("p#ss 1", lock.password);
        // Confirms on the server, not only on screen, that the serial is now bound to this
        // account.
        assertTrue(((String) Fixture.call(OperationSet.Device.getDevices(user.getUserId(), null))).contains("SN5000000001"));
    }

    @Test
    public void closingTheScreenAtOnceStartsNoPairing() throws Exception {
        Intent intent = new Intent(app, AddDevice.class).putExtra(AddDevice.SSID, WifiUtil.encodePassword("Home"))
                .putExtra(AddDevice.PWD, WifiUtil.encodePassword("pass1"));
        ActivityController<AddDevice> c = Robolectric.buildActivity(AddDevice.class, intent).setup();
        c.pause().stop().destroy();
        // The screen was destroyed straight after setup, and two seconds of looper time then pass.
        // A config that stays null shows that no pairing was started after the screen closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ReflectionHelpers.getField(c.get(), "config"));
    }

    @Test
    public void qrCodePairingPutsTheLockOnTheHomeScreen() throws Exception {
        PairingLock lock = pairingLock("SN5000000002");
        // The home screen is opened first so its selected-device name can be watched for "Y5door",
        // the name the PairingLock below is given.
        TextView shown = (TextView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.selectDevice_name);
        String data = "Home&pw&" + user.getUserId() + "&112001005&1500000000000";
        ActivityController<QRCode> c = Robolectric.buildActivity(QRCode.class, new Intent().putExtra(QRCode.TAG_DATA, data)).setup();
        // Five seconds of looper time let the QRCode screen's delayed steps run before waiting on
        // the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Fixture.until("lock on home screen", () -> "Y5door".equals(shown.getText().toString()));
        c.destroy();
        lock.close();
    }

    @Test
    public void qrCodeShownDecodesBackToItsData() throws Exception {
        // The Wi-Fi name arrives already percent-escaped (%26 for &), so the decoded text must
        // match the data exactly as given.
        String data = "Home%26Net&pw&7&112001005&1500000000000";
        ActivityController<QRCode> c = Robolectric.buildActivity(QRCode.class, new Intent().putExtra(QRCode.TAG_DATA, data)).setup();
        QRCode activity = c.get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        c.destroy();
        // No log line may contain the "&pw&" segment, so the screen must not log the QR data with
        // its password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("&pw&"));
        }
        // The PURE_BARCODE hint fits an image that holds only the code, with nothing else around
        // it.
        assertEquals(data, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText());
    }

    @Test
    public void scannedLockCodeBindsTheLock() throws Exception {
        // isrefresh is static and survives between tests, so it is reset before the scan that sets
        // it when the bind reply arrives.
        CodeScanActivity.isrefresh = false;
        // The serial extra passed here is 112001004, the same value as the second &-separated
        // field of the scanned text.
        ActivityController<CodeScanActivity> c = scan("112001004", "SN4000000001&112001004&V1.0.1&101&V1.0.0&100&HomeWifi");
        Fixture.until("bind reply", () -> CodeScanActivity.isrefresh);
        c.pause().stop().destroy();
        assertTrue(((String) Fixture.call(OperationSet.Device.getDevices(user.getUserId(), null))).contains("SN4000000001"));
    }

    @Test
    public void scannedShortSerialShowsTheBoundDialog() throws Exception {
        CodeScanActivity.isrefresh = false;
        // A serial shorter than the 12-character ones in the other tests leads to the bound
        // dialog, whose title is T112_ followed by that serial.
        ActivityController<CodeScanActivity> c = scan("112001004", "SN401&112001004&V1.0.1&101&V1.0.0&100&HomeWifi");
        Fixture.until("bind reply", () -> CodeScanActivity.isrefresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("T112_SN401", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        c.pause().stop().destroy();
    }

    @Test
    public void malformedCodeShowsInvalidQrcode() throws Exception {
        // Text without the &-separated lock fields makes the scanner toast the invalid-code
        // message and finish.
        ActivityController<CodeScanActivity> c = scan("112001004", "not a lock");
        Fixture.until("invalid code told", () -> ShadowToast.showedToast(app.getString(R.string.invalid_qrcode)));
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void selectDeviceTypeReturnsTheChosenType() {
        Intent intent = new Intent().putExtra("type", SelectDeviceType.SELECT_USE_TYPE);
        SelectDeviceType activity = Robolectric.buildActivity(SelectDeviceType.class, intent).setup().get();
        // Clicking the Y5 option returns type 112001005 and echoes back the requested type extra.
        activity.findViewById(R.id.deviceY5).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(112001005, shadowOf(activity).getResultIntent().getSerializableExtra("device_type"));
        assertEquals(SelectDeviceType.SELECT_USE_TYPE, shadowOf(activity).getResultIntent().getIntExtra("type", 0));
        assertTrue(activity.isFinishing());
    }

    /** Puts the phone's Wi-Fi on loopback and starts a lock waiting to be paired. */
    private PairingLock pairingLock(String serial) throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1, so the broadcast stays on loopback
        // A netmask of all ones (-1) makes the broadcast address equal the address itself, so the
        // pairing broadcast reaches the lock on this machine.
        dhcp.netmask = -1;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // After a pairing the app's UDP listener keeps its port about 13 s longer.
        Fixture.until("pairing port free", () -> {
            // Binding port 6001 and closing it at once shows whether the port is free; a
            // SocketException means another socket still holds it.
            try (DatagramSocket socket = new DatagramSocket(6001)) {
                return true;
            } catch (SocketException e) {
                return false;
            }
        });
        // The lock answers pairing with this serial and the name Y5door, which the QR test then
        // looks for on the home screen.
        PairingLock lock = new PairingLock(serial, "Y5door");
        lock.start();
        return lock;
    }

    /** Opens the scanner and shows the camera a frame holding a QR code of text. */
    private ActivityController<CodeScanActivity> scan(String serial, String text) throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ActivityController<CodeScanActivity> c = Robolectric.buildActivity(CodeScanActivity.class,
                new Intent().putExtra("serial", serial)).setup();
        // Robolectric does not create the preview surface itself, so surfaceCreated is called by
        // hand to give CameraManager a camera that can take the preview callback.
        c.get().surfaceCreated(((SurfaceView) c.get().findViewById(R.id.preview_view)).getHolder());
        // A 640x480 frame, with the code drawn 480 by 480 in its left part.
        int w = 640, h = 480;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h, h);
        // NV21 has a full-size Y plane followed by half as many bytes of chroma, so 640*480*3/2 =
        // 460800 bytes. Only the first 307200 luminance bytes are written.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                nv21[y * w + x] = (byte) (x < h && m.get(x, y) ? 0 : 255);
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // Feeding the frame through the camera's preview callback drives the scanner's normal
        // decode path.
        shadowOf(camera).invokePreviewCallback(nv21);
        return c;
    }
}
