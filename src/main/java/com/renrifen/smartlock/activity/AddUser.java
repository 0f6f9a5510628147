/*
 * Checks the mobile number, then sends an add-user command for the lock and returns the created
 * user to the caller. onCreate shows the admin option only to a super admin of this lock and
 * registers the phone rule. The save button runs the checker and calls addUser only when the check
 * passes. addUser reads the remaining fields and queues the command, and the reply is parsed into
 * a DeviceUser that goes into the result.
 */
package com.renrifen.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.renrifen.smartlock.EditTextChecker;
import com.renrifen.smartlock.EditTextStyle;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.DeviceUser;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.UserRole;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a user to the lock named by "serial" (4105) and returns the user the server created as
 * the "user" extra. Only a SUPER_ADMIN may add an admin.
 */
public class AddUser extends BaseActivity {
    private EditText mobile, password, validNum, validDate;
    private RadioButton admin;
    private CheckBox limited;
    private EditTextChecker checker;
    private String serial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        setActionBarTitle(getString(R.string.add_user));
        serial = getIntent().getStringExtra("serial");
        mobile = (EditText) findViewById(R.id.mobile);
        password = (EditText) findViewById(R.id.password);
        validNum = (EditText) findViewById(R.id.validNum);
        validDate = (EditText) findViewById(R.id.validDate);
        limited = (CheckBox) findViewById(R.id.limited);
        admin = (RadioButton) findViewById(R.id.admin);
        // The role comes from the cached device entry with this serial; for any other role the
        // admin button keeps its layout visibility.
        if (CacheManager.getInstance().getUserInfo().getDeviceBySerial(serial).getRole() == UserRole.SUPER_ADMIN) {
            admin.setVisibility(View.VISIBLE);
        }
        checker = new EditTextChecker(this);
        // R.string.hint_mobile replaces PHONE's own error message. Only the mobile field is
        // checked, and the other fields are sent as typed.
        checker.addCheckTask(mobile, EditTextStyle.PHONE, R.string.hint_mobile);
        setRightBtn(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checker.check()) {
                    addUser();
                }
            }
        });
    }

    private void addUser() {
        UserInfo info = CacheManager.getInstance().getUserInfo();
        String num = validNum.getText().toString().trim();
        // An unchecked admin button gives NORMAL_USER, so only an explicit admin choice raises the
        // role.
        byte role = admin.isChecked() ? UserRole.ADMIN.getType() : UserRole.NORMAL_USER.getType();
        // An empty valid count is sent as 0, and otherwise the text is parsed with
        // Integer.valueOf, so "5" gives 5. The limited box becomes flag 1 or 0. The password is
        // sent untrimmed, unlike the other text fields.
        executorTask(OperationSet.Device.AddUser(serial, info.getUserId(),
                mobile.getText().toString().trim(), password.getText().toString(), role,
                (byte) (limited.isChecked() ? 1 : 0), TextUtils.isEmpty(num) ? 0 : Integer.valueOf(num),
                validDate.getText().toString().trim(), new ResponseTask.ResponseCallbackIml() {
                    @Override
                    public boolean onSuccessed(String response) {
                        try {
                            final DeviceUser user = BeanFactory.getDeviceUser(new JSONObject(response));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK, new Intent().putExtra("user", user));
                                    finish();
                                }
                            });
                        } catch (JSONException e) {
                            // If the reply cannot be parsed as a user, the screen stays open and
                            // add_user_failed is shown.
                            showToast(R.string.add_user_failed);
                        }
                        return true;
                    }
                }));
    }
}
