// Stand-in for net.minecraft.nbt.CompoundTag: a map of named values (numbers, booleans, strings, UUIDs, nested tags).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    /** Booleans are kept as a byte 0/1, so they also read back as numbers. */
    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putUUID(String key, UUID value) {
        values.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    public void put(String key, ListTag value) {
        values.put(key, value);
    }

    /** Stores a raw tag value read from NBT data (number, string, array, list or compound). */
    void putValue(String key, Object value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number number ? number.floatValue() : 0.0F;
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Number number && number.byteValue() != 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    /** The UUID stored under the key. */
    public UUID getUUID(String key) {
        if (values.get(key) instanceof UUID id) {
            return id;
        }
        throw new IllegalArgumentException("No UUID under " + key);
    }

    /** The nested tag under the key, or a new empty (unattached) tag. */
    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The list under the key, or a new empty list. */
    public ListTag getList(String key) {
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public int size() {
        return values.size();
    }

    /** A deep copy (nested tags are copied too). */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            copy.values.put(entry.getKey(), value instanceof CompoundTag tag ? tag.copy() : value);
        }
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
