package net.minecraft;

/**
 * Stand-in for the game's vertex format, with its draw modes.
 */
public class class_293 {
    /**
     * The game's enum has more draw modes.
     */
    public enum class_5596 {
        field_27382
    }
}
