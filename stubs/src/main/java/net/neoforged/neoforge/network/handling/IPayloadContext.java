// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext: what a payload handler knows about the receiving side.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sending player; on the client the local player. */
    Player player();

    /** Runs the work on the receiving side's main thread (the next client tick on the client, now on the server). */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
