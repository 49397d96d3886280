// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.loader.api;

import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public interface ModContainer {
    ModMetadata getMetadata();

    ModOrigin getOrigin();

    /** The mod whose jar nests this one; always empty here (no jar-in-jar). */
    Optional<ModContainer> getContainingMod();
}
