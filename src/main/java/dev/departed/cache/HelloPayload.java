/*
 * Bundles this mod's version, the id of each loaded mod and the tier from SpecsTuner into one
 * packet under the id departed:hello. current() gathers the values, and CODEC writes them as
 * version, mod list, tier, rebuilding the record in the same order.
 */
package dev.departed.cache;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client to server: mod version, installed mod ids and the hardware tier.
 */
public record HelloPayload(String version, List<String> mods, String tier) implements class_8710
{
    public static final class_8710.class_9154<HelloPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("departed", "hello"));

    public static final class_9139<class_9129, HelloPayload> CODEC =
            class_9139.method_56436(class_9135.field_48554, HelloPayload::version,
                    class_9135.field_48554.method_56433(class_9135.method_58000(1024)), HelloPayload::mods,
                    class_9135.field_48554, HelloPayload::tier, HelloPayload::new);

    public static HelloPayload current()
    {
        // Falls back to "unknown" when no mod with id "departed" is loaded.
        String version = FabricLoader.getInstance().getModContainer("departed")
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("unknown");

        List<String> mods = new ArrayList<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            mods.add(mod.getMetadata().getId());
        }

        return new HelloPayload(version, mods, SpecsTuner.tier());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479()
    {
        // The networking layer uses this TYPE to match the payload to its id and CODEC.
        return TYPE;
    }
}
