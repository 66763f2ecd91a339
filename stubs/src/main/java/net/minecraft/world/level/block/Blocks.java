// Stand-in for net.minecraft.world.level.block.Blocks: the vanilla blocks the mod and the stand-in level use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Only five vanilla blocks exist in this stub, unlike the game's Blocks, which registers every
 * vanilla block.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of()));
    public static final Block BEACON = register("beacon", new Block(BlockBehaviour.Properties.of().noOcclusion()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
