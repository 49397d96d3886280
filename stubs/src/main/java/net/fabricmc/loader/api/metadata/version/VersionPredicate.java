// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.loader.api.metadata.version;

import java.util.function.Predicate;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.impl.VersionImpl;

/**
 * A version range as written in fabric.mod.json "depends": {@code *}, {@code 1.2.x},
 * {@code =1.2.3}, {@code >=}, {@code >}, {@code <=}, {@code <}, {@code ^1.2.3} (same major),
 * {@code ~1.2.3} (same major.minor); several space-separated terms must all hold.
 */
public interface VersionPredicate extends Predicate<Version> {
    @Override
    boolean test(Version version);

    static VersionPredicate parse(String predicate) throws VersionParsingException {
        return VersionImpl.parsePredicate(predicate);
    }
}
