package com.renrifen.smartlock.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WifiUtil {
	private static WifiUtil instance;

	public static synchronized WifiUtil getInstance() {
		if (instance == null) {
			instance = new WifiUtil();
		}
		return instance;
	}

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * ConnectivityManager.TYPE_* of the active network, -1 without one.
	 */
	public static int getNetType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? -1 : info.getType();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * SSID without the quotes Android puts around it; "" when unknown.
	 */
	public static String getCurrentWifiSSID(Context context) {
		WifiInfo info = getWifiManager(context).getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return "";
		}
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static String getBSSID(Context context) {
		WifiInfo info = getWifiManager(context).getConnectionInfo();
		return info == null || info.getBSSID() == null ? "" : info.getBSSID();
	}

	/**
	 * URL-encodes (UTF-8) a Wi-Fi name or password, so '&' and other characters survive the
	 * '&'-joined messages to the lock; the lock decodes them.
	 */
	public static String encodePassword(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String getLocalIpAddress(Context context) {
		WifiInfo info = getWifiManager(context).getConnectionInfo();
		return info == null ? "" : intToIp(info.getIpAddress());
	}

	/**
	 * Broadcast address of the Wi-Fi network: ip | ~netmask.
	 */
	public static String getBroadcastIp(Context context) {
		DhcpInfo dhcp = getWifiManager(context).getDhcpInfo();
		if (dhcp == null) {
			return "255.255.255.255";
		}
		return intToIp((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask);
	}

	// Android keeps IPv4 addresses as little-endian ints.
	private static String intToIp(int ip) {
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >>> 24);
	}

	/**
	 * Scrambles the text of the lock's TCP link; its own inverse, so it also decrypts. Printable
	 * ASCII is mirrored (' ' <-> '~'), so lines stay lines.
	 */
	public String encrypt(String text) throws IOException {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= 32 && chars[i] <= 126) {
				chars[i] = (char) (158 - chars[i]);
			}
		}
		return new String(chars);
	}
}
