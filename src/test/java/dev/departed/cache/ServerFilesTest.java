package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.*;

import dev.departed.cache.update.PackInstaller;
import dev.departed.cache.update.Rig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

import org.junit.jupiter.api.Test;

import standin.server.DepartedServer;

/** Job 3: departed: files fetched from the connected server in ordered chunks. */
class ServerFilesTest {
    static final Path SRV = Rig.dir().resolve("srv"), MODS = Rig.dir().resolve("mods");
    static class_310 mc;

    static byte[] serve(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(Files.createDirectories(SRV.resolve("files")).resolve(name), data);
        return data;
    }

    static void join(DepartedServer server, String host) throws Exception {
        if (mc == null) mc = Rig.game();
        mc.method_76795(new class_442(), false);
        class_412.method_36877(mc.field_1755, mc, class_639.method_2950(host), new class_642("D", host, class_642.class_8678.field_45611), false, null);
    }

    @Test
    void departedUrlIsFetchedInChunks() throws Exception {
        byte[] big = serve("big.jar", 5000);
        DepartedServer server = new DepartedServer("mc.host.example",
                Rig.json(Map.of("mods", List.of(Rig.mod("big", "departed:files/big.jar", Rig.sha512(big))))), SRV);
        if (mc == null) mc = Rig.game();
        mc.method_76795(new class_442(), false);
        Rig.press(mc, "Login");
        Rig.until(mc, () -> mc.field_1755 instanceof PackInstallScreen);
        assertArrayEquals(big, Files.readAllBytes(MODS.resolve("big.jar")));
        assertEquals(List.of("files/big.jar"), server.fetches);
    }

    @Test
    void chunkOrderHashAndTimeOut() throws Exception {
        byte[] ok = serve("ok.jar", 3000), sw = serve("sw.jar", 2500);
        DepartedServer server = new DepartedServer("two.host.example", Rig.json(Map.of("mods", List.of(
                Rig.mod("swapped", "departed:files/sw.jar", Rig.sha512(sw)),
                Rig.mod("ok", "departed:files/ok.jar", Rig.sha512(ok)),
                Rig.mod("missing", "departed:files/none.jar", Rig.sha512(ok)),
                Rig.mod("wrong", "departed:files/ok.jar", Rig.sha512(sw))))), SRV);
        server.swapped.add("files/sw.jar");
        join(server, "two.host.example");
        Rig.until(mc, () -> mc.field_1755 instanceof PackInstallScreen);
        assertEquals(List.of("swapped", "missing", "wrong"), PackInstaller.failed);
        assertArrayEquals(ok, Files.readAllBytes(MODS.resolve("ok.jar")));
        try (var files = Files.list(MODS)) {
            assertTrue(files.noneMatch(f -> f.toString().matches(".*(swapped|missing|wrong|\\.part|\\.tmp).*")));
        }

        server.manifest = Rig.json(Map.of("mods", List.of(Rig.mod("stall", "departed:files/ok.jar", Rig.sha512(ok)))));
        server.stalled = true;
        join(server, "two.host.example");
        Rig.until(mc, () -> server.fetches.size() == 5);
        mc.method_76795(new class_442(), false);
        Rig.until(mc, () -> PackInstaller.failed.equals(List.of("stall")));
    }
}
