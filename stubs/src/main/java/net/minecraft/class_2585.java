package net.minecraft;

/** Stand-in for Minecraft's PlainTextContent.Literal. */
public record class_2585(String string) implements class_7417 {
    @Override public String asString() { return string; }
}
