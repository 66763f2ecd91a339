// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    /**
     * Layouts here hold only element names, unlike Minecraft's typed, sized elements.
     */
    public static final VertexFormat PARTICLE = new VertexFormat("particle", List.of("Position", "UV0", "Color", "UV2"));
    public static final VertexFormat NEW_ENTITY =
        new VertexFormat("new_entity", List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));

    private DefaultVertexFormat() {}
}
