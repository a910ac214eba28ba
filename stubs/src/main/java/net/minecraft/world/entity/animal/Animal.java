// Stand-in for Minecraft's vanilla animals, net.minecraft.world.entity.animal.* (the game cannot be
// had here): one plain class for every animal type the mod creates or names.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Animal extends Mob {
    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }
}
