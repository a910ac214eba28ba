// Stand-in for Minecraft's net.minecraft.world.item.Items (the game cannot be had here): the
// vanilla items the mod names, registered by id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ten plain Items with stack sizes; the game's armour and written books use their own Item
 * subclasses.
 */
public final class Items {
    public static final Item f_42329_ = item("dirt", 64);
    public static final Item f_42398_ = item("stick", 64);
    public static final Item f_42407_ = item("leather_helmet", 1);
    public static final Item f_42408_ = item("leather_chestplate", 1);
    public static final Item f_42462_ = item("leather_leggings", 1);
    public static final Item f_42463_ = item("leather_boots", 1);
    public static final Item f_42500_ = item("bone", 64);
    public static final Item f_42516_ = item("paper", 64);
    public static final Item f_42583_ = item("rotten_flesh", 64);
    public static final Item f_42615_ = item("written_book", 16);

    private Items() {
    }

    private static Item item(String id, int maxStackSize) {
        Item item = new Item(new Item.Properties().m_41487_(maxStackSize));
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
