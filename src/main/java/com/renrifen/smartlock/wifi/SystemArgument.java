package com.renrifen.smartlock.wifi;

/**
 * Separators and tokens of the messages exchanged with a lock while pairing it.
 */
public class SystemArgument {
	private static final SystemArgument instance = new SystemArgument();
	/** Separates the fields of a lock record and of a QR code. */
	public final String Y05SEGMENTATION = "&";
	/** Separates the parts of a message; plain text that is also a regex of itself. */
	public final String REGULAREX = "#";
	/** Acknowledges a lock's record (UDP to port 6000). */
	public final String DISCOVERSUCCESS = "discover_success";
	/** Lock's keep-alive on the TCP link: TCP_TICK#name_type#; answered TCP_REPLY_TICK#type#. */
	public final String TCP_TICK = "tcp_tick";
	public final String TCP_REPLY_TICK = "tcp_reply";

	public static SystemArgument getInstance() {
		return instance;
	}
}
