package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Stand-in for Fabric API's HudRenderCallback, fired by the stand-in HUD after it has drawn. */
@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = Event.create(listeners -> (g, tickCounter) -> {
        for (HudRenderCallback l : listeners) l.onHudRender(g, tickCounter);
    });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
