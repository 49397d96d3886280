package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Stand-in for Minecraft's PacketByteBuf: a growable byte buffer with var-ints and strings. */
public class class_2540 {
    private byte[] data;
    private int readIndex;
    private int writeIndex;

    public class_2540() { this(new byte[64], 0); }

    public class_2540(byte[] bytes) { this(bytes.clone(), bytes.length); }

    private class_2540(byte[] data, int written) {
        this.data = data;
        this.writeIndex = written;
    }

    public byte[] toByteArray() { return Arrays.copyOf(data, writeIndex); }

    public int readableBytes() { return writeIndex - readIndex; }

    public void writeByte(int b) {
        if (writeIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writeIndex++] = (byte) b;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return data[readIndex++];
    }

    public void writeBytes(byte[] bytes) { for (byte b : bytes) writeByte(b); }

    public byte[] readBytes(int n) {
        if (n < 0 || n > readableBytes()) throw new IndexOutOfBoundsException("need " + n + " bytes, have " + readableBytes());
        byte[] out = Arrays.copyOfRange(data, readIndex, readIndex + n);
        readIndex += n;
        return out;
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /**
     * An over-long string throws IllegalArgumentException here, where Minecraft's buffer throws
     * Netty's EncoderException.
     */
    public void writeString(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
    }

    /**
     * Oversized input throws IllegalStateException rather than Minecraft's DecoderException, and a
     * negative length is not rejected first: it passes the size check and then fails in readBytes
     * with IndexOutOfBoundsException.
     */
    public String readString(int maxLength) {
        int n = readVarInt();
        if (n > maxLength * 3) throw new IllegalStateException("String too big (" + n + " bytes)");
        String s = new String(readBytes(n), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too big (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
