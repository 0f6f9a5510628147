/*
 * Common base for the app's screens. It binds the command service through a ToLinkActivityIml when
 * the screen is created, unbinds it when destroyed, and sends every executorTask call through that
 * helper; subclasses override onServiceBind to act once the link is up. It also wires the shared
 * title bar: a back button found after each setContentView, the title, and a right-hand text or
 * image button. It offers animated activity starts and toasts that can be requested from any
 * thread.
 */
package com.renrifen.smartlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmeria.zhengxi.inf.IPushMessage;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.activity.proxy.IToLinkActivity;
import com.renrifen.smartlock.activity.proxy.ToLinkActivityIml;
import com.renrifen.smartlock.task.CmdTask;

/**
 * Base of the screens: binds CmdService through ToLinkActivityIml, hands tasks to it, and holds
 * the title bar and toast helpers.
 */
public class BaseActivity extends Activity implements IToLinkActivity {
    private ToLinkActivityIml toLinkActivityIml = new ToLinkActivityIml();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after each setContentView, so any layout with a backBtn gets a
        // finish handler, and layouts without one are skipped.
        View back = findViewById(R.id.backBtn);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that implements IPushMessage is handed to the helper as its push message
        // receiver.
        if (this instanceof IPushMessage) {
            toLinkActivityIml.setPushMessage((IPushMessage) this);
        }
        toLinkActivityIml.setListener(new ToLinkActivityIml.LinkServiceListener() {
            @Override
            public void onLinkService() {
                onServiceBind();
            }
        });
        toLinkActivityIml.bindService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toLinkActivityIml.unbindService();
    }

    @Override
    public void onServiceBind() {
    }

    @Override
    public void executorTask(CmdTask task) {
        toLinkActivityIml.executorTask(task);
    }

    public void startActivityByAnim(Class<?> _class) {
        startActivityByAnim(new Intent(this, _class));
    }

    public void startActivityByAnim(Intent intent) {
        startActivity(intent);
        // The slide transition is applied to the launch that startActivity just made, so it must
        // come right after that call.
        overridePendingTransition(R.anim.slide_animation_entr_in, R.anim.slide_animation_entr_out);
    }

    public void startActivityForResultByAnim(Class<?> _class, int requestCode) {
        startActivityForResultByAnim(new Intent(this, _class), requestCode);
    }

    public void startActivityForResultByAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_animation_entr_in, R.anim.slide_animation_entr_out);
    }

    /**
     * Needs a layout with a title TextView, so call it after setContentView.
     */
    public void setActionBarTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    /**
     * Shows the nextBtn text button with the given label and handler, and returns it so callers
     * can change it further.
     */
    public View setRightBtn(int textResId, View.OnClickListener listener) {
        Button next = (Button) findViewById(R.id.nextBtn);
        next.setText(textResId);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(listener);
        return next;
    }

    public void setRightBtnBg(int drawableResId, View.OnClickListener listener) {
        ImageButton next = (ImageButton) findViewById(R.id.nextImgBtn);
        next.setImageResource(drawableResId);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(listener);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(final String text) {
        // Posting through runOnUiThread lets task callbacks on other threads show a toast; on the
        // UI thread the toast runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToastSuccessOperation() {
        showToast(R.string.successed_operation);
    }
}
