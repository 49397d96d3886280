package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's Window: a real GLFW window (X11 when DISPLAY is set, GLFW's null
 * platform otherwise) with no rendering context; key and mouse events go to the open screen.
 */
public final class class_1041 {
    private static boolean glfwReady;
    private final long handle;
    private int framebufferWidth, framebufferHeight;
    private final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
    public double mouseX, mouseY;

    public class_1041(int width, int height) {
        this.framebufferWidth = width;
        this.framebufferHeight = height;
        this.handle = create(width, height);
    }

    private long create(int width, int height) {
        synchronized (class_1041.class) {
            if (!glfwReady) {
                if (System.getenv("DISPLAY") == null || System.getenv("DISPLAY").isEmpty()) {
                    GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
                }
                if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start");
                glfwReady = true;
            }
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        long h = GLFW.glfwCreateWindow(width, height, "Minecraft* 1.21.11", 0, 0);
        if (h == 0) throw new IllegalStateException("GLFW could not create the window");
        // Only presses and repeats reach the screen, and releases are dropped, whereas Minecraft's
        // keyboard handler also delivers key releases.
        GLFW.glfwSetKeyCallback(h, (w, key, scancode, action, mods) -> events.add(() -> {
            class_437 screen = class_310.method_1551().field_1755;
            if (screen != null && action != GLFW.GLFW_RELEASE) screen.method_25404(new class_11908(key, scancode, mods));
        }));
        GLFW.glfwSetCursorPosCallback(h, (w, x, y) -> { mouseX = x * method_4486() / framebufferWidth; mouseY = y * method_4502() / framebufferHeight; });
        // Only presses reach the screen and are always marked as no double click, whereas
        // Minecraft's mouse handler also delivers releases and detects double clicks.
        GLFW.glfwSetMouseButtonCallback(h, (w, button, action, mods) -> events.add(() -> {
            class_437 screen = class_310.method_1551().field_1755;
            if (screen != null && action == GLFW.GLFW_PRESS) screen.method_25402(new class_11909(mouseX, mouseY, button), false);
        }));
        GLFW.glfwShowWindow(h);
        return h;
    }

    /** Reads input and hands queued key and mouse events to the open screen. */
    void pollEvents(class_310 client) {
        GLFW.glfwPollEvents();
        Runnable e;
        while ((e = events.poll()) != null) e.run();
    }

    boolean shouldClose() { return GLFW.glfwWindowShouldClose(handle); }

    void close() { GLFW.glfwDestroyWindow(handle); }

    public long method_4490() { return handle; }
    public int method_4489() { return framebufferWidth; }
    public int method_4506() { return framebufferHeight; }
    public void method_35642(int width) { framebufferWidth = width; }
    public void method_35643(int height) { framebufferHeight = height; }
    /** Scaled width and height (GUI scale 2, as the game's automatic scale picks at this size). */
    public int method_4486() { return (int) Math.ceil(framebufferWidth / 2.0); }
    public int method_4502() { return (int) Math.ceil(framebufferHeight / 2.0); }
}
