/*
 * Registers through JPush: register initialises the SDK and then reads its registration id, while
 * getRegistrationId only reads it.
 */
package com.fenmeria.pushlibrary.push.JPush;

import android.content.Context;

import com.fenmeria.pushlibrary.push.BasePush;

import cn.jpush.android.api.JPushInterface;

public class JPushImpl extends BasePush {

    public JPushImpl(Context context) {
        super(context);
    }

    @Override
    protected String register() {
        JPushInterface.init(context);
        return JPushInterface.getRegistrationID(context);
    }

    @Override
    protected String getRegistrationId() {
        return JPushInterface.getRegistrationID(context);
    }
}
