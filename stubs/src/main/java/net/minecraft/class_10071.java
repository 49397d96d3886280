package net.minecraft;

/** Stand-in for Minecraft's text display render state. */
public class class_10071 {
    public class_2561 text = class_2561.method_43473();
    public int textColor = 0xFFFFFFFF;
    public int backgroundColor = 0x40000000;
}
