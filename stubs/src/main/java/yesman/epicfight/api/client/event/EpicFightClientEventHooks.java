// Stand-in for yesman.epicfight.api.client.event.EpicFightClientEventHooks: Epic Fight's client event hooks.
package yesman.epicfight.api.client.event;

import yesman.epicfight.api.client.event.types.registry.RegisterPatchedRenderersEvent;
import yesman.epicfight.api.event.EventHook;

public final class EpicFightClientEventHooks {
    private EpicFightClientEventHooks() {
    }

    /** Hooks fired while Epic Fight registers its client content. */
    public static final class Registry {
        /** Fired once the patched renderers exist, so that mods can add layers to them. */
        public static final EventHook<RegisterPatchedRenderersEvent.ModifyEntity> MODIFY_PATCHED_ENTITY = new EventHook<>();

        private Registry() {
        }
    }
}
