package net.minecraft;

/** Stand-in for Minecraft's FilledMapItem: a map stack shows the world's map state of its map id. */
public class class_1806 extends class_1792 {
    /** getMapState */
    public static class_22 method_8001(class_1799 stack, class_638 world) {
        Integer id = stack.method_58694(class_9334.MAP_ID);
        return id == null || world == null ? null : world.maps.get(id);
    }
}
