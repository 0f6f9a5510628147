/*
 * Decodes inbound frames for an Apache MINA demultiplexing codec. decodable runs first:
 * messageComplete skips any bytes before the frame marker, stores their count in errorDataLength,
 * and checks the header lengths against what has arrived. decode then reads that same field, so it
 * relies on decodable having just run on the same buffer and on the position being back where
 * decodable started. When there is leading junk, decode only consumes and logs those bytes.
 * Otherwise decodeTask checks the header's XOR value and turns the frame into a ResponseTask that
 * is passed downstream.
 */
package com.renrifen.smartlock.service;

import android.util.Log;

import com.fenmeria.zhengxi.Utils.ArrayUtils;
import com.renrifen.smartlock.Utils.CodeUtil;
import com.renrifen.smartlock.core.Constants;
import com.renrifen.smartlock.task.ResponseTask;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderAdapter;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class ToLinkMessageDecoder extends MessageDecoderAdapter {
    private static final String TAG = ToLinkMessageDecoder.class.getSimpleName();

    /**
     * Count of bytes found before the frame marker by the last messageComplete call; it is reset
     * to 0 on each call and read by decode.
     */
    private int errorDataLength;

    @Override
    public MessageDecoderResult decodable(final IoSession session, final IoBuffer in) {
        MessageDecoderResult result;
        // Any exception becomes NOT_OK rather than propagating, including a buffer underflow when
        // the data ends before a marker is found.
        try {
            result = messageComplete(in);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = MessageDecoderResult.NOT_OK;
        }
        return result;
    }

    @Override
    public MessageDecoderResult decode(final IoSession session, final IoBuffer in, final ProtocolDecoderOutput out) throws Exception {
        // Only the junk bytes are consumed here; the frame that follows them stays in the buffer.
        if (errorDataLength > 0) {
            byte[] errorData = new byte[errorDataLength];
            in.get(errorData);
            Log.d(TAG, "error data:" + ArrayUtils.bytes2HexString(errorData));
        } else {
            Log.d(TAG, "task buffer :" + in.toString());
            ResponseTask task = decodeTask(in);
            // A null task means the header check value did not match; the frame bytes were already
            // consumed, so nothing is passed on.
            if (task != null)
                out.write(task);
            Log.e("ToLinkMessageDecoder", "decode:" + task);
        }
        Log.d(TAG, "OK :  :" + in.toString());
        return MessageDecoderResult.OK;
    }

    private ResponseTask decodeTask(final IoBuffer ioBuffer) {
        int pos = ioBuffer.position();
        // Skips the marker byte; the four-byte field after the data length is read only to move
        // past it.
        ioBuffer.get();
        byte headLength = ioBuffer.get();    //head length
        int dataLength = ioBuffer.getInt();  //data length
        int md5sum = ioBuffer.getInt();

        // The check value is the last byte of the head, for example at pos + 11 when headLength is
        // 12; createCheckValue XORs the 11 bytes before it starting at pos, so the position is
        // rewound first.
        byte checkValue = ioBuffer.get(pos + headLength - 1); //  check value position
        ioBuffer.position(pos);
        ResponseTask responseTask = null;
        //  check value
        if (checkValue != createCheckValue(ioBuffer, headLength - 1)) {
            // On a mismatch the whole frame, headLength + dataLength bytes from the marker, is
            // dropped so the next decode starts after it.
            ioBuffer.position(pos);
            byte[] errorData = new byte[headLength + dataLength];
            ioBuffer.get(errorData);
            Log.d(TAG, "Check error data : " + ArrayUtils.bytes2HexString(errorData));
        } else {
            // Moves past the fixed head; any head extension bytes beyond HEAD_MIN_LENGTH are read
            // and discarded below.
            ioBuffer.position(pos + Constants.Packet.HEAD_MIN_LENGTH);
            responseTask = new ResponseTask();
            if (headLength > Constants.Packet.HEAD_MIN_LENGTH) { //  Expand operation
                byte[] headExpand = new byte[headLength - Constants.Packet.HEAD_MIN_LENGTH];
                ioBuffer.get(headExpand);
            }
            responseTask.setCmdIndex(ioBuffer.getInt());
            // The fixed data header is a four-byte index, one skipped byte, type, two-byte code,
            // state, encode type and params offset, 11 bytes in all.
            ioBuffer.get();
            responseTask.setCmdType(ioBuffer.get());
            responseTask.setCmdCode(ioBuffer.getShort());
            responseTask.setState(ioBuffer.get());
            responseTask.setEncodeType(ioBuffer.get());
            byte paramsOffset = ioBuffer.get();

            // paramsOffset gives the data header length; bytes past DATA_HEAD_MIN_LENGTH are
            // skipped so the params start at that offset.
            if (paramsOffset > Constants.Packet.DATA_HEAD_MIN_LENGTH) {
                byte[] dataExpand = new byte[paramsOffset - Constants.Packet.DATA_HEAD_MIN_LENGTH];
                ioBuffer.get(dataExpand);
            }
            // Bytes left to the end of the frame: with pos 0, headLength 12, dataLength 30 and
            // position 23 after the data header, 19 parameter bytes remain.
            int remaining = headLength + dataLength - ioBuffer.position() + pos;
            if (remaining > 0) {
                byte[] params = new byte[remaining];
                ioBuffer.get(params);
                Log.d(TAG, ioBuffer.toString());
                Log.d(TAG, "params size :" + params.length);
                responseTask.setResponse(CodeUtil.UnicodeToUTF8(ByteBuffer.wrap(params)));

                Log.d(TAG, "params :" + responseTask.getResponse());
            }
        }
        return responseTask;

    }

    private MessageDecoderResult messageComplete(final IoBuffer in) throws Exception {
        // Taken before scanning; because the junk case returns early, this counts from the marker,
        // the same start that headLength + dataLength measures from.
        int length = in.remaining();            //  Considering the length of the unpacked length
        MessageDecoderResult result = MessageDecoderResult.OK;
        errorDataLength = 0;
        // skip bytes until the 0xFF frame start marker
        while (in.get() != Constants.Packet.HEAD_FLAG) {
            errorDataLength++;
        }
        if (errorDataLength > 0) {
            Log.d(TAG, "Error Data Length :" + errorDataLength);
            result = MessageDecoderResult.OK;
        } else if (in.remaining() < 5) {
            result = MessageDecoderResult.NEED_DATA;
        } else {
            int headLength = in.get();
            int dataLength = in.getInt();
            // Summing as a long keeps a large dataLength from wrapping to a negative total that
            // would pass the size check below.
            if (headLength < Constants.Packet.HEAD_MIN_LENGTH || dataLength < 0 || (long) headLength + dataLength > Integer.MAX_VALUE) {
                Log.d(TAG, "invalid length head:" + headLength + " data:" + dataLength);
                result = MessageDecoderResult.NOT_OK;
            } else {
                int all = headLength + dataLength;
                // all includes the marker byte, as length does; for example, a 42-byte frame with
                // only 30 bytes arrived gives NEED_DATA.
                if (all > length) {
                    result = MessageDecoderResult.NEED_DATA;
                }
                Log.d(TAG, "all length" + all);
                Log.d(TAG, "remaining length" + length);
            }
        }
        return result;
    }

    /**
     * check value XOR
     *
     * @param length loop length
     */
    public static byte createCheckValue(IoBuffer data, int length) {
        byte checkValue = data.get();
        for (int i = 1; i < length; i++) {
            checkValue ^= data.get();
        }
        return checkValue;
    }

}
