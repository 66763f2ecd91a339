// Stand-in for yesman.epicfight.api.client.model.Meshes: Epic Fight's built-in meshes.
package yesman.epicfight.api.client.model;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.client.mesh.HumanoidMesh;

public final class Meshes {
    private static final HumanoidMesh BIPED_MESH = new HumanoidMesh();

    /**
     * BIPED always hands back the same blank mesh built here, which draws nothing, unlike Epic
     * Fight, which loads the biped mesh from its assets.
     */
    public static final AssetAccessor<HumanoidMesh> BIPED = () -> BIPED_MESH;

    private Meshes() {
    }
}
