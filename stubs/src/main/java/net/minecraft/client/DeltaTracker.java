// Stand-in for net.minecraft.client.DeltaTracker: the partial tick between two client ticks.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsWhenPaused);

    /** The client's own tracker; the host sets the partial tick between ticks. */
    final class Timer implements DeltaTracker {
        private float partialTick;

        /** A new tick began: the partial tick goes back to 0. */
        public void advance() {
            partialTick = 0.0F;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsWhenPaused) {
            return partialTick;
        }
    }
}
