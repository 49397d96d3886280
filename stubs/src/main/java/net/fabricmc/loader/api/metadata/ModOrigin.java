// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

/** Where a mod was loaded from. */
public interface ModOrigin {
    Kind getKind();

    /** The jar(s) or class-path directories the mod came from; empty unless the kind is PATH. */
    List<Path> getPaths();

    enum Kind { PATH, NESTED, UNKNOWN }
}
