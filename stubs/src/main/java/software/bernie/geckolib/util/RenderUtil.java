// Stand-in for software.bernie.geckolib.util.RenderUtil: the client clock GeckoLib animates items and blocks on.
package software.bernie.geckolib.util;

import net.minecraft.client.Minecraft;

public final class RenderUtil {
    private RenderUtil() {
    }

    /** The client level's game time in ticks, or 0 with no level loaded. */
    public static double getCurrentTick() {
        Minecraft minecraft = Minecraft.getInstance();
        // This stub counts level game time; GeckoLib counts the client's real clock in ticks.
        return minecraft == null || minecraft.level == null ? 0.0 : minecraft.level.getGameTime();
    }
}
