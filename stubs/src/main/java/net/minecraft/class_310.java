package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.impl.game.minecraft.Hooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Minecraft's client (MinecraftClient): options, window, textures, packs, screens,
 * the world and the connection, ticked 20 times a second with a frame rendered after each tick.
 */
public class class_310 implements Executor {
    public static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static volatile class_310 instance;

    public final File field_1697;
    public final class_315 field_1690;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_329 field_1705 = new class_329();
    public class_437 field_1755;
    public class_638 field_1687;
    public class_746 field_1724;

    private final class_1041 window;
    private final class_1060 textureManager = new class_1060();
    private final class_3283 resourcePackManager;
    private final class_3300 resourceManager;
    private final class_276 framebuffer;
    private final class_374 toastManager = new class_374();
    private final class_898 entityRenderDispatcher = new class_898();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Reloads whose overlay a later reload replaced: they finish with it. */
    private final List<CompletableFuture<Void>> pendingReloads = new ArrayList<>();
    private class_4071 overlay;
    private class_642 currentServerEntry;
    private class_634 networkHandler;
    private volatile boolean running = true;
    /** What the last frame drew. */
    public class_332 lastFrame;

    public class_310(File runDir) {
        instance = this;
        this.field_1697 = runDir;
        this.window = new class_1041(854, 480);
        this.framebuffer = new class_276(window.method_4489(), window.method_4506());
        this.field_1690 = new class_315(this, runDir);
        this.resourcePackManager = new class_3283(runDir.toPath().resolve("resourcepacks"));
        this.resourceManager = new class_3300(resourcePackManager);
        resourcePackManager.method_14445();
        resourcePackManager.method_14447(field_1690.field_1887);
        // Fabric's hook: the client entrypoints run while the game is being created.
        Hooks.startClient(runDir, this);
        class_425.method_18819(textureManager);
        class_4011 reload = resourceManager.reload(this);
        method_18502(new class_425(this, reload, error -> method_1507(new class_442()), false));
        LOGGER.info("Minecraft stand-in started in {}", runDir.getAbsolutePath());
    }

    public static class_310 method_1551() { return instance; }

    /** Runs the game until the window closes or the game is stopped. */
    public void method_1514() {
        long next = System.nanoTime();
        while (running && !window.shouldClose()) {
            long now = System.nanoTime();
            if (now < next) {
                try { Thread.sleep(Math.max(1, (next - now) / 1_000_000)); } catch (InterruptedException e) { break; }
                continue;
            }
            next += 50_000_000L;
            method_1574();
            method_1523(true);
        }
        running = false;
        window.close();
        LOGGER.info("Stopping!");
    }

    /** One client tick: queued tasks, input, the open screen, then END_CLIENT_TICK. */
    public void method_1574() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        window.pollEvents(this);
        if (overlay != null) overlay.tick();
        if (field_1755 != null && overlay == null) field_1755.method_25393();
        if (field_1687 != null) field_1687.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Renders one frame; what was drawn stays in {@link #lastFrame}. */
    public void method_1523(boolean tick) {
        class_332 g = new class_332(this, window.method_4486(), window.method_4502());
        int mouseX = (int) window.mouseX, mouseY = (int) window.mouseY;
        if (field_1687 != null) entityRenderDispatcher.renderWorld(this);
        if (field_1724 != null) field_1773.heldItems.render(field_1724);
        if (field_1687 != null && field_1755 == null) field_1705.method_1753(g, class_9779.field_51956);
        if (field_1755 != null) field_1755.method_25394(g, mouseX, mouseY, 1.0f);
        if (overlay != null) overlay.method_25394(g, mouseX, mouseY, 1.0f);
        lastFrame = g;
    }

    /** setScreen: removes the old screen and initialises the new one at the window's size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
            LOGGER.info("Screen: {} {}", screen.field_22785.getString(), screen.method_25396().stream()
                    .filter(c -> c instanceof class_339).map(c -> ((class_339) c).method_25369().getString()).toList());
        }
    }

    /** scheduleStop */
    public void method_1592() { running = false; }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public class_642 method_1558() { return currentServerEntry; }

    /** isIntegratedServerRunning */
    public boolean method_1542() { return false; }

    public class_634 method_1562() { return networkHandler; }

    public class_3283 method_1520() { return resourcePackManager; }

    public class_3300 method_1478() { return resourceManager; }

    public class_1060 method_1531() { return textureManager; }

    public class_276 method_1522() { return framebuffer; }

    public class_1041 method_22683() { return window; }

    public class_374 method_1566() { return toastManager; }

    public class_898 method_1561() { return entityRenderDispatcher; }

    /** getRenderTickCounter */
    public class_9779 method_61966() { return class_9779.field_51956; }

    public class_4071 method_18506() { return overlay; }

    public void method_18502(class_4071 overlay) {
        if (overlay != this.overlay) LOGGER.info(overlay != null ? "Overlay: {}" : "Overlay removed", overlay != null ? overlay.getClass().getSimpleName() : "");
        this.overlay = overlay;
    }

    /** reloadResources: a reload that fades in over the game; completes once every pack is read. */
    public CompletableFuture<Void> method_1521() {
        CompletableFuture<Void> done = new CompletableFuture<>();
        pendingReloads.add(done);
        class_4011 reload = resourceManager.reload(this);
        // A reload started while another runs replaces its overlay; its end completes the replaced ones too, in order.
        method_18502(new class_425(this, reload, error -> {
            pendingReloads.forEach(f -> f.complete(null));
            pendingReloads.clear();
        }, true));
        return done;
    }

    /** Joins a world on a server connection (called by the connect screen). */
    public void joinWorld(class_642 server, class_634 handler, class_638 world, class_746 player) {
        this.currentServerEntry = server;
        this.networkHandler = handler;
        this.field_1687 = world;
        this.field_1724 = player;
        method_1507(null);
    }

    /** Leaves the world: the connection closes, DISCONNECT fires, and {@code screen} opens. */
    public void method_76795(class_437 screen, boolean transferring) {
        class_634 handler = networkHandler;
        networkHandler = null;
        field_1687 = null;
        field_1724 = null;
        currentServerEntry = null;
        if (handler != null) handler.onDisconnected(this);
        method_1507(screen);
    }
}
