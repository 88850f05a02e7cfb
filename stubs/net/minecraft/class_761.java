package net.minecraft;

/**
 * Stand-in for the game's world renderer: its own cloud builder emits no vertex, so a run shows
 * whether the mod's builder replaced it.
 */
public class class_761 {
    private class_4063 field_4080;

    private class_287.class_7433 method_3239(class_287 builder, double x, double y, double z, class_243 color) {
        builder.method_1328(class_293.class_5596.field_27382, class_290.field_1577);
        return builder.method_1326();
    }
}
