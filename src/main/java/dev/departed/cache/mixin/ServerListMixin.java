package dev.departed.cache.mixin;

import dev.departed.cache.DepartedCache;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the server list to Departed servers only. After the list is loaded in
 * {@code method_2981()V}, every other entry is removed, the default server is
 * added if the list ends up empty, the original {@code servers.dat} is backed
 * up once, and the list is saved.
 */
@Mixin(class_641.class)
public abstract class ServerListMixin {
	private static final String SERVER_NAME = "Departed";
	private static final String SERVER_ADDRESS = "mc.host.example";
	private static final String BACKUP_FILE = "servers.dat.departed-backup";

	@Shadow @Final private class_310 field_3750;
	@Shadow @Final private List<class_642> field_3749;
	@Shadow @Final private List<class_642> field_39438;
	/** Saves the server list. */
	@Shadow public abstract void method_2987();

	@Inject(method = "method_2981()V", at = @At("TAIL"))
	private void departed$onlyDeparted(CallbackInfo ci) {
		// Both lists are filtered. |= keeps the flag set if either list lost an entry.
		boolean stripped = field_3749.removeIf(server -> !departed$isDeparted(server.field_3761));
		stripped |= field_39438.removeIf(server -> !departed$isDeparted(server.field_3761));

		// The default server is added whenever the main list ends up empty, including when it
		// started empty.
		boolean added = field_3749.isEmpty();
		if (added) {
			field_3749.add(new class_642(SERVER_NAME, SERVER_ADDRESS, class_642.class_8678.field_45611));
		}

		// When nothing changed, skip the backup and the save, so an already-filtered list isn't
		// rewritten on every load.
		if (!stripped && !added) return;
		// The backup runs before the save overwrites servers.dat, and only when entries were
		// removed.
		if (stripped) departed$backupOnce();

		DepartedCache.LOGGER.info("[Departed] Server list reset to Departed only");
		method_2987();
	}

	/** Copies the original {@code servers.dat} aside, unless a backup already exists. */
	private void departed$backupOnce() {
		Path dir = field_3750.field_1697.toPath();
		Path original = dir.resolve("servers.dat");
		Path backup = dir.resolve(BACKUP_FILE);

		// An existing backup is never overwritten, so the first unfiltered copy survives later
		// loads.
		if (Files.exists(backup) || !Files.exists(original)) return;
		try {
			Files.copy(original, backup);
		} catch (Exception ex) {
			DepartedCache.LOGGER.warn("[Departed] Couldn't back up servers.dat", ex);
		}
	}

	/**
	 * Matches the bare domain or any subdomain. For example, " MC.Host.Example:25565 " becomes
	 * "mc.host.example" and passes. "otherhost.example" fails because the dot before
	 * "host.example" is required.
	 */
	private static boolean departed$isDeparted(String ip) {
		if (ip == null) return false;

		String host = ip.trim().toLowerCase(Locale.ROOT);
		int colon = host.lastIndexOf(':');
		// Strip a port, but leave IPv6 addresses (several colons) alone.
		if (colon >= 0 && host.indexOf(':') == colon) host = host.substring(0, colon);
		// Drops the trailing dot of a fully qualified name, for example "host.example.".
		if (host.endsWith(".")) host = host.substring(0, host.length() - 1);

		return host.equals("host.example") || host.endsWith(".host.example");
	}
}
