// Stand-in for Minecraft's net.minecraft.util.RandomSource (the game cannot be had here): a
// seedable random source.
package net.minecraft.util;

import java.util.Random;

/**
 * Wraps java.util.Random; the game's interface also has nextGaussian, fork and more.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public void setSeed(long seed) {
                random.setSeed(seed);
            }

            public boolean m_188499_() {
                return random.nextBoolean();
            }

            public double m_188500_() {
                return random.nextDouble();
            }

            public float m_188501_() {
                return random.nextFloat();
            }

            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }
        };
    }

    void setSeed(long seed);

    boolean m_188499_();

    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);
}
