/*
 * Defines a NeoForge model geometry that reads block elements from a model JSON's
 * "rotated_elements" array and bakes every face of every element into a quad. The nested Loader
 * parses the JSON into vanilla element, face and rotation objects with its own readers, which
 * accept any float rotation angle. At bake time addQuads walks the stored elements, resolves each
 * face's texture through the baking context, and registers each quad as culled or unculled.
 */
package net.jalbelio.nera_jadis.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockElementRotation;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.util.GsonHelper;
import net.neoforged.neoforge.client.model.IModelBuilder;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.SimpleUnbakedGeometry;
import net.neoforged.neoforge.client.model.geometry.UnbakedGeometryHelper;

import org.joml.Vector3f;

public final class RotatedElementsModel extends SimpleUnbakedGeometry<RotatedElementsModel> {
	/**
	 * Elements in JSON array order, built once by the loader and only read while baking.
	 */
	private final List<BlockElement> elements;

	private RotatedElementsModel(List<BlockElement> elements) {
		this.elements = elements;
	}

	@Override
	protected void addQuads(IGeometryBakingContext context, IModelBuilder<?> modelBuilder, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState) {
		Transformation rootTransform = context.getRootTransform();
		// The root transform is composed in only when it is not the identity; otherwise the
		// incoming model state is used as it is.
		if (!rootTransform.isIdentity()) {
			modelState = UnbakedGeometryHelper.composeRootTransformIntoModelState(modelState, rootTransform);
		}
		for (BlockElement element : elements) {
			for (Map.Entry<Direction, BlockElementFace> entry : element.faces.entrySet()) {
				Direction direction = entry.getKey();
				BlockElementFace face = entry.getValue();
				// The face's texture reference is resolved by the context to a material, and then
				// to an atlas sprite.
				TextureAtlasSprite sprite = spriteGetter.apply(context.getMaterial(face.texture()));
				BakedQuad quad = BlockModel.bakeFace(element, face, sprite, direction, modelState);
				if (face.cullForDirection() == null) {
					modelBuilder.addUnculledFace(quad);
				} else {
					// The cull direction is rotated by the same model state as the quad, so
					// culling stays aligned with the rotated geometry.
					modelBuilder.addCulledFace(modelState.getRotation().rotateTransform(face.cullForDirection()), quad);
				}
			}
		}
	}

	public static final class Loader implements IGeometryLoader<RotatedElementsModel> {
		public static final Loader INSTANCE = new Loader();

		private Loader() {
		}

		@Override
		public RotatedElementsModel read(JsonObject model, JsonDeserializationContext context) throws JsonParseException {
			// A missing member comes back as null here so that a specific message can be thrown.
			// An empty array is accepted and bakes to a model with no quads.
			JsonArray jsonElements = GsonHelper.getAsJsonArray(model, "rotated_elements", null);
			if (jsonElements == null) {
				throw new JsonParseException("A rotated element model must have a \"rotated_elements\" member.");
			}
			List<BlockElement> elements = new ArrayList<>(jsonElements.size());
			for (JsonElement jsonElement : jsonElements) {
				elements.add(readElement(jsonElement.getAsJsonObject()));
			}
			return new RotatedElementsModel(elements);
		}

		/**
		 * Builds one element from its from and to corners, a face map keyed by direction name, an
		 * optional rotation, and a shade flag that defaults to true.
		 */
		private static BlockElement readElement(JsonObject json) {
			Vector3f from = readVector(json, "from");
			Vector3f to = readVector(json, "to");
			Map<Direction, BlockElementFace> faces = new EnumMap<>(Direction.class);
			JsonObject jsonFaces = GsonHelper.getAsJsonObject(json, "faces");
			for (Map.Entry<String, JsonElement> entry : jsonFaces.entrySet()) {
				// An unrecognised key such as "top" gives null and aborts the whole model load.
				Direction direction = Direction.byName(entry.getKey());
				if (direction == null) {
					throw new JsonParseException("Unknown element face direction: " + entry.getKey());
				}
				faces.put(direction, readFace(entry.getValue().getAsJsonObject()));
			}

			BlockElementRotation rotation = null;
			if (json.has("rotation")) {
				JsonObject jsonRotation = GsonHelper.getAsJsonObject(json, "rotation");
				Vector3f origin = readVector(jsonRotation, "origin");
				// Pixel units to block units
				origin.mul(0.0625F);
				Direction.Axis axis = Direction.Axis.byName(GsonHelper.getAsString(jsonRotation, "axis"));
				if (axis == null) {
					throw new JsonParseException("Unknown element rotation axis");
				}
				float angle = GsonHelper.getAsFloat(jsonRotation, "angle");
				boolean rescale = GsonHelper.getAsBoolean(jsonRotation, "rescale", false);
				rotation = new BlockElementRotation(origin, axis, angle, rescale);
			}

			return new BlockElement(from, to, faces, rotation, GsonHelper.getAsBoolean(json, "shade", true));
		}

		/**
		 * Only texture is required. cullface, tintindex (default -1, untinted), uv and rotation
		 * (default 0) are optional.
		 */
		private static BlockElementFace readFace(JsonObject json) {
			Direction cullFace = null;
			if (json.has("cullface")) {
				// Unlike an unknown face key, an unknown cullface name only yields null, so the
				// face is treated as unculled rather than failing the load.
				cullFace = Direction.byName(GsonHelper.getAsString(json, "cullface"));
			}

			int tintIndex = GsonHelper.getAsInt(json, "tintindex", -1);
			String texture = GsonHelper.getAsString(json, "texture");
			float[] uv = null;
			if (json.has("uv")) {
				JsonArray jsonUv = GsonHelper.getAsJsonArray(json, "uv");
				if (jsonUv.size() != 4) {
					throw new JsonParseException("Element face UV must contain four values");
				}
				uv = new float[] {
						jsonUv.get(0).getAsFloat(),
						jsonUv.get(1).getAsFloat(),
						jsonUv.get(2).getAsFloat(),
						jsonUv.get(3).getAsFloat()
				};
			}

			int rotation = GsonHelper.getAsInt(json, "rotation", 0);
			return new BlockElementFace(cullFace, tintIndex, texture, new BlockFaceUV(uv, rotation));
		}

		/**
		 * Requires exactly three numbers and applies no unit conversion. Only the rotation origin
		 * is scaled afterwards, so from and to keep the JSON's values.
		 */
		private static Vector3f readVector(JsonObject json, String key) {
			JsonArray values = GsonHelper.getAsJsonArray(json, key);
			if (values.size() != 3) {
				throw new JsonParseException("Element vector must contain three values: " + key);
			}
			return new Vector3f(values.get(0).getAsFloat(), values.get(1).getAsFloat(), values.get(2).getAsFloat());
		}
	}
}
