/*
 * Offers one method per lock command. Each one passes its arguments to the matching CommandSet,
 * attaches a progress dialog to the task, hands the task to AnyChatService.execCommand and returns
 * what that call returns. The dialog comes from the IP2PDialog given to setP2PDialog if one was
 * set, otherwise from a new ProgressDialog themed with styleResId. Both setters only affect
 * commands sent after they are called.
 */
package com.fenmeria.anychat.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.anychat.task.P2PTask;

/**
 * The lock's P2P commands: each builds its task and sends it through AnyChatService, with a
 * progress dialog shown until the reply or the timeout.
 */
public class P2PCmdFunction {
    private Context context;
    private AnyChatService anyChatService;
    /**
     * Stays 0 until setStyleResId is called, and is read again each time exec builds a default
     * dialog.
     */
    private int styleResId;
    /**
     * When set, this supplies the dialog for every later command in place of the default
     * ProgressDialog.
     */
    private IP2PDialog p2PDialog;

    /**
     * getProgressDialog is called once per command, so it may return either a new dialog or a
     * shared one.
     */
    public interface IP2PDialog {
        Dialog getProgressDialog();
    }

    public P2PCmdFunction(Context context, AnyChatService anyChatService) {
        this.context = context;
        this.anyChatService = anyChatService;
    }

    /** theme of the default progress dialog */
    public void setStyleResId(int styleResId) {
        this.styleResId = styleResId;
    }

    public void setP2PDialog(IP2PDialog p2PDialog) {
        this.p2PDialog = p2PDialog;
    }

    /**
     * The values go to CommandSet in the same order as that command's keys, so every public method
     * here must pass its arguments in key order.
     */
    private P2PTask exec(CommandSet command, Object... values) {
        P2PTask task = command.getTask(values);
        task.setDialog(p2PDialog != null ? p2PDialog.getProgressDialog() : new ProgressDialog(context, styleResId));
        return anyChatService.execCommand(task);
    }

    public P2PTask openDoor(int userId) {
        return exec(CommandSet.OPEN_DOOR, userId);
    }

    /**
     * offset and count page through the users of the given type and are sent without any range
     * check.
     */
    public P2PTask getUsers(int type, int offset, int count) {
        return exec(CommandSet.GET_USERS, type, offset, count);
    }

    public P2PTask deleteNativePassword(int id) {
        return exec(CommandSet.DELETE_NATIVE_PASSWORD, id);
    }

    public P2PTask delUser(int type, int id) {
        return exec(CommandSet.DEL_USER, type, id);
    }

    public P2PTask delICcardUser(int type, int id) {
        return exec(CommandSet.DEL_ICCARDUSER, type, id);
    }

    /** password is the AES-encrypted one */
    public P2PTask addNativePassword(int role, String password, String name, String relationPhone) {
        // The argument order matches ADD_NATIVE_PASSWORD's keys: role, password, name,
        // relation_number.
        return exec(CommandSet.ADD_NATIVE_PASSWORD, role, password, name, relationPhone);
    }

    public P2PTask addNativeFingerPrint(int type, int role, String name, String relationPhone) {
        return exec(CommandSet.ADD_NATIVE_FINGERPRINT, type, role, name, relationPhone);
    }

    public P2PTask addNativeICCARD(int type, int role, String name, String relationPhone) {
        return exec(CommandSet.ADD_NATIVE_ICCARD, type, role, name, relationPhone);
    }

    /**
     * id comes first and role comes before type, following MODIFY_NATIVE_PASSWORD_INFO's keys; the
     * add methods put type before role instead.
     */
    public P2PTask modifyNativePasswordInfo(int id, int role, int type, String name, String relationPhone) {
        return exec(CommandSet.MODIFY_NATIVE_PASSWORD_INFO, id, role, type, name, relationPhone);
    }

    public P2PTask getSecuritySetting() {
        // Sends only the command value, since GET_SECURITY_SETTING declares no keys.
        return exec(CommandSet.GET_SECURITY_SETTING);
    }

    public P2PTask setInfraRedCalling(int enable) {
        return exec(CommandSet.SET_INFRA_RED_CALLING, enable);
    }

    public P2PTask setInfraRed(int enable, int duration) {
        // enable goes under infra_red_catch and duration under infra_red_duration.
        return exec(CommandSet.SET_INFRA_RED, enable, duration);
    }

    /** 1: password and fingerprint together, 0: either */
    public P2PTask setVerifyMode(int mode) {
        // mode is sent under the key combination_door_switch.
        return exec(CommandSet.SET_VERFY_MODEL, mode);
    }
}
