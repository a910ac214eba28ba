// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BooleanProperty (the
// game cannot be had here).
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) {
        super(name);
    }

    /**
     * Any text but "true" (case ignored) gives false; the game gives no value for text other than
     * true or false.
     */
    @Override
    public Boolean parse(String value) {
        return Boolean.parseBoolean(value);
    }
}
