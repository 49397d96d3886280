// Stand-in for part of Fabric Loader (its Knot class loader), written for this project (not Fabric's code).
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child-first loader over the class path and the mod jars: it defines game, Fabric API, mod and
 * test classes itself, passing each one's bytes through the Mixin transformer. Loader, Mixin,
 * JDK and library packages are left to the parent so that there is one copy of each.
 */
public final class KnotClassLoader extends URLClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] PARENT_PACKAGES = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.mixinextras.",
            "org.objectweb.asm.", "net.fabricmc.loader.", "net.fabricmc.api.", "org.slf4j.", "com.google.gson.",
            "org.lwjgl.", "org.joml.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.surefire.",
    };

    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private volatile IMixinTransformer transformer;

    KnotClassLoader(URL[] urls, ClassLoader parent) {
        super("knot", urls, parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    boolean isClassLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    static boolean isParentPackage(String className) {
        for (String p : PARENT_PACKAGES) if (className.startsWith(p)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentPackage(name)) return getParent().loadClass(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = defineOwn(name);
            if (c == null) c = getParent().loadClass(name);   // e.g. JDK packages not listed above
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        Class<?> c = isParentPackage(name) ? null : defineOwn(name);
        if (c == null) throw new ClassNotFoundException(name);
        return c;
    }

    /** Defines {@code name} from our own URLs (or as a Mixin-generated class); null if neither has it. */
    private Class<?> defineOwn(String name) throws ClassNotFoundException {
        IMixinTransformer t = transformer;
        if (t == null) throw new IllegalStateException("Knot loaded " + name + " before Mixin was ready");
        String path = name.replace('.', '/') + ".class";
        URL url = findResource(path);
        byte[] bytes;
        if (url != null) {
            try (InputStream in = url.openStream()) {
                bytes = t.transformClassBytes(name, name, in.readAllBytes());
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        } else {
            bytes = t.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (bytes == null) return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
            try {
                definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
            } catch (IllegalArgumentException alreadyDefined) {
                // another thread won
            }
        }
        return defineClass(name, bytes, 0, bytes.length, url == null ? null : domainOf(url, path));
    }

    /** One protection domain per class-path entry, whose code source is that jar or directory. */
    private ProtectionDomain domainOf(URL url, String path) {
        String s = url.toString();
        String root = s.startsWith("jar:") ? s.substring(4, s.lastIndexOf("!/")) : s.substring(0, s.length() - path.length());
        return domains.computeIfAbsent(root, r -> {
            try {
                return new ProtectionDomain(new CodeSource(new URL(r), (Certificate[]) null), null, this, null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Bytes of a class as stored (untransformed), from our URLs or else the parent; null if none. */
    byte[] getRawClassBytes(String name) throws IOException {
        String path = name.replace('.', '/') + ".class";
        URL url = isParentPackage(name) ? null : findResource(path);
        if (url == null) url = getParent().getResource(path);
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    // Resources: our own URLs first, then the parent's (for JDK resources); no duplicates.

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Map<String, URL> all = new LinkedHashMap<>();
        for (URL u : Collections.list(findResources(name))) all.putIfAbsent(u.toString(), u);
        for (URL u : Collections.list(getParent().getResources(name))) all.putIfAbsent(u.toString(), u);
        return Collections.enumeration(all.values());
    }
}
