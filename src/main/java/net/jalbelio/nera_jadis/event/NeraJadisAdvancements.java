/*
 * Grants this mod's advancements to server players: onItemCrafted maps a crafted stack to an
 * advancement, and awardFusion gives both given players the fusion-strength one. Both go through
 * award, which skips null players and those FateBondNpcHandler reports as NPCs. award looks up the
 * advancement on the player's server and completes the single shared criterion.
 */
package net.jalbelio.nera_jadis.event;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class NeraJadisAdvancements {
    private static final ResourceLocation FUSION_POWER = id("fusion_power");
    private static final ResourceLocation FUSION_STRENGTH = id("fusion_strength");
    private static final ResourceLocation JUDGMENT_OBTAINED = id("judgment_obtained");
    private static final ResourceLocation SKY_SPEAR_OBTAINED = id("sky_spear_obtained");
    private static final ResourceLocation CHANTING_DEMON_OBTAINED = id("chanting_demon_obtained");
    private static final ResourceLocation TIME_STAFF_OBTAINED = id("time_staff_obtained");
    /**
     * The one criterion name completed on every advancement this class awards.
     */
    private static final String CRITERION = "unlock";

    private NeraJadisAdvancements() {
    }

    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Crafting also fires for non-server players, which are ignored here.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack crafted = event.getCrafting();
        // Checked apart from the chain below, so the bond match never stops the later checks. The
        // chain matches at most one item per stack.
        if (crafted.is(ModItems.BLUE_BOND.get()) || crafted.is(ModItems.RED_BOND.get())) {
            award(player, FUSION_POWER);
        }
        if (crafted.is(ModItems.JUDGMENT.get())) {
            award(player, JUDGMENT_OBTAINED);
        } else if (crafted.is(ModItems.SKY_SPEAR.get())) {
            award(player, SKY_SPEAR_OBTAINED);
        } else if (crafted.is(ModItems.CHANTING_DEMON.get())) {
            award(player, CHANTING_DEMON_OBTAINED);
        } else if (crafted.is(ModItems.PLAIN_STAFF.get())) {
            award(player, TIME_STAFF_OBTAINED);
        }
    }

    /**
     * Gives both players the same advancement, one after the other. A null or NPC player is
     * skipped inside award without affecting the other.
     */
    public static void awardFusion(ServerPlayer first, ServerPlayer second) {
        award(first, FUSION_STRENGTH);
        award(second, FUSION_STRENGTH);
    }

    private static void award(ServerPlayer player, ResourceLocation advancementId) {
        // NPCs are ServerPlayer instances, so they must be filtered out before any lookup.
        if (player == null || FateBondNpcHandler.isNpc(player)) {
            return;
        }
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        // A null holder means the advancement is not loaded on this server, and nothing is
        // awarded.
        AdvancementHolder advancement = server.getAdvancements().get(advancementId);
        if (advancement != null) {
            player.getAdvancements().award(advancement, CRITERION);
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nera_jadis", path);
    }
}
