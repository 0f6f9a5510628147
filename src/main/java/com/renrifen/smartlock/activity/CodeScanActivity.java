/*
 * Scans a QR code with the camera and binds the device it describes to the cached user account.
 * The camera opens in onResume when the preview surface already exists, or otherwise in
 * surfaceCreated, and initCamera then creates a CaptureActivityHandler; a decoded Result comes in
 * through handleDecode. handleDecode splits the text on the separator from SystemArgument and
 * reads its fields in one of two orders, chosen by the "serial" intent extra. It then submits a
 * binding request through executorTask. Both request callbacks post a message to statehandler,
 * which shows the success dialog or the error dialog on the main thread. onPause releases the wake
 * lock and the camera, and onDestroy removes any pending result messages.
 */
package com.renrifen.smartlock.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.ErrorToasts;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;
import com.renrifen.smartlock.wifi.SystemArgument;
import com.renrifen.smartlock.wifi.realtek.Y05binding;
import com.renrifen.smartlock.zxing.camera.CameraManager;
import com.renrifen.smartlock.zxing.decoding.CaptureActivityHandler;
import com.renrifen.smartlock.zxing.decoding.InactivityTimer;
import com.renrifen.smartlock.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeScanActivity extends BaseActivity
        implements SurfaceHolder.Callback, Y05binding {

    private static final int REQUESTCODE = 2;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * Applied to both the left and right channels of the beep player in initBeepSound.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private UserInfo userInfo;
    /**
     * Values of Message.what handled by statehandler.
     */
    public static final int CODESCANBINDTIMEOUT = 1;
    public static final int CODESCANBINDSUCCESS = 2;
    public static final int CODESCANBINDFAILED = 3;

    /**
     * Set to true as soon as either binding request answers, whether it succeeds or fails. Because
     * the field is static, it keeps that value after this activity has finished.
     */
    public static boolean isrefresh=false;
    public static Bitmap scan_mid;
    /**
     * Holds the "serial" intent extra. handleDecode calls equals on it, and for the second layout
     * it parses it with Integer.parseInt, so the extra must be present and must be a decimal
     * integer.
     */
    private String type;
    private Intent intent;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Tells onResume whether the preview surface still exists, which decides whether the camera
     * can open at once or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Reset to null in each onResume and passed unchanged to the CaptureActivityHandler built in
     * initCamera.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private static final long VIBRATE_DURATION = 200L;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_add_mipca);
        setActionBarTitle(getString(R.string.qrcade_scan));

        scan_mid = BitmapFactory.decodeResource(getResources(), R.mipmap.scan_mid);

        type = this.getIntent().getStringExtra("serial");

        userInfo = CacheManager.getInstance().getUserInfo();

        // Must run before CameraManager.get() is used in initCamera and onPause.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        viewfinderView.setOnDisableCameraListener(new ViewfinderView.OnDisableCameraListener() {
            @Override
            public void onDisable() {
                CodeScanActivity.this.finish();
            }
        });
        // Starts false; surfaceCreated sets it to true and surfaceDestroyed sets it back to false.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        Log.e("viewfinderView", "type:" + type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();


        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // After a pause the surface can survive, and then surfaceCreated is not called again, so
        // the camera has to be opened here directly.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // A legacy surface type that older Android versions need for a camera preview; newer
            // versions set it on their own.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // In silent or vibrate ringer mode the beep is turned off, but vibrate stays true, so a
        // scan still vibrates.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

        // 保持屏幕常亮
        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        // Acquired on each resume and released in onPause, which keeps the two calls paired.
        // ON_AFTER_RELEASE resets the screen timeout when the lock is released, so the screen does
        // not go dark at once.
        wakeLock = pm
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "PreviewActivity");
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler stops before the camera driver closes. It is set to null so that the
        // next initCamera builds a new handler.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        // Frees the camera while the activity is paused; initCamera opens it again on resume.
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
        // Removes result messages that have not yet run, so that no dialog is shown for an
        // activity that has been destroyed.
        if(statehandler != null && statehandler.hasMessages(CODESCANBINDSUCCESS)){
            statehandler.removeMessages(CODESCANBINDSUCCESS);
        }
        if(statehandler != null && statehandler.hasMessages(CODESCANBINDFAILED)){
            statehandler.removeMessages(CODESCANBINDFAILED);
        }
    }

    /**
     * Beeps and vibrates for every decode. Empty text shows a toast and keeps scanning. Text
     * without the separator shows a toast and closes the screen. Any other text is split and
     * bound.
     */
    public void handleDecode(final Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        if (resultString.equals("")) {
            Toast.makeText(CodeScanActivity.this, R.string.scan_failed, Toast.LENGTH_SHORT).show();
        } else {
            // 处理扫码添加设备
            if (resultString.contains(SystemArgument.getInstance().Y05SEGMENTATION)) {
                // String.split treats the separator as a regular expression and drops trailing
                // empty pieces. Fields that are missing keep "". For example, two pieces fill only
                // the first two fields of the chosen layout.
                String[] res = resultString.split(SystemArgument.getInstance().Y05SEGMENTATION);

                String serial = "";
                String typeID = "";
                String Software_versioning_code_name = "";
                String Software_versioning_code = "";
                String Hardware_version_code_name = "";
                String Hardware_version_code = "";
                String wifiName = "";
                String devicename = "";
                String T3version = "";
                String mcuversion = "";
                String appversion = "";
                String electricquantity = "";

                Log.e("resultString", "扫描结果:" + resultString + "type" + type + ":108001001");
                // Layout with nine fields, in this order: serial, device name, type id, wifi name,
                // T3 version, MCU version, app version, hardware version, battery charge. Any
                // pieces after the ninth are ignored.
                if (type.equals("108001001")) {
                    for (int i = 0; i < res.length; i++) {
                        if (i == 0) {
                            serial = res[0].toString();
                        } else if (i == 1) {
                            devicename = res[1].toString();
                        } else if (i == 2) {
                            typeID = res[2].toString();
                        } else if (i == 3) {
                            wifiName = res[3].toString();
                        } else if (i == 4) {
                            T3version = res[4].toString();
                        } else if (i == 5) {
                            mcuversion = res[5].toString();
                        } else if (i == 6) {
                            appversion = res[6].toString();
                        } else if (i == 7) {
                            Hardware_version_code = res[7].toString();
                        } else if (i == 8) {
                            electricquantity = res[8].toString();
                        }
                    }
                    // A final copy so the callback can capture it; it becomes the title of the
                    // success dialog.
                    final String finalDevicename = devicename;
                    executorTask(OperationSet.Users.scanbindingY07device(userInfo,finalDevicename,serial,type,mcuversion,T3version,
                            appversion,wifiName,Hardware_version_code,electricquantity,
                            new ResponseTask.ResponseCallbackIml() {
                                @Override
                                public boolean onSuccessed(String obj) {
                                    // Posting through statehandler moves the dialog to the main
                                    // thread, whatever thread this callback runs on.
                                    Message message = new Message();
                                    message.obj = finalDevicename;
                                    message.what = CODESCANBINDSUCCESS;
                                    statehandler.sendMessage(message);
                                    isrefresh = true;
                                    Log.e("onInputunlockingString", "onSuccessed:"+obj);
                                    return false;
                                }
                                @Override
                                public boolean onFailed(int errcode) {
                                    isrefresh = true;
                                    Message message = new Message();
                                    // errcode is boxed to an Integer here, and the (int) cast in
                                    // statehandler unboxes it.
                                    message.obj = errcode;
                                    message.what = CODESCANBINDFAILED;
                                    statehandler.sendMessage(message);
                                    Log.e("onInputunlockingString", "onFailed:"+errcode);
                                    return false;
                                }
                            }));
                } else {
                    // Layout with seven fields, in this order: serial, type id, software version
                    // name, software version, hardware version name, hardware version, wifi name.
                    // Any further pieces are ignored.
                    for (int i = 0; i < res.length; i++) {
                        if (i == 0) {
                            serial = res[0].toString();
                        } else if (i == 1) {
                            typeID = res[1].toString();
                        } else if (i == 2) {
                            Software_versioning_code_name = res[2].toString();
                        } else if (i == 3) {
                            Software_versioning_code = res[3].toString();
                        } else if (i == 4) {
                            Hardware_version_code_name = res[4].toString();
                        } else if (i == 5) {
                            Hardware_version_code = res[5].toString();
                        } else if (i == 6) {
                            wifiName = res[6].toString();
                        }
                    }

                    /*
                     * 替换WiFi字段里的&为ascii控制符（退格）
                     */

                    if (wifiName.indexOf("&") != -1) {
                        Log.d("", "contains  &");
                        wifiName = wifiName.replace("&", "\b");
                    } else {
                        Log.d("", "not contains");
                    }
                    Log.e("resultString:", "系列号:" + serial + "类型号:" + typeID
                            + "软件版本号名称:" + Software_versioning_code_name
                            + "软件版本号:" + Software_versioning_code
                            + "硬件版本号名称:" + Hardware_version_code_name
                            + "硬件版本号:" + Hardware_version_code + "WIFI名称:" + wifiName+"len:"+resultString.length());

                    {
                        // Throws NumberFormatException if type is not an integer in int range.
                        int typeCode = Integer.parseInt(type);
                        final String finalSerial = serial;
                        executorTask(OperationSet.Users.scanbindingdevice(userInfo,typeCode ,serial,Software_versioning_code,
                                Software_versioning_code_name,wifiName,Hardware_version_code,
                                Hardware_version_code_name,
                                new ResponseTask.ResponseCallbackIml() {
                                    @Override
                                    public boolean onSuccessed(String obj) {

                                        // The device name shown on success is "T112_" plus the
                                        // last six characters of the serial, or all of a shorter
                                        // one. For example, serial "AB0123456789" gives "T112_456789".
                                        String name = "T112_" + finalSerial.substring(Math.max(0, finalSerial.length()-6));
                                        Message message = new Message();
                                        message.obj = name;
                                        message.what = CODESCANBINDSUCCESS;
                                        statehandler.sendMessage(message);
                                        isrefresh = true;
                                        Log.e("onInputunlockingString", "onSuccessed:"+obj);
                                        return false;
                                    }
                                    @Override
                                    public boolean onFailed(int errcode) {
                                        isrefresh = true;
                                        Message message = new Message();
                                        message.obj = errcode;
                                        message.what = CODESCANBINDFAILED;
                                        statehandler.sendMessage(message);
                                        Log.e("onInputunlockingString", "onFailed:"+errcode);
                                        return false;
                                    }
                                }));
                    }
                }
            } else {
                // Text without the separator closes the scanner instead of letting the user scan
                // again.
                showToast(R.string.invalid_qrcode);
                finish();
            }
        }
    }

    private boolean checkScancode(String scanresult) {
        // Both patterns ask for a prefix, a hyphen, six digits, a hyphen and five uppercase
        // letters, and then allow anything after. matches() tests the whole string, which the
        // trailing .* permits.
        String Tag_String1 = "^KEHAN-\\d{6}-[A-Z]{5}.*$";
        String Tag_String2 = "^CUBECAM-\\d{6}-[A-Z]{5}.*$";
        Pattern p1 = Pattern.compile(Tag_String1);
        Pattern p2 = Pattern.compile(Tag_String2);
        Matcher m1 = p1.matcher(scanresult);
        Matcher m2 = p2.matcher(scanresult);
        if (m1.matches() || m2.matches()) {
            return true;
        }
        return false;
    }

    /**
     * If opening the driver fails with an IOException or a RuntimeException, the method returns
     * early and leaves handler null, so no decoding starts.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // A handler that already exists is reused; onPause sets it to null so a new one is made
        // after resuming.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if this callback runs again while a surface is
        // already recorded.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume wait for surfaceCreated instead of opening the camera on a
        // surface that is gone.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null before the camera has opened and after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Builds the player only once, and only when beeping is allowed. Setting the volume control
     * stream to music lets the hardware volume keys change the beep while this screen is shown.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The asset descriptor can be closed once setDataSource has returned.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If preparing fails, the player is dropped, so playBeepSoundAndVibrate skips the
                // sound but still vibrates.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, which is 200 milliseconds.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, which is
     * the main thread. All dialogs for bind results are shown from here.
     */
    private Handler statehandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CODESCANBINDTIMEOUT:
                    sendErrorBroadcast(getString(R.string.add_device_failed));
                    // Skips the dialog when the activity is already finishing, because a window
                    // cannot be attached to it then.
                    if(!isFinishing()){
                        DialogUtils.showHintDialog(CodeScanActivity.this, "", getString(R.string.add_device_failed), false, new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                CodeScanActivity.this.finish();
                            }
                        });
                    }
                    break;
                case CODESCANBINDSUCCESS :
                    // The success dialog is titled with the name sent by the callback, and its
                    // button closes the scanner.
                    String devicename =  (String)msg.obj;
                    DialogUtils.showHintDialog(CodeScanActivity.this, devicename, getString(R.string.successed_bind), false, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            CodeScanActivity.this.finish();
                        }
                    });
                    break;
                case CODESCANBINDFAILED :
                    int errorid =  (int)msg.obj;
                    ErrorToasts.showbindresultDialog(CodeScanActivity.this,errorid,CodeScanActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * runOnUiThread runs the block straight away when it is called on the main thread. The
     * broadcast carries the error text under the "error_info" extra, and then the open dialog is
     * closed.
     */
    private void sendErrorBroadcast(final String errorTxt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.manya.smart.config.error");
                intent.putExtra("error_info", errorTxt);
                sendBroadcast(intent);
                //关闭对话框
                DialogUtils.stopdialog();
            }
        });
    }

    @Override
    public void binding(String devicename) {

    }

    @Override
    public void bindFailed(int resultCode) {
        this.finish();
    }
}
