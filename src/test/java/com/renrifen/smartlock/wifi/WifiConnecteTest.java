/*
 * Runs WifiConnecte against a lock listening on a loopback port. Each message the link sends to
 * its activity handler is recorded as "what arg", using obj in place of arg1 when what is 12. The
 * first test connects to a TcpLock, sends to it, receives from it and answers its tick. The second
 * connects to a bare ServerSocket with no active network reported, drops the socket from the lock
 * side and checks that the link lets it go.
 */
package com.renrifen.smartlock.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renrifen.smartlock.Fixture;
import com.renrifen.smartlock.bean.Device;
import com.renrifen.smartlock.stub.TcpLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiConnecteTest {
    /**
     * Messages are posted on the ui thread, so tests poll this queue with a timeout.
     */
    private final BlockingQueue<String> activity = new LinkedBlockingQueue<>();
    /**
     * Gives the activity handler its own looper; link() starts it, and each test quits it at the
     * end.
     */
    private final HandlerThread ui = new HandlerThread("ui");

    @Test
    public void sendsReceivesAndAnswersTheLocksTick() throws Exception {
        TcpLock lock = new TcpLock("door", "112001005");
        WifiConnecte link = link(lock.getPort());

        link.genSocket();
        // The link reports what 8 with arg1 0 once genSocket has connected.
        assertEquals("8 0", activity.poll(15, TimeUnit.SECONDS));
        link.sendSocketMessage("open#1#");
        assertEquals("open#1#", lock.received.poll(5, TimeUnit.SECONDS));
        lock.send("state#opened#");
        // Lock data comes back as what 12, with the device serial S1 and a # placed before the
        // payload.
        assertEquals("12 S1#state#opened#", activity.poll(5, TimeUnit.SECONDS));
        lock.tick();
        // The tick is answered with tcp_reply and the second value given to the TcpLock.
        assertEquals("tcp_reply#112001005#", lock.received.poll(5, TimeUnit.SECONDS));

        link.exitCurrentSocket();
        lock.close();
        ui.quit();
    }

    @Test
    public void linkMadeOfflineConnectsAndLetsGoOfADroppedSocket() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Backlog 1 on loopback; the lock side is accepted only after the link connects, so
        // closing it drops the link.
        try (ServerSocket lock = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final WifiConnecte link = link(lock.getLocalPort());
            link.genSocket();
            assertEquals("8 0", activity.poll(15, TimeUnit.SECONDS));
            // The link's socket is read before the lock side closes it, so the test can watch it
            // close.
            Socket socket = ReflectionHelpers.getField(link, "connectedSocket");
            lock.accept().close();
            Fixture.until("dropped socket closed", socket::isClosed);
            // Sending on the dropped link fails and leaves it disconnected.
            link.sendSocketMessage("open#1#");
            Fixture.until("failed send disconnects", () -> !link.isSocketConnected());
        }
        ui.quit();
    }

    /** A link to the lock on loopback port; its activity messages go to the queue. */
    private WifiConnecte link(int port) {
        Device device = new Device();
        device.setSerial("S1");
        device.setIp("127.0.0.1");
        device.setPort(port);
        // Started before the Handler is built, because getLooper has nothing to return until the
        // thread runs; a second call to link() in one test would start the thread twice.
        ui.start();
        WifiConnecte link = new WifiConnecte(RuntimeEnvironment.getApplication(), device);
        link.setActivityHandler(new Handler(ui.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                activity.add(msg.what + " " + (msg.what == 12 ? msg.obj : msg.arg1));
            }
        });
        return link;
    }
}
