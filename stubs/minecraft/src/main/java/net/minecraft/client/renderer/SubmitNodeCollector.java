// Stand-in for Minecraft's SubmitNodeCollector: records the shape outlines submitted for a frame, each at the pose's translation; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.ArrayList;
import java.util.List;

public class SubmitNodeCollector {
    public record ShapeOutline(Vec3 translation, VoxelShape shape, RenderType renderType, int color, float lineWidth) {}

    public final List<ShapeOutline> outlines = new ArrayList<>();

    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float lineWidth, boolean option) {
        outlines.add(new ShapeOutline(poseStack.translation(), shape, renderType, color, lineWidth));
    }
}
