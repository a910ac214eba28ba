// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (the game cannot be had here): the
// sound categories the mod uses.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, NEUTRAL, AMBIENT
}
