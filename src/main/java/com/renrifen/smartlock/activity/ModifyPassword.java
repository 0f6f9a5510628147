/*
 * Lets the signed-in user change the login password through three masked fields. Each field has an
 * eye toggle that shows only while the field has focus, and the save button is enabled only while
 * all three fields hold text. On save, the checks registered at the end of onCreate run first. If
 * they pass, the mobile number from the cached user info, the old password and the new password go
 * out through executorTask. A success reply stores the new password in the "DOOR-LOCK" preferences
 * and closes the screen. One focus listener and one text watcher serve all three fields: the
 * listener tells them apart by view id, and the watcher reads every field.
 */
package com.renrifen.smartlock.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.renrifen.smartlock.EditTextChecker;
import com.renrifen.smartlock.EditTextStyle;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

public class ModifyPassword extends BaseActivity {

    private EditText password, newPassword, confirmPassword;
    private View seePassword, seeNewPassword, seeConfirmPassword, saveBtn;

    private EditTextChecker checker;
    /**
     * Each flag records whether its field currently shows plain text. All start false, which
     * matches masked input, and each eye click flips one of them.
     */
    private boolean ispasswordChecked = false, isnewPasswordChecked = false, isconfirmPasswordChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        setActionBarTitle(getString(R.string.modify_password));

        saveBtn = findViewById(R.id.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check() runs the four tasks registered at the end of onCreate, and a request is
                // sent only when it returns true.
                if (checker.check()) {
                    UserInfo userInfo = CacheManager.getInstance().getUserInfo();
                    executorTask(OperationSet.Users.modifyLoginPassword(userInfo.getMobile(),
                            password.getText().toString(), newPassword.getText().toString(), new ResponseTask.ResponseCallbackIml() {
                                @Override
                                public boolean onSuccessed(String result) {
                                    showToastSuccessOperation();
                                    // commit() writes synchronously before finish(), so the value
                                    // stored under "login_user_password" is already the new field
                                    // text when the screen closes.
                                    getSharedPreferences("DOOR-LOCK", MODE_PRIVATE).edit()
                                            .putString("login_user_password", newPassword.getText().toString()).commit();
                                    finish();
                                    // Returning the base callback's value keeps its default
                                    // handling of the reply.
                                    return super.onSuccessed(result);
                                }
                            }));
                }
            }
        });

        password = (EditText) findViewById(R.id.password);
        password.setOnFocusChangeListener(onFocusChangeListener);
        password.addTextChangedListener(textWatcher);

        newPassword = (EditText) findViewById(R.id.newPassword);
        newPassword.setOnFocusChangeListener(onFocusChangeListener);
        newPassword.addTextChangedListener(textWatcher);

        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        confirmPassword.setOnFocusChangeListener(onFocusChangeListener);
        confirmPassword.addTextChangedListener(textWatcher);

        //显示或隐藏密码
        seePassword = findViewById(R.id.seePassword);
        seePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the first click, with the flag false, switches to visible text and sets
                // the flag true; the next click masks the text again and sets it false.
                if (!ispasswordChecked) {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                ispasswordChecked = !ispasswordChecked;
            }
        });

        seeNewPassword = findViewById(R.id.seeNewPassword);
        seeNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as for the current password, applied to the new-password field.
                if (!isnewPasswordChecked) {
                    newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isnewPasswordChecked = !isnewPasswordChecked;
            }
        });

        seeConfirmPassword = findViewById(R.id.seeConfirmPassword);
        seeConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle again, applied to the confirmation field.
                if (!isconfirmPasswordChecked) {
                    confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                isconfirmPasswordChecked = !isconfirmPasswordChecked;
            }
        });

        checker = new EditTextChecker(this);
        // Each field's length must fall within the BOUND limits 6 and 15, and every failure is
        // tied to the length hint; for example, a 3-character entry fails the task for that field.
        checker.addCheckTask(password, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        checker.addCheckTask(newPassword, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        checker.addCheckTask(confirmPassword, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        // The last task compares newPassword with confirmPassword under the not-equal hint, so
        // equal lengths alone do not pass.
        checker.addCheckTask(newPassword, EditTextStyle.EQUAL.getEntity(confirmPassword), R.string.hint_password_not_equal);
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the eye for the focused field is visible. INVISIBLE rather than GONE keeps the
            // eye's space, so the layout does not shift as focus moves.
            switch (v.getId()) {
                case R.id.password:
                    seePassword.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                    break;
                case R.id.newPassword:
                    seeNewPassword.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                    break;
                case R.id.confirmPassword:
                    seeConfirmPassword.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // All three lengths are read on every change, whichever field fired, so one watcher
            // serves them all; for example, clearing any one field disables save again. Only
            // emptiness is tested here, and the 6–15 and equality rules wait for check().
            if (password.getText().length() > 0 && newPassword.getText().length() > 0 && confirmPassword.getText().length() > 0) {
                // The isEnabled guards skip setEnabled calls that would not change the state.
                if (!saveBtn.isEnabled())
                    saveBtn.setEnabled(true);
            } else {
                if (saveBtn.isEnabled())
                    saveBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
