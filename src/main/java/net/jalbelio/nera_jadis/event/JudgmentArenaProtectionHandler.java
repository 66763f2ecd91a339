/*
 * Keeps the judgment arena dimension's terrain unchanged. Player block breaking, entity block
 * placement and living entities destroying blocks are all cancelled there. Explosions still
 * detonate, but their block list is emptied. Each handler checks the event's level against the
 * arena dimension key.
 */
package net.jalbelio.nera_jadis.event;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.jalbelio.nera_jadis.world.ModDimensions;

public final class JudgmentArenaProtectionHandler {
	private JudgmentArenaProtectionHandler() {}

	public static void onBlockBreak(BlockEvent.BreakEvent event) {
		// Non-Level accessors fail the pattern match and are left alone.
		if (event.getLevel() instanceof Level level && isJudgmentArena(level)) {
			event.setCanceled(true);
		}
	}

	public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
		if (event.getLevel() instanceof Level level && isJudgmentArena(level)) {
			event.setCanceled(true);
		}
	}

	public static void onLivingDestroyBlock(LivingDestroyBlockEvent event) {
		if (isJudgmentArena(event.getEntity().level())) {
			event.setCanceled(true);
		}
	}

	public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
		if (isJudgmentArena(event.getLevel())) {
			// The event is not cancelled. Only the affected block list is cleared, so the
			// explosion still runs but destroys no blocks, and the affected entities list is left
			// unchanged.
			event.getAffectedBlocks().clear();
		}
	}

	private static boolean isJudgmentArena(Level level) {
		return level.dimension().equals(ModDimensions.JUDGMENT_ARENA);
	}
}
