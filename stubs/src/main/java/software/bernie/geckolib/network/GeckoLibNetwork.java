// Stand-in for software.bernie.geckolib.network.GeckoLibNetwork: the animation triggers the server sends to clients.
package software.bernie.geckolib.network;

import java.util.ArrayList;
import java.util.List;

public final class GeckoLibNetwork {
    private static final List<EntityTrigger> PENDING_ENTITY_TRIGGERS = new ArrayList<>();

    private GeckoLibNetwork() {
    }

    /** Queues a trigger for the clients; the host delivers it to the client copy of the entity. */
    public static void sendEntityTrigger(int entityId, String controllerName, String animName) {
        PENDING_ENTITY_TRIGGERS.add(new EntityTrigger(entityId, controllerName, animName));
    }

    /** Returns the triggers sent since the last call, and forgets them. */
    public static List<EntityTrigger> drainEntityTriggers() {
        List<EntityTrigger> sent = new ArrayList<>(PENDING_ENTITY_TRIGGERS);
        PENDING_ENTITY_TRIGGERS.clear();
        return sent;
    }

    /** One triggered animation of an entity (a null controller name means any controller). */
    public record EntityTrigger(int entityId, String controllerName, String animName) {
    }
}
