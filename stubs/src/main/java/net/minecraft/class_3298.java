package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for Minecraft's Resource: opens its bytes. */
public final class class_3298 {
    private final Opener opener;

    public interface Opener { InputStream open() throws IOException; }

    public class_3298(Opener opener) { this.opener = opener; }

    /** getInputStream */
    public InputStream method_14482() throws IOException { return opener.open(); }
}
