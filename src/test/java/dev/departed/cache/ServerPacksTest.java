package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.Rig;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.*;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.DepartedServer;

/** Server pack lists, classic mode and auto-accepted resource pack offers. */
class ServerPacksTest {
    /**
     * json is one entry of a pack list; id is the selection name "file/departed-<sha>.zip", or
     * empty for an entry that is never expected to be selected.
     */
    record Pack(String json, String id) {}

    /**
     * SERVER runs on the trusted host and OTHER on a host outside it; both are created when the
     * class initialises.
     */
    static final DepartedServer SERVER = new DepartedServer("mc.host.example", "{}", Rig.dir()),
            OTHER = new DepartedServer("play.other.example", "{}", Rig.dir());
    static final Path game = Rig.dir(), dir = game.resolve("resourcepacks");
    static class_310 mc;

    @BeforeAll
    static void start() throws Exception {
        Files.write(Files.createDirectories(dir).resolve("mine.zip"), zip("mine"));
        // mine.zip is selected in options.txt before the client starts, so the player's own pack
        // is already enabled when any list arrives.
        Files.writeString(game.resolve("options.txt"), "resourcePacks=file/mine.zip\n");
        mc = Main.createClient(new String[] {"--gameDir", game.toString()});
        connect("mc.host.example");
    }

    @Test
    void trustedListIsDownloadedSelectedAfterOwnPacksAndAcknowledged() throws Exception {
        Pack env = pack("packs.gameserver.example/environment.zip"), b = pack("b.zip");
        apply("t1", env, b);
        // The expected order is vanilla, then the player's own pack, then the listed packs in list
        // order.
        assertEquals(List.of("vanilla", "file/mine.zip", env.id, b.id), enabled());
        assertTrue(mc.method_1478().method_14486(class_2960.method_60655("departed", "b.zip")).isPresent());
        assertTrue(Files.readString(game.resolve("options.txt")).contains(b.id));
    }

    @Test
    void listsAndPacksKeepTheirOrderBadHashIsSkippedAndMalformedListIgnored() throws Exception {
        Pack[] p = {pack("b.zip"), pack("c.zip")};
        // Sorting by id in descending order means a kept list order cannot be explained by ids
        // being sorted.
        Arrays.sort(p, Comparator.comparing(Pack::id).reversed());
        String badSha = "ab".repeat(20);
        // This entry reuses the first pack's URL with a hash that no zip has, so it fails the
        // check and is skipped while the packs on either side are still selected.
        Pack bad = new Pack(p[0].json.replaceAll("[0-9a-f]{40}", badSha), "");
        SERVER.sendPacks(list("r0"));
        apply("r1", p[0], bad, p[1]);
        // r0 is sent without waiting and still appears just before r1, so lists are handled in the
        // order they arrive.
        assertEquals(List.of("r0", "r1"), SERVER.applied.subList(SERVER.applied.size() - 2, SERVER.applied.size()));
        assertEquals(List.of("vanilla", "file/mine.zip", p[0].id, p[1].id), enabled());
        assertFalse(Files.exists(dir.resolve("departed-" + badSha + ".zip")));
        Path last = game.resolve("config/departed/packs.json");
        String saved = Files.readString(last);
        // A truncated list leaves packs.json, the selection and the applied tokens all unchanged.
        SERVER.sendPacks("{\"token\":\"r2\",\"packs\":[");
        ticks(30);
        assertEquals(saved, Files.readString(last));
        assertEquals(List.of("vanilla", "file/mine.zip", p[0].id, p[1].id), enabled());
        assertFalse(SERVER.applied.contains("r2"));
    }

    @Test
    void untrustedServerListIsIgnored() throws Exception {
        Pack d = pack("d.zip");
        connect("play.other.example");
        OTHER.sendPacks(list("u1", d));
        // A few calls, a 300 ms sleep and a few more give the untrusted list time to be acted on
        // before the client reconnects to the trusted host.
        ticks(5);
        Thread.sleep(300);
        ticks(5);
        connect("mc.host.example");
        assertFalse(SERVER.applied.contains("u1") || OTHER.applied.contains("u1"));
        assertFalse(enabled().contains(d.id));
        // substring(5) strips "file/" to get the file name inside resourcepacks.
        assertFalse(Files.exists(dir.resolve(d.id.substring(5))));
    }

    @Test
    void unusedPacksArePrunedAfter14Days() throws Exception {
        Pack b = pack("b.zip");
        long day = 86_400_000L, now = System.currentTimeMillis();
        Path old = dir.resolve("departed-" + "1".repeat(40) + ".zip"), recent = dir.resolve("departed-" + "2".repeat(40) + ".zip");
        Path mine = dir.resolve("mine.zip"), used = dir.resolve(b.id.substring(5));
        for (Path f : List.of(old, recent)) Files.write(f, new byte[1]);
        Files.write(used, zip("b.zip"));
        // old, mine and used are dated 15 days back and recent 13 days back. Only old, a departed-
        // file that is past 14 days and not in the list, is deleted; the player's own pack and the
        // listed pack survive despite their age.
        for (Path f : List.of(old, mine, used)) Files.setLastModifiedTime(f, FileTime.fromMillis(now - 15 * day));
        Files.setLastModifiedTime(recent, FileTime.fromMillis(now - 13 * day));
        apply("p1", b);
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(recent) && Files.exists(mine) && Files.exists(used));
    }

    @Test
    void droppedPackIsReselectedWithinASecondButNotOnThePackScreen() throws Exception {
        Pack b = pack("b.zip"), c = pack("c.zip");
        apply("e1", b, c);
        until(() -> mc.method_18506() == null);
        List<String> want = enabled();
        // While class_5375 is open, the last pack stays dropped for 40 rounds of ticks; once the
        // screen is closed, 20 rounds are enough to bring it back.
        mc.method_1507(new class_5375(null));
        mc.method_1520().method_14447(want.subList(0, want.size() - 1));
        ticks(40);
        assertFalse(enabled().contains(c.id));
        mc.method_1507(null);
        ticks(20);
        assertEquals(want, enabled());
    }

    @Test
    void classicToggleDropsTheEnvironmentPackAndBack() throws Exception {
        Pack env = pack("packs.gameserver.example/environment.zip"), b = pack("b.zip");
        apply("c1", env, b);
        Path marker = game.resolve("config/departed-classic.marker");
        // Classic mode is switched from the options screen: the marker file appears, the
        // environment pack goes while b stays, and switching back removes the marker and restores
        // the environment pack.
        mc.method_1507(new class_429(null, mc.field_1690));
        Rig.press(mc, "Online...");
        Rig.press(mc, "Switch to Classic");
        assertTrue(Files.exists(marker));
        until(() -> !enabled().contains(env.id) && enabled().contains(b.id));
        Rig.press(mc, "Switch to Departed");
        assertFalse(Files.exists(marker));
        until(() -> enabled().contains(env.id));
        Rig.button(mc, "Switch to Classic");
        mc.method_1507(null);
    }

    @Test
    void resourcePackOfferIsAcceptedWithoutAsking() {
        // The server entry is set to field_3769 before the offer arrives; the offer is then
        // accepted without a class_410 prompt.
        mc.method_1558().method_2995(class_642.class_643.field_3769);
        mc.method_1562().method_52784(new class_2720(UUID.randomUUID(), "http://127.0.0.1/offer.zip", "", false, Optional.empty()));
        assertEquals(List.of("http://127.0.0.1/offer.zip"), mc.method_1562().acceptedPacks);
        assertFalse(mc.field_1755 instanceof class_410);
    }

    static void connect(String host) {
        // method_76795 is called first, before connecting to the new host.
        mc.method_76795(null, false);
        class_412.method_36877(null, mc, class_639.method_2950(host), new class_642(host, host, class_642.class_8678.field_45611), false, null);
    }

    static void apply(String token, Pack... packs) throws Exception {
        SERVER.sendPacks(list(token, packs));
        // until() fails the test if the token is not recorded within 10 seconds.
        until(() -> SERVER.applied.contains(token));
    }

    static String list(String token, Pack... packs) {
        return "{\"token\":\"" + token + "\",\"packs\":[" + Arrays.stream(packs).map(Pack::json).collect(Collectors.joining(",")) + "]}";
    }

    static Pack pack(String name) throws Exception {
        byte[] z = zip(name);
        // The hash is taken from the exact bytes served at url, so the updater's SHA-1 check
        // passes.
        String url = Rig.url(name, z), sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(z));
        return new Pack("{\"url\":\"" + url + "\",\"sha1\":\"" + sha + "\"}", "file/departed-" + sha + ".zip");
    }

    static byte[] zip(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("pack.mcmeta"));
            // pack_format comes from class_3283.PACK_FORMAT, so the zip declares the same value
            // the game's class holds.
            z.write(("{\"pack\":{\"pack_format\":" + class_3283.PACK_FORMAT + "}}").getBytes());
            z.putNextEntry(new ZipEntry("assets/departed/" + name));
            // Each zip carries a distinct asset named after the pack, which lets a test look up
            // departed:<name> among the loaded resources.
            z.write(name.getBytes());
        }
        return out.toByteArray();
    }

    static List<String> enabled() { return List.copyOf(mc.method_1520().method_29210()); }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) { mc.method_1574(); mc.method_1523(true); }
    }

    static void until(BooleanSupplier done) throws Exception {
        // Polls every 5 ms, with one ticks() call per pass, and fails with "timed out" once 10
        // seconds (10_000_000_000 ns) have passed.
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(System.nanoTime() < end, "timed out");
            ticks(1);
        }
    }
}
