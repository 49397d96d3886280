package net.minecraft;

/** Stand-in for Minecraft's TextureContents: an image and its metadata. */
public record class_10539(class_1011 comp_3446, class_1084 comp_3447) {}
