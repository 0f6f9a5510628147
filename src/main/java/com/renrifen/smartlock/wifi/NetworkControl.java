package com.renrifen.smartlock.wifi;

/**
 * Holds the screen that plays over the network. NetworkConnectChangedReceiver posts its own
 * refresh to the handler it is given, so nothing here calls the state back.
 */
public class NetworkControl {
	private static NetworkControl control;
	private NetWorkState netWorkState;

	public static synchronized NetworkControl getControl() {
		if (control == null) {
			control = new NetworkControl();
		}
		return control;
	}

	public void setNetWorkState(NetWorkState state) {
		netWorkState = state;
	}
}
