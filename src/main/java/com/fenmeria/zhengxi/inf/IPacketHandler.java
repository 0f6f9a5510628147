package com.fenmeria.zhengxi.inf;

import com.fenmeria.zhengxi.buffer.IoBuffer;

public interface IPacketHandler {
    /**
     * @return 0 a complete packet, 1 invalid, 2 incomplete (kept for the next read)
     */
    int checkPacket(IoBuffer buffer);
}
