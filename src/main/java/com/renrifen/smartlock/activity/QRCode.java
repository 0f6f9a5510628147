/*
 * Displays the Wi-Fi credentials passed in the "data" extra as a QR code, then binds the device
 * that reads it. Five seconds later it starts a broadcast configuration through ToLinkWifiConfig
 * and arms a one-minute timeout. When the device reports its info through binding, the handler
 * parses it and asks the server to bind it. The server's answer comes back as a handler message
 * that cancels the timeout and shows the result dialog. Configuration callbacks announce their
 * state as text in an app-wide broadcast.
 */
package com.renrifen.smartlock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.ErrorToasts;
import com.renrifen.smartlock.core.Constants;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;
import com.renrifen.smartlock.wifi.IWifiConfigListener;
import com.renrifen.smartlock.wifi.SystemArgument;
import com.renrifen.smartlock.wifi.ToLinkWifiConfig;
import com.renrifen.smartlock.wifi.realtek.Y05binding;

import java.io.UnsupportedEncodingException;

public class QRCode extends BaseActivity implements Y05binding, IWifiConfigListener {
    /**
     * Same key as the extra read in onCreate.
     */
    public static final String TAG_DATA = "data";
    private ToLinkWifiConfig config;
    /**
     * Message codes handled by bindHandler: timeout, device info received, server bind success,
     * server bind failure, and start of the broadcast configuration.
     */
    public static final int BINDTIMEOUT = 0x01;//绑定超时
    public static final int QRCodeY05BINDING = 0x02;
    public static final int QRCodeY05BINDSUCCESS = 0x03;
    public static final int QRCodeY05BINDFAILED = 0x04;
    public static final int BROADCASTBIND = 0x05;
    /**
     * Filled from the "data" extra in onCreate and used when the broadcast configuration starts.
     */
    private String wifiname = "", password = "";//保存wifi名称和密码
    private int type;//保存设备code
    public static boolean isQRCodebinding = true;
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity; every
     * bind state change passes through here in order.
     */
    private Handler bindHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msg_data;
            switch (msg.what) {
                // On timeout, failure is broadcast, and if the activity is still alive a dialog
                // that closes the screen is shown.
                case BINDTIMEOUT:
                    sendErrorBroadcast(getString(R.string.add_device_failed));
                    if (!isFinishing()) {
                        DialogUtils.showHintDialog(QRCode.this, "", getString(R.string.add_device_failed), false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                    break;
                case BROADCASTBIND:
                    // A fresh config object is built for each start, with this activity registered
                    // both as the Y05binding receiver and as the listener; the timeout is 1 × 60 ×
                    // 1000 = 60000 ms after scanning begins.
                    config = new ToLinkWifiConfig(QRCode.this, type, QRCode.this);
                    config.addListeners(QRCode.this);
                    //带wifi密码用以下接口
                    config.scanDevice(wifiname, password);
                    bindHandler.sendEmptyMessageDelayed(BINDTIMEOUT, 1 * 60 * 1000);
                    break;
                case QRCodeY05BINDING:
                    msg_data = (String) msg.obj;
                    // Device info needs at least ten separated fields; shorter input is logged and
                    // ignored, and the pending timeout still fires later.
                    final String[] info = msg_data.split(SystemArgument.getInstance().Y05SEGMENTATION);
                    if (info.length < 10) {
                        Log.e("sendUserInfo", "unexpected device info:" + msg_data);
                        break;
                    }
                    final String serial = info[0].toString();
                    final String deviceName = info[1].toString();
                    final String deviceType = info[2].toString();
                    final String A33FirmwareVersion = info[3].toString();
                    final String McuVersion = info[4].toString();
                    final String A33AppVersion = info[5].toString();
                    final String HardwareVersionNumber = info[6].toString();
                    String WifiName = info[7].toString();
                    String Timestamp = info[8].toString();
                    String Electric = info[9].toString();

                    // Each '&' in the Wi-Fi name is replaced by a backspace character before
                    // sending, e.g. "Home&Lab" becomes "Home\bLab".
                    if (WifiName.indexOf("&") != -1) {
                        Log.d("", "contains  &");
                        WifiName = WifiName.replace("&", "\b");
                    } else {
                        Log.d("", "not contains");
                    }

                    Log.e("sendUserInfo", "序列号:" + serial + "(" + "设备名称:" + deviceName + "(" + "设备类型:" + deviceType + "(" + "A33固件版本号" + A33FirmwareVersion + "(" + "mcu版本号:" + McuVersion + "(" + "a33的app版本号:" + A33AppVersion + "(" + "硬件版本号:" + HardwareVersionNumber + "(" + "Wifi名称" + WifiName + "(" + "时间戳:" + Timestamp + "(" + "电量:" + Electric);
                    //执行绑定操作
                    String DeviceType = String.valueOf(Constants.DEVICE_TYPE.Y05);
                    // The device type sent is the Y05 constant, not the type field reported by the
                    // device. Both callbacks post a message to this handler instead of touching
                    // the UI themselves.
                    executorTask(OperationSet.Users.y05bindingdevice(serial, deviceName, DeviceType, A33FirmwareVersion, McuVersion, A33AppVersion, HardwareVersionNumber, WifiName, Timestamp, Electric, new ResponseTask.ResponseCallbackIml() {
                        @Override
                        public boolean onSuccessed(String str) {
                            Log.e("onInputunlockingString", "onSuccessed:" + str);
                            onDeviceBindSuccess();
                            Message message = new Message();
                            message.obj = deviceName;
                            message.what = QRCodeY05BINDSUCCESS;
                            bindHandler.sendMessage(message);

                            return false;
                        }

                        @Override
                        public boolean onFailed(int errorId) {
                            // Broadcasts the config failure and exits the config, then carries the
                            // error code to the handler as the message object.
                            onConfigFailed();
                            Message message = new Message();
                            message.obj = errorId;
                            message.what = QRCodeY05BINDFAILED;
                            bindHandler.sendMessage(message);
                            Log.e("onInputunlockingString", "onFailed:" + errorId);

                            return false;
                        }
                    }));


                    break;
                case QRCodeY05BINDSUCCESS:
                    // Cancels the pending timeout so that no failure dialog follows the result.
                    if (bindHandler != null && bindHandler.hasMessages(BINDTIMEOUT))
                        bindHandler.removeMessages(BINDTIMEOUT);
                    final String devicename = (String) msg.obj;
                    if (!isFinishing()) {
                        DialogUtils.showHintDialog(QRCode.this, devicename, getString(R.string.successed_bind), false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                    break;
                case QRCodeY05BINDFAILED:
                    if (bindHandler != null && bindHandler.hasMessages(BINDTIMEOUT))
                        bindHandler.removeMessages(BINDTIMEOUT);
                    // Unboxes the Integer error code posted by onFailed.
                    int error = (int) msg.obj;
                    if (!isFinishing()) {
                        ErrorToasts.showbindresultDialog(QRCode.this, error, QRCode.this);
                    }
                    break;
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        setActionBarTitle(getString(R.string.qrcode_config));
        ImageView imageView = (ImageView) findViewById(R.id.qrcode);
        String data = getIntent().getStringExtra("data");//获取wifi密码等信息
        if (data != null) {
            try {
                // The UTF-8 bytes are reread as ISO-8859-1 so that each byte becomes one
                // character, which ZXing's default byte mode writes back unchanged; the image is
                // 500 × 500 pixels. On any caught exception the image view stays empty.
                BitMatrix encode = new MultiFormatWriter().encode(new String(data.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, 500, 500);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(encode);
                imageView.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException ex) {

            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Log.e("TAG_DATA", ":" + data.length());
            // The extra must hold at least four fields: Wi-Fi name, password, numeric device type
            // and version; fewer fields throw an ArrayIndexOutOfBoundsException and a non-numeric
            // type throws a NumberFormatException.
            String[] info = data.split(SystemArgument.getInstance().Y05SEGMENTATION);
            wifiname = info[0].toString();
            password = info[1].toString();
            String deviceType = info[2].toString();
            String version = info[3].toString();
            type = Integer.parseInt(deviceType);
            // Waits 5000 ms before the broadcast configuration starts.
            bindHandler.sendEmptyMessageDelayed(BROADCASTBIND, 5000);//5秒后开启广播
        }
    }

    /**
     * Runs on the UI thread, sends the text under a fixed action and closes the shared progress
     * dialog; success messages go through here too.
     */
    private void sendErrorBroadcast(final String errorTxt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.manya.smart.config.error");
                intent.putExtra("error_info", errorTxt);
                sendBroadcast(intent);
                DialogUtils.stopdialog();
            }
        });

    }

    @Override
    public void binding(String str) {
        // Device strings of length 0 or 1 are ignored; longer ones are passed to the handler for
        // parsing.
        if (str.length() > 1) {
            Message message = new Message();
            message.obj = str;
            message.what = QRCodeY05BINDING;
            bindHandler.sendMessage(message);
            Log.e("sendUserInfo", "configHandler:" + str);
            onDiscoverSuccess();
        }
    }

    @Override
    public void bindFailed(int errorCode) {
        finish();
    }

    @Override
    public void onConfigFailed() {
        sendErrorBroadcast(getString(R.string.config_wifi_failed));
        if (config != null)
            config.exit();
    }

    @Override
    public void onConfigSuccess() {

    }

    @Override
    public void onDiscoverFailed() {
        sendErrorBroadcast(getString(R.string.discover_device_failed));
    }

    @Override
    public void onDiscoverSuccess() {

    }

    @Override
    public void onDeviceBinding() {

    }

    /**
     * Clearing config after exit keeps onConfigFailed and onDestroy from exiting it a second time.
     */
    @Override
    public void onDeviceBindSuccess() {
        sendErrorBroadcast(getString(R.string.add_device_success));
        if (config != null) {
            config.exit();
            config = null;
        }
    }

    @Override
    public void onDeviceBinded() {
        sendErrorBroadcast(getString(R.string.add_device_binded));

    }

    @Override
    public void onError() {
        sendErrorBroadcast(getString(R.string.add_device_failed));
    }

    @Override
    protected void onDestroy() {
        // Removes every pending message code, including the delayed start and the timeout, so none
        // runs after destruction, then exits any config still running.
        super.onDestroy();
        if (bindHandler != null && bindHandler.hasMessages(BINDTIMEOUT))
            bindHandler.removeMessages(BINDTIMEOUT);
        if (bindHandler != null && bindHandler.hasMessages(QRCodeY05BINDSUCCESS))
            bindHandler.removeMessages(QRCodeY05BINDSUCCESS);
        if (bindHandler != null && bindHandler.hasMessages(QRCodeY05BINDING))
            bindHandler.removeMessages(QRCodeY05BINDING);
        if (bindHandler != null && bindHandler.hasMessages(QRCodeY05BINDFAILED))
            bindHandler.removeMessages(QRCodeY05BINDFAILED);
        if (bindHandler != null && bindHandler.hasMessages(BROADCASTBIND))
            bindHandler.removeMessages(BROADCASTBIND);
        if (config != null)
            config.exit();
    }


}
