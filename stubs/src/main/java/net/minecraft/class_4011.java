package net.minecraft;

import java.util.concurrent.CompletableFuture;

/** Stand-in for Minecraft's ResourceReload: advances a step each tick and applies the packs at the end. */
public final class class_4011 {
    private static final float STEP = 0.25f;
    private final Runnable apply;
    private final CompletableFuture<Void> done = new CompletableFuture<>();
    private float progress;

    public class_4011(Runnable apply) { this.apply = apply; }

    /** One step of loading; the last one applies the packs. */
    public void advance() {
        if (done.isDone()) return;
        progress = Math.min(1f, progress + STEP);
        if (progress >= 1f) {
            try {
                apply.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        }
    }

    /** getProgress */
    public float method_18229() { return progress; }

    /** isComplete */
    public boolean method_18787() { return done.isDone(); }

    /** whenComplete */
    public CompletableFuture<Void> method_18364() { return done; }
}
