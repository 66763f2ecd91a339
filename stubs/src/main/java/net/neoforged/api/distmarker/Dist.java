// Stand-in for net.neoforged.api.distmarker.Dist: the physical side the game runs as.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
