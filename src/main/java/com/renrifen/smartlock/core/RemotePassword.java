/*
 * Reads and writes the remote-open password and switch of one lock in shared preferences, using
 * keys built once from the serial in the constructor. Each write calls commit, which stores the
 * change synchronously on the calling thread.
 */
package com.renrifen.smartlock.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The local remote-open password and switch of one lock, kept in the "DOOR-LOCK" preferences
 * under serial + "_remote_password" and serial + "_remote_switch".
 */
public class RemotePassword {
    private SharedPreferences sp;
    private String passwordKey;
    private String switchKey;

    public RemotePassword(Context context, String serial) {
        sp = context.getSharedPreferences(Constants.SharedPreferences.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        // Example: serial "A1" gives "A1_" + REMOTE_PASSWORD, so each lock keeps its own entries
        // in the shared file.
        passwordKey = serial + "_" + Constants.SharedPreferences.REMOTE_PASSWORD;
        switchKey = serial + "_" + Constants.SharedPreferences.REMOTE_SWITCH;
    }

    public boolean hasPassword() {
        return sp.contains(passwordKey);
    }

    public boolean checkPassword(String password) {
        // The null default plus the check makes a missing password match nothing, not even a null
        // argument.
        String saved = sp.getString(passwordKey, null);
        return saved != null && saved.equals(password);
    }

    /**
     * null removes the password.
     */
    public void savePassword(String password) {
        if (password == null) {
            sp.edit().remove(passwordKey).commit();
        } else {
            sp.edit().putString(passwordKey, password).commit();
        }
    }

    public void setRemoteOpen(boolean open) {
        sp.edit().putBoolean(switchKey, open).commit();
    }

    public boolean isRemoteOpen() {
        return sp.getBoolean(switchKey, false);
    }
}
