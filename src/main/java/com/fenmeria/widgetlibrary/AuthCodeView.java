package com.fenmeria.widgetlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renrifen.smartlock.R;

/**
 * The "get code" button. A click asks the listener for a code; when it answers true the button
 * is disabled and counts down COUNT_DOWN seconds before it can be used again.
 */
public class AuthCodeView extends TextView implements View.OnClickListener {
    private static final int COUNT_DOWN = 60;
    private AuthCodeListener authCodeListener;
    private CharSequence normalText;
    private int remain;

    public AuthCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.auth_code_get);
        }
        normalText = getText();
        setClickable(true);
        setOnClickListener(this);
    }

    public void setAuthCodeListener(AuthCodeListener authCodeListener) {
        this.authCodeListener = authCodeListener;
    }

    @Override
    public void onClick(View v) {
        if (authCodeListener != null && authCodeListener.getAuthCode()) {
            remain = COUNT_DOWN;
            setEnabled(false);
            tick.run();
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remain > 0) {
                setText(getContext().getString(R.string.auth_code_wait, remain--));
                postDelayed(this, 1000);
            } else {
                setText(normalText);
                setEnabled(true);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public interface AuthCodeListener {
        /** Sends the code request; true starts the countdown. */
        boolean getAuthCode();
    }
}
