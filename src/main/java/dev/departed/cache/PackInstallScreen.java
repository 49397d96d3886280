/*
 * Shows the install progress of a Departed pack update, then what changed, and restarts the game.
 * Each tick it reads PackInstaller and DepartedUpdater state, enables the restart button once
 * installing has finished and a restart is needed, and starts a one-time countdown that restarts
 * automatically. Rendering stacks the download overlay, the title and the status lines from
 * lines().
 */
package dev.departed.cache;

import dev.departed.cache.update.DepartedUpdater;
import dev.departed.cache.update.PackInstaller;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The screen shown while a Departed update installs. It stays open while the new files finish
 * downloading, then lists what changed and offers a restart.
 */
public class PackInstallScreen extends class_437 {

    /**
     * Decremented once per tick; the status text divides by 20, so it shows 5 down to 1.
     */
    private static final int COUNTDOWN_TICKS = 100;

    private final class_437 parent;
    private class_4185 restart;
    /**
     * Holds -1 until the countdown starts; it never goes negative again, so the countdown starts
     * only once.
     */
    private int countdown = -1;

    public PackInstallScreen(class_437 parent) {
        super(class_2561.method_43470("Setting up Departed"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int y = this.field_22790 - 52;
        restart = method_37063(class_4185.method_46430(class_2561.method_43470("Restart Now"),
                b -> DepartedUpdater.restartGame(this.field_22787))
                .method_46434(this.field_22789 / 2 - 154, y, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Later"), b -> method_25419())
                .method_46434(this.field_22789 / 2 + 4, y, 150, 20).method_46431());
        restart.field_22763 = false; // enabled once the install finishes
    }

    @Override
    public void method_25393() {
        // Re-evaluated every tick, so the button follows the current install state instead of
        // latching.
        boolean done = PackInstaller.finished && DepartedUpdater.restartNeeded();
        restart.field_22763 = done;
        if (done && countdown < 0) countdown = COUNTDOWN_TICKS;
        // Pre-decrement restarts on the tick the count reaches zero; at zero it stays put, so this
        // fires only once.
        if (countdown > 0 && --countdown == 0) DepartedUpdater.restartGame(this.field_22787);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        int overlayBottom = DownloadOverlay.renderScreen(graphics, this.field_22789 / 2, 12);
        // A positive overlay height pushes the title below it with a 4 px gap, e.g. 30 gives 46;
        // otherwise the title sits at 40.
        int titleY = overlayBottom > 0 ? 12 + overlayBottom + 4 : 40;
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, titleY, 0xFFFFFFFF);
        int y = titleY + 24;
        for (String line : lines()) {
            graphics.method_25300(this.field_22793, line, this.field_22789 / 2, y, 0xFFCCCCCC);
            y += 12;
            // Stops before the lines reach the buttons, which sit 52 px above the bottom.
            if (y > this.field_22790 - 64) break;
        }
    }

    private List<String> lines() {
        List<String> out = new ArrayList<>();
        if (!PackInstaller.finished) {
            String cur = PackInstaller.current;
            // Shows the file in progress as one-based and capped at total: done=2, total=5 gives
            // 3/5, and done=5 still gives 5/5.
            out.add(cur != null
                    ? "Downloading " + cur + " (" + Math.min(PackInstaller.done + 1, PackInstaller.total) + "/" + PackInstaller.total + ")"
                    : "Downloading updates...");
            out.add("");
            out.add("Please wait - this only happens when the Departed pack changes.");
            return out;
        }

        // Copied so that appending the version line leaves PackInstaller.changed unchanged.
        List<String> changed = new ArrayList<>(PackInstaller.changed);
        if (DepartedUpdater.pendingUpdateVersion != null) {
            changed.add("Departed " + DepartedUpdater.pendingUpdateVersion);
        }
        if (!changed.isEmpty()) {
            out.add("Changes:");
            out.addAll(changed);
        }
        if (!PackInstaller.needsNewerLoader.isEmpty()) {
            out.add("");
            out.add("Your Fabric Loader (" + PackInstaller.loaderVersion() + ") is too old for:");
            out.addAll(PackInstaller.needsNewerLoader);
            out.add("Update Fabric Loader in your launcher to get the full Departed client.");
        }
        if (!PackInstaller.failed.isEmpty()) {
            out.add("");
            out.add("Couldn't download: " + String.join(", ", PackInstaller.failed));
            out.add("They will be retried next launch.");
        }
        if (countdown > 0) {
            out.add("");
            // Rounds seconds up: 100 gives 5, 81 gives 5, 80 gives 4, 1 gives 1.
            out.add("Restarting in " + ((countdown + 19) / 20) + "...");
        }
        return out;
    }

    @Override
    public void method_25419() {
        // The Later button also goes through here and returns to the screen that opened this one.
        this.field_22787.method_1507(parent);
    }
}
