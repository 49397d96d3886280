// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/** What mods may ask the loader. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.get();
    }

    /** {@code <gameDir>/config}, created if missing. */
    Path getConfigDir();

    Path getGameDir();

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    boolean isModLoaded(String id);

    /** The arguments the game was launched with; sanitized drops session secrets. */
    String[] getLaunchArguments(boolean sanitize);

    /** New-or-cached instances of every mod's entrypoints under {@code key}, in mod order. */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
