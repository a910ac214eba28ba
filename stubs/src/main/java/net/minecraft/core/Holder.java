// Stand-in for Minecraft's net.minecraft.core.Holder (the game cannot be had here): a registry
// entry; Forge lets it be read with get().
package net.minecraft.core;

import java.util.function.Supplier;

public interface Holder<T> extends Supplier<T> {
    record Reference<T>(T get) implements Holder<T> {
    }
}
