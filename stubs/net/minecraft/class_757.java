package net.minecraft;

/**
 * Stand-in for the game's renderer, which holds the shader programs; none is compiled here.
 */
public class class_757 {
    public static Object method_34549() {
        return null;
    }
}
