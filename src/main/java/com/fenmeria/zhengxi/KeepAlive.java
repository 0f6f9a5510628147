package com.fenmeria.zhengxi;

import com.fenmeria.zhengxi.buffer.IoBuffer;
import com.fenmeria.zhengxi.inf.ISocketWriter;
import com.fenmeria.zhengxi.inf.IkeepAliveMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the keep-alive request every 30 s and recognises its replies.
 */
public class KeepAlive {
    private static final int INTERVAL = 30000;
    private IkeepAliveMessage message;
    private Timer timer;

    public KeepAlive(IkeepAliveMessage message) {
        this.message = message;
    }

    /**
     * Requests are not queued while the writer is disconnected.
     */
    public void bindSocket(final ISocketWriter writer) {
        timer = new Timer("KeepAlive", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                writer.write(message.getRequest(), false);
            }
        }, INTERVAL, INTERVAL);
    }

    /**
     * True when the buffer is a keep-alive reply, which is then consumed here.
     */
    public boolean checkKeepAliveData(IoBuffer buffer) {
        return message.isResponse(buffer);
    }
}
