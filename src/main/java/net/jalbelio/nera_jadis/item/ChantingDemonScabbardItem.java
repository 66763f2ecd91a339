package net.jalbelio.nera_jadis.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The off-hand half of the drawn Chanting Demon; the blade in the main hand sheathes back into it.
 */
public final class ChantingDemonScabbardItem extends Item {
    public ChantingDemonScabbardItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }
}
