package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Mi push SDK's MiPushClient: registerPush gives this install an id made on this
 * machine (a random UUID), kept across starts.
 */
public class MiPushClient {
    private static final String KEY = "reg_id";

    public static void registerPush(Context context, String appID, String appKey) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(KEY)) {
            sp.edit().putString(KEY, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /** null before registration, like the SDK. */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_registration", Context.MODE_PRIVATE);
    }
}
