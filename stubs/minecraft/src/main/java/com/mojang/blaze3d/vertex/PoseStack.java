// Stand-in for Blaze3D's PoseStack: a stack of poses, here translations only.
package com.mojang.blaze3d.vertex;

import net.minecraft.world.phys.Vec3;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Vec3> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Vec3(0, 0, 0)); }

    public void pushPose() { poses.push(poses.peek()); }

    public void popPose() { poses.pop(); }

    public void translate(double x, double y, double z) { poses.push(poses.pop().add(x, y, z)); }

    public Vec3 translation() { return poses.peek(); }
}
