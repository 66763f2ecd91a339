// Stand-in for net.minecraft.advancements.AdvancementHolder: an advancement's id and the criteria that complete it.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Set<String> criteria) {
    public AdvancementHolder {
        criteria = Set.copyOf(criteria);
    }

    /** Reads the criterion names from an advancement json file ({"criteria": {"name": {...}, ...}}). */
    public static AdvancementHolder fromJson(ResourceLocation id, JsonObject json) {
        Set<String> names = new LinkedHashSet<>();
        if (json.has("criteria")) {
            names.addAll(json.getAsJsonObject("criteria").keySet());
        }
        return new AdvancementHolder(id, names);
    }
}
