package com.fenmeria.pushlibrary.push;

import android.content.Context;
import android.content.Intent;

import com.fenmeria.pushlibrary.push.JPush.ExampleUtil;

/**
 * A push service. connect() registers with it and announces the registration id as the token by
 * the broadcast TOKEN_ACTION with extra "TOKEN"; the receiver hands it back with setToken.
 */
public abstract class BasePush {
    public static final String TOKEN_ACTION = "com.fenmeria.token.broadcast";
    protected Context context;
    private String token;
    private ConnectedCallback connectedCallback;

    public interface ConnectedCallback {
        void onConnected();

        void onConnectionSuspended(int i);

        void onConnectedFailed();
    }

    protected BasePush(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConnectedCallBack(ConnectedCallback connectedCallback) {
        this.connectedCallback = connectedCallback;
    }

    public void connect() {
        String id = register();
        if (ExampleUtil.isEmpty(id)) {
            if (connectedCallback != null) {
                connectedCallback.onConnectedFailed();
            }
            return;
        }
        context.sendBroadcast(new Intent(TOKEN_ACTION).setPackage(context.getPackageName()).putExtra("TOKEN", id));
        if (connectedCallback != null) {
            connectedCallback.onConnected();
        }
    }

    /**
     * The token set, else the id the service already holds, else null.
     */
    public String getToken() {
        if (token == null) {
            String id = getRegistrationId();
            if (!ExampleUtil.isEmpty(id)) {
                token = id;
            }
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Starts the service and returns its registration id, or null/"" when it has none.
     */
    protected abstract String register();

    protected abstract String getRegistrationId();
}
