// Stand-in for net.neoforged.fml.ModList: the set of mod ids the loader has loaded.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loadedMods = new LinkedHashSet<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedMods.contains(modId);
    }

    /** Called by the stand-in loader for each mod it loads. */
    public void addLoadedMod(String modId) {
        loadedMods.add(modId);
    }
}
