// Stand-in for net.minecraft.world.level.block.Block: a kind of block with its one default state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    /** setBlock flag: update neighbours. */
    public static final int UPDATE_NEIGHBORS = 1;
    /** setBlock flag: send the change to clients. */
    public static final int UPDATE_CLIENTS = 2;

    private final BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** The block item placing this block, or air. */
    @Override
    public Item asItem() {
        Item item = Item.byBlock(this);
        return item != null ? item : Items.AIR;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
