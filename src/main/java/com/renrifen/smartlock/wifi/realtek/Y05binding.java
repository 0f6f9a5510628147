package com.renrifen.smartlock.wifi.realtek;

/**
 * Receives a discovered lock's record to bind, and a failed bind's error code.
 */
public interface Y05binding {
	void binding(String record);

	void bindFailed(int errorCode);
}
