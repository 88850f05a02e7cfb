package net.minecraft;

/**
 * Stand-in for the game's cloud modes: field_18164 builds clouds cell by cell, field_18163 as one flat layer.
 */
public enum class_4063 {
    /**
     * The game's enum also has an off mode.
     */
    field_18163,
    field_18164
}
