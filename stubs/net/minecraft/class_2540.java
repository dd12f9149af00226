/* Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): the Netty reads and writes used. */
package net.minecraft;

import java.nio.ByteBuffer;

/**
 * Needs flip() between writing and reading, unlike Netty's ByteBuf, which keeps separate reader
 * and writer indices.
 */
public class class_2540 {
    private ByteBuffer buf = ByteBuffer.allocate(128);

    private ByteBuffer room(int n) {
        if (buf.remaining() < n) buf = ByteBuffer.allocate(buf.capacity() * 2 + n).put(buf.flip());
        return buf;
    }

    /** Switches from writing to reading. */
    public class_2540 flip() { buf.flip(); return this; }

    public class_2540 writeInt(int v) { room(4).putInt(v); return this; }
    public class_2540 writeLong(long v) { room(8).putLong(v); return this; }
    public class_2540 writeFloat(float v) { room(4).putFloat(v); return this; }
    public class_2540 writeDouble(double v) { room(8).putDouble(v); return this; }
    public int readInt() { return buf.getInt(); }
    public long readLong() { return buf.getLong(); }
    public float readFloat() { return buf.getFloat(); }
    public double readDouble() { return buf.getDouble(); }
}
