/*
 * Manages one TCP connection. connect() starts a ConnectRunnable thread, and the SocketState
 * events posted through EventManager drive everything after that: state 2 starts a ReadRunnable,
 * and state 4 closes the socket and reconnects. The class is itself a HandlerThread, and its
 * looper runs all writes one after another. Received IoBuffers come in through a second
 * subscriber, which filters out keep-alive data before handing the rest to the ISocketReader. Set
 * the packet handler before connecting, because the reader thread is built with it when state 2
 * arrives.
 */
package com.fenmeria.zhengxi;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.fenmeria.zhengxi.buffer.IoBuffer;
import com.fenmeria.zhengxi.inf.IConnectedCallBack;
import com.fenmeria.zhengxi.inf.IPacketHandler;
import com.fenmeria.zhengxi.inf.ISocketReader;
import com.fenmeria.zhengxi.inf.ISocketWriter;
import com.fenmeria.zhengxi.inf.IkeepAliveMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class SocketClient extends HandlerThread implements ISocketWriter {


    private static final String TAG = SocketClient.class.getSimpleName();
    private IPacketHandler packetHandler;
    private ISocketReader socketReader;
    private IConnectedCallBack connectedCallBack;
    private KeepAlive keepAlive;

    private String ip;
    private int port;
    private Thread connectThread;
    private Thread readThread;
    private Socket mSocket;
    private HandlerThread writeThread;
    /**
     * Buffers that could not be sent while disconnected, at most 100; they are resent on the next
     * state 2.
     */
    private Queue<IoBuffer> waitTasks;
    private Handler writeHandler;

    /**
     * Turns the connection states (0 ready, 1 connecting, 2 connected, 3 failed, 4 lost) into
     * callbacks and actions.
     */
    private Object connectSubscribe = new Object() {
        @Subscribe
        public void onSocketState(SocketState state) {
            Log.i("SocketClient", "connectSubscribe : " + state.getState());
            switch (state.getState()) {
                case 0:
                    if (connectedCallBack != null)
                        connectedCallBack.onConnectReady();
                    break;
                case 1:
                    if (connectedCallBack != null)
                        connectedCallBack.onConnecting();
                    break;
                case 2:
                    // Takes over the socket created by ConnectRunnable; a state 2 that carries no
                    // socket fails checkNotNull.
                    mSocket = (Socket) Preconditions.checkNotNull(state.getObj());
                    if (connectedCallBack != null)
                        connectedCallBack.onConnectedSuccessed(mSocket);
                    ReadRunnable read = new ReadRunnable(mSocket, packetHandler);
                    readThread = new Thread(read);
                    readThread.start();
                    // send everything queued while disconnected
                    IoBuffer buffer = null;
                    // Buffers queued while disconnected are handed to the write thread after the
                    // reader starts. trySend true re-queues a buffer if the socket drops again.
                    while ((buffer = waitTasks.poll()) != null) {
                        final IoBuffer queued = buffer;
                        writeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendMessage(queued, true);
                            }
                        });
                    }
                    break;
                case 3:
                    // ConnectRunnable posts state 3 twice for each failed attempt, so this
                    // callback runs twice per failure.
                    if (connectedCallBack != null)
                        connectedCallBack.onConnectedFailed();
                    break;
                case 4:
                    // Uses the same lock as connect(). ReadRunnable and sendMessage can both post
                    // state 4 for one drop; the first event nulls mSocket and reconnects, and any
                    // later one stops at the null check.
                    synchronized (SocketClient.this) {
                        if (mSocket == null)
                            return;
                        try {
                            if (mSocket != null && mSocket.isConnected())
                                mSocket.close();
                            mSocket = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Clearing connectThread lets connect() start a fresh attempt.
                        connectThread = readThread = null;
                        connect();
                    }
                    break;
            }
        }
    };
    private Object dataReceiverSubscribe = new Object() {
        @Subscribe
        public void onDataReceived(IoBuffer ioBuffer) {
            // Buffers that the keep-alive check claims never reach the reader.
            if (keepAlive == null || !keepAlive.checkKeepAliveData(ioBuffer))
                if (socketReader != null) {
                    int result = socketReader.onRead(ioBuffer);
                    // The buffer is cleared only when the reader returns 0 and has consumed it up
                    // to its limit.
                    if(result == 0  && ioBuffer.position() == ioBuffer.limit())
                            ioBuffer.clear();
                }
        }
    };

    public SocketClient(String ip, int port) {
        super("Socket");
        this.ip = ip;
        this.port = port;
        connectThread = readThread = null;
        EventManager.getInstance().register(connectSubscribe);
        EventManager.getInstance().register(dataReceiverSubscribe);
        waitTasks = new ArrayBlockingQueue<IoBuffer>(100);
        // start() must come before getLooper(), which waits until this thread's looper exists;
        // writeHandler then runs posted tasks on this thread.
        start();
        writeHandler = new Handler(getLooper());
    }

    public IPacketHandler getPacketHandler() {
        return packetHandler;
    }

    public void setPacketHandler(IPacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }

    public void setConnectedCallback(IConnectedCallBack connectedCallback) {
        this.connectedCallBack = connectedCallback;
    }

    public void setKeepAlive(IkeepAliveMessage message){
        // Replaces any earlier keep-alive and passes this client to the new one.
        this.keepAlive =new KeepAlive(message);
        this.keepAlive.bindSocket(this);
    }
    public void setNetworkListener(){

    }
    /**
     * Repeated calls start nothing while an attempt is still running, or when a finished attempt
     * has left a socket.
     */
    public void connect() {
        synchronized (this) {
            // A finished ConnectRunnable that left no socket has given up, so a new one may start.
            if (connectThread == null || (!connectThread.isAlive() && mSocket == null)) {
                mSocket = null;
                ConnectRunnable connectRunnable = new ConnectRunnable(ip, port);
                connectThread = new Thread(connectRunnable);
                connectThread.start();
            }
        }
    }

    @Override
    public boolean write(final IoBuffer data, final boolean trySend) {
        boolean finish = false;
        // With no socket, the buffer is neither sent nor queued and false is returned; true only
        // means the buffer was handed to the write thread.
        if (mSocket != null) {
            writeHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendMessage(data, trySend);
                }
            });
            finish = true;
        }
        return finish;
    }

    private void sendMessage(IoBuffer ioBuffer, boolean trySend) {
        try {
            if (mSocket != null && mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                Log.d(TAG, "sending msg! ");
                // Writes the whole backing array, whatever the buffer's position or limit.
                mSocket.getOutputStream().write(ioBuffer.array());
                mSocket.getOutputStream().flush();
                Log.d(TAG, "sending finish ");
            } else {
                Log.d(TAG, "no connect! ");
                if (trySend) {
                    // offer drops the buffer without an error once 100 are already waiting.
                    waitTasks.offer(ioBuffer);
                }
            }
        } catch (IOException e) {
            try {
                if (mSocket != null && mSocket.isConnected())
                    mSocket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // State 4 goes through connectSubscribe, which closes the socket, clears it and
            // reconnects.
            EventManager.getInstance().post(new SocketState(4));
            e.printStackTrace();
        }
    }

    public ISocketReader getSocketReader() {
        return socketReader;
    }

    public void setSocketReader(ISocketReader socketReader) {
        this.socketReader = socketReader;
    }
}
