package net.minecraft;

/** Stand-in for Minecraft's TranslatableTextContent; the stand-in game shows the English text of a few keys. */
public final class class_2588 implements class_7417 {
    private static final java.util.Map<String, String> ENGLISH = java.util.Map.of(
            "menu.singleplayer", "Singleplayer", "menu.multiplayer", "Multiplayer",
            "menu.online", "Minecraft Realms", "menu.options", "Options...", "menu.quit", "Quit Game",
            "narrator.screen.title", "Title Screen");
    private final String key;

    public class_2588(String key) { this.key = key; }

    public String method_11022() { return key; }

    @Override public String asString() { return ENGLISH.getOrDefault(key, key); }
}
