package net.jalbelio.nera_jadis.item;

import net.minecraft.world.item.Item;

/**
 * The Plain Staff: its skills (time domain, time deprivation ray) are cast by key while it is held.
 */
public final class PlainStaffItem extends Item {
    public PlainStaffItem(Properties properties) {
        super(properties);
    }
}
