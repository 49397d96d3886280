package net.minecraft.client.main;

import java.io.File;

import net.minecraft.class_310;

/** Stand-in for Minecraft's client main: creates the client in the run folder and runs it. */
public final class Main {
    private Main() {}

    public static void main(String[] args) {
        createClient(args).method_1514();
    }

    /** Creates the client (running the client entrypoints) in the folder given by --gameDir, else here. */
    public static class_310 createClient(String[] args) {
        String dir = ".";
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) dir = args[i + 1];
        return new class_310(new File(dir).getAbsoluteFile());
    }
}
