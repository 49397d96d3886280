package net.minecraft;

import java.util.Optional;
import java.util.UUID;

/** Stand-in for Minecraft's ResourcePackSendS2CPacket: a server's resource pack offer. */
public record class_2720(UUID id, String url, String hash, boolean required, Optional<class_2561> prompt) {}
