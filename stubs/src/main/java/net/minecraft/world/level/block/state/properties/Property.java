// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property (the game
// cannot be had here): a named block state property.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Reads a value as the console writes it, such as "true" or "east". */
    public abstract T parse(String value);
}
