// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty (the game
// cannot be had here).
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final Class<T> type;

    public EnumProperty(String name, Class<T> type) {
        super(name);
        this.type = type;
    }

    /**
     * An unknown name throws here; the game gives no value instead.
     */
    @Override
    public T parse(String value) {
        return Enum.valueOf(type, value.toUpperCase());
    }
}
