/*
 * Supplies the keep-alive request buffer and tells whether a received buffer is its reply.
 */
package com.fenmeria.zhengxi.inf;

import com.fenmeria.zhengxi.buffer.IoBuffer;

public interface IkeepAliveMessage {
    IoBuffer getRequest();

    boolean isResponse(IoBuffer buffer);
}
