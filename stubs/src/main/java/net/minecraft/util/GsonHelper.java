// Stand-in for net.minecraft.util.GsonHelper: typed reads of JSON object members with clear errors.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement require(JsonObject json, String member) {
        JsonElement element = json.get(member);
        if (element == null) {
            // This stub throws plain JsonParseException, while the real helper throws its subclass
            // JsonSyntaxException.
            throw new JsonParseException("Missing " + member);
        }
        return element;
    }

    public static String getAsString(JsonObject json, String member) {
        JsonElement element = require(json, member);
        // Only a JSON string passes here, while the real helper takes any primitive and returns
        // its text, so a number member becomes a string there.
        if (element instanceof JsonPrimitive primitive && primitive.isString()) {
            return primitive.getAsString();
        }
        throw new JsonParseException("Expected " + member + " to be a string, was " + element);
    }

    public static float getAsFloat(JsonObject json, String member) {
        JsonElement element = require(json, member);
        if (element instanceof JsonPrimitive primitive && primitive.isNumber()) {
            return primitive.getAsFloat();
        }
        throw new JsonParseException("Expected " + member + " to be a number, was " + element);
    }

    public static int getAsInt(JsonObject json, String member) {
        JsonElement element = require(json, member);
        if (element instanceof JsonPrimitive primitive && primitive.isNumber()) {
            return primitive.getAsInt();
        }
        throw new JsonParseException("Expected " + member + " to be an int, was " + element);
    }

    public static int getAsInt(JsonObject json, String member, int fallback) {
        return json.has(member) ? getAsInt(json, member) : fallback;
    }

    public static boolean getAsBoolean(JsonObject json, String member) {
        JsonElement element = require(json, member);
        // Only a JSON boolean passes here, while the real helper accepts any primitive and
        // converts it with getAsBoolean.
        if (element instanceof JsonPrimitive primitive && primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        throw new JsonParseException("Expected " + member + " to be a boolean, was " + element);
    }

    public static boolean getAsBoolean(JsonObject json, String member, boolean fallback) {
        return json.has(member) ? getAsBoolean(json, member) : fallback;
    }

    public static JsonObject getAsJsonObject(JsonObject json, String member) {
        JsonElement element = require(json, member);
        if (element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        throw new JsonParseException("Expected " + member + " to be an object, was " + element);
    }

    public static JsonArray getAsJsonArray(JsonObject json, String member) {
        JsonElement element = require(json, member);
        if (element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        throw new JsonParseException("Expected " + member + " to be an array, was " + element);
    }

    public static JsonArray getAsJsonArray(JsonObject json, String member, JsonArray fallback) {
        return json.has(member) ? getAsJsonArray(json, member) : fallback;
    }
}
