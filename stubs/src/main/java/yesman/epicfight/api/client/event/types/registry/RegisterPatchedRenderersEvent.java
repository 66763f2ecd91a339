// Stand-in for yesman.epicfight.api.client.event.types.registry.RegisterPatchedRenderersEvent: events about Epic Fight's patched renderers.
package yesman.epicfight.api.client.event.types.registry;

import java.util.Map;

import net.minecraft.world.entity.EntityType;

import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;

public class RegisterPatchedRenderersEvent {
    /** Lets mods change the patched renderer of each entity type. */
    public static class ModifyEntity extends RegisterPatchedRenderersEvent {
        private final Map<EntityType<?>, PatchedEntityRenderer> renderers;

        public ModifyEntity(Map<EntityType<?>, PatchedEntityRenderer> renderers) {
            this.renderers = renderers;
        }

        /** The patched renderer of the type, or null. */
        public PatchedEntityRenderer get(EntityType<?> entityType) {
            return this.renderers.get(entityType);
        }
    }
}
