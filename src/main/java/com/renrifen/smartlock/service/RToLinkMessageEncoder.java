/*
 * Encodes a ResponseTask for MINA's demultiplexing codec. ProtocolTransfer serialises the task,
 * and the resulting bytes are copied into a new buffer sized to match.
 */
package com.renrifen.smartlock.service;

import com.renrifen.smartlock.ProtocolTransfer;
import com.renrifen.smartlock.task.ResponseTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class RToLinkMessageEncoder implements MessageEncoder<ResponseTask> {
    ProtocolTransfer transfer =new ProtocolTransfer();
    @Override
    public void encode(IoSession session, ResponseTask message, ProtocolEncoderOutput out) throws Exception {
        byte[] msg=transfer.toBuffer(message).array();
        final IoBuffer buffer=	IoBuffer.allocate(msg.length);
        buffer.put(msg);
        // Flip sets the limit to the bytes written and the position to zero, so MINA sends exactly
        // those bytes.
        buffer.flip();
        out.write(buffer);
    }

}
