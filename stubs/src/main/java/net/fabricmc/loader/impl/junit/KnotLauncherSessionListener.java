// Stand-in for part of Fabric Loader (its JUnit support), written for this project (not Fabric's code).
package net.fabricmc.loader.impl.junit;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.launch.knot.Knot;

/**
 * Boots Knot (with the mixins and preLaunch entrypoints) when a JUnit launcher session opens and
 * makes it the thread's context class loader, so test classes selected by name load through it.
 * Game dir: system property {@code departed.gameDir}, else {@code target/test-run}; emptied on first boot.
 */
public final class KnotLauncherSessionListener implements LauncherSessionListener {
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        Path gameDir = Paths.get(System.getProperty("departed.gameDir", "target/test-run")).toAbsolutePath().normalize();
        if (!FabricLoaderImpl.isBooted()) clean(gameDir);
        ClassLoader knot = Knot.boot(gameDir, new String[] {"--gameDir", gameDir.toString()});
        Thread.currentThread().setContextClassLoader(knot);
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }

    private static void clean(Path dir) {
        try {
            if (Files.exists(dir)) {
                try (Stream<Path> all = Files.walk(dir)) {
                    for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
                }
            }
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
