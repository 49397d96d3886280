package dev.departed.cache.update;

import java.util.ArrayList;
import java.util.List;

/**
 * Pack manifest as read from the server or the cached/default JSON.
 */
public final class ClientManifest {
    public Download mod;
    public Download shader;
    /** Managed mods, synced by PackInstaller. */
    public List<Download> mods = new ArrayList<>();
    /** patterns for client mods that must not run (see Patterns) */
    public List<String> blockedMods = new ArrayList<>();
    public List<String> shaderWhitelist = new ArrayList<>();

    public static final class Download {
        public String id;
        public String name;
        public String version;
        public String file;

        public String url;
        public String sha512;
        /** Loader identifiers for this download. */
        public List<String> loader;
    }

}
