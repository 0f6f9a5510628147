// Stands in for a Wi-Fi lock's TCP link on the LAN (the peer of WifiConnecte): on a loopback port it
// takes one app connection; each line both ways goes through the link's cipher (WifiUtil.encrypt,
// its own inverse). It keeps the lines it gets and sends its keep-alive as TCP_TICK#name_type#.
package com.renrifen.smartlock.stub;

import com.renrifen.smartlock.wifi.SystemArgument;
import com.renrifen.smartlock.wifi.WifiUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TcpLock extends Thread {
    private static final SystemArgument ARG = SystemArgument.getInstance();
    /** lines from the app, decrypted */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private final CountDownLatch connected = new CountDownLatch(1);
    private final String name, type;
    private PrintWriter out;

    public TcpLock(String name, String type) throws IOException {
        super("TcpLock");
        this.name = name;
        this.type = type;
        start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        try (Socket app = server.accept()) {
            out = new PrintWriter(app.getOutputStream(), true);
            connected.countDown();
            BufferedReader in = new BufferedReader(new InputStreamReader(app.getInputStream()));
            for (String line; (line = in.readLine()) != null; )
                received.add(WifiUtil.getInstance().encrypt(line));
        } catch (IOException e) {
            // closed
        }
    }

    /** Waits up to 5 s for the app to connect. */
    public void send(String text) throws IOException, InterruptedException {
        if (!connected.await(5, TimeUnit.SECONDS))
            throw new IOException("app not connected");
        out.println(WifiUtil.getInstance().encrypt(text));
    }

    public void tick() throws IOException, InterruptedException {
        send(ARG.TCP_TICK + ARG.REGULAREX + name + "_" + type + ARG.REGULAREX);
    }

    public void close() throws IOException {
        server.close();
    }
}
