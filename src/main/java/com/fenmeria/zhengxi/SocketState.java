package com.fenmeria.zhengxi;

/**
 * Connection state event: 0 ready, 1 connecting, 2 connected (obj is the socket), 3 failed, 4 lost.
 */
public class SocketState {
    private int state;
    private Object obj;
    private int count;

    public SocketState(int state) {
        this(state, null);
    }

    public SocketState(int state, Object obj) {
        this(state, obj, 0);
    }

    /**
     * count is the number of failed attempts so far.
     */
    public SocketState(int state, Object obj, int count) {
        this.state = state;
        this.obj = obj;
        this.count = count;
    }

    public int getState() {
        return state;
    }

    public Object getObj() {
        return obj;
    }
}
