package com.fenmeria.zhengxi.buffer;

/**
 * A byte array with a position and a limit. A new buffer's limit is its capacity.
 */
public class IoBuffer {
    private byte[] data;
    private int position;
    private int limit;

    private IoBuffer(int capacity) {
        data = new byte[capacity];
        limit = capacity;
    }

    public static IoBuffer allocate(int capacity) {
        return new IoBuffer(capacity);
    }

    /**
     * Copies src from its first byte up to its limit, as ReadRunnable counts it.
     */
    public IoBuffer put(IoBuffer src) {
        System.arraycopy(src.data, 0, data, position, src.limit);
        position += src.limit;
        return this;
    }

    public IoBuffer put(byte b) {
        data[position++] = b;
        return this;
    }

    public byte[] array() {
        return data;
    }

    public int position() {
        return position;
    }

    public IoBuffer position(int newPosition) {
        position = newPosition;
        return this;
    }

    public int limit() {
        return limit;
    }

    public IoBuffer clear() {
        position = 0;
        limit = data.length;
        return this;
    }
}
