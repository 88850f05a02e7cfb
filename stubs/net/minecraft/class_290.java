package net.minecraft;

/**
 * Stand-in for the game's vertex formats: the one with position, texture, colour and normal.
 */
public class class_290 {
    public static final class_293 field_1577 = new class_293();
}
