package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's PacketCodecs: the basic codecs payloads are built from. */
public final class class_9135 {
    private class_9135() {}

    /** STRING, at most 32767 characters */
    public static final class_9139<class_2540, String> field_48554 = method_56364(32767);

    /** VAR_INT */
    public static final class_9139<class_2540, Integer> field_48550 = class_9139.of(
            (buf, v) -> { buf.writeVarInt(v); return null; }, class_2540::readVarInt);

    /** string(maxLength) */
    public static class_9139<class_2540, String> method_56364(int maxLength) {
        return class_9139.of((buf, v) -> { buf.writeString(v, maxLength); return null; },
                buf -> buf.readString(maxLength));
    }

    /** byteArray(maxLength) */
    public static class_9139<class_2540, byte[]> method_56895(int maxLength) {
        return class_9139.of((buf, v) -> {
            // Too long input throws IllegalArgumentException on encode and IllegalStateException
            // on decode in this stub, where the game throws Netty's EncoderException and
            // DecoderException.
            if (v.length > maxLength) throw new IllegalArgumentException("ByteArray too big (" + v.length + " > " + maxLength + ")");
            buf.writeVarInt(v.length);
            buf.writeBytes(v);
            return null;
        }, buf -> {
            int n = buf.readVarInt();
            if (n > maxLength) throw new IllegalStateException("ByteArray too big (" + n + " > " + maxLength + ")");
            return buf.readBytes(n);
        });
    }

    /** toList(maxLength): a length-prefixed list of the wrapped codec's values. */
    public static <B extends class_2540, V> class_9139.class_9140<B, V, List<V>> method_58000(int maxLength) {
        // The list codec uses the same exception types as the byte array codec, unlike the game.
        return element -> class_9139.of((buf, list) -> {
            if (list.size() > maxLength) throw new IllegalArgumentException("List too big (" + list.size() + " > " + maxLength + ")");
            buf.writeVarInt(list.size());
            for (V v : list) element.encode(buf, v);
            return null;
        }, buf -> {
            int n = buf.readVarInt();
            if (n > maxLength) throw new IllegalStateException("List too big (" + n + " > " + maxLength + ")");
            List<V> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(element.decode(buf));
            return out;
        });
    }
}
