// Stand-in for com.mojang.authlib.properties.Property: one named, optionally signed profile property.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
