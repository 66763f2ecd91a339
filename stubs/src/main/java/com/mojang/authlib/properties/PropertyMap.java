// Stand-in for com.mojang.authlib.properties.PropertyMap: a profile's properties, several per name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> byName = new LinkedHashMap<>();

    /** The properties under the name (empty when none); a read-only view. */
    public Collection<Property> get(String name) {
        List<Property> values = byName.get(name);
        return values == null ? List.of() : Collections.unmodifiableList(values);
    }

    public boolean put(String name, Property property) {
        return byName.computeIfAbsent(name, ignored -> new ArrayList<>()).add(property);
    }

    public boolean isEmpty() {
        return byName.isEmpty();
    }
}
