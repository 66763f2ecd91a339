// Stand-in for net.neoforged.neoforge.client.event.InputEvent: input hooks (attack/use/pick key triggers).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    /**
     * Posted when the attack, use or pick-block key fires; cancelling stops the action. Which one fired is told by
     * the button: 0 attack, 1 use, 2 pick block.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        public static final int ATTACK_BUTTON = 0;
        public static final int USE_BUTTON = 1;
        public static final int PICK_BUTTON = 2;

        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public void setSwingHand(boolean value) {
            handSwing = value;
        }

        public InteractionHand getHand() {
            return hand;
        }

        public boolean isAttack() {
            return button == ATTACK_BUTTON;
        }

        public boolean isUseItem() {
            return button == USE_BUTTON;
        }

        public boolean isPickBlock() {
            return button == PICK_BUTTON;
        }

    }
}
