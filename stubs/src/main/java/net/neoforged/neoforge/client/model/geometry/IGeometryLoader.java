// Stand-in for net.neoforged.neoforge.client.model.geometry.IGeometryLoader: reads custom model geometry from json.
package net.neoforged.neoforge.client.model.geometry;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * Turns a model's json into unbaked geometry.
 */
@FunctionalInterface
public interface IGeometryLoader<T extends IUnbakedGeometry<T>> {
    T read(JsonObject jsonObject, JsonDeserializationContext deserializationContext) throws JsonParseException;
}
