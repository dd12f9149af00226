/* Stand-in for Minecraft 1.20.1's FriendlyByteBuf (net.minecraft.network.FriendlyByteBuf): a growable byte buffer, Netty's read/write names. */
package net.minecraft.network;

import java.nio.ByteBuffer;

public class FriendlyByteBuf {

    private ByteBuffer buf = ByteBuffer.allocate(64);
    private int readAt;

    private ByteBuffer room(int n) {
        if (buf.remaining() < n) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buf.capacity() * 2, buf.position() + n));
            buf.flip();
            bigger.put(buf);
            buf = bigger;
        }
        return buf;
    }

    public FriendlyByteBuf writeInt(int v) {
        room(4).putInt(v);
        return this;
    }

    public FriendlyByteBuf writeLong(long v) {
        room(8).putLong(v);
        return this;
    }

    public FriendlyByteBuf writeFloat(float v) {
        room(4).putFloat(v);
        return this;
    }

    public FriendlyByteBuf writeDouble(double v) {
        room(8).putDouble(v);
        return this;
    }

    /**
     * Reads check only the buffer's capacity, so reading past the written bytes gives zeros where
     * Netty throws IndexOutOfBoundsException.
     */
    public int readInt() {
        int v = buf.getInt(readAt);
        readAt += 4;
        return v;
    }

    public long readLong() {
        long v = buf.getLong(readAt);
        readAt += 8;
        return v;
    }

    public float readFloat() {
        float v = buf.getFloat(readAt);
        readAt += 4;
        return v;
    }

    public double readDouble() {
        double v = buf.getDouble(readAt);
        readAt += 8;
        return v;
    }
}
