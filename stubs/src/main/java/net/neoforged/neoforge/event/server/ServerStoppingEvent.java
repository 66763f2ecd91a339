// Stand-in for net.neoforged.neoforge.event.server.ServerStoppingEvent: posted when the server is about to stop.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
