/*
 * Turns a lock command into the JSON request of a P2PTask. getTask first puts the constant's
 * numeric value under "command", then pairs each key with the value at the same index.
 */
package com.fenmeria.anychat.core;

import com.fenmeria.anychat.task.P2PTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * P2P commands to the lock: each has its command value and the keys of its parameters, in the
 * order getTask takes their values. The reply carries the same command value.
 */
public enum CommandSet {
    MODIFY_SWITCHOVER_VIDEO(26113),
    OPEN_DOOR(26114, "user_id"),
    CALL_DIVERT(26115, "user_id"),
    GET_USERS(26116, "type", "offset", "count"),
    ADD_NATIVE_PASSWORD(26117, "role", "password", "name", "relation_number"),
    DELETE_NATIVE_PASSWORD(26118, "id"),
    DEL_USER(26119, "type", "id"),
    DEL_ICCARDUSER(26120, "type", "id"),
    ADD_NATIVE_FINGERPRINT(26121, "type", "role", "name", "relation_number"),
    ADD_NATIVE_ICCARD(26122, "type", "role", "name", "relation_number"),
    MODIFY_NATIVE_PASSWORD_INFO(26123, "id", "role", "type", "name", "relation_number"),
    GET_SECURITY_SETTING(26124),
    SET_INFRA_RED_CALLING(26125, "infra_red_calling"),
    SET_INFRA_RED(26126, "infra_red_catch", "infra_red_duration"),
    SET_VERFY_MODEL(26127, "combination_door_switch");

    private final int commandValue;
    private final String[] keys;

    /**
     * A constant declared without keys, such as GET_SECURITY_SETTING, gets an empty array, so its
     * request holds only the command.
     */
    CommandSet(int commandValue, String... keys) {
        this.commandValue = commandValue;
        this.keys = keys;
    }

    public int getCommandValue() {
        return commandValue;
    }

    /**
     * Extra values beyond keys.length are ignored, and passing fewer values than keys throws
     * ArrayIndexOutOfBoundsException. For example, DEL_USER.getTask(1, 5) gives
     * {"command":26119,"type":1,"id":5}.
     */
    public P2PTask getTask(Object... values) {
        JSONObject request = new JSONObject();
        try {
            request.put("command", commandValue);
            for (int i = 0; i < keys.length; i++) {
                request.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new P2PTask(request);
    }
}
