/*
 * Implements a sign-up screen that collects a mobile number, a password typed twice and an auth
 * code, validates them with an EditTextChecker, and submits a register request. One shared
 * TextWatcher keeps the submit button enabled only while all four fields are non-empty. The
 * AuthCodeView asks for a code only after the mobile passes the phone format check. A successful
 * registration ends the screen with RESULT_OK and the account and password as extras, and close
 * ends it with RESULT_CANCELED.
 */
package com.renrifen.smartlock.activity;

import android.content.Intent;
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

public class Register extends BaseActivity {
    /**
     * Built in onCreate with the rules for each field; submit sends nothing unless check() passes.
     */
    private EditTextChecker checker;
    private EditText mobile;
    private EditText password;
    private EditText confirmPassword;
    private EditText auth;
    private View btn;
    /**
     * Extra keys under which the caller reads the registered account and password from the result
     * Intent.
     */
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.submit:
                    if(checker.check()){
                        // Copied into final locals so the asynchronous success callback can
                        // capture them.
                        final String account = mobile.getText().toString();
                        final String pwd = password.getText().toString();
                        executorTask(OperationSet.Users.register(
                                account,pwd,
                                auth.getText().toString(),
                                new ResponseTask.ResponseCallbackIml(){
                            @Override
                            public boolean onSuccessed(String obj) {
                                Intent data=new Intent();
                                // The result holds the mobile and password that were registered,
                                // whatever the fields contain when the reply arrives.
                                data.putExtra(ACCOUNT,account);
                                data.putExtra(PASSWORD,pwd);
                                setResult(RESULT_OK,data);
                                finish();
                                return true;
                            }
                        }));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById(R.id.close).setOnClickListener(clickListener);
        btn=findViewById(R.id.submit);
        btn.setOnClickListener(clickListener);
        mobile=(EditText)findViewById(R.id.mobile);
        // textWatcher is declared further down, but field initializers run before onCreate, so it
        // already exists when attached here.
        mobile.addTextChangedListener(textWatcher);
        password=(EditText)findViewById(R.id.password);
        password.addTextChangedListener(textWatcher);
        auth=(EditText)findViewById(R.id.authCode);
        auth.addTextChangedListener(textWatcher);
        confirmPassword=(EditText)findViewById(R.id.confirmPassword);
        confirmPassword.addTextChangedListener(textWatcher);
        checker=new EditTextChecker(this);
        // Checks are registered in this order; password appears twice, once for its length and
        // once for matching confirmPassword.
        checker.addCheckTask(mobile,EditTextStyle.PHONE, R.string.hint_mobile);
        // The BOUND entity built with 6 and 15 is paired with the password-length hint, and the
        // confirm field gets the same rule below.
        checker.addCheckTask(password,EditTextStyle.BOUND.getEntity(6,15)
                , R.string.hint_password_length);
        checker.addCheckTask(confirmPassword,EditTextStyle.BOUND.getEntity(6,15)
                , R.string.hint_password_length);
        checker.addCheckTask(password,EditTextStyle.EQUAL.getEntity(confirmPassword)
                , R.string.hint_password_not_equal);
        // The auth code must have length 4 under the LENGTH rule.
        checker.addCheckTask(auth,EditTextStyle.LENGTH.getEntity(4)
                , R.string.hint_auth_code_length);
        AuthCodeView getAuthCode=(AuthCodeView)findViewById(R.id.getAuthCode);
        getAuthCode.setAuthCodeListener(new AuthCodeView.AuthCodeListener() {
            @Override
            public boolean getAuthCode() {
                // The phone check runs on the raw text, while the request below sends the trimmed
                // text. The returned boolean tells the AuthCodeView whether a code request was
                // sent.
                if(mobile!=null&&EditTextStyle.PHONE.check(mobile.getText().toString())){
                    executorTask(OperationSet.Users.getAuthCode(mobile.getText().toString().trim(),null));
                    return true;
                }else{
                    mobile.setError(getString(R.string.error_phone_format));
                    return false;
                }
            }
        });
    }

    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change in any of the four fields re-evaluates all of them. For example, clearing
            // the auth code after filling everything disables submit again.
            if(mobile.getText().length()>0&&password.getText().length()>0&&
                    auth.getText().length()>0&&confirmPassword.getText().length()>0){
                // setEnabled is called only when the state actually changes.
                if(!btn.isEnabled()) {
                    btn.setEnabled(true);
                }
            }else{
                if(btn.isEnabled()){
                    btn.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
