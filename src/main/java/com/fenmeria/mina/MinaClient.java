package com.fenmeria.mina;

import android.util.Log;

import java.net.InetSocketAddress;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageEncoder;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * TCP client over MINA: the keep-alive filter sits next to the socket and sees raw buffers, the
 * demuxing codec turns them into messages for the handler.
 */
public class MinaClient {
    private static final String TAG = MinaClient.class.getSimpleName();
    private final NioSocketConnector connector = new NioSocketConnector();
    private final DemuxingProtocolCodecFactory codecFactory = new DemuxingProtocolCodecFactory();
    private InetSocketAddress address;

    public MinaClient() {
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactory));
    }

    public void init(String host, int port) {
        address = new InetSocketAddress(host, port);
    }

    /**
     * Sends the factory's request after interval seconds idle and closes the session when no
     * response comes within timeout seconds. forwardEvent passes idle events on to the handler.
     */
    public void setKeepAlive(KeepAliveMessageFactory factory, boolean forwardEvent, int interval, int timeout) {
        KeepAliveFilter filter = new KeepAliveFilter(factory, IdleStatus.BOTH_IDLE,
                KeepAliveRequestTimeoutHandler.CLOSE, interval, timeout);
        filter.setForwardEvent(forwardEvent);
        connector.getFilterChain().addFirst("keepAlive", filter);
    }

    public void setMessageHandler(IoHandler handler) {
        connector.setHandler(handler);
    }

    public void addCodecFactory(Class type, MessageEncoder encoder, MessageDecoder decoder) {
        codecFactory.addMessageEncoder(type, encoder);
        codecFactory.addMessageDecoder(decoder);
    }

    public void addCodecMessageEncoder(Class type, MessageEncoder encoder) {
        codecFactory.addMessageEncoder(type, encoder);
    }

    /**
     * Blocks until connected; returns null when the connection fails.
     */
    public IoSession connect() {
        ConnectFuture future = connector.connect(address);
        future.awaitUninterruptibly();
        try {
            return future.getSession();
        } catch (RuntimeIoException e) {
            Log.d(TAG, "connect failed: " + e.getMessage());
            return null;
        }
    }
}
