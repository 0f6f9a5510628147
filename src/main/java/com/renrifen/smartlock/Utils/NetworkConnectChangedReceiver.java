/*
 * Listens for Wi-Fi and connectivity broadcasts and keeps a process-wide flag, isNetworkConnected,
 * that says whether the device has a usable network. register and unregister attach this instance
 * to the context given at construction, and unregister acts at most once per instance. When a
 * Wi-Fi or mobile connection comes up, onReceive also posts MainActivity.REFRESHDEVICE to the
 * supplied handler after 700 ms.
 */
package com.renrifen.smartlock.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.renrifen.smartlock.activity.MainActivity;

/**
 * 自定义广播接受者，判断两种网络都连接情况
 *
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    /**
     * Static, so every instance writes the same flag; it stays false until a broadcast sets it,
     * and the last broadcast handled wins.
     */
    public static boolean isNetworkConnected = false;
    private Handler handler;
    private Context context;
    /**
     * Once true, unregister on this instance does nothing, and register never clears it.
     */
    public boolean isUnregistered=false;

    public NetworkConnectChangedReceiver(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    /**
     * 注册
     */
    public void register() {
        // With a null context, register and unregister both do nothing.
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, intentFilter);
        }
    }

    /**
     * 注销
     */
    public void unregister() {
        if (context != null) {
            if (!isUnregistered){
                Log.e("getConnectionType", "注销成功:");
                context.unregisterReceiver(this);
                isUnregistered=true;
            }
        }
    }

    /**
     * Returns an empty string for types other than mobile and Wi-Fi; the result only goes into log
     * text.
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {//wifi设置开关
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifistate) {
                case WifiManager.WIFI_STATE_DISABLED:
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    break;
            }

        }
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {//wifi连接上与否
            // This branch asks ConnectivityManager for the active network instead of reading the
            // broadcast, so it reflects whichever network is active, not only Wi-Fi. A null active
            // network leaves the flag unchanged.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                boolean isConnected = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                Log.e("getConnectionType", "isConnected有效无线路由:" + isConnected);
                if (isConnected) {
                    isNetworkConnected = true;
                } else {
                    isNetworkConnected = false;
                }
            }
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {//网络连接上与否
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // A network that is connected and available but neither Wi-Fi nor mobile leaves
                // both the flag and the handler untouched; any state other than
                // connected-and-available clears the flag.
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                            networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                        isNetworkConnected = true;
                        if (handler != null) {
                            Log.e("getConnectionType", getConnectionType(networkInfo.getType()) + "连上");
                            // The refresh is posted only on connect and only if a handler was
                            // given; each connect broadcast queues another message, and nothing
                            // here removes earlier pending ones.
                            handler.sendEmptyMessageDelayed(MainActivity.REFRESHDEVICE, 700);
                        }
                    }
                } else {
                    isNetworkConnected = false;
                    Log.e("getConnectionType", getConnectionType(networkInfo.getType()) + "断开");
                }
            }
        }
    }
}
