package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

/**
 * Stand-in for the game's render system: nothing is drawn here, it only keeps the shader last set.
 */
public class RenderSystem {
    private static Supplier<?> shader;

    /**
     * Only stores the supplier. The game's version calls it to set the shader.
     */
    public static void setShader(Supplier<?> shader) {
        RenderSystem.shader = shader;
    }
}
