// Stand-in for yesman.epicfight.client.mesh.HumanoidMesh: the skinned mesh of a biped.
package yesman.epicfight.client.mesh;

import yesman.epicfight.api.client.model.SkinnedMesh;

public class HumanoidMesh extends SkinnedMesh {
}
