// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry (Forge cannot be had here):
// entries by id.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getRegistryName();

    V getValue(ResourceLocation id);

    ResourceLocation getKey(V value);

    void register(ResourceLocation id, V value);

    Set<ResourceLocation> getKeys();

    static <V> IForgeRegistry<V> create(String name) {
        Map<ResourceLocation, V> entries = new LinkedHashMap<>();
        return new IForgeRegistry<>() {
            public ResourceLocation getRegistryName() {
                return new ResourceLocation(name);
            }

            public V getValue(ResourceLocation id) {
                return entries.get(id);
            }

            public ResourceLocation getKey(V value) {
                return entries.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
            }

            public Set<ResourceLocation> getKeys() {
                // This is the live key view of the map. Forge hands out an unmodifiable set
                // instead.
                return entries.keySet();
            }

            public void register(ResourceLocation id, V value) {
                if (entries.putIfAbsent(id, value) != null) {
                    throw new IllegalStateException("Duplicate registration of " + id + " in " + name);
                }
            }
        };
    }
}
