// Stand-in for part of Fabric Loader (its game hooks), written for this project (not Fabric's code).
package net.fabricmc.loader.impl.game.minecraft;

import java.io.File;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

/** Called by the game itself. */
public final class Hooks {
    private Hooks() {
    }

    /** From the client's constructor: runs every mod's "client" entrypoints; failures are logged and rethrown. */
    public static void startClient(File runDir, Object gameInstance) {
        FabricLoaderImpl.get().invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
    }
}
