/*
 * Lets a user reset a forgotten password using a phone number, a verification code and a new
 * password typed twice. AuthCodeView asks for a code only when the phone field passes the PHONE
 * check. A single TextWatcher turns the submit button on only while all four fields are non-empty.
 * On submit, EditTextChecker applies its rules before the forgetPassword task runs. Success
 * returns RESULT_OK, and the close button returns RESULT_CANCELED.
 */
package com.renrifen.smartlock.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fenmeria.widgetlibrary.AuthCodeView;
import com.renrifen.smartlock.EditTextChecker;
import com.renrifen.smartlock.EditTextStyle;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

public class ForgetPassword extends BaseActivity {

    private View btn;
    private EditText mobile;
    private EditText auth;
    private EditText password;
    private EditText confirmPassword;
    private EditTextChecker checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        findViewById(R.id.close).setOnClickListener(clickListener);
        btn = findViewById(R.id.submit);
        btn.setOnClickListener(clickListener);

        AuthCodeView getAuthCode = (AuthCodeView) findViewById(R.id.getAuthCode);
        // Registered before mobile is assigned further down, but it only runs when the code view
        // is tapped, which is after onCreate has finished. It returns true only when a request was
        // sent.
        getAuthCode.setAuthCodeListener(new AuthCodeView.AuthCodeListener() {
            @Override
            public boolean getAuthCode() {
                boolean result = false;
                if (mobile != null && EditTextStyle.PHONE.check(mobile.getText().toString())) {
                    // The callback is null, so nothing here reacts to the response.
                    executorTask(OperationSet.Users.getAuthCode(mobile.getText().toString().trim(), null));
                    result = true;
                } else {
                    mobile.setError(getString(R.string.error_phone_format));
                    result = false;
                }
                return result;
            }
        });

        mobile = (EditText) findViewById(R.id.mobile);
        mobile.addTextChangedListener(textWatcher);
        password = (EditText) findViewById(R.id.password);
        password.addTextChangedListener(textWatcher);
        auth = (EditText) findViewById(R.id.authCode);
        auth.addTextChangedListener(textWatcher);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        confirmPassword.addTextChangedListener(textWatcher);

        // 检查器
        checker = new EditTextChecker(this);
        checker.addCheckTask(mobile, EditTextStyle.PHONE, R.string.hint_mobile);
        checker.addCheckTask(password, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        checker.addCheckTask(confirmPassword, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        checker.addCheckTask(password, EditTextStyle.EQUAL.getEntity(confirmPassword), R.string.hint_password_not_equal);
        checker.addCheckTask(auth, EditTextStyle.LENGTH.getEntity(4), R.string.hint_auth_code_length);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    ForgetPassword.this.setResult(RESULT_CANCELED);
                    ForgetPassword.this.finish();
                    break;
                case R.id.submit:
                    // The reset request is sent only if every registered rule passes.
                    if (checker.check()) {
                        executorTask(OperationSet.Users.forgetPassword(mobile.getText().toString(), password.getText().toString(), auth.getText().toString(), new ResponseTask.ResponseCallbackIml() {
                            @Override
                            public boolean onSuccessed(String obj) {
                                ForgetPassword.this.setResult(RESULT_OK);
                                ForgetPassword.this.finish();
                                return true;
                            }
                        }));
                    }

                    break;
            }
        }
    };

    /**
     * Shared by all four fields, so a change in any one of them checks every field's length again.
     * Only emptiness is checked here; format and matching are left to the checker.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mobile.getText().length() > 0 && password.getText().length() > 0 && auth.getText().length() > 0 && confirmPassword.getText().length() > 0) {
                // Checking isEnabled first avoids calling setEnabled again on every keystroke.
                if (!btn.isEnabled()) {
                    btn.setEnabled(true);
                }
            } else {
                if (btn.isEnabled()) {
                    btn.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
