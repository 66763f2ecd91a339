// Stand-in for net.minecraft.network.syncher.SynchedEntityData: an entity's id-indexed data slots, with dirty tracking for syncing.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final int MAX_ID = 254;
    /** For each class that defined slots, the highest id it (or a superclass) used. */
    private static final Map<Class<?>, Integer> LAST_ID_BY_CLASS = new HashMap<>();

    private final Entity entity;
    private final DataItem<?>[] items;
    private boolean dirty;

    private SynchedEntityData(Entity entity, DataItem<?>[] items) {
        this.entity = entity;
        this.items = items;
    }

    /** Hands out the next free slot id for the class, after the ids of its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner,
            EntityDataSerializer<T> serializer) {
        int lastId = -1;
        if (LAST_ID_BY_CLASS.containsKey(owner)) {
            lastId = LAST_ID_BY_CLASS.get(owner);
        } else {
            for (Class<?> parent = owner.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
                Integer parentLast = LAST_ID_BY_CLASS.get(parent);
                if (parentLast != null) {
                    lastId = parentLast;
                    break;
                }
            }
        }
        int id = lastId + 1;
        if (id > MAX_ID) {
            throw new IllegalArgumentException("Data value id is too big (max " + MAX_ID + ") in " + owner);
        }
        LAST_ID_BY_CLASS.put(owner, id);
        return serializer.createAccessor(id);
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = getItem(accessor);
        if (!Objects.equals(item.value, value)) {
            // A change only sets the dirty flags here; Minecraft's set also calls the entity's
            // onSyncedDataUpdated for the slot.
            item.value = value;
            item.dirty = true;
            dirty = true;
        }
    }

    /** Every defined slot with its current value. */
    public List<DataValue<?>> getAll() {
        List<DataValue<?>> all = new ArrayList<>();
        for (DataItem<?> item : items) {
            if (item != null) {
                all.add(item.toDataValue());
            }
        }
        return all;
    }

    /** Writes received values into the matching slots (the client copy of an entity uses this). */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            assign(value);
        }
    }

    private <T> void assign(DataValue<T> value) {
        DataItem<T> item = getItem(value.accessor());
        // Received values are stored without notifying the entity; Minecraft calls
        // onSyncedDataUpdated for each slot and for the whole list.
        item.value = value.value();
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        if (id < 0 || id >= items.length || items[id] == null) {
            throw new IllegalArgumentException("Data slot " + id + " is not defined for " + entity.getClass());
        }
        DataItem<?> item = items[id];
        if (item.accessor.serializer() != accessor.serializer()) {
            throw new IllegalStateException("Data slot " + id + " of " + entity.getClass() + " holds "
                    + item.accessor.serializer() + ", not " + accessor.serializer());
        }
        return (DataItem<T>) item;
    }

    /** A slot's accessor and value, as sent to a client copy. */
    public record DataValue<T>(EntityDataAccessor<T> accessor, T value) {
    }

    private static final class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private T value;
        private boolean dirty;

        private DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        private DataValue<T> toDataValue() {
            return new DataValue<>(accessor, value);
        }
    }

    public static class Builder {
        private final Entity entity;
        private final DataItem<?>[] items = new DataItem<?>[MAX_ID + 1];
        private int highestId = -1;

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T defaultValue) {
            int id = accessor.id();
            if (items[id] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + id + " in " + entity.getClass());
            }
            items[id] = new DataItem<>(accessor, defaultValue);
            highestId = Math.max(highestId, id);
            return this;
        }

        public SynchedEntityData build() {
            // Gaps below the highest id stay null, and getAll skips them; Minecraft's build throws
            // when any slot up to its count is undefined.
            DataItem<?>[] defined = new DataItem<?>[highestId + 1];
            System.arraycopy(items, 0, defined, 0, highestId + 1);
            return new SynchedEntityData(entity, defined);
        }
    }
}
