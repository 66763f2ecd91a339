/*
 * Renders FriendBlockEntity through GeckoLib's block renderer, with geometry, texture and
 * animation supplied by a new FriendModel.
 */
package net.jalbelio.nera_jadis.client.renderer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.jalbelio.nera_jadis.block.entity.FriendBlockEntity;
import net.jalbelio.nera_jadis.client.model.FriendModel;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public final class FriendBlockRenderer extends GeoBlockRenderer<FriendBlockEntity> {
	public FriendBlockRenderer(BlockEntityRendererProvider.Context context) {
		super(new FriendModel<>());
	}
}
