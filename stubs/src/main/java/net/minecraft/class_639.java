package net.minecraft;

/** Stand-in for Minecraft's ServerAddress: host and port (25565 by default). */
public record class_639(String host, int port) {
    /** parse */
    public static class_639 method_2950(String address) {
        String a = address.trim();
        int colon = a.lastIndexOf(':');
        if (colon > 0 && a.indexOf(':') == colon) {
            try {
                return new class_639(a.substring(0, colon), Integer.parseInt(a.substring(colon + 1)));
            } catch (NumberFormatException ignored) {
                // not a port
            }
        }
        return new class_639(a, 25565);
    }
}
