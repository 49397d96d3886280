// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.loader.api.entrypoint;

/** A mod's "preLaunch" entrypoint: run before the game's main class is loaded. */
@FunctionalInterface
public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
