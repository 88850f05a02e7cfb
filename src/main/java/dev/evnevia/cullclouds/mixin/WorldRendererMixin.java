/*
 * Replaces method_3239 of class_761 through a Mixin overwrite, so this body builds the cloud
 * geometry in place of the target's own. It reads the shadowed field_4080 to choose between an 8
 * by 8 grid of boxed cells and a flat layer of four large quads. It adds four-vertex chains to the
 * passed builder and returns the result of method_1326. In the grid, each face is kept only if a
 * sign test on its position against the origin passes, with an exception for the cell at the
 * origin when cloudY is -4, so only part of each box is emitted.
 */
package dev.evnevia.cullclouds.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_3532;
import net.minecraft.class_4063;
import net.minecraft.class_757;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_761.class)
public abstract class WorldRendererMixin {
    /**
     * Shadowed from class_761 and only read here, once per call, to pick the branch.
     */
    @Shadow private class_4063 field_4080;

    /**
     * Rebuilds the cloud mesh, emitting a face only when the camera (at the origin)
     * is on its visible side, or when the camera sits inside the centre cell.
     */
    @Overwrite
    private class_287.class_7433 method_3239(class_287 builder, double x, double y, double z, class_243 color) {
        // texOffsetU and texOffsetV are added to every U and V below. Each vertex's own U is its x
        // position times 0.00390625 (1/256), so a corner at x = 8 gets U = 0.03125 plus the
        // offset.
        float texOffsetU = class_3532.method_15357(x) * 0.00390625F;
        float texOffsetV = class_3532.method_15357(z) * 0.00390625F;
        float red = (float) color.field_1352;
        float green = (float) color.field_1351;
        float blue = (float) color.field_1350;
        // The colours are the input colour darkened by fixed factors: 0.9 for faces with x
        // normals, 0.8 for z normals and 0.7 for the bottom, while the top keeps the full colour.
        // For example, red 1.0 gives 0.9, 0.8 and 0.7.
        float xSideRed = red * 0.9F;
        float xSideGreen = green * 0.9F;
        float xSideBlue = blue * 0.9F;
        float bottomRed = red * 0.7F;
        float bottomGreen = green * 0.7F;
        float bottomBlue = blue * 0.7F;
        float zSideRed = red * 0.8F;
        float zSideGreen = green * 0.8F;
        float zSideBlue = blue * 0.8F;
        // The shader is set and the builder is started before any vertex chain is added, and
        // method_1326 is called only after both branches finish.
        RenderSystem.setShader(class_757::method_34549);
        builder.method_1328(class_293.class_5596.field_27382, class_290.field_1577);
        // The layer base is put on a step of 4 derived from y. The face tests below compare this
        // base against the origin and against -4.
        float cloudY = class_3532.method_15357(y / 4.0) * 4.0F;
        // Boxed cells are built only when field_4080 equals class_4063.field_18164. Any other
        // value takes the flat layer in the else branch.
        if (this.field_4080 == class_4063.field_18164) {
            // cellX and cellZ each run from -3 to 4, eight values, so startX and startZ run from
            // -24 to 32 and the grid spans -24 to 40 on both axes, 64 cells in all.
            for (int cellX = -3; cellX <= 4; ++cellX) {
                for (int cellZ = -3; cellZ <= 4; ++cellZ) {
                    float startX = cellX * 8;
                    float startZ = cellZ * 8;
                    // If cloudY is a multiple of 4, the tests split it into three cases. At 0 or
                    // more, bottom faces are emitted; at -8 or less, top faces are emitted. At -4,
                    // neither is emitted, except for the cell whose startX and startZ are both 0,
                    // which gets both.
                    if (cloudY > -3.0F || startX == 0.0F && cloudY == -4.0F && startZ == 0.0F) {
                        // The bottom quad sits at cloudY with normal (0, -1, 0). Its corners go
                        // (startX, startZ+8), (startX+8, startZ+8), (startX+8, startZ), (startX,
                        // startZ), and the top quad uses the same order.
                        builder.method_22912(startX, cloudY, startZ + 8.0F).method_22913(startX * 0.00390625F + texOffsetU, (startZ + 8.0F) * 0.00390625F + texOffsetV).method_22915(bottomRed, bottomGreen, bottomBlue, 0.8F).method_22914(0.0F, -1.0F, 0.0F).method_1344();
                        builder.method_22912(startX + 8.0F, cloudY, startZ + 8.0F).method_22913((startX + 8.0F) * 0.00390625F + texOffsetU, (startZ + 8.0F) * 0.00390625F + texOffsetV).method_22915(bottomRed, bottomGreen, bottomBlue, 0.8F).method_22914(0.0F, -1.0F, 0.0F).method_1344();
                        builder.method_22912(startX + 8.0F, cloudY, startZ).method_22913((startX + 8.0F) * 0.00390625F + texOffsetU, startZ * 0.00390625F + texOffsetV).method_22915(bottomRed, bottomGreen, bottomBlue, 0.8F).method_22914(0.0F, -1.0F, 0.0F).method_1344();
                        builder.method_22912(startX, cloudY, startZ).method_22913(startX * 0.00390625F + texOffsetU, startZ * 0.00390625F + texOffsetV).method_22915(bottomRed, bottomGreen, bottomBlue, 0.8F).method_22914(0.0F, -1.0F, 0.0F).method_1344();
                    }

                    // The top sits at cloudY + 3.9990234, just under the cloudY + 4 the side faces
                    // reach. For cloudY = -8 it lies near -4.001, below the origin.
                    if (cloudY < -5.0F || startX == 0.0F && cloudY == -4.0F && startZ == 0.0F) {
                        builder.method_22912(startX, cloudY + 3.9990234F, startZ + 8.0F).method_22913(startX * 0.00390625F + texOffsetU, (startZ + 8.0F) * 0.00390625F + texOffsetV).method_22915(red, green, blue, 0.8F).method_22914(0.0F, 1.0F, 0.0F).method_1344();
                        builder.method_22912(startX + 8.0F, cloudY + 3.9990234F, startZ + 8.0F).method_22913((startX + 8.0F) * 0.00390625F + texOffsetU, (startZ + 8.0F) * 0.00390625F + texOffsetV).method_22915(red, green, blue, 0.8F).method_22914(0.0F, 1.0F, 0.0F).method_1344();
                        builder.method_22912(startX + 8.0F, cloudY + 3.9990234F, startZ).method_22913((startX + 8.0F) * 0.00390625F + texOffsetU, startZ * 0.00390625F + texOffsetV).method_22915(red, green, blue, 0.8F).method_22914(0.0F, 1.0F, 0.0F).method_1344();
                        builder.method_22912(startX, cloudY + 3.9990234F, startZ).method_22913(startX * 0.00390625F + texOffsetU, startZ * 0.00390625F + texOffsetV).method_22915(red, green, blue, 0.8F).method_22914(0.0F, 1.0F, 0.0F).method_1344();
                    }

                    // Each -X-facing plane sits at startX + slice and is kept only when that
                    // position is positive. For cellX = 0, slices 1 to 7 pass and slice 0 needs
                    // the origin exception. For cellX = -1 (startX -8), none pass.
                    for (int slice = 0; slice < 8; ++slice) {
                        if (0.0F < startX + slice || startX + slice == 0.0F && cloudY == -4.0F && startZ == 0.0F) {
                            // All four vertices take U at the slice mid-point, (startX + slice +
                            // 0.5) / 256, so the strip has one U across its width.
                            builder.method_22912(startX + slice, cloudY, startZ + 8.0F).method_22913((startX + slice + 0.5F) * 0.00390625F + texOffsetU, (startZ + 8.0F) * 0.00390625F + texOffsetV).method_22915(xSideRed, xSideGreen, xSideBlue, 0.8F).method_22914(-1.0F, 0.0F, 0.0F).method_1344();
                            builder.method_22912(startX + slice, cloudY + 4.0F, startZ + 8.0F).method_22913((startX + slice + 0.5F) * 0.00390625F + texOffsetU, (startZ + 8.0F) * 0.00390625F + texOffsetV).method_22915(xSideRed, xSideGreen, xSideBlue, 0.8F).method_22914(-1.0F, 0.0F, 0.0F).method_1344();
                            builder.method_22912(startX + slice, cloudY + 4.0F, startZ).method_22913((startX + slice + 0.5F) * 0.00390625F + texOffsetU, startZ * 0.00390625F + texOffsetV).method_22915(xSideRed, xSideGreen, xSideBlue, 0.8F).method_22914(-1.0F, 0.0F, 0.0F).method_1344();
                            builder.method_22912(startX + slice, cloudY, startZ).method_22913((startX + slice + 0.5F) * 0.00390625F + texOffsetU, startZ * 0.00390625F + texOffsetV).method_22915(xSideRed, xSideGreen, xSideBlue, 0.8F).method_22914(-1.0F, 0.0F, 0.0F).method_1344();
                        }
                    }
                    // Each +X-facing plane sits at startX + slice + 0.99902344, just inside the
                    // slice's far edge, and is kept only when startX + slice is negative. For
                    // startX = -8 all eight pass, and for startX = 8 none do. A slice whose start
                    // is non-zero therefore gets its x face from exactly one of the two loops.
                    for (int slice = 0; slice < 8; ++slice) {
                        if (0.0F > startX + slice || startX + slice == 0.0F && cloudY == -4.0F && startZ == 0.0F) {
                            builder.method_22912(startX + slice + 0.99902344F, cloudY, startZ + 8.0F).method_22913((startX + slice + 0.5F) * 0.00390625F + texOffsetU, (startZ + 8.0F) * 0.00390625F + texOffsetV).method_22915(xSideRed, xSideGreen, xSideBlue, 0.8F).method_22914(1.0F, 0.0F, 0.0F).method_1344();
                            builder.method_22912(startX + slice + 0.99902344F, cloudY + 4.0F, startZ + 8.0F).method_22913((startX + slice + 0.5F) * 0.00390625F + texOffsetU, (startZ + 8.0F) * 0.00390625F + texOffsetV).method_22915(xSideRed, xSideGreen, xSideBlue, 0.8F).method_22914(1.0F, 0.0F, 0.0F).method_1344();
                            builder.method_22912(startX + slice + 0.99902344F, cloudY + 4.0F, startZ).method_22913((startX + slice + 0.5F) * 0.00390625F + texOffsetU, startZ * 0.00390625F + texOffsetV).method_22915(xSideRed, xSideGreen, xSideBlue, 0.8F).method_22914(1.0F, 0.0F, 0.0F).method_1344();
                            builder.method_22912(startX + slice + 0.99902344F, cloudY, startZ).method_22913((startX + slice + 0.5F) * 0.00390625F + texOffsetU, startZ * 0.00390625F + texOffsetV).method_22915(xSideRed, xSideGreen, xSideBlue, 0.8F).method_22914(1.0F, 0.0F, 0.0F).method_1344();
                        }
                    }

                    // The z faces follow the same sign rule on z. Each -Z-facing plane at startZ +
                    // slice spans the full cell width, startX to startX + 8, and the full height
                    // of 4.
                    for (int slice = 0; slice < 8; ++slice) {
                        // The origin exception here tests startX == 0 with startZ + slice == 0.
                        // This mirrors the x loops, which test startX + slice == 0 with startZ ==
                        // 0.
                        if (0.0F < startZ + slice || startX == 0.0F && cloudY == -4.0F && startZ + slice == 0.0F) {
                            builder.method_22912(startX, cloudY + 4.0F, startZ + slice).method_22913(startX * 0.00390625F + texOffsetU, (startZ + slice + 0.5F) * 0.00390625F + texOffsetV).method_22915(zSideRed, zSideGreen, zSideBlue, 0.8F).method_22914(0.0F, 0.0F, -1.0F).method_1344();
                            builder.method_22912(startX + 8.0F, cloudY + 4.0F, startZ + slice).method_22913((startX + 8.0F) * 0.00390625F + texOffsetU, (startZ + slice + 0.5F) * 0.00390625F + texOffsetV).method_22915(zSideRed, zSideGreen, zSideBlue, 0.8F).method_22914(0.0F, 0.0F, -1.0F).method_1344();
                            builder.method_22912(startX + 8.0F, cloudY, startZ + slice).method_22913((startX + 8.0F) * 0.00390625F + texOffsetU, (startZ + slice + 0.5F) * 0.00390625F + texOffsetV).method_22915(zSideRed, zSideGreen, zSideBlue, 0.8F).method_22914(0.0F, 0.0F, -1.0F).method_1344();
                            builder.method_22912(startX, cloudY, startZ + slice).method_22913(startX * 0.00390625F + texOffsetU, (startZ + slice + 0.5F) * 0.00390625F + texOffsetV).method_22915(zSideRed, zSideGreen, zSideBlue, 0.8F).method_22914(0.0F, 0.0F, -1.0F).method_1344();
                        }
                    }

                    // Each +Z-facing plane sits at startZ + slice + 0.99902344 and is kept only
                    // for a negative startZ + slice. For cellZ = -3 (startZ -24), all eight pass.
                    for (int slice = 0; slice < 8; ++slice) {
                        if (0.0F > startZ + slice || startX == 0.0F && cloudY == -4.0F && startZ + slice == 0.0F) {
                            builder.method_22912(startX, cloudY + 4.0F, startZ + slice + 0.99902344F).method_22913(startX * 0.00390625F + texOffsetU, (startZ + slice + 0.5F) * 0.00390625F + texOffsetV).method_22915(zSideRed, zSideGreen, zSideBlue, 0.8F).method_22914(0.0F, 0.0F, 1.0F).method_1344();
                            builder.method_22912(startX + 8.0F, cloudY + 4.0F, startZ + slice + 0.99902344F).method_22913((startX + 8.0F) * 0.00390625F + texOffsetU, (startZ + slice + 0.5F) * 0.00390625F + texOffsetV).method_22915(zSideRed, zSideGreen, zSideBlue, 0.8F).method_22914(0.0F, 0.0F, 1.0F).method_1344();
                            builder.method_22912(startX + 8.0F, cloudY, startZ + slice + 0.99902344F).method_22913((startX + 8.0F) * 0.00390625F + texOffsetU, (startZ + slice + 0.5F) * 0.00390625F + texOffsetV).method_22915(zSideRed, zSideGreen, zSideBlue, 0.8F).method_22914(0.0F, 0.0F, 1.0F).method_1344();
                            builder.method_22912(startX, cloudY, startZ + slice + 0.99902344F).method_22913(startX * 0.00390625F + texOffsetU, (startZ + slice + 0.5F) * 0.00390625F + texOffsetV).method_22915(zSideRed, zSideGreen, zSideBlue, 0.8F).method_22914(0.0F, 0.0F, 1.0F).method_1344();
                        }
                    }
                }
            }
        } else {
            // tileX and tileZ each take -32 and 0, giving four 32 by 32 quads from -32 to 32 at
            // cloudY. All four use normal (0, -1, 0) and the undarkened colour, and no position
            // test applies.
            for (int tileX = -32; tileX < 32; tileX += 32) {
                for (int tileZ = -32; tileZ < 32; tileZ += 32) {
                    builder.method_22912(tileX, cloudY, tileZ + 32).method_22913(tileX * 0.00390625F + texOffsetU, (tileZ + 32) * 0.00390625F + texOffsetV).method_22915(red, green, blue, 0.8F).method_22914(0.0F, -1.0F, 0.0F).method_1344();
                    builder.method_22912(tileX + 32, cloudY, tileZ + 32).method_22913((tileX + 32) * 0.00390625F + texOffsetU, (tileZ + 32) * 0.00390625F + texOffsetV).method_22915(red, green, blue, 0.8F).method_22914(0.0F, -1.0F, 0.0F).method_1344();
                    builder.method_22912(tileX + 32, cloudY, tileZ).method_22913((tileX + 32) * 0.00390625F + texOffsetU, tileZ * 0.00390625F + texOffsetV).method_22915(red, green, blue, 0.8F).method_22914(0.0F, -1.0F, 0.0F).method_1344();
                    builder.method_22912(tileX, cloudY, tileZ).method_22913(tileX * 0.00390625F + texOffsetU, tileZ * 0.00390625F + texOffsetV).method_22915(red, green, blue, 0.8F).method_22914(0.0F, -1.0F, 0.0F).method_1344();
                }
            }
        }

        // The caller receives what method_1326 gives for the builder once either branch has added
        // its chains.
        return builder.method_1326();
    }
}
