package com.renrifen.smartlock.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.anychat.core.P2PCmdFunction;
import com.fenmeria.anychat.iface.ICommandListener;
import com.renrifen.smartlock.aes.AES;

import org.json.JSONObject;

/**
 * Base of the screens that talk to the lock over the video link: binds AnyChatService and
 * receives the replies and notices the service does not match to a task.
 */
public class AnyChatBaseActivity extends BaseActivity implements ICommandListener {
    protected P2PCmdFunction p2PCmdFunction;
    protected AES mAes;

    private ServiceConnection anyChatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AnyChatService anyChatService = ((AnyChatService.AnyChatBinder) service).getService();
            p2PCmdFunction = new P2PCmdFunction(AnyChatBaseActivity.this, anyChatService);
            anyChatService.setListener(AnyChatBaseActivity.this);
            onAnyChatBind();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAes = new AES();
        bindService(new Intent(this, AnyChatService.class), anyChatConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(anyChatConnection);
    }

    /** p2PCmdFunction is ready from here on. */
    public void onAnyChatBind() {
    }

    @Override
    public void onSuccess(JSONObject result) {
    }

    @Override
    public void onFailed(int error, JSONObject result) {
    }
}
