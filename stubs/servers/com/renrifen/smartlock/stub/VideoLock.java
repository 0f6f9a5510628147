// Stand-in for the lock on the far side of a video call: a peer of the AnyChat SDK stand-in, with its
// own SDK instance. It rings the app, follows the call events and answers the P2P commands from
// its own entries (passwords, fingerprints, cards) and security settings.
package com.renrifen.smartlock.stub;

import android.os.Handler;
import android.os.Looper;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.fenmeria.anychat.core.CommandSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with its own SDK instance on construction and registers itself for data and call events;
 * close() releases it. Each incoming buffer is parsed as JSON, kept in received and dispatched by
 * its command number: 25856 and 25857 drive the ring handshake, unknown numbers get error 10007,
 * CALL_DIVERT gets no reply, and other known commands are answered with the command number and
 * error 0, or 10005 when a lookup misses. Entry ids come from one counter shared by add,
 * enrolAtLock and fingerprint or card requests. Fingerprint and card requests are answered at
 * once, and the new entry follows after ENROL_MS on the main looper under ADD_NATIVE_PASSWORD's
 * command value. peer is overwritten by each call event and ring, and it is the target of hangUp,
 * hangUpByCommand and enrolAtLock.
 */
public class VideoLock implements AnyChatTransDataEvent, AnyChatVideoCallEvent {
    /** time a finger or card takes to enrol */
    public static final int ENROL_MS = 2000;
    public final int userId;
    public final String serial;
    private final AnyChatCoreSDK sdk = new AnyChatCoreSDK();
    public final List<JSONObject> received = new ArrayList<>();
    public final List<JSONObject> entries = new ArrayList<>();
    public final Map<Integer, String> passwords = new HashMap<>();
    public final JSONObject settings = new JSONObject();
    public int opened, divertedTo, callError = -1, peer;
    private int lastId, lastTaskId;

    public VideoLock(int userId, String serial) {
        this.userId = userId;
        this.serial = serial;
        try {
            settings.put("infra_red_calling", 1).put("infra_red_catch", 0).put("infra_red_duration", 10)
                    .put("combination_door_switch", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sdk.SetTransDataEvent(this);
        sdk.SetVideoCallEvent(this);
        sdk.LoginEx(serial, userId, "", "", 0, "", "");
    }

    public void close() {
        sdk.Release();
    }

    /** Rings by a video-call request. */
    public void ringByVideo(int appUser) {
        peer = appUser;
        sdk.VideoCallControl(1, appUser, 0, 0, 0, "{\"serial\":\"" + serial + "\"}");
    }

    /** Rings by the P2P call command; the video call follows the app's answer. */
    public void ringByCommand(int appUser) throws JSONException {
        peer = appUser;
        send(appUser, new JSONObject().put("command", 25856).put("serial", serial).put("task_id", ++lastTaskId));
    }

    public void hangUp() {
        sdk.VideoCallControl(4, peer, 0, 0, 0, "");
        sdk.LeaveRoom(-1);
    }

    /** Ends the call by the P2P command (25858) instead of the video-call event. */
    public void hangUpByCommand() throws JSONException {
        send(peer, new JSONObject().put("command", 25858).put("error", 0));
    }

    public boolean inRoomWith(int user) {
        for (int id : sdk.GetOnlineUser()) {
            if (id == user) return true;
        }
        return false;
    }

    /** Whether the user's microphone is open. */
    public boolean hears(int user) {
        return sdk.GetSpeakState(user) == 1;
    }

    private JSONObject entry(int type, int role, String name, String relationNumber) throws JSONException {
        return new JSONObject().put("id", ++lastId).put("type", type).put("role", role)
                .put("name", name).put("relation_number", relationNumber);
    }

    public JSONObject add(int type, int role, String name, String relationNumber) throws JSONException {
        JSONObject entry = entry(type, role, name, relationNumber);
        entries.add(entry);
        return entry;
    }

    /** An entry enrolled at the lock itself: kept and told to the peer in the call. */
    public void enrolAtLock(int type, String name) throws JSONException {
        enrolled(entry(type, 0, name, ""), peer);
    }

    private void enrolled(JSONObject e, int to) {
        entries.add(e);
        try {
            send(to, copy(e, new JSONObject().put("command", CommandSet.ADD_NATIVE_PASSWORD.getCommandValue()).put("error", 0)));
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private JSONObject find(int id, int type) throws JSONException {
        for (JSONObject e : entries) {
            if (e.getInt("id") == id && (type == 0 || e.getInt("type") == type)) return e;
        }
        return null;
    }

    private void send(int to, JSONObject json) {
        byte[] bytes = json.toString().getBytes();
        sdk.TransBuffer(to, bytes, bytes.length);
    }

    @Override
    public void OnAnyChatVideoCallEvent(int type, int user, int error, int flags, int param, String userStr) {
        peer = user;
        if (type == 2 && error != 0) {
            callError = error;
        } else if (type == 3) {
            sdk.EnterRoom(param, "");
            sdk.UserCameraControl(-1, 1);
            sdk.UserSpeakControl(-1, 1);
        } else if (type == 4) {
            sdk.LeaveRoom(-1);
        }
    }

    @Override
    public void OnAnyChatTransBuffer(int from, byte[] buf, int len) {
        try {
            JSONObject req = new JSONObject(new String(buf, 0, len));
            received.add(req);
            command(from, req);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void command(final int from, JSONObject req) throws JSONException {
        int value = req.getInt("command");
        if (value == 25856) { // the app's answer to a ring: 0 ringing, 100103 refused
            callError = req.getInt("error");
            return;
        }
        if (value == 25857) { // answered: start the video
            ringByVideo(from);
            return;
        }
        CommandSet cmd = null;
        for (CommandSet c : CommandSet.values()) {
            if (c.getCommandValue() == value) cmd = c;
        }
        JSONObject reply = new JSONObject().put("command", value).put("error", 0);
        if (cmd == null) {
            send(from, reply.put("error", 10007));
            return;
        }
        switch (cmd) {
            case OPEN_DOOR:
                opened++;
                break;
            case CALL_DIVERT:
                divertedTo = req.getInt("user_id");
                return;
            case GET_USERS: {
                JSONArray page = new JSONArray();
                int type = req.getInt("type"), skip = req.getInt("offset"), count = req.getInt("count");
                for (JSONObject e : entries) {
                    if (e.getInt("type") == type && skip-- <= 0 && page.length() < count) page.put(e);
                }
                reply.put("users", page);
                break;
            }
            case ADD_NATIVE_PASSWORD: {
                JSONObject e = add(4, req.getInt("role"), req.getString("name"), req.optString("relation_number"));
                passwords.put(e.getInt("id"), req.getString("password"));
                copy(e, reply);
                break;
            }
            case ADD_NATIVE_FINGERPRINT:
            case ADD_NATIVE_ICCARD: {
                // asks to enrol now, answers with the new entry once it is enrolled
                final JSONObject e = entry(req.getInt("type"), req.getInt("role"), req.getString("name"), req.optString("relation_number"));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enrolled(e, from);
                    }
                }, ENROL_MS);
                break;
            }
            case DELETE_NATIVE_PASSWORD:
            case DEL_USER:
            case DEL_ICCARDUSER: {
                JSONObject e = find(req.getInt("id"), req.optInt("type", 4));
                if (e == null) {
                    reply.put("error", 10005);
                } else {
                    entries.remove(e);
                    reply.put("id", e.getInt("id"));
                }
                break;
            }
            case MODIFY_NATIVE_PASSWORD_INFO: {
                JSONObject e = find(req.getInt("id"), 0);
                if (e == null) {
                    reply.put("error", 10005);
                } else {
                    e.put("role", req.getInt("role")).put("name", req.getString("name")).put("relation_number", req.optString("relation_number"));
                    reply.put("id", e.getInt("id"));
                }
                break;
            }
            case SET_INFRA_RED_CALLING:
            case SET_INFRA_RED:
            case SET_VERFY_MODEL:
                copy(req, settings);
                settings.remove("command");
                copy(settings, reply);
                break;
            case GET_SECURITY_SETTING:
                copy(settings, reply);
                break;
            default:
                break;
        }
        send(from, reply);
    }

    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
        return to;
    }

    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId) {
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] buf, int len, int wparam, int lparam, int taskid) {
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] buf, int len) {
    }
}
