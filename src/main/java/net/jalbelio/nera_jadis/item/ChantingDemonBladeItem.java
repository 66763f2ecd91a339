/*
 * Implements the drawn blade of a weapon that switches between this blade and a sheathed form held
 * in the off hand. Right-clicking with the blade in the main hand while the scabbard is in the off
 * hand puts the blade away. The main hand is emptied, the off hand gets the sheathed item, and
 * ChantingDemonItem puts all three forms on a shared cooldown. A skill-glow flag kept in the
 * stack's custom data adds the enchantment glint, and use fails while ChantingDemonUltimateHandler
 * reports an active ultimate for a server player.
 */
package net.jalbelio.nera_jadis.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.jalbelio.nera_jadis.event.ChantingDemonUltimateHandler;
import net.jalbelio.nera_jadis.registry.ModItems;

public final class ChantingDemonBladeItem extends SwordItem {
    /**
     * Key of a boolean inside the CUSTOM_DATA component. Turning the glow off removes the key, so
     * it is present only while the glow is on.
     */
    private static final String SKILL_GLOW_TAG = "nera_jadis_chanting_demon_skill_glow";

    public ChantingDemonBladeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // copy() gives a mutable component, so the purple style is applied without altering the
        // component returned by super.
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // OR-ing with the super result keeps the normal enchantment glint when the skill flag is
        // off.
        return isSkillGlowing(stack) || super.isFoil(stack);
    }

    public static boolean isSkillGlowing(ItemStack stack) {
        // Null and empty stacks count as not glowing. A stack without custom data falls back to
        // CustomData.EMPTY, and getBoolean on a missing key gives false.
        return stack != null
                && !stack.isEmpty()
                && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(SKILL_GLOW_TAG);
    }

    public static void setSkillGlowing(ItemStack stack, boolean glowing) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (glowing) {
                tag.putBoolean(SKILL_GLOW_TAG, true);
            } else {
                tag.remove(SKILL_GLOW_TAG);
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The active-ultimate check only applies to server players. On the client the instanceof
        // test is false, and the sheathing logic below decides the result.
        if (player instanceof ServerPlayer serverPlayer
                && ChantingDemonUltimateHandler.isActive(serverPlayer)) {
            return InteractionResultHolder.fail(stack);
        }
        // Only a main-hand blade can sheathe, and only when the scabbard is in the off hand. Any
        // other use passes so other handling can act.
        if (hand == InteractionHand.MAIN_HAND && player.getOffhandItem().is(ModItems.CHANTING_DEMON_SCABBARD.get())) {
            if (!level.isClientSide()) {
                // The hands are rewritten only on the server, and the cooldown is set right after
                // so the sheathed item cannot be drawn again until the cooldown ends.
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.CHANTING_DEMON.get()));
                ChantingDemonItem.applyTransformCooldown(player);
            }
            // On the server the main hand has already been emptied, so the holder carries the
            // empty stack; on the client it still holds the blade.
            return InteractionResultHolder.sidedSuccess(player.getMainHandItem(), level.isClientSide());
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon_blade.intro").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.skill_one").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.skill_one_effect").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.skill_two").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.skill_two_effect").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.skill_ultimate").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.skill_ultimate_effect").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
