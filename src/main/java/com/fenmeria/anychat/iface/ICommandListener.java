package com.fenmeria.anychat.iface;

import org.json.JSONObject;

/**
 * Receives the lock's reply to a P2P command: error 0 goes to onSuccess, any other to onFailed.
 */
public interface ICommandListener {
    void onSuccess(JSONObject result);

    void onFailed(int error, JSONObject result);
}
