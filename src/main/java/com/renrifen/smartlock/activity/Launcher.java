/*
 * Launcher screen that asks for runtime permissions, starts the push service connection and logs
 * in automatically with stored credentials. Login is started from onServiceBind and again from the
 * token broadcast, and the logined flag stops the broadcast from starting a second login once one
 * has begun. A successful login caches the user and opens MainActivity. A failed login, or having
 * no saved credentials, opens Login instead. The receiver registered in onCreate is unregistered
 * in onDestroy.
 */
package com.renrifen.smartlock.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.Toast;

import com.fenmeria.pushlibrary.push.BasePush;
import com.fenmeria.pushlibrary.push.PushFactory;
import com.fenmeria.pushlibrary.push.SystemUtils;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

import java.io.File;

public class Launcher extends BaseActivity {
    private static final String TAG = Launcher.class.getSimpleName();
    /**
     * The order of this array matters because onRequestPermissionsResult checks only index 0,
     * which is READ_PHONE_STATE.
     */
    private static String[] PERMISSION = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Set only inside login, and only when the network is connected, so an offline attempt leaves
     * it false and a later token broadcast can retry.
     */
    private boolean logined = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "get Push Token Receiver");
            // The action must match the one added to the filter in onCreate.
            if ("com.fenmeria.token.broadcast".equals(intent.getAction())) {
                // Stores the broadcast token on the push object before login runs, and login then
                // builds its token from getToken.
                PushFactory.getPush(Launcher.this).setToken(intent.getStringExtra("TOKEN"));
                Launcher.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A token that follows onServiceBind's login logs in no second time
                        if (!logined) {
                            login();
                        }
                    }
                });
            }
        }
    };

    /**
     * Handles the result of the login task queued by executorLogin.
     */
    private ResponseTask.ResponseCallback loginCallback = new ResponseTask.ResponseCallbackIml() {
        @Override
        public boolean onSuccessed(String json) {
            // The parsed user is cached before MainActivity starts, so the next screen can read it
            // from CacheManager.
            UserInfo user = BeanFactory.userBean(json);
            CacheManager.getInstance().setUserInfo(user);
            startActivityByAnim(MainActivity.class);
            finish();
            return true;
        }

        @Override
        public boolean onFailed(int code) {
            // Failure shows a toast and falls back to the Login screen, with both done on the UI
            // thread.
            Launcher.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Launcher.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    startActivityByAnim(Login.class);
                    finish();
                }
            });

            return true;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 17 matches the call in onCreate. If READ_PHONE_STATE is denied, push is
        // never initialised, but login can still run from onServiceBind.
        if (requestCode == 17 && grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
            initPush();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);


        // Runtime permissions exist only from API 23. Below that they are granted at install, so
        // push starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PermissionChecker.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, PERMISSION, 17);
            } else {
                initPush();
            }
        } else {
            initPush();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenmeria.token.broadcast");
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver the
        // token action to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        DialogUtils.stopdialog();
    }

    /**
     * Once the push service connects, getToken is called and its return value is discarded. The
     * token reaches this activity through the broadcast that receiver handles.
     */
    private void initPush() {
        final BasePush push = PushFactory.getPush(Launcher.this);
        push.setConnectedCallBack(new BasePush.ConnectedCallback() {
            @Override
            public void onConnected() {
                push.getToken();
            }

            @Override
            public void onConnectionSuspended(int i) {

            }

            @Override
            public void onConnectedFailed() {

            }
        });
        push.connect();
    }


    @Override
    public void onServiceBind() {
        Log.i(TAG, "onServiceBind");
        login();
    }


    /**
     * Synchronized because it can be entered from both onServiceBind and the token receiver. When
     * offline it does nothing.
     */
    private synchronized void login() {
        Log.i(TAG, "onServiceBind");
        if (SystemUtils.isConnected(this)) {
            logined = true;
            SharedPreferences sp = this.getSharedPreferences("DOOR-LOCK",
                    MODE_PRIVATE);
            if (sp.contains("login_user_name") &&
                    sp.contains("login_user_password")) {
                String token = PushFactory.getPush(Launcher.this).getToken();
                // Before the push service has a token the login goes out with none
                token = token != null ? PushFactory.getPushType() + "_" + token : "";
                executorLogin(sp.getString("login_user_name", ""),
                        sp.getString("login_user_password", ""), token);
                // The token is saved under push_token even when it is empty, after the login task
                // has been queued.
                sp.edit().putString("push_token", token).commit();

            } else {
                // Without both saved keys there is nothing to log in with, so the user goes to the
                // Login screen.
                startActivityByAnim(Login.class);
                finish();
            }
        }
    }


    private void executorLogin(String account, String password, String token) {
        executorTask(OperationSet.Users.login(account, password, token, loginCallback));
    }

    /**
     * On API 24 and above, the intent carries a FileProvider content URI for a fixed download
     * directory and grants read permission. Below 24 it uses the given apk URI with NEW_TASK. The
     * app's own process is killed right after startActivity returns.
     */
    private void installAPK(Uri apk) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File("/storage/emulated/0/Android/data/com.renrifen.smartlock/files/Download");
            Uri uriForFile = FileProvider.getUriForFile(this, "com.renrifen.smartlock.fileprovider", file);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(apk, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


}
