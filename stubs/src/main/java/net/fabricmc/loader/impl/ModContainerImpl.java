// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

/** One loaded mod: its container, metadata and origin in one object. */
public final class ModContainerImpl implements ModContainer, ModMetadata, ModOrigin {
    private final String id, name;
    private final Version version;
    private final List<Path> paths;   // empty: a built-in mod with no jar
    final Map<String, List<String>> entrypoints;
    final List<String> mixins;

    ModContainerImpl(String id, String name, String version, List<Path> paths,
                     Map<String, List<String>> entrypoints, List<String> mixins) {
        this.id = id;
        this.name = name;
        this.version = VersionImpl.lenient(version);
        this.paths = List.copyOf(paths);
        this.entrypoints = Map.copyOf(entrypoints);
        this.mixins = List.copyOf(mixins);
    }

    @Override public ModMetadata getMetadata() { return this; }
    @Override public ModOrigin getOrigin() { return this; }
    /**
     * Always empty, and getKind below never gives NESTED, so no mod counts as bundled in another;
     * Fabric Loader gives the enclosing mod for a jar-in-jar mod.
     */
    @Override public Optional<ModContainer> getContainingMod() { return Optional.empty(); }
    @Override public String getId() { return id; }
    @Override public String getName() { return name; }
    @Override public Version getVersion() { return version; }
    @Override public Kind getKind() { return paths.isEmpty() ? Kind.UNKNOWN : Kind.PATH; }
    @Override public List<Path> getPaths() { return paths; }

    @Override
    public String toString() {
        return id + " " + version.getFriendlyString() + (paths.isEmpty() ? "" : " from " + paths.get(0));
    }
}
