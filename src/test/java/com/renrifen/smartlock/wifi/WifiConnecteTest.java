package com.renrifen.smartlock.wifi;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renrifen.smartlock.bean.Device;
import com.renrifen.smartlock.stub.TcpLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WifiConnecteTest {

    @Test
    public void sendsReceivesAndAnswersTheLocksTick() throws Exception {
        TcpLock lock = new TcpLock("door", "112001005");
        Device device = new Device();
        device.setSerial("S1");
        device.setIp("127.0.0.1");
        device.setPort(lock.getPort());
        final BlockingQueue<String> activity = new LinkedBlockingQueue<>();
        HandlerThread ui = new HandlerThread("ui");
        ui.start();
        WifiConnecte link = new WifiConnecte(RuntimeEnvironment.getApplication(), device);
        link.setActivityHandler(new Handler(ui.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                activity.add(msg.what + " " + (msg.what == 12 ? msg.obj : msg.arg1));
            }
        });

        link.genSocket();
        assertEquals("8 0", activity.poll(15, TimeUnit.SECONDS));
        link.sendSocketMessage("open#1#");
        assertEquals("open#1#", lock.received.poll(5, TimeUnit.SECONDS));
        lock.send("state#opened#");
        assertEquals("12 S1#state#opened#", activity.poll(5, TimeUnit.SECONDS));
        lock.tick();
        assertEquals("tcp_reply#112001005#", lock.received.poll(5, TimeUnit.SECONDS));

        link.exitCurrentSocket();
        lock.close();
        ui.quit();
    }
}
