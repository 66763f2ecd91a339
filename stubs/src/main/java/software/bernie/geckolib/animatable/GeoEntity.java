// Stand-in for software.bernie.geckolib.animatable.GeoEntity: an entity animated by GeckoLib.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.network.GeckoLibNetwork;

public interface GeoEntity extends GeoAnimatable {
    /**
     * Starts a triggerable animation. On the client it starts at once; on the server it is sent to the clients
     * (GeckoLibNetwork keeps the sent triggers), which play it on their copy of the entity.
     * A null controller name tries every controller.
     */
    default void triggerAnim(String controllerName, String animName) {
        Entity entity = (Entity) this;
        if (entity.level().isClientSide()) {
            getAnimatableInstanceCache().getManagerForId(entity.getId()).tryTriggerAnimation(controllerName, animName);
        } else {
            GeckoLibNetwork.sendEntityTrigger(entity.getId(), controllerName, animName);
        }
    }

    /** Entities animate on their own tick count. */
    @Override
    default double getTick(Object relatedObject) {
        return ((Entity) this).tickCount;
    }
}
