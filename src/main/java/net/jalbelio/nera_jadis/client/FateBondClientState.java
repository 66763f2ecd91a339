/*
 * Keeps the client's record of fusions, keyed by entity id: which hosts are fused and the name to
 * show for each, which entities are hidden, and a two-way partner map. Each setter changes these
 * static maps and then asks FusionHudClientState and ChantingDemonUltimateClientState to
 * re-evaluate, so those classes always read the updated maps. onNameFormat reads the fused-host
 * map to replace a player's display name, and setFused refreshes that name so the change shows at
 * once.
 */
package net.jalbelio.nera_jadis.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class FateBondClientState {
    /**
     * The key alone marks a host as fused, so an empty name still counts for isFusedHost even
     * though onNameFormat skips it.
     */
    private static final Map<Integer, String> FUSED_HOSTS = new HashMap<>();
    /**
     * Used as a set: only key presence is read and the value is always true.
     */
    private static final Map<Integer, Boolean> HIDDEN_FUSION_PARTICIPANTS = new HashMap<>();
    /**
     * Stored in both directions, so a lookup from either member finds the other; the removal
     * helpers rely on this.
     */
    private static final Map<Integer, Integer> FUSION_PARTNERS = new HashMap<>();

    private FateBondClientState() {}

    public static void setFused(int hostId, boolean active, String fusedName) {
        if (active) {
            FUSED_HOSTS.put(hostId, fusedName);
        } else {
            FUSED_HOSTS.remove(hostId);
            // Ending a fusion also drops the host's hidden flag, its partner link, and the
            // partner's flag and reverse link.
            clearHiddenPair(hostId);
        }

        Minecraft minecraft = Minecraft.getInstance();
        // The entity may not be loaded on this client; refreshDisplayName re-runs name formatting
        // so the fused name is applied or removed.
        if (minecraft.level != null && minecraft.level.getEntity(hostId) instanceof Player player) {
            player.refreshDisplayName();
        }
        FusionHudClientState.refreshParticipantState();
        ChantingDemonUltimateClientState.refreshLocalPhase();
    }

    public static boolean isFusedHost(int entityId) {
        return FUSED_HOSTS.containsKey(entityId);
    }

    public static void setFusionVisibility(int hostId, int attachedId, boolean hidden) {
        if (hidden) {
            HIDDEN_FUSION_PARTICIPANTS.put(hostId, true);
            // A negative attachedId means there is no attached entity, so only the host is hidden
            // and no partner link is made.
            if (attachedId >= 0) {
                HIDDEN_FUSION_PARTICIPANTS.put(attachedId, true);
                FUSION_PARTNERS.put(hostId, attachedId);
                FUSION_PARTNERS.put(attachedId, hostId);
            }
        } else {
            HIDDEN_FUSION_PARTICIPANTS.remove(hostId);
            if (attachedId >= 0) {
                HIDDEN_FUSION_PARTICIPANTS.remove(attachedId);
                // Unhiding a pair also breaks its partner links, not just the hidden flags.
                clearPartner(hostId, attachedId);
            }
        }
        FusionHudClientState.refreshParticipantState();
        ChantingDemonUltimateClientState.refreshLocalPhase();
    }

    public static void setFusionParticipants(int hostId, int attachedId, boolean active) {
        // A negative host id is ignored entirely, without the refresh calls.
        if (hostId < 0) {
            return;
        }
        if (active && attachedId >= 0) {
            FUSION_PARTNERS.put(hostId, attachedId);
            FUSION_PARTNERS.put(attachedId, hostId);
        } else {
            // Also reached when attachedId is negative; for example, with 5 linked to 9, both 5→9
            // and 9→5 are removed.
            clearPartner(hostId, attachedId);
        }
        FusionHudClientState.refreshParticipantState();
        ChantingDemonUltimateClientState.refreshLocalPhase();
    }

    public static boolean isFusionHidden(int entityId) {
        return HIDDEN_FUSION_PARTICIPANTS.containsKey(entityId);
    }

    /**
     * Integer.equals on a possibly null map value handles ids with no partner; e.g. local 9, host
     * 5, map {5:9, 9:5}: get(9) is 5, so true.
     */
    public static boolean isLocalFusionParticipant(int hostId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return false;
        }
        int localId = minecraft.player.getId();
        return localId == hostId
            || Integer.valueOf(hostId).equals(FUSION_PARTNERS.get(localId))
            || Integer.valueOf(localId).equals(FUSION_PARTNERS.get(hostId));
    }

    public static void onNameFormat(PlayerEvent.NameFormat event) {
        // The maps hold client entity ids, so server-side name events are left alone.
        if (!event.getEntity().level().isClientSide()) {
            return;
        }
        String fusedName = FUSED_HOSTS.get(event.getEntity().getId());
        if (fusedName == null || fusedName.isEmpty()) {
            return;
        }
        event.setDisplayname(Component.literal(fusedName).withStyle(ChatFormatting.GOLD));
    }

    public static void clear() {
        FUSED_HOSTS.clear();
        HIDDEN_FUSION_PARTICIPANTS.clear();
        FUSION_PARTNERS.clear();
    }

    /**
     * Relies on the two-way map: removing the host's link yields the partner, whose flag and
     * reverse link go too.
     */
    private static void clearHiddenPair(int entityId) {
        HIDDEN_FUSION_PARTICIPANTS.remove(entityId);
        Integer partner = FUSION_PARTNERS.remove(entityId);
        if (partner != null) {
            HIDDEN_FUSION_PARTICIPANTS.remove(partner);
            FUSION_PARTNERS.remove(partner);
        }
    }

    /**
     * Removes each id's link and then the reverse link of whatever it pointed at, so stale one-way
     * links are cleared as well.
     */
    private static void clearPartner(int firstId, int secondId) {
        Integer firstPartner = FUSION_PARTNERS.remove(firstId);
        if (firstPartner != null) {
            FUSION_PARTNERS.remove(firstPartner);
        }
        if (secondId >= 0) {
            Integer secondPartner = FUSION_PARTNERS.remove(secondId);
            if (secondPartner != null) {
                FUSION_PARTNERS.remove(secondPartner);
            }
        }
    }
}
