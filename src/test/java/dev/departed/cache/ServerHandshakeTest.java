package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.DepartedUpdater;
import dev.departed.cache.update.Rig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

import org.junit.jupiter.api.Test;

import standin.server.DepartedServer;

/** Job 2: the hello/manifest handshake on joining a server. */
class ServerHandshakeTest {
    @Test
    void loginSendsHelloAndAppliesTheTrustedManifest() throws Exception {
        String json = Rig.json(Map.of("mods", List.of(Rig.mod("extra", new byte[] {9}))));
        DepartedServer server = new DepartedServer("mc.host.example", json, Rig.dir());
        DepartedServer other = new DepartedServer("play.other.example", Rig.json(Map.of("mods", List.of(Rig.mod("evil", new byte[] {6})))), Rig.dir());
        class_310 mc = Rig.game();
        Rig.press(mc, "Login");
        Rig.until(mc, () -> mc.field_1755 instanceof PackInstallScreen);
        DepartedServer.Hello hello = server.hellos.get(0);
        assertEquals(FabricLoader.getInstance().getModContainer("departed").get().getMetadata().getVersion().getFriendlyString(), hello.version());
        assertTrue(hello.mods().containsAll(List.of("minecraft", "fabricloader", "departed")));
        assertEquals(SpecsTuner.tier(), hello.tier());
        assertNull(mc.field_1687);
        Path cache = Rig.dir().resolve("config/departed/manifest.json");
        assertEquals(json, Files.readString(cache));
        assertTrue(Files.exists(Rig.dir().resolve("mods/extra.jar")));
        assertTrue(Rig.texts(mc).containsAll(List.of("Changes:", "extra 1.0")));

        Rig.press(mc, "Later");
        Rig.press(mc, "Login");
        Rig.until(mc, () -> server.hellos.size() == 2);
        settle(mc);
        assertNotNull(mc.field_1687, "the same manifest again changes nothing");

        mc.method_76795(new class_442(), false);
        class_412.method_36877(new class_442(), mc, class_639.method_2950("play.other.example"),
                new class_642("Other", "play.other.example", class_642.class_8678.field_45611), false, null);
        Rig.until(mc, () -> other.hellos.size() == 1);
        settle(mc);
        assertNotNull(mc.field_1687);
        assertEquals(json, Files.readString(cache));
        assertFalse(Files.exists(Rig.dir().resolve("mods/evil.jar")));
    }

    /** Gives the updater's worker time to act on what arrived, then ticks. */
    static void settle(class_310 mc) throws Exception {
        mc.method_1574();
        Thread.sleep(300);
        for (int i = 0; i < 5; i++) mc.method_1574();
    }

    @Test
    void trustedHostMatching() {
        for (String a : List.of("host.example", "mc.host.example:25565", "MC.Host.Example.", " a.b.host.example "))
            assertTrue(DepartedUpdater.isTrustedServer(a), a);
        for (String a : List.of("evilhost.example", "host.example.evil.net", "example", "", "[::1]:25565"))
            assertFalse(DepartedUpdater.isTrustedServer(a), a);
        assertFalse(DepartedUpdater.isTrustedServer(null));
    }
}
