// Stand-in for the Iris shader mod's main class: its config (config/iris.properties) and the shader pack in use.
package net.irisshaders.iris;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.shaderpack.discovery.ShaderpackDirectoryManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Iris implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Iris");
    private static final Properties config = new Properties();
    private static String currentPackName;
    /** The bytes of the pack in use, as read from disk. */
    public static byte[] packData;
    public static int reloads;

    @Override
    public void onInitializeClient() {
        loadConfig();
        loadShaderpack();
    }

    public static ShaderpackDirectoryManager getShaderpacksDirectoryManager() {
        return new ShaderpackDirectoryManager(FabricLoader.getInstance().getGameDir().resolve("shaderpacks"));
    }

    public static boolean isPackInUseQuick() { return currentPackName != null; }

    public static String getCurrentPackName() { return currentPackName; }

    /** Re-reads the config and the selected pack from disk. */
    public static void reload() {
        reloads++;
        loadConfig();
        loadShaderpack();
    }

    /** Sets enableShaders and saves the config. */
    public static void setShadersEnabled(boolean enabled) {
        config.setProperty("enableShaders", Boolean.toString(enabled));
        try (Writer w = Files.newBufferedWriter(configFile())) {
            config.store(w, "This file stores configuration options for Iris");
        } catch (IOException e) {
            LOGGER.error("Failed to save the config", e);
        }
    }

    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("iris.properties");
    }

    private static void loadConfig() {
        config.clear();
        if (!Files.exists(configFile())) return;
        try (Reader r = Files.newBufferedReader(configFile())) {
            config.load(r);
        } catch (IOException e) {
            LOGGER.error("Failed to load the config", e);
        }
    }

    private static void loadShaderpack() {
        currentPackName = null;
        packData = null;
        String name = config.getProperty("shaderPack", "");
        if (Boolean.parseBoolean(config.getProperty("enableShaders", "true")) && !name.isBlank()) loadExternalShaderpack(name);
    }

    private static boolean loadExternalShaderpack(String name) {
        Path pack = FabricLoader.getInstance().getGameDir().resolve("shaderpacks").resolve(name);
        try {
            // This stub only reads the raw bytes, with an empty array for a folder; real Iris
            // parses the pack's shader files.
            packData = Files.isDirectory(pack) ? new byte[0] : Files.readAllBytes(pack);
        } catch (IOException e) {
            LOGGER.error("Failed to load the shader pack {}", name, e);
            return false;
        }
        currentPackName = name;
        LOGGER.info("Using shader pack: {}", name);
        return true;
    }
}
