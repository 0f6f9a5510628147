/*
 * Downloads a file from the URL in the start intent's "DownloadUrl" extra on a background thread,
 * saves it as update.apk in the app's external Downloads files folder, then opens it with the
 * package installer. onStartCommand starts the thread and returns at once. The thread copies the
 * stream in 8 KB chunks, calls install, and then stops the service with its own startId, whether
 * or not the download threw.
 */
package com.renrifen.smartlock.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the APK named by the "DownloadUrl" extra into the app's files Download folder, then
 * opens the package installer with it.
 */
public class UpdateApkService extends Service {
    private static final String TAG = UpdateApkService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("DownloadUrl");
        // onStartCommand runs on the main thread, where network I/O is not allowed, so the copy
        // runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is fixed, so each download overwrites the previous file.
                    File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    // The output is closed before install so that every byte is in the file when
                    // the installer reads it.
                    out.close();
                    in.close();
                    install(apk);
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + url, e);
                }
                // With stopSelf(startId), a newer start request that arrived meanwhile keeps the
                // service alive for its own download.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the service is not restarted and the intent is not
        // redelivered.
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag is required to start an activity from a Service context, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this, "com.renrifen.smartlock.fileprovider", apk),
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
