// Stands in for a Wi-Fi lock being paired (smart config): on loopback UDP 6000 it takes the app's
// "smart_config#ssid#password#bssid", then sends its record to the sender's port 6001 every second
// until the app's DISCOVERSUCCESS comes, which it answers with "smart_lock#wifi_connect#success".
package com.renrifen.smartlock.stub;

import com.renrifen.smartlock.wifi.SystemArgument;
import com.renrifen.smartlock.wifi.realtek.RealtekConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;

/**
 * Runs as a daemon thread once started; the one-second receive timeout paces the resend, so a
 * record goes out after every received packet or timeout until the ack arrives. Only the first
 * config packet sets ssid, password and the app address, and later ones are ignored; close() makes
 * receive fail, which ends the loop.
 */
public class PairingLock extends Thread {
    public static final String TYPE = "112001005";
    private static final SystemArgument ARG = SystemArgument.getInstance();
    public final String serial, name;
    /** Wi-Fi joined, as the app sent it (decoded) */
    public volatile String ssid, password;
    private final DatagramSocket socket = new DatagramSocket(null);
    private InetAddress app;
    private boolean acked;

    public PairingLock(String serial, String name) throws IOException {
        super("PairingLock");
        this.serial = serial;
        this.name = name;
        setDaemon(true);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 6000));
        socket.setSoTimeout(1000);
    }

    public void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[1000];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                String[] f = new String(p.getData(), 0, p.getLength(), "UTF-8").split(ARG.REGULAREX);
                if (f[0].equals(RealtekConfig.CONFIG_HEAD) && f.length >= 3 && app == null) {
                    ssid = URLDecoder.decode(f[1], "UTF-8");
                    password = URLDecoder.decode(f[2], "UTF-8");
                    app = p.getAddress();
                } else if (f[0].equals(ARG.DISCOVERSUCCESS) && app != null && !acked) {
                    acked = true;
                    send("smart_lock" + ARG.REGULAREX + "wifi_connect" + ARG.REGULAREX + "success");
                }
            } catch (SocketTimeoutException e) {
                // resend below
            } catch (IOException e) {
                return;
            }
            if (app != null && !acked) {
                String s = ARG.Y05SEGMENTATION;
                send(serial + s + name + s + TYPE + s + "101" + s + "102" + s + "103" + s + "100" + s
                        + ssid + s + System.currentTimeMillis() / 1000 + s + "90");
            }
        }
    }

    private void send(String text) {
        try {
            byte[] b = text.getBytes("UTF-8");
            socket.send(new DatagramPacket(b, b.length, app, 6001));
        } catch (IOException e) {
            // closed
        }
    }
}
