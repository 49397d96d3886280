/*
 * Connects the client mod to Fabric events. It registers the local packs, the hello/manifest
 * payload pair and server file handling, then hooks disconnect, join, incoming chat, HUD drawing
 * and the end of each client tick. On joining a non-integrated server it sends a hello and records
 * whether that server is trusted. A manifest from a trusted server goes to the updater, whose
 * callback leaves the world for the pack install screen. Each tick runs the custom keybinds, the
 * F8 panorama key, the title-screen updater notices and the pack, shader and sound upkeep.
 */
package dev.departed.cache;

import dev.departed.cache.update.DepartedUpdater;
import dev.departed.cache.update.PackInstaller;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_410;
import net.minecraft.class_442;
import net.minecraft.class_642;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepartedCache implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("departed");

    /**
     * F8 state from the previous tick, so holding the key captures once per press instead of every
     * tick.
     */
    private boolean panoramaKeyWasDown = false;
    /**
     * Never reset, so the unbinding runs at most once per game session and a later rebind by the
     * player is left alone.
     */
    private boolean advancementsKeyCleared = false;
    /**
     * Guards the incompatible-mods dialog; it is also set whenever the pack install screen opens,
     * so that dialog is never queued behind it.
     */
    private boolean blockedNoticeShown = false;
    /**
     * Set by both routes that open the pack install screen (the manifest callback and title-screen
     * polling), so that screen is opened at most once.
     */
    private boolean packScreenShown = false;

    @Override
    public void onInitializeClient() {
        /* Register the local pack resources first. */
        LocalPacks.register();

        // Pack-update protocol: a hello is sent on join, the server answers with a manifest.
        PayloadTypeRegistry.playC2S().register(HelloPayload.TYPE, HelloPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ManifestPayload.TYPE, ManifestPayload.CODEC);
        ServerFiles.register();

        // Leaving a server forgets the previous session's trust immediately. The JOIN
        // handler below sets it again only when the joined server is trusted.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            DepartedUpdater.connectedToDeparted = false;
            /* drop the previous server's tabs */
            ChatTabs.clear();
        });
        // ALLOW_GAME drops a message when the handler returns false; intercept returns true only
        // for the tab bar message, so negating it hides that one message and lets the rest
        // through.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !ChatTabs.intercept(message));
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> {
            MinimapHud.render(graphics);
            DownloadOverlay.renderHud(graphics);
        });
        ClientPlayNetworking.registerGlobalReceiver(ManifestPayload.TYPE, (payload, context) -> {
            final class_310 client = context.client();
            final class_642 server = client.method_1558();
            // A null server entry, such as in singleplayer, is rejected just like a failed trust
            // check, so the updater only ever sees manifests from trusted servers.
            if (server == null || !DepartedUpdater.isTrustedServer(server.field_3761)) {
                LOGGER.warn("[Departed] Ignoring pack manifest from untrusted server {}",
                        server != null ? server.field_3761 : "?");
                return;
            }
            // When an update is needed, leave the world and show the pack install screen.
            DepartedUpdater.onServerManifest(payload.json(), () -> client.execute(() -> leaveForUpdate(client)));
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Integrated-server singleplayer games are skipped.
            if (!client.method_1542()) {
                final class_642 server = client.method_1558();
                // Trust is computed again on every join, so together with the DISCONNECT reset it
                // always reflects the current server; the hello is sent whether the server is
                // trusted or not.
                DepartedUpdater.connectedToDeparted = server != null
                        && DepartedUpdater.isTrustedServer(server.field_3761);
                sender.sendPacket(HelloPayload.current());
            }
        });

        DepartedKeys.load();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            /* Unbind the advancements key once, as soon as the options exist. */
            if (!advancementsKeyCleared && client.field_1690 != null) {
                client.field_1690.field_1844.method_1422(
                        class_3675.field_16237);
                class_304.method_1426();
                advancementsKeyCleared = true;
            }

            // Custom-keybind poll; no-op while disconnected or in a menu.
            DepartedKeys.tick(client);

            tickPanoramaKey(client);

            /* Updater notices, shown on the title screen. */
            tickUpdaterNotices(client);

            // SpecsTuner is driven only while the current screen is a class_442.
            if (client.field_1755 instanceof class_442) {
                SpecsTuner.tickOnce(client);
            }
            /* applied every tick */
            LocalPacks.enforce(client);
            ShaderReload.tick(client);

            SfxState.tick(client);
        });

        LOGGER.info("[Departed] initialized");
    }

    /** Leaves the world and opens the pack install screen over a fresh title screen. */
    private void leaveForUpdate(final class_310 client) {
        // Both flags are set before the screen changes; tickUpdaterNotices then runs at the new
        // title screen and opens neither the pack screen again nor the mods dialog.
        packScreenShown = true;
        blockedNoticeShown = true;
        // The world is left only if one is loaded, with "Updating Departed" as the text.
        if (client.field_1687 != null) {
            client.field_1687.method_8525(class_2561.method_43470("Updating Departed"));
        }
        client.method_76795(new PackInstallScreen(new class_442()), false);
    }

    private void tickUpdaterNotices(final class_310 client) {
        // The pattern binds the screen as title, which is later passed to PackInstallScreen and is
        // reopened when "Later" is picked.
        if (!(client.field_1755 instanceof class_442 title)) {
            return;
        }
        // && binds tighter than ||, so the first clause means "an install has started and is not
        // finished"; example: total=3, finished=true, every list empty and no pending version
        // gives false.
        final boolean packWork = PackInstaller.total > 0
                && !PackInstaller.finished
                || !PackInstaller.changed.isEmpty()
                || !PackInstaller.failed.isEmpty()
                || !PackInstaller.needsNewerLoader.isEmpty()
                || DepartedUpdater.pendingUpdateVersion != null;
        // Returning here leaves blockedNoticeShown set, so once the pack screen has opened, the
        // incompatible-mods dialog is never opened from this method.
        if (!packScreenShown && packWork) {
            /* pack work gets its own screen, shown once */
            packScreenShown = true;
            blockedNoticeShown = true;
            client.method_1507(new PackInstallScreen(title));
            return;
        }
        // The dialog waits until the installer reports finished; after that it is shown once and
        // never again in this session.
        if (!blockedNoticeShown && !DepartedUpdater.blockedLoadedMods.isEmpty()
                && PackInstaller.finished) {
            /* only once the pack installer has finished */
            blockedNoticeShown = true;
            client.method_1507(new class_410(
                    yes -> {
                        // "Restart Now" restarts the game; "Later" goes back to the title screen
                        // that was showing.
                        if (yes) {
                            DepartedUpdater.restartGame(client);
                        } else {
                            client.method_1507(title);
                        }
                    },
                    class_2561.method_43470("Incompatible mods detected"),
                    class_2561.method_43470("These mods don't work with Departed "
                            + "and will be disabled when the game restarts:\n\n"
                            + String.join("\n", DepartedUpdater.blockedLoadedMods)),
                    class_2561.method_43470("Restart Now"),
                    class_2561.method_43470("Later")));
        }
    }

    /**
     * Pressing F8 in-game with no screen open captures a panorama into
     * config/departed-panorama and reports the result in chat.
     */
    private void tickPanoramaKey(class_310 client) {
        // Raw GLFW state is read on the window handle, so F8 is a fixed key and does not appear
        // among the game's key mappings.
        boolean down = GLFW.glfwGetKey(client.method_22683().method_4490(), GLFW.GLFW_KEY_F8) == GLFW.GLFW_PRESS;
        boolean fire = down && !this.panoramaKeyWasDown
                && client.field_1687 != null && client.field_1724 != null
                && client.field_1755 == null;
        // Stored before the early return, so releasing the key is recorded even on ticks that do
        // not fire.
        this.panoramaKeyWasDown = down;
        if (!fire) return;

        try {
            Path dir = FabricLoader.getInstance().getConfigDir().resolve("departed-panorama");
            // If the directory cannot be created, the exception skips the capture and the catch
            // below reports the failure.
            Files.createDirectories(dir);
            client.field_1724.method_7353(class_2561.method_43470("[Departed] Capturing panorama - the game will freeze for ~6 seconds..."), false);
            // The capture runs synchronously inside this tick, which is why the freeze warning is
            // sent first; capture turns its own errors into the returned message.
            class_2561 result = DepartedPanorama.capture(client, dir.toFile());
            client.field_1724.method_7353(result, false);
            client.field_1724.method_7353(class_2561.method_43470("[Departed] Files: config/departed-panorama/screenshots"), false);
        } catch (Exception e) {
            LOGGER.warn("[Departed] Panorama capture failed", e);
            // The player is checked again before the failure is reported in chat.
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("[Departed] Panorama capture failed - see log"), false);
            }
        }
    }
}
