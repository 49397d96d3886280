// Stand-in for part of Fabric Loader (the Knot launcher's boot), written for this project (not Fabric's code).
package net.fabricmc.loader.impl.launch.knot;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.impl.FabricLoaderImpl;

/**
 * Boots the loader once per JVM: the Knot class loader (class path + {@code <gameDir>/mods/*.jar}
 * holding a fabric.mod.json), the mod list, Mixin (with MixinExtras) and the preLaunch entrypoints.
 */
public final class Knot {
    private static final Logger LOGGER = LoggerFactory.getLogger("Knot");
    static volatile KnotClassLoader classLoader;
    private static RuntimeException bootFailure;

    private Knot() {
    }

    /**
     * Boots everything short of the game's main class and returns the Knot class loader (also made
     * the thread's context class loader). Later calls return the same loader and ignore their arguments.
     */
    public static synchronized ClassLoader boot(Path gameDir, String[] args) {
        if (bootFailure != null) throw new IllegalStateException("Knot failed to boot earlier", bootFailure);
        if (FabricLoaderImpl.isBooted()) {
            if (!FabricLoaderImpl.get().getGameDir().equals(gameDir.toAbsolutePath().normalize())) {
                LOGGER.warn("Knot is already booted with game dir {}; ignoring {}", FabricLoaderImpl.get().getGameDir(), gameDir);
            }
            return classLoader;
        }
        try {
            return doBoot(gameDir.toAbsolutePath().normalize(), args);
        } catch (RuntimeException | Error e) {
            bootFailure = e instanceof RuntimeException re ? re : new RuntimeException(e);
            throw e;
        }
    }

    /** The Knot class loader, or null before {@link #boot}. */
    public static ClassLoader getClassLoader() {
        return classLoader;
    }

    static boolean isLoaded(String className) {
        KnotClassLoader l = classLoader;
        return l != null && l.isClassLoaded(className);
    }

    private static ClassLoader doBoot(Path gameDir, String[] args) {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty() && Files.exists(Paths.get(entry))) urls.add(toUrl(Paths.get(entry)));
        }
        // Only jars lying directly in mods that hold a fabric.mod.json are added, and jars nested
        // inside them are never opened, unlike Fabric Loader, which also loads jar-in-jar mods.
        for (Path jar : modJars(gameDir.resolve("mods"))) urls.add(toUrl(jar));
        KnotClassLoader loader = new KnotClassLoader(urls.toArray(new URL[0]), Knot.class.getClassLoader());
        classLoader = loader;

        FabricLoaderImpl fabric = FabricLoaderImpl.create(gameDir, args, loader);
        bootMixin(loader, fabric.getMixinConfigs());
        Thread.currentThread().setContextClassLoader(loader);
        fabric.invokeEntrypoints("preLaunch", PreLaunchEntrypoint.class, PreLaunchEntrypoint::onPreLaunch);
        return loader;
    }

    private static void bootMixin(KnotClassLoader loader, List<String> configs) {
        if (System.getProperty("mixin.service") == null) System.setProperty("mixin.service", MixinServiceKnot.class.getName());
        MixinBootstrap.init();
        // The side is always CLIENT in this stub, even under a server launch, whereas Fabric
        // Loader sets Mixin's side from the environment it was launched for.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        if (MixinServiceKnot.transformerFactory == null) throw new IllegalStateException("Mixin offered no transformer factory");
        IMixinTransformer transformer = MixinServiceKnot.transformerFactory.createTransformer();
        loader.setTransformer(transformer);
        MixinExtrasBootstrap.init();   // needs the transformer to exist
        for (String config : configs) Mixins.addConfiguration(config);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to its DEFAULT phase", e);
        }
        LOGGER.info("Mixin ready with configs {}", configs);
    }

    private static List<Path> modJars(Path modsDir) {
        if (!Files.isDirectory(modsDir)) return List.of();
        try (Stream<Path> files = Files.list(modsDir)) {
            return files.filter(p -> p.getFileName().toString().endsWith(".jar") && Files.isRegularFile(p))
                    .filter(Knot::hasModJson).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean hasModJson(Path jar) {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            return zip.getEntry("fabric.mod.json") != null;
        } catch (IOException e) {
            LOGGER.warn("Skipping unreadable jar {}: {}", jar, e.toString());
            return false;
        }
    }

    private static URL toUrl(Path p) {
        try {
            return p.toAbsolutePath().toUri().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
