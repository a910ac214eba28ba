// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (the game cannot be had here): an
// item, a count and a tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;

/**
 * Empty stacks hold a null item, so an empty stack matches no item here, while in the game an
 * empty stack counts as air.
 */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this.item = item;
        this.count = item == null ? 0 : 1;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public boolean m_150930_(Item other) {
        return !m_41619_() && item == other;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item);
        copy.count = count;
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41774_(int amount) {
        this.count -= amount;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public CompoundTag m_41698_(String key) {
        CompoundTag parent = m_41784_();
        if (!parent.m_128441_(key)) {
            parent.m_128365_(key, new CompoundTag());
        }
        return parent.m_128469_(key);
    }

    public ItemStack m_41714_(Component name) {
        if (name == null) {
            m_41698_("display").m_128473_("Name");
        } else {
            m_41698_("display").m_128365_("Name", StringTag.m_129297_(Component.Serializer.m_130703_(name)));
        }
        return this;
    }

    /**
     * As the game shows it: the custom name when there is one, else the item id, with the count.
     */
    @Override
    public String toString() {
        // The game's toString gives only the count and item; adding the custom name is this stub's
        // own.
        if (m_41619_()) {
            return "empty";
        }
        String name = tag == null ? "" : tag.m_128469_("display").getString("Name");
        return count + " " + item + (name.isEmpty() ? "" : " \"" + Component.Serializer.fromJson(name).getString() + "\"");
    }
}
