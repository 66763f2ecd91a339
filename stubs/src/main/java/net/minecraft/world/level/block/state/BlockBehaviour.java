// Stand-in for net.minecraft.world.level.block.state.BlockBehaviour: the settings and overridable behaviour of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.RenderShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** How the block is drawn; overridden by blocks drawn by their block entity. */
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Settings a block is built with. */
    public static class Properties {
        private boolean hasCollision = true;
        private boolean isAir;

        public static Properties of() {
            return new Properties();
        }

        /** The same settings as another block. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            copy.hasCollision = block.properties.hasCollision;
            copy.isAir = block.properties.isAir;
            return copy;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean isAir() {
            return isAir;
        }
    }
}
