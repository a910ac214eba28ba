// Stand-in for Minecraft's net.minecraft.world.level.GameRules (the game cannot be had here): the
// boolean rules, each at its default (nothing here changes them).
package net.minecraft.world.level;

public class GameRules {
    public static final Key<BooleanValue> f_46131_ = new Key<>("doFireTick", true);

    /**
     * Always gives the rule's default, where the game gives the level's current value.
     */
    public boolean m_46207_(Key<BooleanValue> key) {
        return key.defaultValue;
    }

    public record Key<T>(String id, boolean defaultValue) {
    }

    public static class BooleanValue {
    }
}
