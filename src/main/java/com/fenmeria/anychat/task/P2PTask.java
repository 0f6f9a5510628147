package com.fenmeria.anychat.task;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.fenmeria.anychat.iface.ICommandListener;

import org.json.JSONObject;

/**
 * One P2P command sent to the lock, waiting for the reply that carries the same command.
 */
public class P2PTask {
    /** error passed to onFailed when the lock did not answer in time */
    public static final int ERROR_TIME_OUT = 10002;
    private final JSONObject request;
    private JSONObject response;
    private TaskState state = TaskState.WAITING;
    private ICommandListener listener;
    private Dialog dialog;

    public P2PTask(JSONObject request) {
        this.request = request;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public int getTaskCommand() {
        return request.optInt("command");
    }

    public JSONObject getRequest() {
        return request;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
        state = TaskState.FINISHED;
    }

    public P2PTask setListener(ICommandListener listener) {
        this.listener = listener;
        return this;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Replies come on the SDK's thread, so the listener is called on the UI thread. It is read
     * there, which lets setListener follow execCommand.
     */
    public void notifyUI() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener == null) {
                    return;
                }
                if (state == TaskState.TIME_OUT) {
                    listener.onFailed(ERROR_TIME_OUT, request);
                } else {
                    int error = response.optInt("error");
                    if (error == 0) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFailed(error, response);
                    }
                }
            }
        });
    }
}
