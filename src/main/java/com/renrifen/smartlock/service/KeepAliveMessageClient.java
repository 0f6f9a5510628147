/*
 * Supplies MINA's keep-alive filter with a heartbeat. The request is a frame that ProtocolTransfer
 * encodes with command code 0xffff and no payload. An inbound buffer counts as the heartbeat reply
 * when its command field holds that code. isRequest always returns false and getResponse always
 * returns null, so this client never answers heartbeats.
 */
package com.renrifen.smartlock.service;

import android.util.Log;

import com.renrifen.smartlock.ProtocolTransfer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class KeepAliveMessageClient implements KeepAliveMessageFactory {
 
    /**
     * Casting 0xffff to short gives -1, which is the value compared with the signed short read in
     * isResponse.
     */
    short KEEP_ALIVE_CODE=(short) 0xffff;
    /**
     * Encoded once; getRequest wraps the same bytes in a fresh buffer for each heartbeat.
     */
    byte[] buffer =  ProtocolTransfer.encodeData(null, 0, KEEP_ALIVE_CODE).array();
    @Override
    public boolean isRequest(IoSession session, Object message) {

        return false;
    }
    @Override
    public boolean isResponse(IoSession session, Object message) {
        if(message!=null){
            IoBuffer buffer = (IoBuffer)message;
            // Requires at least 22 remaining bytes. It then reads the command field at absolute
            // index 17, which leaves the buffer's position unchanged.
            if(buffer.remaining()>=22){
                short cmd = buffer.getShort(17);
                if(cmd==KEEP_ALIVE_CODE){
                    Log.d("MessageHandler"," keep alive isResponse");
                    return  true;
                }
            }
        }
        return false;
    }

    @Override
    public Object getRequest(IoSession session) {
        Log.d("MessageHandler","keep alive getRequest");
        return IoBuffer.wrap(buffer);
    }

    @Override
    public Object getResponse(IoSession session, Object request) {
        return null;
    }

}
