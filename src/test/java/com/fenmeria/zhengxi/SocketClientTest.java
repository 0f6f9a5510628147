/*
 * Drives a real SocketClient against a loopback ServerSocket that acts as the lock, in one long
 * test. The test sends a packet, receives one split across two writes, drops an over-long packet,
 * reads a lone 0xFF byte as data, reconnects after the peer closes, gives up after refused
 * attempts, and connects again on demand. The IPacketHandler judges completeness from the first
 * byte, and the ISocketReader queues each complete packet's text. Queues and a latch carry events
 * from the client's threads to the test thread, and every wait is bounded.
 */
package com.fenmeria.zhengxi;

import com.fenmeria.zhengxi.buffer.IoBuffer;
import com.fenmeria.zhengxi.inf.IConnectedCallBack;
import com.fenmeria.zhengxi.inf.IPacketHandler;
import com.fenmeria.zhengxi.inf.ISocketReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    // a packet is one length byte and that many bytes
    private static IoBuffer packet(String s) {
        // For example, "ping" becomes 5 bytes: the length 4 followed by 'p', 'i', 'n', 'g'.
        IoBuffer b = IoBuffer.allocate(s.length() + 1).put((byte) s.length());
        for (byte c : s.getBytes())
            b.put(c);
        return b;
    }

    @Test
    public void writesReadsFramedPacketsAndReconnectsAfterDrop() throws Exception {
        // Port 0 picks a free port, and the backlog of 1 is enough for one client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Makes accept throw after 5 s instead of hanging the test.
        server.setSoTimeout(5000);
        final BlockingQueue<String> read = new LinkedBlockingQueue<>();
        final BlockingQueue<Socket> connected = new LinkedBlockingQueue<>();
        // each failed attempt reports twice
        final CountDownLatch gaveUp = new CountDownLatch(10);
        SocketClient client = new SocketClient("127.0.0.1", server.getLocalPort());
        client.setPacketHandler(new IPacketHandler() {
            @Override
            public int checkPacket(IoBuffer b) {
                // need is the length byte plus one; for "pong" it is 5.
                int need = b.array()[0] + 1;
                // Returns 2 when fewer bytes are buffered than a whole packet, 0 for exactly one
                // packet, and 1 when there are more.
                return b.limit() < need ? 2 : b.limit() == need ? 0 : 1;
            }
        });
        client.setSocketReader(new ISocketReader() {
            @Override
            public int onRead(IoBuffer b) {
                // Skips the length byte and keeps limit minus 1 payload bytes.
                read.add(new String(b.array(), 1, b.limit() - 1));
                // Moving position to limit marks the whole buffer as consumed.
                b.position(b.limit());
                return 0;
            }
        });
        client.setConnectedCallback(new IConnectedCallBack() {
            public void onConnectReady() {}
            public void onConnecting() {}
            public void onConnectedSuccessed(Socket socket) { connected.add(socket); }
            public void onConnectedFailed() {
                gaveUp.countDown();
                // cuts short the 10 s pause before the next attempt
                Thread.currentThread().interrupt();
            }
        });
        client.connect();

        Socket lock = server.accept();
        assertNotNull(connected.poll(5, TimeUnit.SECONDS));
        assertTrue(client.write(packet("ping"), true));
        // Five bytes hold the length byte and "ping".
        byte[] got = new byte[5];
        new DataInputStream(lock.getInputStream()).readFully(got);
        assertEquals("ping", new String(got, 1, 4));

        // the reply arrives in two parts; the first is kept until the packet is complete
        OutputStream out = lock.getOutputStream();
        // Bytes 0 to 2 are 4, 'p', 'o'; the write at 935 adds bytes 3 and 4, 'n', 'g'.
        out.write(packet("pong").array(), 0, 3);
        out.flush();
        // The pause makes the two parts arrive as separate reads.
        Thread.sleep(200);
        out.write(packet("pong").array(), 3, 2);
        assertEquals("pong", read.poll(5, TimeUnit.SECONDS));

        // a kept part whose rest makes the packet too long is dropped with it
        out.write(packet("pong").array(), 0, 3);
        out.flush();
        Thread.sleep(200);
        // Three buffered bytes plus "ng!" make 6 bytes against a need of 5, so the handler returns
        // 1.
        out.write("ng!".getBytes());
        out.flush();
        Thread.sleep(200);
        // A clean packet after the dropped one shows that reading recovered.
        out.write(packet("next").array());
        assertEquals("next", read.poll(5, TimeUnit.SECONDS));
        // a byte 0xFF that arrives alone is data, not the end of the stream
        out.write(1);
        out.flush();
        Thread.sleep(200);
        // Together with the length 1 written before it, this forms a one-byte packet whose payload
        // is 0xFF.
        out.write(0xFF);
        assertEquals(new String(new byte[]{(byte) 0xFF}), read.poll(5, TimeUnit.SECONDS));

        // Closing the accepted socket drops the link while the server keeps listening, so the
        // client can reconnect.
        lock.close();
        Socket again = server.accept();
        assertNotNull(connected.poll(5, TimeUnit.SECONDS));
        again.getOutputStream().write(packet("back").array());
        assertEquals("back", read.poll(5, TimeUnit.SECONDS));

        // the reconnect gives up after five refused attempts; a later connect() tries again
        int port = server.getLocalPort();
        // With the server closed, every connect attempt is refused.
        server.close();
        again.close();
        // Ten reports within 10 s are possible only because each failure interrupts the pause.
        assertTrue(gaveUp.await(10, TimeUnit.SECONDS));
        // Gives the client time to finish giving up before the port reopens.
        Thread.sleep(200);
        // The same port is reused because the client was built with it.
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
        client.connect();
        server.accept();
        assertNotNull(connected.poll(5, TimeUnit.SECONDS));
        // Stops the client before the server closes, so it does not start reconnecting.
        client.quit();
        server.close();
    }
}
