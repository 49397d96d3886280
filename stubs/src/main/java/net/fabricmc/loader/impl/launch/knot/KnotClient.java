// Stand-in for part of Fabric Loader (the Knot client launcher), written for this project (not Fabric's code).
package net.fabricmc.loader.impl.launch.knot;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The client launcher: boots Knot with the game dir given by {@code --gameDir} (else the current
 * directory), then runs {@code net.minecraft.client.main.Main.main(args)} through Knot with the same arguments.
 */
public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) throws Throwable {
        Path gameDir = Paths.get("");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Paths.get(args[i + 1]);
        }
        ClassLoader knot = Knot.boot(gameDir, args);
        Thread.currentThread().setContextClassLoader(knot);
        Class<?> main = Class.forName("net.minecraft.client.main.Main", true, knot);
        try {
            main.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
