/*
 * Keeps one TCP connection to a Device. The public calls post messages to a HandlerThread named
 * after the device serial, and its SendWifiMessageHandler connects (what 8 or 9) or sends a
 * command (what 11) off the caller's thread. Results go to activityHandler: what 8 or 9 with arg1
 * 0 for success and 1 for failure, what 12 for each received line prefixed with the serial, and
 * what 13 after 60 seconds with no line. ReceiveThread reads lines and answers TCP_TICK lines
 * itself. If activityHandler is null, results are dropped, so setActivityHandler should come
 * before genSocket.
 */
package com.renrifen.smartlock.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renrifen.smartlock.bean.Device;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class WifiConnecte {
	private static final String TAG = WifiConnecte.class.getSimpleName();
	/**
	 * Connect timeout in milliseconds, applied to each attempt in genNewSocket.
	 */
	private int CONNECTED_TIMEOUT = 10000;
	private Handler activityHandler = null;
	private SendWifiMessageHandler sendWifiMessageHandler = null;
	private HandlerThread sendWifiMessageHandlerThread = null;
	private Socket connectedSocket = null;
	private ReceiveThread mReceiveThread = null;
	private PrintWriter pout = null;
	private Message message = null;
	private boolean isWifiConnected = false;
	private Device device = null;
	/**
	 * Idle time in milliseconds (60000) after the last received line before what 13 is sent.
	 */
	private int listener_time = 60 * 1000;
	/**
	 * Made without a Looper argument, so it binds to the Looper of the thread that builds this
	 * object, and that thread must have one.
	 */
	private Handler ticketListenerHandler = new Handler();

	private Runnable ticketListenerRunnable = new Runnable() {

		@Override
		public void run() {
			// Fires once; only the next received line arms it again through startTicketListener.
			stopTicketListener();
			if (activityHandler != null) {
				Message message = activityHandler.obtainMessage();
				message.what = 13;
				message.obj = device;
				message.sendToTarget();
			}
		}
	};

	public WifiConnecte(Context context, Device entity) {
		this.device = entity;
		this.isWifiConnected = WifiUtil.isNetConnected(context);
		sendWifiMessageHandlerThread = new HandlerThread(entity.getSerial());
		sendWifiMessageHandlerThread.start();
		sendWifiMessageHandler = new SendWifiMessageHandler(sendWifiMessageHandlerThread.getLooper());
	}

	/**
	 * 创建Socket
	 */
	public void genSocket() {
		Message message = sendWifiMessageHandler.obtainMessage();
		// Both 8 and 9 run genNewSocket; they differ only in the what sent back, so the activity
		// can tell which request finished.
		message.what = 8;
		sendWifiMessageHandler.sendMessage(message);
	}

	/**
	 * 创建Socket
	 */
	public void genSocketResponse() {
		Message message = sendWifiMessageHandler.obtainMessage();
		message.what = 9;
		sendWifiMessageHandler.sendMessage(message);
	}

	/**
	 * 退出当前Socket
	 */
	public void exitCurrentSocket() {
		// Closing the socket makes a ReceiveThread blocked in readLine throw, so it leaves its
		// loop through the catch as well as through the stop flag.
		if (pout != null) {
			pout.close();
		}
		if (mReceiveThread != null) {
			mReceiveThread.setStop(true);
			mReceiveThread = null;
		}
		if (connectedSocket != null) {
			try {
				connectedSocket.close();
				connectedSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送命令
	 * 
	 * @param sendMessage
	 */
	public void sendSocketMessage(String sendMessage) {
		Message message = sendWifiMessageHandler.obtainMessage();
		message.what = 11;
		message.obj = sendMessage;
		// The message was obtained from sendWifiMessageHandler, so it is queued there and commands
		// are written in the order they were sent.
		message.sendToTarget();
	}

	/**
	 * Socket连接情况监测
	 * 
	 * @return
	 */
	public boolean isSocketConnected() {
		// Only tests whether the reference is set; it becomes null only after a successful close
		// in exitCurrentSocket.
		return connectedSocket != null;
	}

	/**
	 * 设置Acitivity Handler
	 * 
	 * @param activityHandler
	 */
	public void setActivityHandler(Handler activityHandler) {
		this.activityHandler = activityHandler;
	}

	class SendWifiMessageHandler extends Handler {

		public SendWifiMessageHandler() {

		}

		public SendWifiMessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				if (!genNewSocket()) {
					if (activityHandler != null) {
						Message message = activityHandler.obtainMessage();
						message.what = 8;
						// obj carries this instance, so one activity handler can tell several
						// connections apart.
						message.arg1 = 1;
						message.obj = WifiConnecte.this;
						activityHandler.sendMessage(message);
					}
				} else {
					if (activityHandler != null) {
						Message message = activityHandler.obtainMessage();
						message.what = 8;
						message.arg1 = 0;
						message.obj = WifiConnecte.this;
						activityHandler.sendMessage(message);
					}
				}
				break;
			case 9:
				if (!genNewSocket()) {
					if (activityHandler != null) {
						Message message = activityHandler.obtainMessage();
						message.what = 9;
						message.arg1 = 1;
						message.obj = WifiConnecte.this;
						activityHandler.sendMessage(message);
					}
				} else {
					if (activityHandler != null) {
						Message message = activityHandler.obtainMessage();
						message.what = 9;
						message.arg1 = 0;
						message.obj = WifiConnecte.this;
						activityHandler.sendMessage(message);
					}
				}
				break;
			case 11:
				if (msg.obj != null) {
					try {
						sendCommand(String.valueOf(msg.obj));
					} catch (Exception e) {
						Log.d(TAG, "WIFI_MESSAGE_SEND_MESSAGE arg error");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 生产新的socket
	 * 
	 * @return
	 */
	private Boolean genNewSocket() {
		Boolean genResult = false;
		// Up to three attempts, and an already open socket counts as success without reconnecting.
		// In the worst case, three 10 s timeouts plus 1 s sleeps take about 33 s, and queued sends
		// wait that long. An UnknownHostException retries without sleeping.
		for (int currentChange = 0; currentChange < 3; currentChange++) {
			try {
				if (connectedSocket != null && !connectedSocket.isClosed()) {
					genResult = true;
					break;
				}
				connectedSocket = new Socket();
				InetSocketAddress isa = new InetSocketAddress(device.getIp(), device.getPort());
				connectedSocket.connect(isa, CONNECTED_TIMEOUT);
				connectedSocket.setKeepAlive(true);
				// Autoflush makes each println flush. PrintWriter does not throw on write errors,
				// so sendCommand reads them through checkError.
				pout = new PrintWriter(new BufferedWriter(new OutputStreamWriter(connectedSocket.getOutputStream())), true);
				mReceiveThread = new ReceiveThread(connectedSocket);
				// ReceiveThread starts with stop set to true and would leave its loop at once
				// unless this is cleared before start.
				mReceiveThread.setStop(false);
				mReceiveThread.start();
				genResult = true;
				break;
			} catch (UnknownHostException e) {
				exitCurrentSocket();
				e.printStackTrace();
			} catch (Exception e) {
				exitCurrentSocket();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return genResult;
	}

	/**
	 * 监测Socket连接
	 * 
	 * @return
	 */
	public boolean checkConnectedSocket() {
		return connectedSocket != null;
	}

	/**
	 * 发送命令给Socket
	 * 
	 * @param sendMessage
	 */
	private void sendCommand(String sendMessage) {
		int sendCount = 0;
		// Only a clean println breaks out early. If the socket or pout is null, all three passes
		// do nothing, sendCount reaches 3 and the connection is closed. PrintWriter keeps its
		// error flag once set, so after one failed write the remaining tries report errors too.
		for (; sendCount < 3; sendCount++) {
			try {
				Log.d(TAG, "sendCommand:" + sendMessage);
				if (connectedSocket != null) {
					if (pout != null) {
						try {
							// Outgoing text goes through WifiUtil encrypt, the same call
							// ReceiveThread applies to incoming lines.
							pout.println(WifiUtil.getInstance().encrypt(sendMessage));
							if (!pout.checkError()) {
								break;
							}
						} catch (IOException e) {
							Log.d(TAG, "sendCommand error");
							e.printStackTrace();
						} catch (Exception e) {
							Log.d(TAG, "device unconnected");
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// every attempt failed
		if (sendCount >= 3) {
			exitCurrentSocket();
		}
	}

	/**
	 * 召集机Socket实体类
	 */
	class ReceiveThread extends Thread {
		private BufferedReader in = null;
		private String msg = "";
		private boolean stop = true;
		private Socket client = null;

		/**
		 * If getInputStream fails, in stays null; readLine in run then throws, the catch sets
		 * stop, and the thread ends.
		 */
		ReceiveThread(Socket s) {
			try {
				client = s;
				in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void setStop(Boolean isStop) {
			stop = isStop;
		}

		public void run() {
			while (!stop) {
				try {
					if (!client.isClosed()) {
						// readLine returns null once the peer closes the stream, which ends the
						// loop.
						if ((msg = in.readLine()) != null) {
							String responseMessageString = WifiUtil.getInstance().encrypt(msg);
							Log.d(TAG, "receive:" + responseMessageString + ",length=" + responseMessageString.length());
							if (msg != null) {
								// Every line restarts the 60 s timer; the call runs on this thread
								// but posts to ticketListenerHandler's Looper.
								startTicketListener();
								if (responseMessageString.contains(SystemArgument.getInstance().TCP_TICK)) {
									try {
										// Takes the field after the first separator, splits it on
										// "_" and uses the second part; for example "X_3" gives
										// "3". The reply goes out directly on this thread, not
										// through the handler queue, and a malformed tick is only
										// logged.
										String[] deviceTypeString = responseMessageString.split(SystemArgument.getInstance().REGULAREX)[1]
												.split("_");
										sendCommand(combineTicket(deviceTypeString[1]));
									} catch (Exception e) {
										Log.d(TAG, "WIFI_MESSAGE_GET_ASSOCIATE_NEW_WIND arg error");
									}
								} else {
									if (activityHandler != null) {
										Message message = activityHandler.obtainMessage();
										message.what = 12;
										// The serial and separator come first so that the receiver
										// can split off which device sent the line.
										message.obj = device.getSerial() + SystemArgument.getInstance().REGULAREX
												+ responseMessageString;
										message.sendToTarget();
									}
								}
							}
						} else {
							stop = true;
						}
					}
				} catch (Exception e) {
					stop = true;
					e.printStackTrace();
				}
			}
			Log.d(TAG, "close ReceiveThread");
			// The client socket is closed only when the reader exists.
			if (in != null) {
				try {
					in.close();
					if (client != null) {
						client.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 拼接召集机秘钥
	 * 
	 * @param deviceType
	 * @return
	 */
	private String combineTicket(String deviceType) {
		// Gives TCP_REPLY_TICK, separator, deviceType, separator, with a trailing separator.
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(SystemArgument.getInstance().TCP_REPLY_TICK);
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		sbBuffer.append(deviceType);
		sbBuffer.append(SystemArgument.getInstance().REGULAREX);
		return sbBuffer.toString();
	}

	private void startTicketListener() {
		// Removing the runnable before posting it keeps at most one timeout pending.
		stopTicketListener();
		ticketListenerHandler.postDelayed(ticketListenerRunnable, listener_time);
	}

	private void stopTicketListener() {
		ticketListenerHandler.removeCallbacks(ticketListenerRunnable);
	}

	public Device getDeviceEntity() {
		return device;
	}

	public void setDeviceEntity(Device device) {
		this.device = device;
	}
}
