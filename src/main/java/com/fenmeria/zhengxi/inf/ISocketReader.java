package com.fenmeria.zhengxi.inf;

import com.fenmeria.zhengxi.buffer.IoBuffer;

public interface ISocketReader {
    /**
     * @return 0 when handled; moving the position to the limit marks every byte consumed
     */
    int onRead(IoBuffer buffer);
}
