// Stand-in for net.minecraft.client.resources.PlayerSkin: a player's skin texture, its download url and arm model.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** textureUrl is null for skins that are not downloaded. */
public record PlayerSkin(ResourceLocation texture, String textureUrl, Model model) {
    /** The arm width of a skin. */
    public enum Model {
        SLIM("slim"),
        WIDE("default");

        private final String id;

        Model(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        public static Model byName(String name) {
            return "slim".equals(name) ? SLIM : WIDE;
        }
    }
}
