// Stand-in for Iris's public API (v0): its config switch for shaders.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private final Config config = new Config();

    public static IrisApi getInstance() { return INSTANCE; }

    public Config getConfig() { return config; }

    public static final class Config {
        /** Saves the switch and reloads, which unloads the pack when shaders are off. */
        public void setShadersEnabledAndApply(boolean enabled) {
            Iris.setShadersEnabled(enabled);
            Iris.reload();
        }
    }
}
