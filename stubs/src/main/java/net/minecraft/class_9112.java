package net.minecraft;

/** Stand-in for Minecraft's CookieStorage (cookies carried over a server transfer). */
public record class_9112() {}
