package net.minecraft;

import java.util.ArrayList;

/**
 * Stand-in for the game's buffer builder: it keeps every vertex it is given, with all its values.
 */
public class class_287 {
    private class_7433 built;
    private float[] vertex = new float[12];

    /**
     * Mode and format are ignored. The game's builder lays vertices out by format.
     */
    public void method_1328(class_293.class_5596 mode, class_293 format) {
        built = new class_7433();
    }

    public class_287 method_22912(float x, float y, float z) {
        return set(0, x, y, z);
    }

    public class_287 method_22913(float u, float v) {
        return set(3, u, v);
    }

    public class_287 method_22915(float red, float green, float blue, float alpha) {
        return set(5, red, green, blue, alpha);
    }

    public class_287 method_22914(float x, float y, float z) {
        return set(9, x, y, z);
    }

    public void method_1344() {
        built.add(vertex);
        vertex = new float[12];
    }

    public class_7433 method_1326() {
        return built;
    }

    private class_287 set(int index, float... values) {
        System.arraycopy(values, 0, vertex, index, values.length);
        return this;
    }

    /**
     * The built buffer: each vertex as x, y, z, u, v, red, green, blue, alpha and the normal's x, y, z.
     */
    public static class class_7433 extends ArrayList<float[]> {
    }
}
