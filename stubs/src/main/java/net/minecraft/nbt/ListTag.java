// Stand-in for net.minecraft.nbt.ListTag: an ordered list of tag values of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag {
    private final List<Object> values = new ArrayList<>();

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void add(CompoundTag tag) {
        values.add(tag);
    }

    /** Adds a raw tag value (number, string, array, list or compound). */
    void addValue(Object value) {
        values.add(value);
    }

    public CompoundTag getCompound(int index) {
        return index < values.size() && values.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public int getInt(int index) {
        return index < values.size() && values.get(index) instanceof Number number ? number.intValue() : 0;
    }

    public String getString(int index) {
        return index < values.size() && values.get(index) instanceof String text ? text : "";
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
