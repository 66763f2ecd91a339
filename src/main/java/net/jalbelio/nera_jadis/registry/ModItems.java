/*
 * Declares the mod's items through one deferred item register, which register must attach to the
 * mod event bus. Sword-like entries pass Tiers.DIAMOND both to their constructor and to
 * SwordItem.createAttributes. In that call the damage and speed arguments are offsets, with the
 * tier bonus and the player's base values added on top. The other entries are plain Item instances
 * or mod classes built from a Properties object, where stacksTo(1) makes an item unstackable.
 * ModCreativeTabs reads these holders, and FRIEND reads the block holder from ModBlocks.
 */
package net.jalbelio.nera_jadis.registry;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.jalbelio.nera_jadis.item.ArrogantWaterDragonKingItem;
import net.jalbelio.nera_jadis.item.BrokenJudgmentHandleItem;
import net.jalbelio.nera_jadis.item.ChantingDemonBladeItem;
import net.jalbelio.nera_jadis.item.ChantingDemonItem;
import net.jalbelio.nera_jadis.item.ChantingDemonScabbardItem;
import net.jalbelio.nera_jadis.item.DemonicAccessoryItem;
import net.jalbelio.nera_jadis.item.FateBondItem;
import net.jalbelio.nera_jadis.item.FriendBlockItem;
import net.jalbelio.nera_jadis.item.JudgmentSkillArmorItem;
import net.jalbelio.nera_jadis.item.JudgmentSwordItem;
import net.jalbelio.nera_jadis.item.PlainStaffItem;
import net.jalbelio.nera_jadis.item.SkySpearItem;
import net.jalbelio.nera_jadis.item.UnnamedShortSwordItem;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("nera_jadis");

    /**
     * Diamond's attack damage bonus is 3, so 36 becomes a 39 modifier, and the player's base of 1
     * brings it to 40 attack damage. -2.4 on the base speed of 4 gives 1.6 attacks per second.
     */
    public static final DeferredItem<JudgmentSwordItem> JUDGMENT = ITEMS.register(
            "judgment",
            () -> new JudgmentSwordItem(
                    Tiers.DIAMOND,
                    new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 36.0F, -2.4F))
            )
    );

    /**
     * Uses the same item class with an extra true argument. 25.2 is 0.7 × 36, which gives 25.2 + 3
     * + 1 = 29.2 attack damage at the same 1.6 speed.
     */
    public static final DeferredItem<JudgmentSwordItem> RESTRICTED_JUDGMENT = ITEMS.register(
            "restricted_judgment",
            () -> new JudgmentSwordItem(
                    Tiers.DIAMOND,
                    new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 25.2F, -2.4F)),
                    true
            )
    );

    /**
     * stacksTo(1) keeps each copy in its own slot. Entries without it, such as the plain blueprint
     * items below, keep the default stack size of 64.
     */
    public static final DeferredItem<BrokenJudgmentHandleItem> BROKEN_JUDGMENT = ITEMS.register(
            "broken_judgment",
            () -> new BrokenJudgmentHandleItem(new Item.Properties().stacksTo(1))
    );

    /**
     * 16 + 3 gives a 19 modifier, or 20 attack damage with the player's base of 1.
     */
    public static final DeferredItem<SkySpearItem> SKY_SPEAR = ITEMS.register(
            "sky_spear",
            () -> new SkySpearItem(
                    Tiers.DIAMOND,
                    new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 16.0F, -2.4F))
            )
    );

    public static final DeferredItem<ArrogantWaterDragonKingItem> ARROGANT_WATER_DRAGON_KING = ITEMS.register(
            "arrogant_water_dragon_king",
            () -> new ArrogantWaterDragonKingItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<PlainStaffItem> PLAIN_STAFF = ITEMS.register(
            "plain_staff",
            () -> new PlainStaffItem(new Item.Properties().stacksTo(1))
    );

    /**
     * 9 + 3 + 1 gives 13 attack damage at 1.6 attacks per second.
     */
    public static final DeferredItem<UnnamedShortSwordItem> UNNAMED_SHORT_SWORD = ITEMS.register(
            "unnamed_short_sword",
            () -> new UnnamedShortSwordItem(
                    Tiers.DIAMOND,
                    new Item.Properties()
                            .stacksTo(1)
                            .attributes(SwordItem.createAttributes(Tiers.DIAMOND, 9.0F, -2.4F))
            )
    );

    public static final DeferredItem<ChantingDemonItem> CHANTING_DEMON = ITEMS.register(
            "chanting_demon",
            () -> new ChantingDemonItem(new Item.Properties().stacksTo(1))
    );

    /**
     * 17 + 3 + 1 gives 21 attack damage. The blade and the scabbard are registered as items
     * separate from CHANTING_DEMON.
     */
    public static final DeferredItem<ChantingDemonBladeItem> CHANTING_DEMON_BLADE = ITEMS.register(
            "chanting_demon_blade",
            () -> new ChantingDemonBladeItem(
                    Tiers.DIAMOND,
                    new Item.Properties().stacksTo(1).attributes(SwordItem.createAttributes(Tiers.DIAMOND, 17.0F, -2.4F))
            )
    );

    public static final DeferredItem<ChantingDemonScabbardItem> CHANTING_DEMON_SCABBARD = ITEMS.register(
            "chanting_demon_scabbard",
            () -> new ChantingDemonScabbardItem(new Item.Properties().stacksTo(1))
    );

    /**
     * The three demonic accessories share one class and differ only in the Type constant passed
     * in.
     */
    public static final DeferredItem<DemonicAccessoryItem> DEMONIC_GLOVE_ACCESSORY = ITEMS.register(
            "demonic_glove_accessory",
            () -> new DemonicAccessoryItem(DemonicAccessoryItem.Type.GLOVE, new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<DemonicAccessoryItem> DEMONIC_HORN_ACCESSORY = ITEMS.register(
            "demonic_horn_accessory",
            () -> new DemonicAccessoryItem(DemonicAccessoryItem.Type.HORN, new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<DemonicAccessoryItem> DEMONIC_TORSO_ACCESSORY = ITEMS.register(
            "demonic_torso_accessory",
            () -> new DemonicAccessoryItem(DemonicAccessoryItem.Type.TORSO, new Item.Properties().stacksTo(1))
    );

    /**
     * One class backs both bonds, and the BondColor constant is the only difference between them.
     */
    public static final DeferredItem<FateBondItem> RED_BOND = ITEMS.register(
            "red_bond",
            () -> new FateBondItem(FateBondItem.BondColor.RED, new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<FateBondItem> BLUE_BOND = ITEMS.register(
            "blue_bond",
            () -> new FateBondItem(FateBondItem.BondColor.BLUE, new Item.Properties().stacksTo(1))
    );

    /**
     * This item and the two gems are plain Item instances whose only setting is a stack limit of
     * 1.
     */
    public static final DeferredItem<Item> FUSION_ACHIEVEMENT_ICON = ITEMS.register(
            "fusion_achievement_icon",
            () -> new Item(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> BLUE_GEM = ITEMS.register(
            "blue_gem",
            () -> new Item(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> RED_GEM = ITEMS.register(
            "red_gem",
            () -> new Item(new Item.Properties().stacksTo(1))
    );

    /**
     * The five blueprints are plain items with default properties, so they stack to 64.
     */
    public static final DeferredItem<Item> JUDGMENT_BLUEPRINT = ITEMS.register(
            "judgment_blueprint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredItem<Item> SKY_SPEAR_BLUEPRINT = ITEMS.register(
            "sky_spear_blueprint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredItem<Item> CHANTING_DEMON_BLUEPRINT = ITEMS.register(
            "chanting_demon_blueprint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredItem<Item> TIME_STAFF_BLUEPRINT = ITEMS.register(
            "time_staff_blueprint",
            () -> new Item(new Item.Properties())
    );

    public static final DeferredItem<Item> BLUEPRINT = ITEMS.register(
            "blueprint",
            () -> new Item(new Item.Properties())
    );

    /**
     * Each armor piece passes its ArmorItem.Type and an int (8, 15, 10 and 7) to
     * JudgmentSkillArmorItem, which decides how the int is used.
     */
    public static final DeferredItem<JudgmentSkillArmorItem> SACRED_JUDGMENT_HELMET = ITEMS.register(
            "sacred_judgment_helmet",
            () -> new JudgmentSkillArmorItem(ArmorItem.Type.HELMET, 8, new Item.Properties())
    );

    public static final DeferredItem<JudgmentSkillArmorItem> SIN_CLEANSING_CHESTPLATE = ITEMS.register(
            "sin_cleansing_chestplate",
            () -> new JudgmentSkillArmorItem(ArmorItem.Type.CHESTPLATE, 15, new Item.Properties())
    );

    public static final DeferredItem<JudgmentSkillArmorItem> ORDER_GUARDING_LEGGINGS = ITEMS.register(
            "order_guarding_leggings",
            () -> new JudgmentSkillArmorItem(ArmorItem.Type.LEGGINGS, 10, new Item.Properties())
    );

    public static final DeferredItem<JudgmentSkillArmorItem> LIGHT_CHASING_BOOTS = ITEMS.register(
            "light_chasing_boots",
            () -> new JudgmentSkillArmorItem(ArmorItem.Type.BOOTS, 7, new Item.Properties())
    );

    /**
     * The block is resolved inside the supplier, and NeoForge fills the block registry before the
     * item registry, so get() returns the bound FRIEND block. Sharing the path "friend" with the
     * block and the block entity type is allowed, because each registry keeps its own ids.
     */
    public static final DeferredItem<FriendBlockItem> FRIEND = ITEMS.register(
            "friend",
            () -> new FriendBlockItem(ModBlocks.FRIEND.get(), new Item.Properties())
    );

    private ModItems() {
    }

    /**
     * This must be called with the mod event bus before the registries fill. Every DeferredItem
     * here stays unbound until then, and the ModCreativeTabs callbacks would fail when they read
     * them.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
