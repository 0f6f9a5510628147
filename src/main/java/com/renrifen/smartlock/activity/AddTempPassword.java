/*
 * Collects a name, an optional password, a validity window and a repeat flag for a temporary lock
 * password, and sends either an add or an edit command. onCreate fills the form: for a new entry
 * the window defaults to now through 24 hours later, and in edit mode the entity's values are
 * copied in. save validates the inputs in order and queues the command through executorTask. Once
 * the server reports success, the screen finishes with RESULT_OK.
 */
package com.renrifen.smartlock.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.TimeUtil;
import com.renrifen.smartlock.bean.OpenWayEntity;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

import java.text.ParseException;
import java.util.Date;

/**
 * Adds (extra "type" 1) or edits (type 2, "data" the OpenWayEntity) a temporary password of the
 * lock named by "serial". RESULT_OK tells TempPassword to reload. The password itself can't be
 * edited.
 */
public class AddTempPassword extends BaseActivity {
    private EditText name, password, startTime, endTime;
    private CheckBox repeat;
    private OpenWayEntity entity;
    private String serial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_temp_password);
        serial = getIntent().getStringExtra("serial");
        name = (EditText) findViewById(R.id.name);
        password = (EditText) findViewById(R.id.password);
        startTime = (EditText) findViewById(R.id.startTime);
        endTime = (EditText) findViewById(R.id.endTime);
        repeat = (CheckBox) findViewById(R.id.repeat);
        Date start = new Date();
        // 24 * 3600 * 1000L is 86,400,000 ms, or one day; the L makes the multiplication long.
        Date end = new Date(start.getTime() + 24 * 3600 * 1000L);
        if (getIntent().getIntExtra("type", 1) == 2) {
            entity = (OpenWayEntity) getIntent().getSerializableExtra("data");
            setActionBarTitle(getString(R.string.edit_temp_password));
            // The password field is hidden in edit mode, and save skips its empty check there,
            // because editTempPassword is sent without a password.
            password.setVisibility(View.GONE);
            name.setText(entity.getName());
            start = entity.getStartTime();
            end = entity.getEndTime();
            repeat.setChecked(entity.getFlag() == 1);
        } else {
            setActionBarTitle(getString(R.string.add_temp_password));
        }
        // Both times are shown in TimeUtil.ALL_OF_DAY_NO_SEC, and save parses them back with the
        // same format, so an edited time must keep that pattern or save stops with
        // error_time_format.
        startTime.setText(TimeUtil.ALL_OF_DAY_NO_SEC.format(start));
        endTime.setText(TimeUtil.ALL_OF_DAY_NO_SEC.format(end));
        setRightBtn(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String _name = name.getText().toString().trim();
        String _password = password.getText().toString().trim();
        if (_name.isEmpty()) {
            showToast(R.string.name_null);
            return;
        }
        // entity is null only when adding, so a password is required only for a new entry.
        if (entity == null && TextUtils.isEmpty(_password)) {
            showToast(R.string.hint_not_empty);
            return;
        }
        long start, end;
        try {
            start = TimeUtil.ALL_OF_DAY_NO_SEC.parse(startTime.getText().toString().trim()).getTime();
            end = TimeUtil.ALL_OF_DAY_NO_SEC.parse(endTime.getText().toString().trim()).getTime();
        } catch (ParseException e) {
            showToast(R.string.error_time_format);
            return;
        }
        // An end equal to the start is rejected, as well as one before it.
        if (end <= start) {
            showToast(R.string.error_end_before_start);
            return;
        }
        byte flag = (byte) (repeat.isChecked() ? 1 : 0);
        ResponseTask.ResponseCallbackIml callback = new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(String response) {
                // showToast posts to the UI thread on its own, while setResult and finish are
                // posted here through runOnUiThread.
                showToastSuccessOperation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                return true;
            }
        };
        if (entity == null) {
            executorTask(OperationSet.Device.addTempPassword(serial, _name, _password, start, end, flag, callback));
        } else {
            executorTask(OperationSet.Device.editTempPassword(entity.getId(), serial, _name, start, end, flag, callback));
        }
    }
}
