/*
 * Shows the installed version name and checks the server for a newer build when the button is
 * pressed. A click reads the installed versionCode, sends a check request and puts the button into
 * a disabled "checking" state. The reply is handled on the UI thread and always ends with
 * showCheckBtn restoring the button. An empty reply shows a "no new version" toast. Otherwise the
 * VersionInfo level picks a dialog whose OK starts UpdateApkService with the download URL. At
 * level 0, dismissing the dialog also closes the screen.
 */
package com.renrifen.smartlock.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.bean.BeanFactory;
import com.renrifen.smartlock.bean.VersionInfo;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.service.UpdateApkService;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;

public class SoftUpdate extends BaseActivity {

    private Button checkBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_update);
        setActionBarTitle(getString(R.string.soft_update));
        checkBtn=(Button) findViewById(R.id.checkBtn);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The version code is read on every click, so the request always reports the
                    // installed build.
                    int versionCode = getPackageManager().
                            getPackageInfo(getPackageName(), 0).versionCode;
                    executorTask(OperationSet.Users.checkVersion(versionCode,
                            new ResponseTask.ResponseCallbackIml() {
                        @Override
                        public boolean onSuccessed(final String obj) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty reply body is treated as no newer version.
                                    if (!TextUtils.isEmpty(obj)) {
                                        final VersionInfo versionInfo = BeanFactory.getVersion(obj);
                                        // Only levels 0 and 1 show a dialog. Any other level shows
                                        // nothing, but the button is still restored below.
                                        switch (versionInfo.getLevel()) {
                                            case 0:
                                                //显示强制升级
                                                DialogUtils.showDialog(SoftUpdate.this,
                                                        getString(R.string.update),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (v.getId() == R.id.dialogOk) {
                                                                    startService(new Intent(
                                                                            SoftUpdate.this, UpdateApkService.class)
                                                                            .putExtra("DownloadUrl", versionInfo.getUrl()));
                                                                } else {
                                                                    // Refusing the level-0 upgrade closes this screen,
                                                                    // whereas at level 1 refusing just dismisses the
                                                                    // dialog.
                                                                    finish();
                                                                }
                                                            }
                                                        });
                                                break;
                                            case 1:
                                                //显示选择升级
                                                DialogUtils.showDialog(SoftUpdate.this,
                                                        getString(R.string.update),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (v.getId() == R.id.dialogOk) {
                                                                    startService(new Intent(
                                                                            SoftUpdate.this, UpdateApkService.class)
                                                                            .putExtra("DownloadUrl", versionInfo.getUrl()));
                                                                }
                                                            }
                                                        });
                                                break;
                                        }
                                    } else {
                                        Toast.makeText(SoftUpdate.this,
                                                R.string.no_new_version, Toast.LENGTH_SHORT).show();
                                    }
                                    // Runs for every reply, with or without an update, so the
                                    // button leaves the checking state.
                                    showCheckBtn();
                                }
                            });
                            return true;
                        }
                    }));
                    // Disables the button with the checking text and colour until showCheckBtn
                    // runs in the reply handler.
                    showCheckingView();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        TextView versionTxt=(TextView)findViewById(R.id.versionNumber);
        PackageManager pm=getPackageManager();
        try {
            PackageInfo pi=pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // The displayed text is versionName, while the server check uses versionCode.
            versionTxt.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showCheckBtn(){
        checkBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.press_button));
        checkBtn.setText(getString(R.string.check_version));
        checkBtn.setEnabled(true);
        checkBtn.setTextColor(getResources().getColor(R.color.white));
    }

    private void showCheckingView(){
        // Removing the background together with the grey text marks the checking state visually.
        checkBtn.setBackgroundDrawable(null);
        checkBtn.setText(getString(R.string.checking));
        checkBtn.setEnabled(false);
        checkBtn.setTextColor(getResources().getColor(R.color.activity_unable_word));
    }
}
