/*
 * Wraps a single JSON string as the departed:manifest packet. Its codec reads and writes only that
 * string, passing 1,048,576 as the string limit.
 */
package dev.departed.cache;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Carries the manifest as JSON. */
public record ManifestPayload(String json) implements class_8710
{
    public static final class_8710.class_9154<ManifestPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("departed", "manifest"));

    public static final class_9139<class_9129, ManifestPayload> CODEC =
            class_9139.method_56434(class_9135.method_56364(1_048_576), ManifestPayload::json,
                    ManifestPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479()
    {
        return TYPE;
    }
}
