// Stand-in for com.mojang.authlib.GameProfile: a player's id, name and properties (e.g. skin textures).
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
        this.id = Objects.requireNonNull(id, "id");
        this.name = Objects.requireNonNull(name, "name");
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GameProfile profile && profile.id.equals(id) && profile.name.equals(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile{" + id + ", " + name + "}";
    }
}
