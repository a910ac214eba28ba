// Stand-in for Forge's net.minecraftforge.network.NetworkEvent (Forge cannot be had here): the
// context a packet handler gets.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;

public class NetworkEvent {
    public static class Context {
        /** The work runs on the client's main thread, before its next frame. */
        public void enqueueWork(Runnable work) {
            Minecraft.m_91087_().execute(work);
        }

        /** No reply is waited for here: the local client has the packet at once. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
