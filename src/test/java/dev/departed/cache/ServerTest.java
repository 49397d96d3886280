package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.*;

import java.nio.file.*;
import java.util.*;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

import org.junit.jupiter.api.Test;

import standin.server.DepartedServer;

/** The handshake on joining a server, and departed: files fetched from it in ordered chunks. */
class ServerTest {
    /**
     * SRV holds the files the server sends; MODS is where installed jars are written.
     */
    static final Path SRV = Rig.dir().resolve("srv"), MODS = Rig.dir().resolve("mods");
    static class_310 mc;

    static void title() throws Exception {
        if (mc == null) mc = Rig.game();
        // Every test begins by passing a fresh class_442 to method_76795.
        mc.method_76795(new class_442(), false);
    }

    static void join(String host) throws Exception {
        title();
        class_412.method_36877(mc.field_1755, mc, class_639.method_2950(host), new class_642("S", host, class_642.class_8678.field_45611), false, null);
    }

    /** Lets the updater's worker act on what arrived. */
    static void settle() throws Exception {
        mc.method_1574();
        // The 300 ms sleep sits between method_1574 calls so the worker has time to deliver before
        // the later calls.
        Thread.sleep(300);
        for (int i = 0; i < 5; i++) mc.method_1574();
    }

    static byte[] serve(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the contents repeatable for each size, and these same
        // bytes are hashed for the manifest.
        new Random(size).nextBytes(data);
        Files.write(Files.createDirectories(SRV.resolve("files")).resolve(name), data);
        return data;
    }

    @Test
    void loginSendsHelloAndAppliesTheTrustedManifestOnce() throws Exception {
        String json = Rig.json(Map.of("mods", List.of(Rig.mod("extra", new byte[] {9}))));
        DepartedServer server = new DepartedServer("mc.host.example", json, SRV);
        DepartedServer other = new DepartedServer("play.other.example", Rig.json(Map.of("mods", List.of(Rig.mod("evil", new byte[] {6})))), SRV);
        title();
        Rig.press(mc, "Login");
        Rig.until(mc, () -> mc.field_1755 instanceof PackInstallScreen);
        DepartedServer.Hello hello = server.hellos.get(0);
        assertEquals(FabricLoader.getInstance().getModContainer("departed").get().getMetadata().getVersion().getFriendlyString(), hello.version());
        assertTrue(hello.mods().containsAll(List.of("minecraft", "fabricloader", "departed")));
        assertEquals(SpecsTuner.tier(), hello.tier());
        // field_1687 stays null while the install screen is up; on the second login, when the same
        // manifest leaves nothing to install, it is set.
        assertNull(mc.field_1687);
        Path cache = Rig.dir().resolve("config/departed/manifest.json");
        assertEquals(json, Files.readString(cache));
        assertTrue(Files.exists(MODS.resolve("extra.jar")));
        assertTrue(Rig.texts(mc).containsAll(List.of("Changes:", "extra 1.0")));

        Rig.press(mc, "Later");
        Rig.press(mc, "Login");
        Rig.until(mc, () -> server.hellos.size() == 2);
        settle();
        assertNotNull(mc.field_1687, "the same manifest again changes nothing");

        // Joining the untrusted host sets field_1687 but leaves the cached manifest unchanged, and
        // evil.jar is never written.
        join("play.other.example");
        Rig.until(mc, () -> other.hellos.size() == 1);
        settle();
        assertNotNull(mc.field_1687);
        assertEquals(json, Files.readString(cache));
        assertFalse(Files.exists(MODS.resolve("evil.jar")));
    }

    @Test
    void trustedHostMatching() {
        // Matching ignores case, surrounding spaces, a port and a trailing dot, and accepts any
        // subdomain; lookalike names, the host used as a prefix of another domain, the bare
        // top-level name, empty and null are all rejected.
        for (String a : List.of("host.example", "mc.host.example:25565", "MC.Host.Example.", " a.b.host.example "))
            assertTrue(DepartedUpdater.isTrustedServer(a), a);
        for (String a : Arrays.asList("evilhost.example", "host.example.evil.net", "example", "", null))
            assertFalse(DepartedUpdater.isTrustedServer(a), a);
    }

    @Test
    void departedUrlIsFetchedInChunks() throws Exception {
        byte[] big = serve("big.jar", 5000);
        DepartedServer server = new DepartedServer("mc.host.example", Rig.json(Map.of("mods", List.of(Rig.mod("big", "departed:files/big.jar", Rig.sha512(big))))), SRV);
        title();
        Rig.press(mc, "Login");
        Rig.until(mc, () -> mc.field_1755 instanceof PackInstallScreen);
        assertArrayEquals(big, Files.readAllBytes(MODS.resolve("big.jar")));
        assertEquals(List.of("files/big.jar"), server.fetches);
    }

    @Test
    void chunkOrderHashAndTimeOut() throws Exception {
        byte[] ok = serve("ok.jar", 3000), sw = serve("sw.jar", 2500);
        DepartedServer server = new DepartedServer("two.host.example", Rig.json(Map.of("mods", List.of(
                Rig.mod("swapped", "departed:files/sw.jar", Rig.sha512(sw)), Rig.mod("ok", "departed:files/ok.jar", Rig.sha512(ok)),
                Rig.mod("missing", "departed:files/none.jar", Rig.sha512(ok)), Rig.mod("wrong", "departed:files/ok.jar", Rig.sha512(sw))))), SRV);
        // sw.jar is added to server.swapped, and the mod served from it is expected to fail.
        server.swapped.add("files/sw.jar");
        join("two.host.example");
        Rig.until(mc, () -> mc.field_1755 instanceof PackInstallScreen);
        // failed lists mods in manifest order: swapped, missing (no such file) and wrong (a hash
        // from a different file); ok is installed intact.
        assertEquals(List.of("swapped", "missing", "wrong"), PackInstaller.failed);
        assertArrayEquals(ok, Files.readAllBytes(MODS.resolve("ok.jar")));
        try (var files = Files.list(MODS)) {
            // No jar is left for any failed mod, and no .part or .tmp file is left behind.
            assertTrue(files.noneMatch(f -> f.toString().matches(".*(swapped|missing|wrong|\\.part|\\.tmp)")));
        }

        server.manifest = Rig.json(Map.of("mods", List.of(Rig.mod("stall", "departed:files/ok.jar", Rig.sha512(ok)))));
        server.stalled = true;
        join("two.host.example");
        // With stalled set, the test waits for five fetches in total, then leaves through title(),
        // after which "stall" alone must be reported as failed.
        Rig.until(mc, () -> server.fetches.size() == 5);
        title(); // leaving ends the unanswered transfer
        Rig.until(mc, () -> PackInstaller.failed.equals(List.of("stall")) && mc.field_1755 instanceof PackInstallScreen);
    }
}
