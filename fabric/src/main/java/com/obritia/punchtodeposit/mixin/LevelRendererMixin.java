/*
 * Draws outlines around the blocks that the chest finder reported, at the end of each
 * `submitFeatures` call, but only while `PunchtodepositClient.chestFinderEnabled` is set and
 * `chestFinderPositions` holds entries. Each reported position is looked up in the client level,
 * and its shape is submitted once, relative to the camera. When two reported halves of the same
 * double chest sit side by side, their shapes are merged, and the partner is recorded so it is not
 * drawn again. The outlines use a render type whose pipeline has no depth-stencil state, so they
 * are not hidden behind other blocks.
 */
package com.obritia.punchtodeposit.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;
import com.obritia.punchtodeposit.client.PunchtodepositClient;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class LevelRendererMixin {

    /**
     * The renderer's `GameRenderer`, read each frame only to get the window's current line width.
     */
    @Shadow
    private GameRenderer gameRenderer;

    // Lines pipeline without depth testing, so outlines stay visible through blocks
    private static final RenderPipeline SEE_THROUGH_PIPELINE = RenderPipeline.builder(RenderPipelines.LINES_SNIPPET)
            .withLocation("punchtodeposit/lines_see_through")
            .withDepthStencilState(Optional.empty())
            .build();

    /**
     * Wraps the depth-free pipeline with view-offset Z layering and the item-entity output target;
     * `SEE_THROUGH_LINES` is built from this setup.
     */
    private static final net.minecraft.client.renderer.rendertype.RenderSetup LINES_SEE_THROUGH_SETUP =
            net.minecraft.client.renderer.rendertype.RenderSetup.builder(
                            SEE_THROUGH_PIPELINE)
                    .setLayeringTransform(net.minecraft.client.renderer.rendertype.LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                    .setOutputTarget(net.minecraft.client.renderer.rendertype.OutputTarget.ITEM_ENTITY_TARGET)
                    .createRenderSetup();

    /**
     * Runs at TAIL, after the vanilla features have been submitted, so these outlines are added to
     * the same collector; the parameter list must match the target method's signature for the
     * injection to apply.
     */
    @Inject(method = "submitFeatures", at = @At("TAIL"))
    private void onChestFinderOutlineInject(LevelRenderState levelRenderState, net.minecraft.client.renderer.SubmitNodeCollector submitNodeCollector, boolean renderOutline, CallbackInfo ci) {
        // Nothing is drawn, and no per-frame objects are created, when the finder is off or has no
        // results.
        if (PunchtodepositClient.chestFinderEnabled && !PunchtodepositClient.chestFinderPositions.isEmpty()) {
            Minecraft mc = Minecraft.getInstance();
            net.minecraft.client.multiplayer.ClientLevel level = mc.level;
            // The level is null while no world is loaded; the stored positions can't be resolved
            // without it.
            if (level == null) return;

            Vec3 cameraPos = levelRenderState.cameraRenderState.pos;
            // Takes the line width from the window render state rather than a fixed value, so the
            // outline width follows the current window.
            float lineWidth = this.gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth;
            int highlightColor = 0xFF55FF55;

            // A new, identity pose stack each frame; each position pushes a translation and pops
            // it, so offsets never add up across blocks.
            PoseStack poseStack = new PoseStack();
            // Holds positions already drawn, either on their own or merged into a partner; for
            // example, if A merges B, B is added here and skipped when the loop reaches it.
            java.util.Set<net.minecraft.core.BlockPos> processedPositions = new java.util.HashSet<>();

            for (net.minecraft.core.BlockPos pos : PunchtodepositClient.chestFinderPositions) {
                if (processedPositions.contains(pos)) continue;

                net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
                // A reported block that is now air, for example broken since the result arrived,
                // gets no outline.
                if (state.isAir()) continue;

                // An empty collision context gives the block's shape without depending on any
                // entity.
                VoxelShape finalShape = state.getShape(level, pos, net.minecraft.world.phys.shapes.CollisionContext.empty());

                // If it's a double chest, check neighbors to build a combined VoxelShape so the outline is drawn around both halves.
                if (state.hasProperty(net.minecraft.world.level.block.ChestBlock.TYPE) &&
                    state.getValue(net.minecraft.world.level.block.ChestBlock.TYPE) != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
                    // Only the one horizontal direction equal to `getConnectedDirection(state)`
                    // can pass the check below, so at most one neighbour is ever merged.
                    for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.Plane.HORIZONTAL) {
                        net.minecraft.core.BlockPos neighborPos = pos.relative(dir);
                        // A partner, on the half's connected side, is merged only if it is also a
                        // result and has not been drawn yet.
                        if (dir == net.minecraft.world.level.block.ChestBlock.getConnectedDirection(state) &&
                            PunchtodepositClient.chestFinderPositions.contains(neighborPos) && !processedPositions.contains(neighborPos)) {
                            net.minecraft.world.level.block.state.BlockState neighborState = level.getBlockState(neighborPos);
                            // The partner must be the same block and face the same way as this
                            // half before the two shapes are joined.
                            if (neighborState.getBlock() == state.getBlock() &&
                                neighborState.hasProperty(net.minecraft.world.level.block.ChestBlock.TYPE) &&
                                neighborState.getValue(net.minecraft.world.level.block.ChestBlock.FACING) == state.getValue(net.minecraft.world.level.block.ChestBlock.FACING)) {

                                VoxelShape neighborShape = neighborState.getShape(level, neighborPos, net.minecraft.world.phys.shapes.CollisionContext.empty());
                                // The offset moves the partner's shape into this block's local
                                // space, because the pose is translated only to `pos`; e.g. pos
                                // (10,64,5) and partner (11,64,5) give dx=1, dy=0, dz=0, shifting
                                // it one block along +X.
                                double dx = neighborPos.getX() - pos.getX();
                                double dy = neighborPos.getY() - pos.getY();
                                double dz = neighborPos.getZ() - pos.getZ();
                                finalShape = net.minecraft.world.phys.shapes.Shapes.or(finalShape, neighborShape.move(dx, dy, dz));

                                processedPositions.add(neighborPos);
                                // Stops after the first merged partner; `pos` itself is still
                                // marked below.
                                break;
                            }
                        }
                    }
                }
                // Marks this position whether or not it merged with a partner, so a later
                // duplicate entry is skipped.
                processedPositions.add(pos);

                poseStack.pushPose();
                // Camera-relative translation keeps coordinates small; a block at x=100 with the
                // camera at x=98.5 is drawn at 1.5.
                poseStack.translate(pos.getX() - cameraPos.x, pos.getY() - cameraPos.y, pos.getZ() - cameraPos.z);

                submitNodeCollector.submitShapeOutline(
                        poseStack,
                        finalShape,
                        SEE_THROUGH_LINES,
                        highlightColor,
                        lineWidth,
                        false
                );

                // Restores the identity pose before the next position.
                poseStack.popPose();
            }
        }
    }

    /**
     * Static fields initialise in textual order, so this must stay below
     * `LINES_SEE_THROUGH_SETUP`, or it would be built from a null setup.
     */
    private static final net.minecraft.client.renderer.rendertype.RenderType SEE_THROUGH_LINES =
            net.minecraft.client.renderer.rendertype.RenderType.create(
                    "punchtodeposit_see_through_lines",
                    LINES_SEE_THROUGH_SETUP
            );

}
