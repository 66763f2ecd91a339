/*
 * Implements the sheathed form of the chanting demon weapon, used from the off hand to draw the
 * blade. When the main hand is empty, a server-side use puts the scabbard in the off hand and the
 * blade in the main hand. It then sets the same 20-tick cooldown on all three forms and plays a
 * short purple particle arc and two sounds at the player. The blade also calls
 * applyTransformCooldown when sheathing, so drawing and sheathing share one lockout.
 */
package net.jalbelio.nera_jadis.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.jalbelio.nera_jadis.registry.ModParticleTypes;

public final class ChantingDemonItem extends Item {
    /**
     * 20 ticks is one second at the standard tick rate.
     */
    public static final int TRANSFORM_COOLDOWN_TICKS = 20;

    public ChantingDemonItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Drawing needs this item in the off hand and a free main hand for the blade; any other
        // use passes.
        if (hand == InteractionHand.OFF_HAND && player.getMainHandItem().isEmpty()) {
            if (!level.isClientSide()) {
                player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.CHANTING_DEMON_SCABBARD.get()));
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHANTING_DEMON_BLADE.get()));
                applyTransformCooldown(player);
                playDrawEffects((ServerLevel) level, player);
            }
            // Returns the new off-hand stack: the scabbard on the server, or the unchanged
            // sheathed item on the client.
            return InteractionResultHolder.sidedSuccess(player.getOffhandItem(), level.isClientSide());
        }
        return InteractionResultHolder.pass(stack);
    }

    public static void applyTransformCooldown(Player player) {
        // Cooling all three items together stops the player from switching back at once with
        // whichever form is now held.
        player.getCooldowns().addCooldown(ModItems.CHANTING_DEMON.get(), TRANSFORM_COOLDOWN_TICKS);
        player.getCooldowns().addCooldown(ModItems.CHANTING_DEMON_BLADE.get(), TRANSFORM_COOLDOWN_TICKS);
        player.getCooldowns().addCooldown(ModItems.CHANTING_DEMON_SCABBARD.get(), TRANSFORM_COOLDOWN_TICKS);
    }

    private static void playDrawEffects(ServerLevel level, Player player) {
        Vec3 look = player.getLookAngle().normalize();
        // Crossing the look vector with world up gives a horizontal side vector. For example, a
        // player facing south has look (0,0,1), which gives (-1,0,0), the player's right.
        Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
        // When the player looks almost straight up or down, the cross product is near zero (length
        // under 0.01), so a fixed x axis is used instead of normalising a tiny vector.
        if (right.lengthSqr() < 0.0001) {
            right = new Vec3(1.0, 0.0, 0.0);
        } else {
            right = right.normalize();
        }
        Vec3 start = player.position().add(0.0, 1.15, 0.0).add(right.scale(0.38)).add(look.scale(0.15));
        // Nine points, with t running from 0 to 1 in steps of 0.125, trace an arc 0.9 forward and
        // 0.28 up. The arc bows sideways by sin(t·π)·0.08, peaking at 0.08 when i is 4.
        for (int i = 0; i <= 8; i++) {
            double t = i / 8.0;
            Vec3 point = start.add(look.scale(t * 0.9)).add(0.0, t * 0.28, 0.0)
                    .add(right.scale(Math.sin(t * Math.PI) * 0.08));
            level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), point.x, point.y, point.z, 1, 0.015, 0.015, 0.015, 0.01);
        }
        level.sendParticles(ModParticleTypes.PURPLE_GLOW.get(), start.x, start.y, start.z, 10, 0.15, 0.13, 0.15, 0.04);
        // A null player sends the sound to every nearby client, the user included.
        level.playSound(null, player.blockPosition(), SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.PLAYERS, 0.7F, 0.85F);
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.55F, 1.25F);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.intro").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.lore").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.usage").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.skill_one").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.nera_jadis.chanting_demon.skill_one_effect").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
