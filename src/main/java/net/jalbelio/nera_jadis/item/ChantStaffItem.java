package net.jalbelio.nera_jadis.item;

/**
 * Marker interface for chant staff items.
 */
public interface ChantStaffItem {
}
