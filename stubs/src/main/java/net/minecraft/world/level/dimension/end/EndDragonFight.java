// Stand-in for net.minecraft.world.level.dimension.end.EndDragonFight: the End's dragon fight progress.
package net.minecraft.world.level.dimension.end;

import java.util.UUID;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EndDragonFight {
    private UUID dragonUUID;
    private boolean dragonKilled;

    /** Takes note of the living dragon. */
    public void updateDragon(EnderDragon dragon) {
        if (dragonUUID == null || !dragonUUID.equals(dragon.getUUID())) {
            dragonUUID = dragon.getUUID();
        }
    }

    /** Marks the fight as won by killing this dragon. */
    public void setDragonKilled(EnderDragon dragon) {
        if (dragon.getUUID().equals(dragonUUID)) {
            dragonKilled = true;
            dragonUUID = null;
        }
    }
}
