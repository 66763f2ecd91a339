// Stand-in for yesman.epicfight.client.renderer.FirstPersonRenderer: Epic Fight's first-person body renderer.
package yesman.epicfight.client.renderer;

import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;

public class FirstPersonRenderer extends PatchedEntityRenderer {
}
