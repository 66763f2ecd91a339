// Stand-in for net.minecraft.server.level.ClientInformation: the options a client tells the server (skin layers, main hand, ...).
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.ChatVisiblity;

public record ClientInformation(String language, int viewDistance, ChatVisiblity chatVisibility, boolean chatColors,
        int modelCustomisation, HumanoidArm mainHand, boolean textFilteringEnabled, boolean allowsListing) {

    /** What a fresh client sends: English, every skin layer shown, right-handed. */
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2, ChatVisiblity.FULL, true, 0x7F, HumanoidArm.RIGHT, false, false);
    }
}
