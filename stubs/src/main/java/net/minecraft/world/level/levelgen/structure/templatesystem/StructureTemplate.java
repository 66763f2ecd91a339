// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: a saved box of block states.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();

    /**
     * Reads the saved form: "palette" (compounds with a block "Name") and "blocks" (compounds with a
     * "pos" of 3 ints and a "state" index into the palette). Unknown block ids become plain solid blocks.
     */
    public void load(CompoundTag tag) {
        blocks.clear();
        ListTag paletteTag = tag.getList("palette");
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(blockFor(paletteTag.getCompound(i).getString("Name")).defaultBlockState());
        }
        ListTag blocksTag = tag.getList("blocks");
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag blockTag = blocksTag.getCompound(i);
            ListTag posTag = blockTag.getList("pos");
            int stateIndex = blockTag.getInt("state");
            if (stateIndex >= 0 && stateIndex < palette.size()) {
                blocks.add(new StructureBlockInfo(new BlockPos(posTag.getInt(0), posTag.getInt(1), posTag.getInt(2)),
                        palette.get(stateIndex)));
            }
        }
    }

    private static Block blockFor(String name) {
        ResourceLocation id = ResourceLocation.parse(name);
        Block block = BuiltInRegistries.BLOCK.get(id);
        if (block == null) {
            block = BuiltInRegistries.BLOCK.register(id,
                    new Block(id.getPath().endsWith("air") ? BlockBehaviour.Properties.ofFullCopy(Blocks.AIR)
                            : BlockBehaviour.Properties.of()));
        }
        return block;
    }

    /** Sets each saved block at pos plus its offset; gives whether there was anything to place. */
    public boolean placeInWorld(Level level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        for (StructureBlockInfo info : blocks) {
            BlockPos offset = info.pos();
            level.setBlock(pos.offset(offset.getX(), offset.getY(), offset.getZ()), info.state(), flags);
        }
        return true;
    }

    /** One saved block: its offset in the template and its state. */
    public record StructureBlockInfo(BlockPos pos, BlockState state) {
    }
}
