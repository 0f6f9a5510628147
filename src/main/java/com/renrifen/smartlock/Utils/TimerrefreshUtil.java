/*
 * Drives a periodic refresh by posting MainActivity.REFRESH_ELECTRIC to a handler, first after 1 s
 * and then every 60 s, until stop cancels the timer.
 */
package com.renrifen.smartlock.Utils;

import android.os.Handler;
import android.util.Log;

import com.renrifen.smartlock.activity.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TimerrefreshUtil {
    private Timer timer = null;
    private Handler handler;

    public TimerrefreshUtil() {
    }

    public TimerrefreshUtil(Handler handler) {
        this.handler = handler;
    }

    /**
     * Each start call adds another repeating task to the same timer, so two calls without stop
     * post twice per minute.
     */
    public void start() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (handler != null)
                    handler.sendEmptyMessage(MainActivity.REFRESH_ELECTRIC);
            }
        }, 1000, 60000);
    }

    public void stop() {
        Log.e("setPowerView", "停止刷新");
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot schedule again, so it is dropped and start builds a new
            // one.
            timer = null;
        }
    }
}
