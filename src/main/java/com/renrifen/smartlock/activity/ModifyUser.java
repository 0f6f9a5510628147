/*
 * Edits one user of a lock device, where the user arrives as the "user" extra and the lock as the
 * "serial" extra. The screen offers renaming, a choice between the admin and normal-user roles,
 * and deletion. One click listener serves the two role radios, the delete row and the save action.
 * The role radios carry their role type as a tag, which both the save request and the result read
 * back. Save and delete each send a request through executorTask. On success, each finishes with
 * RESULT_OK and an intent whose "type" extra is MODIFY_ACTION or DEL_ACTION.
 */
package com.renrifen.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.Device;
import com.renrifen.smartlock.bean.DeviceUser;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.UserRole;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;
import com.renrifen.smartlock.view.RippleLinearLayout;

public class ModifyUser extends BaseActivity {
    /**
     * Values of the "type" extra in the result intent, telling an edit result apart from a
     * deletion result.
     */
    public static final int MODIFY_ACTION = 2;
    public static final int DEL_ACTION = 1;

    /**
     * The checked role radio, whose Byte tag is the role sent on save.
     */
    private RadioButton selectRadio;
    private RippleLinearLayout deleteLayout;
    private DeviceUser deviceUser;
    private String serial;

    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user);
        setActionBarTitle(getString(R.string.modify_user));

        setRightBtn(R.string.save, onClickListener);

        deleteLayout = (RippleLinearLayout) findViewById(R.id.delect);
        deleteLayout.setOnClickListener(onClickListener);

        deviceUser = (DeviceUser) getIntent().getSerializableExtra("user");
        serial = getIntent().getStringExtra("serial");

        // The device is looked up by serial in the cached user info to learn the signed-in user's
        // own role on it.
        Device device = CacheManager.getInstance().getUserInfo().getDeviceBySerial(serial);

        name = (EditText) findViewById(R.id.name);
        name.setText(deviceUser.getName());

        RadioButton admin = (RadioButton) findViewById(R.id.admin);
        admin.setOnClickListener(onClickListener);
        // The tags hold the role type that save sends. They are later cast to Byte, so getType's
        // value must box to Byte.
        admin.setTag(UserRole.ADMIN.getType());

        RadioButton normalUser = (RadioButton) findViewById(R.id.normalUser);
        normalUser.setOnClickListener(onClickListener);
        normalUser.setTag(UserRole.NORMAL_USER.getType());

        // Only a SUPER_ADMIN of this device has the layout holding the admin option made visible
        // here; for anyone else, the layout keeps its own visibility.
        if (device.getRole() == UserRole.SUPER_ADMIN) {
            findViewById(R.id.adminLayout).setVisibility(View.VISIBLE);
        }

        // Preselects the radio that matches the user's current role. Any other role checks neither
        // radio and leaves selectRadio unset.
        switch (deviceUser.getRole()) {
            case ADMIN:
                admin.setChecked(true);
                selectRadio = admin;
                break;
            case NORMAL_USER:
                normalUser.setChecked(true);
                selectRadio = normalUser;
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.admin:
                case R.id.normalUser:
                    // Single selection is handled by hand: the previous radio is unchecked before
                    // the clicked one is selected, so switching from admin to normal user unchecks
                    // admin first.
                    if (selectRadio != null) {
                        selectRadio.setChecked(false);
                    }
                    selectRadio = (RadioButton) v;
                    selectRadio.setChecked(true);

                    break;
                case R.id.delect:
                    DialogUtils.showDialog(ModifyUser.this, getString(R.string.hint_delect_user), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the OK button sends the delete, and other dialog clicks do
                            // nothing here.
                            switch (v.getId()) {
                                case R.id.dialogOk:
                                    // Deletion sends the user id, its parent id and the device
                                    // serial. The result intent carries only DEL_ACTION and the
                                    // id.
                                    executorTask(OperationSet.Device.DelUser(deviceUser.getUserId(), deviceUser.getParentId(), serial, new ResponseTask.ResponseCallbackIml() {
                                        @Override
                                        public boolean onSuccessed(String result) {
                                            showToast(getString(R.string.successed_operation));

                                            Intent intent = new Intent();
                                            intent.putExtra("type", DEL_ACTION);
                                            intent.putExtra("id", deviceUser.getUserId());
                                            setResult(RESULT_OK, intent);

                                            ModifyUser.this.finish();

                                            return true;
                                        }
                                    }));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                case R.id.nextBtn:
                    // Permission and time bar are sent back unchanged from the passed-in user, and
                    // only the name and the role come from the screen.
                    executorTask(OperationSet.Device.ModifyUser(deviceUser.getUserId(),
                            deviceUser.getParentId(),
                            (Byte) selectRadio.getTag(),
                            deviceUser.getPermission(), deviceUser.getTimeBar(),
                            name.getText().toString(), serial, new ResponseTask.ResponseCallbackIml() {
                                @Override
                                public boolean onSuccessed(String result) {
                                    showToast(getString(R.string.successed_operation));

                                    Intent intent = new Intent();
                                    intent.putExtra("type", MODIFY_ACTION);
                                    intent.putExtra("name", name.getText().toString());
                                    // The role is read again from the tag, so the result carries
                                    // the same Byte that was sent.
                                    intent.putExtra("role", (Byte) selectRadio.getTag());
                                    intent.putExtra("id", deviceUser.getUserId());
                                    setResult(RESULT_OK, intent);

                                    ModifyUser.this.finish();

                                    return true;
                                }
                            }));
                    break;
            }
        }
    };
}
