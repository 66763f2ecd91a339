// Stand-in for net.minecraft.core.Holder: a reference to a (registered) value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A holder around a value that is already known. */
    record Direct<T>(T value) implements Holder<T> {
    }

    /** A holder for a registry entry, known by its key; equal when the keys are equal. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Reference<?> reference && reference.key.equals(key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return "Reference{" + key.location() + "}";
        }
    }
}
