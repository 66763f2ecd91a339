// Stand-in for yesman.epicfight.client.renderer.patched.entity.PPlayerRenderer: Epic Fight's player renderer.
package yesman.epicfight.client.renderer.patched.entity;

public class PPlayerRenderer extends PatchedEntityRenderer {
}
