package com.VALREVIO.ChengHao.Other;

/**
 * 定长写缓冲：按顺序写入字节，array() 取出整个缓冲
 */
public class WriteBuffer {

    private final byte[] buffer;
    private int position = 0;

    public WriteBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public void writeByte(int value) {
        buffer[position++] = (byte) value;
    }

    public void writeBytes(byte[] bytes) {
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    public byte[] array() {
        return buffer;
    }
}
