// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings: how a template is placed (no rotation/mirroring in the stand-in).
package net.minecraft.world.level.levelgen.structure.templatesystem;

/**
 * This class is empty; the real class holds rotation, mirror and processors.
 */
public class StructurePlaceSettings {
}
