/*
 * Holds the logged-in user's info and per-serial device-user lists in memory, and also keeps the
 * user info as JSON under "user_info" in the "DOOR-LOCK" preferences. When the cache is empty, the
 * getters load that JSON on a new background thread that locks on the manager. setUserInfo takes
 * the same lock and writes both memory and preferences. Callers that need the loaded value use
 * getUserInfodata, whose handler gets message 3 after the load.
 */
package com.renrifen.smartlock.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.renrifen.smartlock.LockApplication;
import com.renrifen.smartlock.bean.DeviceUser;
import com.renrifen.smartlock.bean.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {
    private static CacheManager instance;
    /**
     * Loader threads and setUserInfo write this field, while hasUserInfo and both getters read it
     * without the lock, hence volatile.
     */
    private volatile UserInfo userInfo;
    private Handler handler;
    private Map<String, List<DeviceUser>> mDeviceUser = new HashMap<>();

    public static CacheManager getInstance() {
        if (null == instance) {
            synchronized (CacheManager.class) {
                if (null == instance) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public boolean hasUserInfo() {
        return this.userInfo != null;
    }

    /**
     * Returns the value cached at call time, which is null if nothing is loaded yet. Only when a
     * load actually runs does the handler receive what=3 after 300 ms; if the cache was already
     * filled, no message is sent.
     */
    public UserInfo getUserInfodata(final Handler handler) {
        this.handler = handler;
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The null check sits inside the lock, so a value set first through setUserInfo is
                // not overwritten by the stored JSON.
                synchronized (CacheManager.this) {
                    if (userInfo == null) {
                        SharedPreferences sp = LockApplication.getInstance().getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE);
                        sp.getString(SharedPreferencesKey.LOGIN_USER_NAME, null);
                        // With nothing stored, the default "{}" produces an empty UserInfo rather
                        // than null, so hasUserInfo then reports true.
                        userInfo = GsonUtil.getGson().fromJson(sp.getString("user_info", "{}"), UserInfo.class);
                        Log.e("login", userInfo.toString());
                        // notify the caller that the user info has been loaded
                        handler.sendEmptyMessageDelayed(3, 300);

                    }
                }
            }
        };
        thread.start();
        return userInfo;
    }

    /**
     * Runs the same lazy load as getUserInfodata but sends no notification, so a first call can
     * return null and only a later call sees the result.
     */
    public UserInfo getUserInfo() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (CacheManager.this) {
                    if (userInfo == null) {
                        SharedPreferences sp = LockApplication.getInstance().getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE);
                        sp.getString(SharedPreferencesKey.LOGIN_USER_NAME, null);
                        userInfo = GsonUtil.getGson().fromJson(sp.getString("user_info", "{}"), UserInfo.class);
                        Log.e("login", userInfo.toString());
                    }
                }
            }
        };
        thread.start();
        return userInfo;
    }

    /**
     * Passing null clears only the memory cache and leaves the stored JSON, so the next getter
     * reloads it.
     */
    public synchronized void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            SharedPreferences sp = LockApplication.getInstance().getSharedPreferences("DOOR-LOCK", Context.MODE_PRIVATE);
            sp.edit().putString("user_info", GsonUtil.getGson().toJson(userInfo)).commit();
            Log.e("deviceslist", "USER_INFO:" + userInfo);
        }
        this.userInfo = userInfo;
    }

    /**
     * Returns the cached device users for a serial
     */
    public List<DeviceUser> getDeviceUser(String serial) {
        // Returns null for a serial that was never set.
        return mDeviceUser.get(serial);
    }

    /**
     * Caches the device users for a serial
     */
    public void setDeviceUser(String serial, List<DeviceUser> list) {
        // A later call with the same serial replaces the earlier list.
        mDeviceUser.put(serial, list);
    }

}
