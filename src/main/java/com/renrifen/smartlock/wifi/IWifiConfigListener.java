package com.renrifen.smartlock.wifi;

/**
 * Steps of adding a lock over Wi-Fi, in order: config, discover, binding, bind.
 */
public interface IWifiConfigListener {
	void onConfigFailed();

	void onConfigSuccess();

	void onDiscoverFailed();

	void onDiscoverSuccess();

	void onDeviceBinding();

	void onDeviceBindSuccess();

	void onDeviceBinded();

	void onError();
}
