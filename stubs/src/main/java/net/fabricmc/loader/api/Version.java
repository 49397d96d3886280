// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.loader.api;

import net.fabricmc.loader.impl.VersionImpl;

/** A mod version; semantic versions compare numerically, others as plain strings. */
public interface Version extends Comparable<Version> {
    String getFriendlyString();

    static Version parse(String string) throws VersionParsingException {
        if (string == null || string.isBlank()) throw new VersionParsingException("empty version");
        return VersionImpl.lenient(string);
    }
}
