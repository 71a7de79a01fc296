// Stand-in for Minecraft's RandomSource.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    double nextDouble();

    /**
     * Only nextDouble exists here, while Minecraft's RandomSource also offers nextInt, nextFloat
     * and more.
     */
    static RandomSource create() {
        Random random = new Random();
        return random::nextDouble;
    }
}
