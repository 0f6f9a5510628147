/*
 * Login screen that restores the last saved account and password from the "DOOR-LOCK" preferences
 * and submits them through executorTask with the current push token. A login starts from the
 * submit button, after the account passes the phone-format check and the network is up, or
 * directly from the credentials Register returns to onActivityResult. On success the user is
 * cached in CacheManager, the credentials and token are saved, a local message receiver is
 * registered, and MainActivity replaces this screen. The islogin flag links login and onDestroy:
 * stored credentials are wiped on destroy only when the logout flag is set and no login succeeded.
 */
package com.renrifen.smartlock.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.pushlibrary.push.JPush.ExampleUtil;
import com.fenmeria.pushlibrary.push.PushFactory;
import com.renrifen.smartlock.EditTextChecker;
import com.renrifen.smartlock.EditTextStyle;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.SharedPreferencesUtil;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;
import com.renrifen.smartlock.wifi.WifiUtil;

public class Login extends BaseActivity {

    public static final int REQUEST_CODE_REGISTER = 1;
    private long exitTime = 0;

    private EditTextChecker editTextChecker;
    private EditText account;
    private EditText password;
    private SharedPreferences sp;
    private boolean islogin = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled Register returns early, so data is only read after RESULT_OK; Register must
        // put "account" and "password" extras into its result intent.
        if(resultCode != Activity.RESULT_OK) return;
        switch (requestCode){
            case REQUEST_CODE_REGISTER:
                login(data.getStringExtra("account"), data.getStringExtra("password"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AnyChatService.isvideocall = false;
        // The "repeat_login" extra makes the screen open with the repeat-login hint dialog; its
        // click listener does nothing further.
        if (getIntent().getBooleanExtra("repeat_login", false)){
            DialogUtils.showHintDialog(this, "", getString(R.string.repeat_login), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    return;
                }
            });
        }
        sp = getSharedPreferences("DOOR-LOCK",Activity.MODE_PRIVATE);

        account = (EditText) findViewById(R.id.account);
        account.setOnClickListener(clickListener);
        // Both fields fall back to the empty default when nothing is stored, for example after
        // onDestroy cleared the keys.
        account.setText(sp.getString("login_user_name", ""));

        password = (EditText) findViewById(R.id.password);
        password.setOnClickListener(clickListener);
        password.setText(sp.getString("login_user_password", ""));

        findViewById(R.id.forgetPassword).setOnClickListener(clickListener);
        findViewById(R.id.submit).setOnClickListener(clickListener);
        findViewById(R.id.register).setOnClickListener(clickListener);

        editTextChecker = new EditTextChecker(this);
        // Only the account field is registered, in phone style with R.string.hint_mobile as its
        // hint; check() in the submit branch runs these tasks.
        editTextChecker.addCheckTask(account, EditTextStyle.PHONE, R.string.hint_mobile);
        editTextChecker.setEmptyHintResId(R.string.hint_not_empty);
    }


    private View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.submit:
                    if (editTextChecker.check()){
                        // The network check comes after the format check, so an invalid account
                        // never reaches the no-network toast.
                        if (!WifiUtil.isNetConnected(Login.this)){
                            DialogUtils.showToast(Login.this, getString(R.string.not_network), 0);
                            return;
                        }
                        login(account.getText().toString(), password.getText().toString());
                    }
                    break;
                case R.id.forgetPassword:
                    startActivityByAnim(ForgetPassword.class);
                    break;
                case R.id.register:
                    // Register is started for result so its returned credentials can be logged in
                    // through onActivityResult without retyping.
                    startActivityForResultByAnim(Register.class, REQUEST_CODE_REGISTER);
                    break;
            }
        }

    };
    private void login(final String accountStr, final String passwordStr){
        Log.e("login", "accountStr:"+accountStr);
        // Before the push service has a token the login goes out with none
        final String pushToken = PushFactory.getPush(this).getToken();
        // The push type and token are joined with an underscore, so type T and token abc are sent
        // as "T_abc".
        final String token = pushToken != null ? PushFactory.getPushType()+"_"+pushToken : "";
        executorTask(OperationSet.Users.login(accountStr, passwordStr, token, new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(String data) {
                final UserInfo user = BeanFactory.userBean(data);
                CacheManager.getInstance().setUserInfo(user);
                // Name, password and the exact token sent are saved so the next onCreate can
                // prefill the form.
                if (sp != null) {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("login_user_name", accountStr);
                    edit.putString("login_user_password", passwordStr);
                    edit.putString("push_token", token);
                    // commit writes synchronously, so the values are stored before finish() leads
                    // to onDestroy.
                    edit.commit();
                }
                // The receiver exists only after a successful login, which is why onDestroy checks
                // it for null before unregistering.
                registerMessageReceiver();
                // Setting islogin before finish() makes the onDestroy cleanup skip wiping the
                // credentials just saved.
                islogin = true;
                startActivity(new Intent(Login.this, MainActivity.class));
                finish();
                return true;
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.stopdialog();
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        // The cleanup runs only when the logout flag is set and this screen closes without a
        // login; the flag is reset first, and putString with null removes each key.
        if (SharedPreferencesUtil.getlogout(this) && !islogin){
            if (sp != null) {
                SharedPreferencesUtil.setlogout(this, false);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("login_user_name", null);
                edit.putString("login_user_password", null);
                edit.putString("push_token", null);
                edit.commit();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background, and the super call still performs the
        // default key handling afterwards.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){//是否触发按键为back键
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // The same moveTaskToBack is applied when back is delivered through onBackPressed.
        moveTaskToBack(true);
        super.onBackPressed();
    }

    /**
     * Action and extra keys that MessageReceiver reads from local broadcasts.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private MessageReceiver mMessageReceiver;
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The filter accepts only MESSAGE_RECEIVED_ACTION and is registered with
        // LocalBroadcastManager, so only broadcasts sent inside this app reach it.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }
    /**
     * Reads the message and extras of matching broadcasts into a text, adding the extras line only
     * when extras is not empty; any exception is caught and dropped.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + message + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                }
            } catch (Exception e){
            }
        }
    }
}
