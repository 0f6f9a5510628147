package com.fenmeria.pushlibrary.push;

import android.content.Context;
import android.os.Build;

import com.fenmeria.pushlibrary.push.JPush.JPushImpl;
import com.fenmeria.pushlibrary.push.MiPush.MiPushImpl;

/**
 * Xiaomi phones use Mi push, all others JPush. One push per application.
 */
public class PushFactory {
    private static BasePush push;

    public static synchronized BasePush getPush(Context context) {
        if (push == null || push.context != context.getApplicationContext()) {
            push = isXiaomi() ? new MiPushImpl(context) : new JPushImpl(context);
        }
        return push;
    }

    /**
     * Sent before the token, e.g. "jpush_" + token, so the server knows which service to use.
     */
    public static String getPushType() {
        return isXiaomi() ? "mipush" : "jpush";
    }

    private static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
