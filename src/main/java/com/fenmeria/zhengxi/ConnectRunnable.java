/*
 * Repeatedly tries to open a TCP socket to the given host and port on its own thread, and reports
 * each step as a SocketState posted through EventManager. A successful connect posts state 2 with
 * the socket and ends the loop. Each failure posts state 3, waits ten seconds, then posts state 3
 * again with the running failure count. After five failures it gives up for good.
 */
package com.fenmeria.zhengxi;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectRunnable implements Runnable {


    private static final String TAG = ConnectRunnable.class.getSimpleName();
    /**
     * Pause in milliseconds between a failed attempt and the next one.
     */
    private static final int DEFAULT_RECONNECT_TIME = 10000;
    private static final int MAX_RECONNECT_COUNT = 5;
    private String ip;
    private int port;
    private int state;
    private boolean isCancel;

    public ConnectRunnable(String ip, int port) {
        this.ip = ip;
        this.port = port;
        this.state = 0; // ready
        this.isCancel =false;
    }

    @Override
    public void run() {
        int count = 0 ;
        while(!isCancel){
            try {
                Log.d(TAG, "start connecting");
                state = 1; // connecting
                EventManager.getInstance().post(new SocketState(state));
                Socket socket = new Socket();
                socket.setKeepAlive(true);
                socket.connect(new InetSocketAddress(ip, port));
                Log.d(TAG, "connected successed");
                state = 2; // connected
                EventManager.getInstance().post(new SocketState(state,socket));
                // Ends the loop; from here the socket belongs to whoever handles the state-2
                // event.
                isCancel = true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "connected failed");
                state = 3; // failed
                EventManager.getInstance().post(new SocketState(state));
                try {
                    Log.d(TAG, "sleep ：" + DEFAULT_RECONNECT_TIME);
                    Thread.sleep(DEFAULT_RECONNECT_TIME);
                } catch (InterruptedException e1) {
                    // An interrupt only cuts the wait short; the failure is still counted and the
                    // retry still happens.
                    e1.printStackTrace();
                }
                count++;
                Log.d(TAG, "send connected failed message"+ DEFAULT_RECONNECT_TIME);
                EventManager.getInstance().post(new SocketState(state,null,count));
                // Example: five failed attempts, each followed by a ten-second pause, stop the
                // loop after at least fifty seconds of waiting, and the last event carries count
                // 5.
                if(count==MAX_RECONNECT_COUNT){
                    isCancel = true;
                    break;
                }
            }
        }
    }

    public int getState() {
        return state;
    }
}
