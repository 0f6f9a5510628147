/*
 * A callback pair for when the network becomes connected and when it becomes disconnected.
 */
package com.renrifen.smartlock.wifi;

public interface NetWorkState {
	void networkconnect();

	void networkdisconnect();
}
