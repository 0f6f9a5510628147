package com.renrifen.smartlock;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps itself as the process-wide context and sets up the database, the image
 * loader and the crash handler.
 */
public class LockApplication extends Application {
    private static LockApplication instance;

    public static LockApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        CrashHandler.getInstanceMyCrashHandler().init(this);
    }
}
