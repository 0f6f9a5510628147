/*
 * Callbacks for the stages of a socket connection, from ready through to success with the socket,
 * or failure.
 */
package com.fenmeria.zhengxi.inf;

import java.net.Socket;

public interface IConnectedCallBack {
    void onConnectReady();

    void onConnecting();

    void onConnectedSuccessed(Socket socket);

    void onConnectedFailed();
}
