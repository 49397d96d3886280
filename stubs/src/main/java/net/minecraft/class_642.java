package net.minecraft;

/** Stand-in for Minecraft's ServerInfo: a server entry with its name, address and resource pack setting. */
public class class_642 {
    public String field_3752;
    public String field_3761;
    private final class_8678 type;
    private class_643 resourcePackPolicy = class_643.field_3769;

    public class_642(String name, String address, class_8678 type) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.type = type;
    }

    /** getResourcePackPolicy */
    public class_643 method_2990() { return resourcePackPolicy; }

    /** setResourcePackPolicy */
    public void method_2995(class_643 policy) { this.resourcePackPolicy = policy; }

    public class_8678 type() { return type; }

    /** ResourcePackPolicy: enabled, disabled, prompt. */
    public enum class_643 { field_3768, field_3767, field_3769 }

    /** ServerType */
    public enum class_8678 { field_45611, field_45612, field_45613 }
}
