/*
 * Shows and edits the settings of one lock, chosen by the "serial" intent extra and looked up as a
 * Device in the cached UserInfo. onCreate binds the views and sends every click to one shared
 * OnClickListener and every toggle to one OnCheckedChangeListener. Local state lives in two
 * places: a RemotePassword keyed by serial holds the remote-open password and switch flag, and the
 * "DOOR-LOCK" SharedPreferences hold a per-serial do-not-disturb flag. Server changes go through
 * executorTask with OperationSet requests, and their success callbacks update the cached Device.
 * Deleting a device resets the local defaults, unbinds the device, and moves the stored device
 * position back by one.
 */
package com.renrifen.smartlock.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.common.base.Joiner;
import com.renrifen.smartlock.EditTextChecker;
import com.renrifen.smartlock.EditTextStyle;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.SharedPreferencesUtil;
import com.renrifen.smartlock.aes.AES;
import com.renrifen.smartlock.bean.Device;
import com.renrifen.smartlock.bean.OpenWayEntity;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.Constants;
import com.renrifen.smartlock.core.RemotePassword;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.dialog.IInputCallback;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;
import com.renrifen.smartlock.view.RippleLinearLayout;

import java.util.List;

/**
 * DoorLockSetting
 *
 */
public class LockSetting extends BaseActivity {
    /**
     * Static, so it outlives this activity and can be read from other classes; it is set to true
     * only after an unbind succeeds.
     */
    public static boolean deleterefresh = false;
    /**
     * Read once in onCreate from the "serial" extra; it keys the RemotePassword, the
     * do-not-disturb preference and every server request made here.
     */
    private String           serial;
    private RemotePassword   remotePassword;
    private RippleLinearLayout remotePasswordLayout;//远程开门密码
    /**
     * This dialog and the three EditTexts below are replaced on each showModifyPwdDialog call, and
     * the submit branch reads whichever set was created last.
     */
    private Dialog             passwordDialog;
    private EditText           oldPassword;
    private EditText           newPassword;
    private EditText           confirmNewPassword;
    private EditTextChecker    editTextChecker;
    private View               subpage_divide_view;//分页符
    private View               subpage_divide_line_view;//分页线
    private RippleLinearLayout tempPasswordLayout;//密码管理
    private TextView           deviceName;//名称
    private RippleLinearLayout deviceNameLayout;//名称/昵称
    private LinearLayout       subpage_group_linear_layout;//分组子项布局
    private LinearLayout       subpage_linearlayout; //远程开门布局
    private View               subpage_view;//美观用分界线  shape
    private LinearLayout       remote_open_layout;//远程开关布局
    private ToggleButton       remoteOpenSwitch;//远程开关
    private RippleLinearLayout clearTraceLayout;//清除痕迹layout
    private RippleLinearLayout deleteLayout;//删除设备
    private Device             device;//设备entity
    private List<OpenWayEntity> tempPasswords;//开门方式
    /**
     * Created fresh on each remote-open click, before the input dialog opens; the input callback
     * encrypts with that instance.
     */
    private AES                 aes;//加密输入的密码
    /**
     * Built in onCreate from the soft and firmware version codes, then prefixed to the app version
     * text.
     */
    private String              vString   = "";
    /**
     * Shared by the activity's rows and by dialog buttons: the password dialog forwards its submit
     * and close clicks here, and the unlocking input dialog is given this listener too.
     */
    private OnClickListener onClickListener  = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit:
                    // check() runs the task added in showModifyPwdDialog, so the new and confirm
                    // fields must match. The old password is verified only when one is already
                    // saved, which matches when its row is visible.
                    if (editTextChecker.check()) {
                        if (remotePassword.hasPassword() && !remotePassword.checkPassword(oldPassword.getText()
                            .toString())) {
                            oldPassword.setError(getString(R.string.hint_error_password));
                            oldPassword.requestFocus();
                            break;
                        }
                        // Runs only after the equality check, so a 5-character pair that matches
                        // still gets the length toast, and the dialog stays open.
                        if (newPassword.length() < 6 || confirmNewPassword.length() < 6) {
                            DialogUtils.showToast(LockSetting.this, getString(R.string.password_length),Toast
                                .LENGTH_SHORT);
                        } else {
                            remotePassword.savePassword(newPassword.getText().toString());
                            showToastSuccessOperation();
                            passwordDialog.dismiss();
                        }

                    }
                    break;
                case R.id.remote_open_layout://远程开门
                    aes = new AES();
                    Log.e("onInputunlockingString", "remoteunlocking:" +serial +"《"+ CacheManager.getInstance()
                        .getUserInfo().getUserId());
                    // The typed text is encrypted with aes and sent together with the serial and
                    // the cached user id. Success and failure are only shown as a toast and a log
                    // line.
                    DialogUtils.showunlockingInput(LockSetting.this, getString(R.string.remote_open_password_hint),
                            true, onClickListener, new IInputCallback() {
                                @Override
                                public void onInputString(String string) {
                                    byte[] bytes = string.getBytes();
                                    // getBytes() uses the platform default charset, so the bytes
                                    // given to AES depend on it.
                                    String encrypt = aes.encrypt(bytes);
                                    // 获取本地保存的用户ID
                                    executorTask(OperationSet.Users.remoteunlocking(serial, CacheManager.getInstance
                                            ().getUserInfo().getUserId(), encrypt, new ResponseTask
                                            .ResponseCallbackIml() {
                                        @Override
                                        public boolean onSuccessed(String obj) {
                                            showToastSuccessOperation();
                                            Log.e("onInputunlockingString", "onSuccessed:" +obj  );
                                            return false;
                                        }

                                        @Override
                                        public boolean onFailed(int errorId) {
                                            showToast(R.string.failed_operation);
                                            Log.e("onInputunlockingString", "onFailed:" +errorId  );
                                            return false;
                                        }
                                    }));
                                }
                            });
                    break;
                case R.id.remotePasswordLayout://修改远程开门密码
                    showModifyPwdDialog(false);
                    break;
                case R.id.tempPasswordLayout://密码管理
                    // The lock is identified to TempPassword only by its serial extra.
                    startActivityByAnim(new Intent(LockSetting.this, TempPassword.class).putExtra("serial",device
                            .getSerial()));
                    break;
                case R.id.deviceNameLayout://名称
                    DialogUtils.showInput(LockSetting.this, deviceName.getText().toString(), new IInputCallback() {
                        @Override
                        public void onInputString(final String str) {
                            // An unchanged name sends no request and leaves the screen open.
                            if (!str.equals(device.getName())) {
                                final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                                executorTask(OperationSet.Device.ModifyDeviceName(device.getSerial(), userInfo
                                    .getUserId(), str, new ResponseTask.ResponseCallbackIml() {
                                    @Override
                                    public boolean onSuccessed(String obj) {
                                        // The view updates and finish() are posted with
                                        // runOnUiThread so they run on the main thread whatever
                                        // thread delivers the callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToastSuccessOperation();
                                                UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                                                if (userInfo != null) {
                                                    // The cached Device is looked up again by serial. If
                                                    // it is no longer cached, the label is not updated
                                                    // and the activity is not finished.
                                                    Device _device = userInfo.getDeviceBySerial(device.getSerial());
                                                    if (_device != null) {
                                                        _device.setName(str);
                                                        deviceName.setText(str);
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }
                                            }
                                        });
                                        return true;
                                    }
                                }));

                            }
                        }
                    }, false);
                    break;
                case R.id.clearTraceLayout:
                    DialogUtils.showDialog(LockSetting.this, getString(R.string.hing_clear_logs), new OnClickListener
                            () {
                        @Override
                        public void onClick(View v) {
                            // Only the dialog's OK button starts the clear; any other button does
                            // nothing here.
                            if (v.getId() == R.id.dialogOk) {
                                // The animated progress dialog is shown before the request is
                                // sent. On success it switches to the finish animation and closes
                                // itself; on failure it is simply dismissed.
                                final Dialog dialog = showClearDialog();
                                executorTask(OperationSet.Device.clearLogs(device.getSerial(), new
                                        ResponseTask.ResponseCallbackIml() {
                                            @Override
                                            public boolean onSuccessed(String obj) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setClearDialogFinish(dialog);
                                                    }
                                                });
                                                return true;
                                            }

                                            @Override
                                            public boolean onFailed(int errorId) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                                    }
                                                });
                                                // Delegating to super keeps the base class's
                                                // handling of the error id after the dialog is
                                                // closed.
                                                return super.onFailed(errorId);
                                            }
                                        }));
                            }
                        }
                    });
                    break;
                case R.id.delect:
                    DialogUtils.showDialog(LockSetting.this, getString(R.string.confirm_delete_device), new OnClickListener
                            () {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.dialogOk) {
                                // Local defaults are reset before the unbind request is sent, so
                                // the remote password and the do-not-disturb flag are cleared even
                                // if the unbind later fails.
                                restoredefault();//恢复默认参数
                                final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                                executorTask(OperationSet.Device.unbindDevice(userInfo.getUserId(), device
                                    .getSerial(), new ResponseTask.ResponseCallbackIml() {
                                    @Override
                                    public boolean onSuccessed(String obj) {
                                        showToastSuccessOperation();
                                        // The device is removed from the cached user by serial, so
                                        // other screens that read the cache no longer list it.
                                        userInfo.removeDeviceBySerial(serial);
                                        setResult(RESULT_OK);
                                        deleterefresh=true;
                                        int devicePosition = SharedPreferencesUtil.getdeviceposition(LockSetting.this);
                                        // The saved position moves back by one and stops at zero:
                                        // 3 becomes 2, and 0 stays 0. MainFragment.pos is clamped
                                        // the same way on the next line.
                                        SharedPreferencesUtil.setdeviceposition(LockSetting.this,devicePosition>0?devicePosition-1:0);
                                        MainFragment.pos=MainFragment.pos>0?MainFragment.pos-1:0;

                                        Log.e("lockSetting", "被删除设备序列号:" +serial+"删除后位置："+SharedPreferencesUtil.getdeviceposition(LockSetting.this));
                                        finish();
                                        return true;
                                    }
                                }));
                            }
                        }
                    });
                    break;

            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.e("OnCheckedChangeListener", ":"+isChecked);
            switch (buttonView.getId()) {
                case R.id.remoteOpen://远程开门
                    // The RemoteOpen attribute is sent to the server. The cached Device changes
                    // only on success, so after a failure the toggle shows a value the Device does
                    // not hold.
                    final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                    executorTask(OperationSet.Device.modifyDeviceAttribute(device.getSerial(), userInfo
                            .getUserId(),"RemoteOpen",isChecked,new ResponseTask.ResponseCallbackIml()
                    {
                        @Override
                        public boolean onSuccessed(String obj) {
                            super.onSuccessed(obj);
                            // isChecked is the listener's parameter, captured by the anonymous
                            // callback.
                            device.setRemoteOpen(isChecked);
                            Log.e("remoteOpen", "obj" +obj +"isChecked:" +isChecked);
                            return true;
                        }
                    }));
                    break;
                case R.id.remoteOpenSwitch:
                    // Turning the switch on without a saved password opens the set-password dialog
                    // in switch mode. If that dialog is closed or cancelled, the switch is turned back
                    // off. The flag is stored immediately, before any password exists.
                    if (!remotePassword.hasPassword()&&isChecked) showModifyPwdDialog(true);
                    remotePassword.setRemoteOpen(isChecked);
                    break;
                case R.id.DNDSwitch://免打扰
                    // The key is the serial plus "_dnd", so a serial "A1" is stored under
                    // "A1_dnd". It uses the same file and key that onCreate reads and
                    // restoredefault writes.
                    SharedPreferences sp = getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE);
                    sp.edit().putBoolean(device.getSerial() + "_dnd", isChecked).commit();
                    break;
            }
        }
    };
    /**
     * Clears the local remote-open flag and password and unchecks the switch. It also sets
     * do-not-disturb to false and sends RemoteOpen=true for the device, setting the cached Device
     * to true on success. It is called before a device is unbound.
     */
    public void restoredefault() {//恢复默认
        //远程开门/dnd/密码
        final UserInfo userInfo = CacheManager.getInstance().getUserInfo();
        if (remotePassword != null){
            remotePassword.setRemoteOpen(false);
            remotePassword.savePassword(null);
            // If the switch was on, setChecked(false) runs onCheckedChangeListener, which stores
            // false in remotePassword again.
            remoteOpenSwitch.setChecked(false);
        }
        if (device != null) {
            SharedPreferences sp = getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE);
            sp.edit().putBoolean(device.getSerial() + "_dnd", false).commit();
            executorTask(OperationSet.Device.modifyDeviceAttribute(device.getSerial(), userInfo
                    .getUserId(),"RemoteOpen",true,new ResponseTask.ResponseCallbackIml()
            {
                @Override
                public boolean onSuccessed(String obj) {
                    super.onSuccessed(obj);
                    device.setRemoteOpen(true);
                    return true;
                }
            }));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting);
        setActionBarTitle(getString(R.string.look_setting));
        // Everything below, and each later server call, is keyed by this serial.
        serial = getIntent().getStringExtra("serial");
        remotePassword = new RemotePassword(this, serial);
        UserInfo userInfo = CacheManager.getInstance().getUserInfo();
        // Without a cached user, no view is looked up and no listener is attached, so the screen
        // shows the bare layout.
        if (userInfo != null) {
            device = userInfo.getDeviceBySerial(serial);
            TextView userRole = (TextView) findViewById(R.id.userRole);//用户角色
            TextView wifiName = (TextView) findViewById(R.id.wifiName);//wifi名字
            TextView version = (TextView) findViewById(R.id.version);//软件版本
            TextView hardVersion = (TextView) findViewById(R.id.hardVersion);//硬件版本
            ToggleButton remoteOpenBtn = (ToggleButton) findViewById(R.id.remoteOpen);//远程开门开关
            remote_open_layout = (LinearLayout) findViewById(R.id.remote_open_layout);//远程开关布局
            remoteOpenSwitch = (ToggleButton) findViewById(R.id.remoteOpenSwitch);//远程开关
            // The listeners are attached before the setChecked calls further down. Any of those
            // calls that changes a toggle's state runs the listener, just as a tap would.
            remoteOpenBtn.setOnCheckedChangeListener(onCheckedChangeListener);
            remoteOpenSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
            SharedPreferences sp = getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE);
            ToggleButton DNDSwitch = (ToggleButton) findViewById(R.id.DNDSwitch);//免打扰开关
            DNDSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
            remotePasswordLayout = (RippleLinearLayout) findViewById(R.id.remotePasswordLayout);
            remotePasswordLayout.setOnClickListener(onClickListener);
            subpage_divide_view = findViewById(R.id.subpage_divide_view);
            subpage_divide_line_view = findViewById(R.id.subpage_divide_line_view);
            tempPasswordLayout = (RippleLinearLayout) findViewById(R.id.tempPasswordLayout);
            tempPasswordLayout.setOnClickListener(onClickListener);
            deviceNameLayout = (RippleLinearLayout) findViewById(R.id.deviceNameLayout);
            deviceNameLayout.setOnClickListener(onClickListener);
            subpage_group_linear_layout = (LinearLayout) findViewById(R.id.subpage_group_linear_layout);
            subpage_linearlayout = (LinearLayout) findViewById(R.id.subpage_linearlayout);
            subpage_view = findViewById(R.id.subpage_view);
            remote_open_layout.setOnClickListener(onClickListener);
            deviceName = (TextView) findViewById(R.id.deviceName);
            clearTraceLayout = (RippleLinearLayout) findViewById(R.id.clearTraceLayout);
            clearTraceLayout.setOnClickListener(onClickListener);
            deleteLayout = (RippleLinearLayout) findViewById(R.id.delect);
            deleteLayout.setOnClickListener(onClickListener);
            // With no saved password the switch is forced off and the flag is stored as false.
            // Otherwise the switch shows the stored flag.
            if (!remotePassword.hasPassword()) {
                remotePassword.setRemoteOpen(false);
                remoteOpenSwitch.setChecked(false);
            } else {
                remoteOpenSwitch.setChecked(remotePassword.isRemoteOpen());
            }
            if (device != null) {
                userRole.setText(device != null ? device.getRole().nameResId : 0);//用户角色
                wifiName.setText(device != null ? device.getWifiName() : "");//wifi名字
                // The soft version code is spread into dotted digits and joined to the firmware
                // code with a dot. For example, soft code 12 and firmware "3" give "V1.2.3".
                vString = Joiner.on(".").join(device != null ? dottedVersion("" + device.getSoft_version_code(), true) : "",
                        device != null ? device.getFirmware_version_code() : "");
                hardVersion.setText(device.getHard_version_name());//硬件版本
                remoteOpenBtn.setChecked(device.isRemoteOpen());
                deviceName.setText(device != null ? device.getName() : "");
                DNDSwitch.setChecked(sp.getBoolean(device.getSerial() + "_dnd",false));
            }
            // Y04 devices show soft_version_name as it is. The group rows, the remote password row
            // and the divider are hidden for them.
            if (device != null && device.getType() == Constants.DEVICE_TYPE.Y04){
                version.setText("" + device.getSoft_version_name());
                subpage_group_linear_layout.setVisibility(View.GONE);
                remotePasswordLayout.setVisibility(View.GONE);
                subpage_divide_view.setVisibility(View.GONE);
            } else {
                // Every dot and every "V" is removed from the app version, so "V1.0.2" becomes
                // "102". vString "V1.2.3" then gives "V1.2.3102".
                String app_version_name = device != null ? device.getApp_version_name() : "";
                if (app_version_name.contains(".")) {
                    app_version_name = app_version_name.replace(".", "");
                }
                if (app_version_name.contains("V")) {
                    app_version_name = app_version_name.replaceAll("V", "");
                }
                version.setText(vString + app_version_name);
                subpage_group_linear_layout.setVisibility(View.VISIBLE);
                remotePasswordLayout.setVisibility(View.VISIBLE);
                subpage_divide_view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * isremoteOpenSwitch is true only when the dialog is opened by turning the remote switch on.
     * In that case closing or cancelling the dialog turns the switch back off.
     */
    public void showModifyPwdDialog(final boolean isremoteOpenSwitch) {
        passwordDialog = new Dialog(this, R.style.NobackDialog);
        OnClickListener _clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close turns the switch back off when needed and dismisses the dialog. Every
                // click is then forwarded to onClickListener, where submit runs the password
                // branch and close matches no case.
                if (v.getId() == R.id.close) {
                    if (isremoteOpenSwitch&&remotePassword!=null){
                        remoteOpenSwitch.setChecked(false);
                    }
                    passwordDialog.dismiss();
                }
                onClickListener.onClick(v);
            }
        };
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_modify_password, null);
        oldPassword = (EditText) view.findViewById(R.id.oldPassword);
        // The old password row is shown only when a password is already saved, matching the check
        // in the submit branch.
        view.findViewById(R.id.oldPasswordLayout).setVisibility(remotePassword.hasPassword() ? View.VISIBLE : View.GONE);
        editTextChecker = new EditTextChecker(this);
        newPassword = (EditText) view.findViewById(R.id.newPassword);
        confirmNewPassword = (EditText) view.findViewById(R.id.confirmPassword);
        // The only check task registered: newPassword must equal confirmNewPassword, or
        // hint_password_not_equal is shown.
        editTextChecker.addCheckTask(newPassword, EditTextStyle.EQUAL.getEntity(confirmNewPassword), R.string
                .hint_password_not_equal);
        view.findViewById(R.id.submit).setOnClickListener(_clickListener);
        view.findViewById(R.id.close).setOnClickListener(_clickListener);
        Display display = getWindowManager().getDefaultDisplay();
        // The dialog is as wide as the display, and its height follows its content.
        passwordDialog.setContentView(view, new ViewGroup.LayoutParams(display.getWidth(), ViewGroup.LayoutParams
                .WRAP_CONTENT));
        passwordDialog.setCanceledOnTouchOutside(true);
        // Cancelling it, by touching outside for one, turns the switch back off like close does.
        passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isremoteOpenSwitch) remoteOpenSwitch.setChecked(false);
            }
        });
        passwordDialog.show();

    }

    /**
     * Shows a dialog with the looping clearing animation and returns it, so the caller can later
     * switch it to the finished state or dismiss it.
     */
    private Dialog showClearDialog() {
        final Dialog dialog = new Dialog(this, R.style.NobackDialog);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_clearing, null);
        final ImageView img = (ImageView) view.findViewById(R.id.img);
        final AnimationDrawable drawable = (AnimationDrawable) img.getDrawable();
        // start() is posted to the ImageView, so the animation starts only after the view is
        // attached and laid out.
        img.post(new Runnable() {
            @Override
            public void run() {
                drawable.start();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        dialog.setContentView(view, new ViewGroup.LayoutParams(display.getWidth(), ViewGroup.LayoutParams
                .WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Swaps the image to the finish animation and the text to clear_logs_finish, then dismisses
     * the dialog 900 ms later. The dialog must come from showClearDialog, because the views are
     * looked up by its ids.
     */
    private void setClearDialogFinish(final Dialog dialog) {
        final ImageView img = (ImageView) dialog.findViewById(R.id.img);
        img.setImageResource(R.drawable.anin_clear_logs_finish);
        final AnimationDrawable drawable = (AnimationDrawable) img.getDrawable();
        img.post(new Runnable() {
            @Override
            public void run() {
                drawable.start();
            }
        });
        ((TextView) dialog.findViewById(R.id.context)).setText(R.string.clear_logs_finish);
        // This is called inside runOnUiThread, so the Handler is bound to the main looper. The
        // inner runOnUiThread therefore runs its Runnable at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        }, 900);
    }

    /**
     * Returns the serial concatenated with key; for example, serial "A1" and key "_dnd" give
     * "A1_dnd".
     */
    private final String prefix(String key) {
        return serial + key;
    }

    /**
     * Builds its result one character at a time, putting a dot after each. "123" becomes "1.2.3.",
     * then "1.2.3" once the trailing dot is cut, then "V1.2.3" when isaddV is true.
     */
    public String dottedVersion(String version,boolean isaddV) {
        String newstr = "";
        for (int i = 0; i < version.length(); i++) {
            char item = version.charAt(i);
            String str = String.valueOf(item);
            newstr = newstr + str + ".";
        }
        // An empty input skips the cut and stays "", so the result is "V" or "".
        if (newstr.length() > 0) newstr = newstr.substring(0, newstr.length() - 1);
        return isaddV?"V"+newstr:newstr;
    }

}
