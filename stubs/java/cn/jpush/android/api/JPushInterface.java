package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the JPush SDK's JPushInterface: init registers this install with an id made on this
 * machine (a random UUID), kept across starts.
 */
public class JPushInterface {
    private static final String KEY = "registration_id";

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(KEY)) {
            sp.edit().putString(KEY, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /** "" before init, like the SDK before registration. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_registration", Context.MODE_PRIVATE);
    }
}
