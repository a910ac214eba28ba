// Stand-in for Minecraft's net.minecraft.client.Options (the game cannot be had here): the client
// option the mod reads.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
}
