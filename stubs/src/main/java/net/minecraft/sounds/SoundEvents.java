// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (the game cannot be had here): the
// vanilla sounds the mod plays. f_276532_ is a 1.20 sound whose id is not known here, so it is
// named by its SRG name.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> f_11689_ = new Holder.Reference<>(sound("ambient.cave"));
    public static final SoundEvent f_11738_ = sound("block.beacon.deactivate");
    public static final SoundEvent f_11852_ = sound("entity.enderman.teleport");
    public static final SoundEvent f_11937_ = sound("block.fire.extinguish");
    public static final SoundEvent f_11942_ = sound("item.flintandsteel.use");
    public static final SoundEvent f_11983_ = sound("block.glass.break");
    public static final SoundEvent f_11992_ = sound("block.grass.step");
    public static final SoundEvent f_11993_ = sound("block.gravel.break");
    public static final SoundEvent f_11997_ = sound("block.gravel.step");
    public static final SoundEvent f_12200_ = sound("block.netherite_block.place");
    public static final SoundEvent f_12203_ = sound("block.netherrack.break");
    public static final SoundEvent f_12442_ = sound("block.stone.break");
    public static final SoundEvent f_12556_ = sound("entity.wither.death");
    public static final SoundEvent f_12559_ = sound("entity.wither_skeleton.ambient");
    public static final SoundEvent f_12561_ = sound("entity.wither_skeleton.hurt");
    public static final SoundEvent f_12562_ = sound("entity.wither_skeleton.step");
    public static final SoundEvent f_12563_ = sound("entity.wither.spawn");
    public static final SoundEvent f_12599_ = sound("entity.zombie.attack_wooden_door");
    public static final SoundEvent f_12600_ = sound("entity.zombie.attack_iron_door");
    public static final SoundEvent f_12626_ = sound("block.wooden_door.close");
    public static final SoundEvent f_12627_ = sound("block.wooden_door.open");
    public static final SoundEvent f_12629_ = sound("block.wooden_trapdoor.open");
    public static final SoundEvent f_276532_ = sound("f_276532_");

    private SoundEvents() {
    }

    private static SoundEvent sound(String id) {
        // The game registers each vanilla sound in the sound event registry; here they are only
        // created and never registered.
        return SoundEvent.m_262824_(new ResourceLocation(id));
    }
}
