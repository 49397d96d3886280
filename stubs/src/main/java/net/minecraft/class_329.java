package net.minecraft;

/** Stand-in for Minecraft's InGameHud: what the HUD draws in a world with no screen open. */
public class class_329 {
    /** The chat lines shown, oldest first. */
    public final java.util.List<class_2561> chat = new java.util.ArrayList<>();
    /** The action bar message, or null. */
    public class_2561 actionBar;

    /** render */
    public void method_1753(class_332 g, class_9779 tickCounter) {
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.invoker().onHudRender(g, tickCounter);
    }

    /** Draws the deferred HUD parts over a captured frame (nothing in the stand-in). */
    public void method_72738() {}
}
