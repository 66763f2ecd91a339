/*
 * Builds four creative-mode tabs that list items from ModItems, all through one deferred register
 * that register binds to the mod event bus. Each tab gets a translatable title key, an icon made
 * lazily from an item holder, and a display callback. The order of that callback's accept calls is
 * the order the items appear in. Holders are read only inside suppliers and callbacks, so they
 * resolve after the items exist.
 */
package net.jalbelio.nera_jadis.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "nera_jadis");

    /**
     * Each title key needs an entry in the language files, or the raw key is shown. The icon
     * lambda runs when the tab is drawn, not when the class loads, so ModItems holders are never
     * read before they are bound.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ETERNAL_NIGHT_WEAPONS = CREATIVE_TABS.register(
            "eternal_night_weapons",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.nera_jadis.eternal_night_weapons"))
                    .icon(() -> new ItemStack(ModItems.JUDGMENT.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.JUDGMENT.get());
                        output.accept(ModItems.RESTRICTED_JUDGMENT.get());
                        output.accept(ModItems.SKY_SPEAR.get());
                        output.accept(ModItems.ARROGANT_WATER_DRAGON_KING.get());
                        output.accept(ModItems.PLAIN_STAFF.get());
                        output.accept(ModItems.UNNAMED_SHORT_SWORD.get());
                        output.accept(ModItems.CHANTING_DEMON.get());
                    })
                    .build()
    );

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ETERNAL_NIGHT_MATERIALS = CREATIVE_TABS.register(
            "eternal_night_materials",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.nera_jadis.eternal_night_materials"))
                    .icon(() -> new ItemStack(ModItems.BLUE_GEM.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.BLUE_GEM.get());
                        output.accept(ModItems.RED_GEM.get());
                        output.accept(ModItems.JUDGMENT_BLUEPRINT.get());
                        output.accept(ModItems.SKY_SPEAR_BLUEPRINT.get());
                        output.accept(ModItems.CHANTING_DEMON_BLUEPRINT.get());
                        output.accept(ModItems.TIME_STAFF_BLUEPRINT.get());
                        output.accept(ModItems.BLUEPRINT.get());
                    })
                    .build()
    );

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ETERNAL_NIGHT_ITEMS = CREATIVE_TABS.register(
            "eternal_night_items",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.nera_jadis.eternal_night_items"))
                    .icon(() -> new ItemStack(ModItems.BLUE_BOND.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.BLUE_BOND.get());
                        output.accept(ModItems.RED_BOND.get());
                        output.accept(ModItems.BROKEN_JUDGMENT.get());
                    })
                    .build()
    );

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FURNITURE = CREATIVE_TABS.register(
            "furniture",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.nera_jadis.furniture"))
                    .icon(() -> new ItemStack(ModItems.FRIEND.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.FRIEND.get());
                    })
                    .build()
    );

    private ModCreativeTabs() {
    }

    /**
     * This must run on the mod event bus before the registries are filled. Without it none of the
     * four tabs exists, and get() on any holder here fails.
     */
    public static void register(IEventBus modEventBus) {
        CREATIVE_TABS.register(modEventBus);
    }
}
