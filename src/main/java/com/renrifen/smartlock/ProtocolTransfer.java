/*
 * Converts between command tasks and a framed binary packet carried in MINA IoBuffers. Outgoing,
 * toBuffer turns a task's params into bytes, encodeData puts the 11-byte command header in front,
 * and encode wraps that in a packet header whose last byte is an XOR checksum of the header bytes
 * before it. Incoming, decoder checks lengths and the checksum, skips any header extensions, and
 * fills a ResponseTask from the command header and params. createCheckValue serves both
 * directions, so the checksum rule has to change in both places together.
 */
package com.renrifen.smartlock;

import android.util.Log;

import com.fenmeria.zhengxi.Utils.ArrayUtils;
import com.renrifen.smartlock.Utils.CodeUtil;
import com.renrifen.smartlock.core.Constants;
import com.renrifen.smartlock.service.CmdService;
import com.renrifen.smartlock.task.CmdTask;
import com.renrifen.smartlock.task.ResponseTask;

import java.net.ProtocolException;
import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;

public class ProtocolTransfer implements CmdService.TaskTransform {


    private static final String TAG = ProtocolTransfer.class.getSimpleName();


    /**
     * Both a thrown ProtocolException and a checksum mismatch give null here, so a caller cannot
     * tell a malformed packet from a corrupted one.
     */
    @Override
    public ResponseTask toTask(IoBuffer buf) {
        ResponseTask task = null;
        try {
            task = decoder(buf);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Returns null when the task has no params; otherwise the params string goes through
     * CodeUtil.UTF8ToUnicode and is framed with the task's index and code.
     */
    @Override
    public IoBuffer toBuffer(CmdTask task) {
        String params = task.getParams();
        IoBuffer buf = null;
        if(params!=null) {

            buf = encodeData(CodeUtil.UTF8ToUnicode(params),
                    task.getCmdIndex(), task.getCmdCode());
        }
        return buf;
    }

    public static IoBuffer encodeData(byte[] data, int cmdIndex,int cmdCode) {
        return encodeData(data, cmdIndex, (byte) 0, (byte) 0, cmdCode,
                (byte) 0, (byte) 0);
    }

    /**
     * 数据编码，先拼接指令数据，再加上协议包头和校验码
     */
    public static IoBuffer encodeData(byte[] data, int cmdIndex, byte cmdPriority,byte cmdType,
                                     int cmdCode,byte status,byte encodeType) {
        // 指令数据头固定 11 字节
        int contentlength = Constants.Packet.DATA_HEAD_MIN_LENGTH;
        // The fixed fields below take 4+1+1+2+1+1+1 = 11 bytes; example: 4 param bytes make a
        // 15-byte block, and a null array makes a block that is the header alone.
        contentlength+=data != null?data.length:0;
        IoBuffer dataBuffer = IoBuffer.allocate(contentlength);
        dataBuffer.putInt(cmdIndex);
        dataBuffer.put(cmdPriority);
        dataBuffer.put(cmdType);
        // Only the low 16 bits of cmdCode are kept; the decoder reads them back unsigned, so codes
        // 0 to 65535 round-trip.
        dataBuffer.putShort((short) cmdCode);
        dataBuffer.put(status);
        dataBuffer.put(encodeType);
        // This params-offset byte equals the header length, which tells the decoder there is no
        // command extension before the params.
        dataBuffer.put(Constants.Packet.DATA_HEAD_MIN_LENGTH);

        if (data != null) {
            dataBuffer.put(data);
        }

        return encode(dataBuffer.array(),0,null);
    }


    private static IoBuffer encode(byte[] data,int packageIndex,byte[] headExtend) {
        int i = 0;
        if (headExtend == null) {
            i = 0;
        } else {
            i = headExtend.length;
        }
        // 协议包头基础长度 11 字节，加上扩展头
        byte headLength = (byte) (i + Constants.Packet.HEAD_MIN_LENGTH);
        // Example: with no extension headLength is 11, so a 15-byte block yields a 26-byte packet;
        // the decoder reads headLength as a signed byte, so it must stay below 128.
        IoBuffer bb = IoBuffer.allocate(data.length + headLength);
        bb.put(Constants.Packet.HEAD_FLAG);
        bb.put(headLength);
        bb.putInt(data.length);
        bb.putInt(packageIndex);
        if (headExtend != null) {
            bb.put(headExtend);
        }
        // The checksum covers every header byte written so far; rewinding lets createCheckValue
        // read them, and its reads leave the position exactly where the checksum goes.
        int length = bb.position();
        bb.position(0);
        byte checkValue = createCheckValue(bb, length);
        bb.put(checkValue);

        bb.put(data);

        return bb;

    }

    /**
     * Expects the buffer's position at a packet's flag byte; returns null on checksum mismatch and
     * throws ProtocolException when a length field points past the limit.
     */
    public static ResponseTask decoder(IoBuffer buffer) throws ProtocolException {
        ResponseTask task = null;
        int pos=     buffer.position();
        if (buffer.remaining() < Constants.Packet.HEAD_MIN_LENGTH) {
            throw new ProtocolException("packet too short");
        }
        // Header fields are read at fixed offsets from the packet start.
        buffer.position(pos + 1);
        byte headLength = buffer.get();
        int dataLength = buffer.getInt();
        int packageIndex = buffer.getInt();
        if (headLength < Constants.Packet.HEAD_MIN_LENGTH || dataLength < 0
                || (long) pos + headLength + dataLength > buffer.limit()) {
            throw new ProtocolException("invalid packet length");
        }
        // The checksum is the last header byte, after any extension, and covers the headLength - 1
        // bytes before it.
        byte checksum = buffer.get(pos + headLength - 1);
        buffer.position(pos);
        //校验码验证
        if (checksum != createCheckValue(buffer, headLength - 1)) {
            return null;
        }
        // createCheckValue moved the position, so it is reset to just past the fixed header.
        buffer.position(pos + Constants.Packet.HEAD_MIN_LENGTH);
        //扩展头解析
        task = new ResponseTask(packageIndex);
        if (headLength > Constants.Packet.HEAD_MIN_LENGTH) {
            byte[] headExpand = new byte[headLength - Constants.Packet.HEAD_MIN_LENGTH];
            buffer.get(headExpand);
        }
        if (buffer.remaining() < Constants.Packet.DATA_HEAD_MIN_LENGTH) {
            throw new ProtocolException("packet too short");
        }
        task.setCmdIndex(buffer.getInt());
        buffer.get();//priority
        task.setCmdType(buffer.get());
        // Masking makes the short unsigned: 0xFFFF reads as 65535, not -1.
        task.setCmdCode(buffer.getShort() & 0xffff);
        task.setState(buffer.get());
        task.setEncodeType(buffer.get());
        byte paramsOffset = buffer.get();
        //指令extends解析
        if (paramsOffset > Constants.Packet.DATA_HEAD_MIN_LENGTH) {
            if (paramsOffset - Constants.Packet.DATA_HEAD_MIN_LENGTH > buffer.remaining()) {
                throw new ProtocolException("invalid params offset");
            }
            byte[] dataExpand = new byte[paramsOffset - Constants.Packet.DATA_HEAD_MIN_LENGTH];
            buffer.get(dataExpand);
        }
        //参数解析

        int remaining = headLength+dataLength - buffer.position()+pos;
        // remaining is what is left of this packet, headLength + dataLength minus bytes read since
        // pos; example: a 26-byte packet with no extensions leaves 26 - 22 = 4 param bytes.
        if (remaining > buffer.remaining()) {
            throw new ProtocolException("invalid packet length");
        }
        if (remaining > 0) {
            byte params[] = new byte[remaining];
            buffer.get(params);
            Log.d(TAG, buffer.toString());
            Log.d(TAG, "params size :" + params.length);
            Log.d(TAG, "params :" + ArrayUtils.bytes2HexString(params));
            task.setResponse(CodeUtil.UnicodeToUTF8(ByteBuffer.wrap(params)));

        }
        return  task;
    }





    /**
     * XORs length bytes starting at the current position and advances it by that many; the first
     * byte is always read, so length must be at least 1. Example: 0x12, 0x34, 0x0F give 0x12^0x34
     * = 0x26, then 0x26^0x0F = 0x29.
     */
    public static byte createCheckValue(IoBuffer data,int length){
        byte checkValue = data.get();
        for(int i=1;i<length;i++){
             checkValue^=data.get();
        }

        return checkValue;
    }


}
