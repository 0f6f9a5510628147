/*
 * The send loop runs on its own thread so the caller returns at once, which means the listener is
 * called on that thread. The payload and target address are fixed when exeSmartConfig is called,
 * so later Wi-Fi changes are not picked up. exitConfig only clears a shared flag that the loop
 * checks once per round, so up to about a second can pass before the socket closes.
 */
package com.renrifen.smartlock.wifi.realtek;

import android.content.Context;
import android.util.Log;

import com.renrifen.smartlock.wifi.IWifiConfigListener;
import com.renrifen.smartlock.wifi.SystemArgument;
import com.renrifen.smartlock.wifi.ToLinkWifiConfig;
import com.renrifen.smartlock.wifi.WifiUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Smart config: broadcasts "smart_config#ssid#password#bssid" to the locks' port every second
 * until exitConfig(); the first send reports success, a failed one reports failure and stops.
 */
public class RealtekConfig {
	private static final String TAG = RealtekConfig.class.getSimpleName();
	public static final String CONFIG_HEAD = "smart_config";
	private Context mContext;
	private IWifiConfigListener listener;
	/**
	 * Marked volatile so the sender thread sees the write made by exitConfig on another thread.
	 */
	private volatile boolean running;

	public RealtekConfig(Context context) {
		mContext = context;
	}

	public void setListener(IWifiConfigListener listener) {
		this.listener = listener;
	}

	public void exeSmartConfig(String ssid, String password, String bssid) {
		String sep = SystemArgument.getInstance().REGULAREX;
		// The string is turned into bytes with the platform default charset.
		final byte[] buf = (CONFIG_HEAD + sep + ssid + sep + password + sep + bssid).getBytes();
		// The address is read once, on the caller's thread. When DHCP info is missing, WifiUtil
		// falls back to 255.255.255.255.
		final String broadcastIp = WifiUtil.getBroadcastIp(mContext);
		running = true;
		new Thread(TAG) {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					// Sending to a broadcast address needs SO_BROADCAST to be enabled.
					socket.setBroadcast(true);
					DatagramPacket packet = new DatagramPacket(buf, buf.length,
							InetAddress.getByName(broadcastIp), ToLinkWifiConfig.UDP_SEND_PORT);
					// first is true only on the first round, so each exeSmartConfig call reports
					// success at most once.
					for (boolean first = true; running; first = false) {
						socket.send(packet);
						if (first && listener != null) {
							listener.onConfigSuccess();
						}
						Thread.sleep(1000);
					}
				} catch (IOException e) {
					Log.e(TAG, "smart config send failed", e);
					if (listener != null) {
						listener.onConfigFailed();
					}
				} catch (InterruptedException e) {
				} finally {
					// This runs on every exit, whether stopped, interrupted or failed.
					if (socket != null) {
						socket.close();
					}
				}
			}
		}.start();
	}

	public void exitConfig() {
		running = false;
	}
}
