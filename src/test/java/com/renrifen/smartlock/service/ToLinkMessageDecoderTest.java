/*
 * Checks that ToLinkMessageDecoder, run inside MINA's DemuxingProtocolDecoder, rebuilds
 * ResponseTasks from bytes that arrive in arbitrary pieces. The cases are a frame split over
 * reads, two frames in one read, and a corrupted frame followed by a good one. Frames are built
 * with ProtocolTransfer.encodeData, so encoding and decoding are checked against each other. Every
 * decoded message is collected in tasks by the out writer. ProtocolTransfer.decoder is also
 * checked on two packets lying back to back in one buffer.
 */
package com.renrifen.smartlock.service;

import static org.junit.Assert.assertEquals;

import com.renrifen.smartlock.ProtocolTransfer;
import com.renrifen.smartlock.Utils.CodeUtil;
import com.renrifen.smartlock.task.ResponseTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.DemuxingProtocolDecoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToLinkMessageDecoderTest {
    private final DemuxingProtocolDecoder decoder = new DemuxingProtocolDecoder();
    private final IoSession session = new DummySession();
    private final List<ResponseTask> tasks = new ArrayList<>();
    /**
     * Collects each decoded message; flush does nothing because writes land in the list at once.
     */
    private final ProtocolDecoderOutput out = new ProtocolDecoderOutput() {
        @Override
        public void write(Object message) {
            tasks.add((ResponseTask) message);
        }

        @Override
        public void flush(IoFilter.NextFilter nextFilter, IoSession session) {
        }
    };

    {
        decoder.addMessageDecoder(new ToLinkMessageDecoder());
        // Turned off so leftover bytes are kept between decode calls even though DummySession's
        // transport does not report fragmentation.
        decoder.setTransportMetadataFragmentation(false);
    }

    private static byte[] frame(int code, String text) {
        // Frames the text under the given command code; every frame uses the same 7.
        return ProtocolTransfer.encodeData(CodeUtil.UTF8ToUnicode(text), 7, code).array();
    }

    private void read(byte[] all, int from, int to) throws Exception {
        // Each call hands the decoder a fresh copy of all[from, to), as one socket read would.
        decoder.decode(session, IoBuffer.wrap(Arrays.copyOfRange(all, from, to)), out);
    }

    @Test
    public void joinsFramesSplitAcrossReadsAndSeparatesFramesInOneRead() throws Exception {
        byte[] a = frame(4097, "1\b13800000000");
        byte[] b = frame(32769, "");
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);

        read(both, 0, 3);
        // After 3 bytes, this read brings the rest of a and the first 15 bytes of b. Frame a
        // completes while b stays partial, so exactly one task exists until the last read.
        read(both, 3, a.length + 15);
        assertEquals(1, tasks.size());
        read(both, a.length + 15, both.length);

        assertEquals(2, tasks.size());
        assertEquals(4097, tasks.get(0).getCmdCode());
        assertEquals("1\b13800000000", tasks.get(0).getResponse());
        // Compared on its low 16 bits, so a code read back as the signed short -32767 still
        // matches 32769.
        assertEquals(32769, tasks.get(1).getCmdCode() & 0xffff);
    }

    @Test
    public void dropsFrameWithBadChecksumAndKeepsTheNext() throws Exception {
        byte[] bad = frame(8200, "SN0001\b1");
        // Flipping the lowest bit of byte 10 spoils the bad frame's checksum.
        bad[10] ^= 1;
        byte[] good = frame(8203, "SN0001\b80");
        byte[] both = new byte[bad.length + good.length];
        System.arraycopy(bad, 0, both, 0, bad.length);
        System.arraycopy(good, 0, both, bad.length, good.length);

        read(both, 0, both.length);

        // Only the good frame comes out; dropping the bad one does not take the next frame with
        // it.
        assertEquals(1, tasks.size());
        assertEquals(8203, tasks.get(0).getCmdCode());
    }

    @Test
    public void protocolTransferReadsAPacketThatFollowsAnother() throws Exception {
        byte[] a = frame(4097, "1");
        byte[] b = frame(8203, "SN0001\b80");
        // Both packets go into one flipped buffer, so the first decoder call must leave the
        // position at the start of the second.
        IoBuffer both = IoBuffer.allocate(a.length + b.length).put(a).put(b).flip();

        assertEquals(4097, ProtocolTransfer.decoder(both).getCmdCode());
        ResponseTask second = ProtocolTransfer.decoder(both);
        assertEquals(8203, second.getCmdCode());
        assertEquals("SN0001\b80", second.getResponse());
    }
}
