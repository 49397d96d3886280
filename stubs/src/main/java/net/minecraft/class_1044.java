package net.minecraft;

/** Stand-in for Minecraft's AbstractTexture. */
public abstract class class_1044 implements AutoCloseable {
    /** How many times the texture's pixels were sent to the (stand-in) GPU. */
    public int uploads;
    public boolean closed;

    @Override
    public void close() { closed = true; }
}
