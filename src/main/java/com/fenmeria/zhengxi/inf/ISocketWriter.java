package com.fenmeria.zhengxi.inf;

import com.fenmeria.zhengxi.buffer.IoBuffer;

public interface ISocketWriter {
    /**
     * @param trySend queue the data to send after a reconnect if the socket is down
     * @return false when not connected
     */
    boolean write(IoBuffer data, boolean trySend);
}
