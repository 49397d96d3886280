package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's RenderPipeline: only its name. */
public record RenderPipeline(String name) {}
