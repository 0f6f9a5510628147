/*
 * Encodes outgoing CmdTask objects for the MINA codec: ProtocolTransfer builds the bytes, which
 * are copied into a new IoBuffer and written to the session output.
 */
package com.renrifen.smartlock.service;

import com.renrifen.smartlock.ProtocolTransfer;
import com.renrifen.smartlock.task.CmdTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class ToLinkMessageEncoder implements MessageEncoder<CmdTask> {
    ProtocolTransfer transfer;
    public ToLinkMessageEncoder(){
        transfer= new ProtocolTransfer();
     }
    @Override
    public void encode(IoSession ioSession, CmdTask task, ProtocolEncoderOutput out) throws Exception {
        // array() yields the full backing array of the returned buffer, whatever its position or
        // limit.
        byte[] data= transfer.toBuffer(task).array();
        IoBuffer ioBuffer= IoBuffer.allocate(data.length);
        ioBuffer.put(data);
        // flip sets the limit to the bytes written and the position to 0, so the output is read
        // from the start.
        ioBuffer.flip();
        out.write(ioBuffer);
    }
}
