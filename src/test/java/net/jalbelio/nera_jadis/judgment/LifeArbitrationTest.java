/*
 * Presses C for Life Arbitration and checks the result through the shield entity's bit mask, the
 * four armour slots and the active effects. Whatever was worn before comes back after 600 ticks.
 * Further tests cover the Restricted Judgment refusing C and V. They also cover armour changed
 * before a piece arrives, and cancelling by dropping the only Judgment either partway in or after
 * the pieces have come off.
 */
package net.jalbelio.nera_jadis.judgment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.jalbelio.nera_jadis.entity.LifeArbitrationShieldEntity;
import net.jalbelio.nera_jadis.registry.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J3: C puts up four shields and four temporary armour pieces; a hit breaks a shield; all restored after 600 ticks. */
class LifeArbitrationTest extends JudgmentTestBase {
    @Test
    void shieldsAndArmourThenRestored() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        give(steve, Items.NETHER_STAR, EquipmentSlot.HEAD); // what was worn before
        Zombie zombie = target(0.5, 1.5);
        hold(GLFW.GLFW_KEY_C, 1);
        tick(20);

        LifeArbitrationShieldEntity shield = entities(LifeArbitrationShieldEntity.class).getFirst();
        // Each of the four low bits of the mask is one shield, so 0b1111 means all four are up.
        assertEquals(0b1111, shield.getActiveShieldMask());
        assertTrue(steve.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.SACRED_JUDGMENT_HELMET.get()));
        assertTrue(steve.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.SIN_CLEANSING_CHESTPLATE.get()));
        assertTrue(steve.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.ORDER_GUARDING_LEGGINGS.get()));
        assertTrue(steve.getItemBySlot(EquipmentSlot.FEET).is(ModItems.LIGHT_CHASING_BOOTS.get()));
        assertTrue(steve.hasEffect(MobEffects.DAMAGE_BOOST) && steve.hasEffect(MobEffects.REGENERATION)
                && steve.hasEffect(MobEffects.JUMP) && steve.hasEffect(MobEffects.MOVEMENT_SPEED));

        // The shield takes the 5-damage mob hit: hurt reports false and health stays at the full
        // 20.
        assertFalse(steve.hurt(steve.level().damageSources().mobAttack(zombie), 5.0F));
        assertEquals(20.0F, steve.getHealth());
        tick(11); // the break animation
        // Once the break animation has run, one bit is cleared, leaving 3 of 4 shields.
        assertEquals(3, Integer.bitCount(shield.getActiveShieldMask()));

        // Another 640 ticks puts the cast about 672 ticks back, past its 600 ticks. The shield is
        // removed, the star is on the head again, the feet are bare as they were, and every effect
        // is gone.
        tick(640);
        assertTrue(shield.isRemoved());
        assertTrue(steve.getItemBySlot(EquipmentSlot.HEAD).is(Items.NETHER_STAR));
        assertTrue(steve.getItemBySlot(EquipmentSlot.FEET).isEmpty());
        assertTrue(steve.getActiveEffects().isEmpty());
    }

    @Test
    void restrictedJudgmentSealsLifeArbitrationAndTheUltimate() {
        ServerPlayer steve = steve(ModItems.RESTRICTED_JUDGMENT.get());
        target(0.5, 4.5);
        hold(GLFW.GLFW_KEY_C, 1);
        // The refusal is an action-bar message with this exact text, and nothing is cast.
        assertEquals("This skill is sealed on the Restricted Judgment", lastActionBar(steve));
        hold(GLFW.GLFW_KEY_V, 1);
        // Both refusals are logged, one per key, and the V press also leaves the player in the
        // overworld.
        assertEquals(2, steve.getMessageLog().stream()
                .filter(message -> message.text().getString().contains("sealed")).count());
        assertTrue(entities(LifeArbitrationShieldEntity.class).isEmpty());
        assertEquals(game.server().overworld(), steve.serverLevel());
    }

    @Test
    void armourChangedBeforeItsPieceArrivesIsWhatComesBack() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        give(steve, Items.NETHER_STAR, EquipmentSlot.HEAD);
        hold(GLFW.GLFW_KEY_C, 1);
        // The head is changed before the helmet arrives. Although a star also sits in slot 9, the
        // gem worn at that moment is what the ending restores.
        give(steve, ModItems.RED_GEM.get(), EquipmentSlot.HEAD); // the star goes to the inventory
        steve.getInventory().setItem(9, new ItemStack(Items.NETHER_STAR));
        tick(660);
        assertTrue(steve.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.RED_GEM.get()));
    }

    @Test
    void cancelledBeforeAllPiecesArriveKeepsWhatIsWorn() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        give(steve, Items.NETHER_STAR, EquipmentSlot.HEAD);
        hold(GLFW.GLFW_KEY_C, 1);
        give(steve, ModItems.RED_GEM.get(), EquipmentSlot.HEAD);
        steve.getInventory().setItem(9, new ItemStack(Items.NETHER_STAR));
        game.drop(steve); // the last Judgment: the skill is cancelled
        tick(1);
        // The gem stays on the head and no boots were put on, so nothing is swapped in or back.
        assertTrue(steve.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.RED_GEM.get()));
        assertTrue(steve.getItemBySlot(EquipmentSlot.FEET).isEmpty());
    }

    @Test
    void cancelledWhileThePiecesComeOffGivesNothingTwice() {
        ServerPlayer steve = steve(ModItems.JUDGMENT.get());
        give(steve, Items.NETHER_STAR, EquipmentSlot.HEAD);
        hold(GLFW.GLFW_KEY_C, 1);
        tick(600); // the ending has put the star back on the head
        game.drop(steve);
        tick(1);
        // Cancelling after the ending has already restored the star must not restore it again. It
        // stays on the head, and no extra star appears in the inventory.
        assertTrue(steve.getItemBySlot(EquipmentSlot.HEAD).is(Items.NETHER_STAR));
        assertTrue(steve.getInventory().items.stream().noneMatch(stack -> stack.is(Items.NETHER_STAR)));
    }
}
