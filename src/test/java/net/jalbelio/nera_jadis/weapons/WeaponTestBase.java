package net.jalbelio.nera_jadis.weapons;

import net.jalbelio.nera_jadis.GameTestBase;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.ItemLike;

/** Steve at the origin holding a weapon and looking along +z, and the particles on the client. */
abstract class WeaponTestBase extends GameTestBase {
    protected ServerPlayer steve(ItemLike weapon, float pitch) {
        ServerPlayer steve = join("Steve", 0.5, 64, 0.5);
        give(steve, weapon, EquipmentSlot.MAINHAND);
        // Yaw 0 faces +z and positive pitch looks down.
        steve.teleportTo(steve.serverLevel(), 0.5, 64, 0.5, 0.0F, pitch);
        tick(1);
        return steve;
    }

    /** Whether the local client's particle engine holds a particle of this class. */
    protected static boolean clientHasParticle(Class<?> type) {
        // Sees only what the client spawned, not server-side state.
        return Minecraft.getInstance().particleEngine.getParticles().stream().anyMatch(type::isInstance);
    }
}
