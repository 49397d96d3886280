package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's ClientWorld: its dimension and the biome at each block (plains where none is set). */
public class class_638 {
    private static final class_6880<class_1959> PLAINS = class_6880.of(class_5321.of(class_2960.method_60655("minecraft", "plains")), new class_1959());
    private final class_5321<class_638> dimension;
    private final Map<class_2338, class_6880<class_1959>> biomes = new HashMap<>();
    /** The map states known to the client, by map id. */
    public final Map<Integer, class_22> maps = new HashMap<>();

    private long time;

    public class_638(class_5321<class_638> dimension) { this.dimension = dimension; }

    /** getRegistryKey: the dimension's key. */
    public class_5321<class_638> method_27983() { return dimension; }

    /** getBiome */
    public class_6880<class_1959> method_23753(class_2338 pos) { return biomes.getOrDefault(pos, PLAINS); }

    public void setBiome(class_2338 pos, class_6880<class_1959> biome) { biomes.put(pos, biome); }

    /** getTime: the ticks the world has run. */
    public long method_75260() { return time; }

    public void tick() { time++; }

    /** disconnect: closes the client's connection. */
    public void method_8525(class_2561 reason) {
        class_310 mc = class_310.method_1551();
        class_634 handler = mc.method_1562();
        if (handler != null) handler.onDisconnected(mc);
    }
}
