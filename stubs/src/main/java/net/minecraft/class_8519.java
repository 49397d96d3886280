package net.minecraft;

/** Stand-in for Minecraft's SplashTextRenderer: the yellow splash line. */
public record class_8519(String text) {
    public void method_51739(class_332 g, int screenWidth, class_327 font, float alpha) {
        g.method_25300(font, text, screenWidth / 2 + 90, 70, 0xFFFFFF00);
    }
}
