package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Stand-in for Minecraft's ResourcePackManager over the run folder's resourcepacks/, with the built-in "vanilla" pack. */
public class class_3283 {
    /** The resource pack format of this game version. */
    public static final int PACK_FORMAT = 75;
    private final Path dir;
    private final Map<String, class_3288> profiles = new LinkedHashMap<>();
    private final List<class_3288> enabled = new ArrayList<>();

    public class_3283(Path dir) { this.dir = dir; }

    /** scanPacks: lists the packs on disk again; enabled packs that are gone are dropped. */
    public void method_14445() {
        profiles.clear();
        profiles.put("vanilla", new class_3288("vanilla", null, true, class_3281.field_14220));
        try {
            Files.createDirectories(dir);
            try (Stream<Path> s = Files.list(dir)) {
                for (Path p : s.sorted().toList()) {
                    String n = p.getFileName().toString();
                    if (Files.isDirectory(p) || n.endsWith(".zip")) {
                        profiles.put("file/" + n, new class_3288("file/" + n, p, false, compatibility(p)));
                    }
                }
            }
        } catch (Exception e) {
            class_310.LOGGER.warn("Couldn't list resource packs in {}", dir, e);
        }
        List<String> ids = method_29210().stream().toList();
        method_14447(ids);
    }

    private static class_3281 compatibility(Path pack) {
        try {
            byte[] meta = class_3288.read(pack, "pack.mcmeta");
            // A pack with no pack.mcmeta counts as compatible here, while Minecraft leaves such a
            // pack out of the list.
            if (meta == null) return class_3281.field_14220;
            int format = com.google.gson.JsonParser.parseString(new String(meta, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack").get("pack_format").getAsInt();
            return format < PACK_FORMAT ? class_3281.field_14223 : format > PACK_FORMAT ? class_3281.field_14224 : class_3281.field_14220;
        } catch (Exception e) {
            // Unreadable metadata marks the pack as too old instead of skipping it as Minecraft
            // does.
            return class_3281.field_14223;
        }
    }

    /** hasProfile */
    public boolean method_29207(String id) { return profiles.containsKey(id); }

    /** setEnabledProfiles: the required packs first, then the known ones given, in order. */
    public void method_14447(Collection<String> ids) {
        enabled.clear();
        for (class_3288 p : profiles.values()) if (p.method_14465()) enabled.add(p);
        for (String id : ids) {
            class_3288 p = profiles.get(id);
            if (p != null && !enabled.contains(p)) enabled.add(p);
        }
    }

    /** getEnabledIds */
    public Collection<String> method_29210() {
        return enabled.stream().map(class_3288::method_14463).toList();
    }

    /** getEnabledProfiles */
    public Collection<class_3288> method_14444() { return List.copyOf(enabled); }
}
