/*
 * Defines red and blue bond items that share one class, chosen by BondColor, and neither takes
 * damage nor shows a durability bar. setSkillGlowing stores a skill-glow flag as a boolean in the
 * stack's custom data, and isSkillGlowing reads it back. The colour picks which tooltip keys are
 * shown and the colour of the intro line.
 */
package net.jalbelio.nera_jadis.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

public final class FateBondItem extends Item {
    private static final String SKILL_GLOW_TAG = "nera_jadis_fate_bond_skill_glow";

    public enum BondColor {
        RED,
        BLUE
    }

    private final BondColor color;

    public FateBondItem(BondColor color, Properties properties) {
        super(properties);
        this.color = color;
    }

    public BondColor color() {
        return this.color;
    }

    public static void setSkillGlowing(ItemStack stack, boolean glowing) {
        // Only non-empty stacks of this item are changed; anything else is ignored.
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof FateBondItem)) {
            return;
        }
        // Custom model data is cleared on every call, whether the flag is being set or cleared.
        stack.remove(DataComponents.CUSTOM_MODEL_DATA);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (glowing) {
                tag.putBoolean(SKILL_GLOW_TAG, true);
            } else {
                tag.remove(SKILL_GLOW_TAG);
            }
        });
    }

    public static boolean isSkillGlowing(ItemStack stack) {
        // Missing custom data or a missing key reads as false, and each call copies the tag.
        return stack != null
                && !stack.isEmpty()
                && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(SKILL_GLOW_TAG);
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // RED picks the red_bond keys and a red intro, while BLUE picks the blue_bond keys and an
        // aqua intro. The shared skill line sits between the intro and the effect.
        String prefix = this.color == BondColor.RED ? "red_bond" : "blue_bond";
        tooltip.add(Component.translatable("tooltip.nera_jadis." + prefix + ".intro")
                .withStyle(this.color == BondColor.RED ? ChatFormatting.RED : ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.nera_jadis.fate_bond.skill").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.nera_jadis." + prefix + ".effect").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
