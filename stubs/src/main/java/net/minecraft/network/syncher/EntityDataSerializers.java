// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (the game cannot be
// had here): the serializer the mod uses.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
