package com.renrifen.smartlock.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.core.Constants;

/**
 * The app's common dialogs. Every button click closes its dialog and is then passed to the
 * caller's listener, which tells the buttons apart by id (dialogOk, cancel, ...).
 */
public class DialogUtils {
    /** The last hint or confirm dialog, closed by stopdialog(). */
    private static Dialog dialog;

    public static Dialog showProgress(Context context) {
        return showProgress(context, null);
    }

    /**
     * Shown at once. Back closes it, and its dismiss listener is how CmdService drops the task.
     */
    public static Dialog showProgress(Context context, String text) {
        Dialog progress = create(context, R.layout.dialog_progress, false);
        textOrGone(progress, R.id.context, text);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        return progress;
    }

    /**
     * A message with OK (dialogOk) and cancel buttons; listener may be null.
     */
    public static Dialog showDialog(Context context, String msg, View.OnClickListener listener) {
        Dialog d = create(context, R.layout.dialog_hint, false);
        d.findViewById(R.id.title).setVisibility(View.GONE);
        ((TextView) d.findViewById(R.id.context)).setText(msg);
        bind(d, listener, R.id.dialogOk, R.id.cancel);
        return keep(d);
    }

    /**
     * A title (hidden when empty), a message and one OK button. Not cancelable means only OK
     * closes it, so the listener always runs.
     */
    public static Dialog showHintDialog(Context context, String title, String msg, boolean cancelable,
                                        View.OnClickListener listener) {
        Dialog d = create(context, R.layout.dialog_hint, false);
        textOrGone(d, R.id.title, title);
        ((TextView) d.findViewById(R.id.context)).setText(msg);
        d.findViewById(R.id.cancel).setVisibility(View.GONE);
        d.setCancelable(cancelable);
        bind(d, listener, R.id.dialogOk);
        return keep(d);
    }

    public static Dialog showInput(Context context, String text, IInputCallback callback, boolean isPassword) {
        return showInput(context, text, null, null, callback, isPassword, null);
    }

    public static Dialog showInput(Context context, String text, String hint, IInputCallback callback,
                                   boolean isPassword) {
        return showInput(context, text, hint, null, callback, isPassword, null);
    }

    /**
     * An edit field pre-filled with text; OK hands its text to callback. A listener also shows the
     * help button configBtn, which leaves the dialog open, and receives every button click.
     */
    public static Dialog showInput(Context context, String text, String hint, String title,
                                   IInputCallback callback, boolean isPassword,
                                   View.OnClickListener listener) {
        return input(context, text, hint, title, callback, isPassword, listener, listener != null);
    }

    /**
     * The remote unlock password input: empty, with hint; listener receives the button clicks.
     */
    public static Dialog showunlockingInput(Context context, String hint, boolean isPassword,
                                            View.OnClickListener listener, IInputCallback callback) {
        return input(context, "", hint, null, callback, isPassword, listener, false);
    }

    private static Dialog input(Context context, String text, String hint, String title,
                                final IInputCallback callback, boolean isPassword,
                                final View.OnClickListener listener, boolean showConfig) {
        Dialog d = create(context, R.layout.dialog_input, false);
        textOrGone(d, R.id.title, title);
        final EditText password = (EditText) d.findViewById(R.id.password);
        password.setInputType(isPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        password.setHint(hint);
        if (text != null) {
            password.setText(text);
            password.setSelection(text.length());
        }
        View configBtn = d.findViewById(R.id.configBtn);
        configBtn.setVisibility(showConfig ? View.VISIBLE : View.GONE);
        configBtn.setOnClickListener(listener);
        bind(d, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialogOk && callback != null) {
                    callback.onInputString(password.getText().toString());
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        }, R.id.dialogOk, R.id.cancel);
        d.show();
        return d;
    }

    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * The add-lock type choice (deviceY4..deviceY7) at the bottom of the screen.
     */
    public static Dialog showSelectDeviceType(Context context, View.OnClickListener listener) {
        Dialog d = create(context, R.layout.dialog_select_device_type, true);
        bind(d, listener, R.id.deviceY4, R.id.deviceY5, R.id.deviceY6, R.id.deviceY7, R.id.cancel);
        d.show();
        return d;
    }

    /**
     * Wi-Fi config mode choice: smart config, and the QR code for the one type MainActivity
     * builds a QR payload for.
     */
    public static Dialog showConfigItem(Context context, View.OnClickListener listener, int deviceType) {
        Dialog d = create(context, R.layout.dialog_config_item, true);
        d.findViewById(R.id.configQRCode).setVisibility(deviceType == Constants.DEVICE_TYPE.Y05 ? View.VISIBLE : View.GONE);
        bind(d, listener, R.id.configSmart, R.id.configQRCode, R.id.cancel);
        d.show();
        return d;
    }

    /**
     * Closes the last hint or confirm dialog, if still showing.
     */
    public static void stopdialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static Dialog keep(Dialog d) {
        dialog = d;
        d.show();
        return d;
    }

    /**
     * Each id closes the dialog, then goes to listener.
     */
    private static void bind(final Dialog d, final View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            d.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    private static Dialog create(Context context, int layoutId, boolean bottom) {
        Dialog d = new Dialog(context, R.style.NobackDialog);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (context instanceof Activity) {
            width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        }
        d.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (bottom) {
            d.getWindow().setGravity(Gravity.BOTTOM);
            d.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            d.setCanceledOnTouchOutside(true);
        }
        return d;
    }

    /** Shows text in the dialog's TextView id, or hides the view when text is empty. */
    private static void textOrGone(Dialog d, int id, String text) {
        TextView view = (TextView) d.findViewById(id);
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }
}
