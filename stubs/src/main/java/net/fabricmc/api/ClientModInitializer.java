// Stand-in for part of Fabric Loader, written for this project (not Fabric's code).
package net.fabricmc.api;

/** A mod's "client" entrypoint: run once the game client exists. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
