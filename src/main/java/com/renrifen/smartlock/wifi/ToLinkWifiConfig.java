/*
 * Runs smart-config Wi-Fi setup for a device and tracks its progress. scanDevice passes the SSID,
 * password and BSSID to realtekConfig and starts a UdpThread that listens on port 6001. The first
 * packet whose first field contains Y05SEGMENTATION reports discovery, goes to y05binding, and
 * triggers thirteen DISCOVERSUCCESS broadcasts to port 6000. A "smart_lock", "wifi_connect",
 * "success" packet reports binding. Every event passes through the private wifiConfigListener,
 * which forwards it to the registered listeners and uses currentStep so that each success stage is
 * forwarded at most once.
 */
package com.renrifen.smartlock.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.renrifen.smartlock.wifi.realtek.RealtekConfig;
import com.renrifen.smartlock.wifi.realtek.Y05binding;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class ToLinkWifiConfig {
	private Context mContext;
	public static final int TOLINK_SCAN_DEVICE = 100;
	private static final int STEP_CONFIG = 1;
	private static final int STEP_DISCOVER = 2;
	private static final int STEP_BINDING = 3;
	private static final int STEP_BIND = 4;
	public static final String SMART_CONFIG_BROADCAST_ERROR = "com.manya.smart.config.error";
	private List<IWifiConfigListener> listeners;
	public static final int UDP_SEND_PORT = 6000;
	private static final int UDP_RECEIVE_PORT = 6001;
	private static final String TAG = ToLinkWifiConfig.class.getSimpleName();
	private String localIp = "";
	private UdpThread udpThread;
	private RealtekConfig realtekConfig;
	private WifiManager wifiManager;
	private int type;
	/**
	 * Highest stage reached so far, from 0 to STEP_BIND; the success callbacks only ever raise it.
	 */
	private int currentStep = 0;
	private Handler mHandler = new Handler();
	private Y05binding y05binding;
	private Runnable update;
	/**
	 * Counts the broadcasts sent after discovery and is put back to 0 after the thirteenth.
	 */
	private int index = 0;

	public ToLinkWifiConfig(Context context, int mType, Y05binding mY05binding) {
		y05binding = mY05binding;
		mContext = context;
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		listeners = new ArrayList<IWifiConfigListener>();
		localIp = WifiUtil.getLocalIpAddress(context);
		this.type = mType;
	}

	/**
	 * 移除监听
	 * 
	 * @param listener
	 */
	public void removeListeners(IWifiConfigListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 添加监听
	 * 
	 * @param listener
	 */
	public void addListeners(IWifiConfigListener listener) {
		listeners.add(listener);
	}

	/**
	 * 发送SmartConfig
	 * 
	 * @param ssid
	 * @param wifiPassword
	 */
	public void scanDevice(String ssid, String wifiPassword) {
		if (realtekConfig == null) {
			realtekConfig = new RealtekConfig(mContext);
		}
		// Set on every call so that realtekConfig reports through wifiConfigListener and its step
		// gating, not straight to the listeners.
		realtekConfig.setListener(wifiConfigListener);
		realtekConfig
				.exeSmartConfig(ssid, wifiPassword, WifiUtil.getBSSID(mContext));
		// Each call starts a new thread and overwrites the field, so exit() stops only the thread
		// stored most recently.
		udpThread = new UdpThread();
		udpThread.start();
	}

	public void exit() {
		if (udpThread != null) {
			// The loop checks this flag at least once a second because of the 1000 ms receive
			// timeout; the finally block then closes the socket.
			udpThread.setRun(false);
		}
		if (realtekConfig != null) {
			realtekConfig.exitConfig();
		}
	}

	private class UdpThread extends Thread {

		/**
		 * Volatile because exit() writes it from another thread while run() reads it.
		 */
		private volatile boolean run = true;
		/**
		 * Empty until the first discovery packet is stored here; after that, later discovery
		 * packets on this thread are ignored.
		 */
		private String datainfo = "";

		@Override
		public void run() {
			DatagramSocket socket = null;
			byte[] buf = new byte[1000];
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				socket = new DatagramSocket(UDP_RECEIVE_PORT);
				while (run) {
					// A timed-out receive throws an IOException, which is caught below, so the
					// loop returns to the run check instead of blocking forever.
					socket.setSoTimeout(1000);
					try {
						socket.receive(dp);
						String rcvd = new String(dp.getData(), 0, dp.getLength());
						if (!TextUtils.isEmpty(rcvd)) {
							// String.split treats REGULAREX as a regular expression; for example,
							// "smart_lock", "wifi_connect" and "success" joined by it give
							// info[0..2].
							String info[] = rcvd.split(SystemArgument
									.getInstance().REGULAREX);
							Log.e("getLength", "info[0]:" + info[0]);
							if (info[0].contains(
									SystemArgument.getInstance().Y05SEGMENTATION)
									&& datainfo.equals("")) {
								// 返回扫描设备
									wifiConfigListener.onDiscoverSuccess();
									datainfo = info[0];
									y05binding.binding(datainfo);
									// With a 1000 ms sleep each round, this takes about 13
									// seconds, and receive is not called in that time.
									while (index < 13) {
										Log.e("getLength", "发送" + index);
										sendUserInfo();
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
										}
										index++;
									}
									if (index >= 13) {
										Log.e("getLength", "停止" + index);
										index = 0;
									}
							}
							if (info[0].equals("smart_lock")) {
								Log.e("smart_lock", "udp :" + rcvd);
								// A "smart_lock" packet with fewer than three fields throws
								// ArrayIndexOutOfBoundsException, which the IOException catch does
								// not handle, so run() ends and the finally block closes the
								// socket.
								if (info[1].equals("wifi_connect")
										&& info[2].equals("success")) {
									wifiConfigListener.onDeviceBinding();
								}
							}
						}
					} catch (IOException e) {
						Log.d(TAG, "receive time out : 1000ms");
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
				// Reached when the socket cannot be opened on port 6001 or its timeout cannot be
				// set.
				wifiConfigListener.onDiscoverFailed();
			} finally {
				if (socket != null) {
					socket.close();
				}
			}
		}

		public void setRun(boolean run) {
			this.run = run;
		}
	}

	private void sendUserInfo() {
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(SystemArgument.getInstance().DISCOVERSUCCESS);
		// Opens a new socket for every send. Address reuse is set before binding to port 30002 so
		// that repeated calls can bind again. Any failure is only printed.
		try (DatagramSocket socket = new DatagramSocket(null)) {
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(30002));
			InetAddress address = InetAddress.getByName(WifiUtil
					.getBroadcastIp(mContext));// 发送给谁
			byte[] buf = sbBuffer.toString().getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, address,
					UDP_SEND_PORT);
			socket.send(packet);
			Log.e(TAG, "udp send:" + sbBuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private IWifiConfigListener wifiConfigListener = new IWifiConfigListener() {

		@Override
		public void onConfigFailed() {
			// Failure and error events are forwarded every time, whatever currentStep is.
			for (IWifiConfigListener listener : listeners) {
				listener.onConfigFailed();
			}
		}

		@Override
		public void onConfigSuccess() {
			// Example: at step 0 a config success sets step 1 and is forwarded, but once discovery
			// has set step 2, a later config success is dropped.
			if (currentStep < STEP_CONFIG) {
				currentStep = STEP_CONFIG;
				for (IWifiConfigListener listener : listeners) {
					listener.onConfigSuccess();
				}
			}
		}

		@Override
		public void onDiscoverFailed() {
			for (IWifiConfigListener listener : listeners) {
				listener.onDiscoverFailed();
			}
		}

		@Override
		public void onDiscoverSuccess() {
			if (currentStep < STEP_DISCOVER) {
				currentStep = STEP_DISCOVER;
				for (IWifiConfigListener listener : listeners) {
					listener.onDiscoverSuccess();
				}
			}
		}

		@Override
		public void onDeviceBinding() {
			if (currentStep < STEP_BINDING) {
				currentStep = STEP_BINDING;
				for (IWifiConfigListener listener : listeners) {
					listener.onDeviceBinding();
				}
			}
		}

		@Override
		public void onDeviceBindSuccess() {
			if (currentStep < STEP_BIND) {
				currentStep = STEP_BIND;
				for (IWifiConfigListener listener : listeners) {
					listener.onDeviceBindSuccess();
				}
			}
		}

		@Override
		public void onDeviceBinded() {
			// Shares STEP_BIND with onDeviceBindSuccess, so whichever of the two arrives first is
			// forwarded and the other is dropped.
			if (currentStep < STEP_BIND) {
				currentStep = STEP_BIND;
				for (IWifiConfigListener listener : listeners) {
					listener.onDeviceBinded();
				}
			}
		}

		@Override
		public void onError() {
			for (IWifiConfigListener listener : listeners) {
				listener.onError();
			}
		}
	};

}
