/*
 * Registers through Mi push: register calls registerPush with the app id and key and then reads
 * the registration id, while getRegistrationId reads it without registering.
 */
package com.fenmeria.pushlibrary.push.MiPush;

import android.content.Context;

import com.fenmeria.pushlibrary.push.BasePush;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushImpl extends BasePush {
    // The app's Mi push id and key go here; none was given.
    private static final String APP_ID = "";
    private static final String APP_KEY = "";

    public MiPushImpl(Context context) {
        super(context);
    }

    @Override
    protected String register() {
        // getRegId runs right after registerPush, so the returned id is whatever the SDK holds at
        // that moment.
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
        return MiPushClient.getRegId(context);
    }

    @Override
    protected String getRegistrationId() {
        return MiPushClient.getRegId(context);
    }
}
