// Stand-in for net.minecraft.server.PlayerAdvancements: one player's completed criteria and advancements.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, Set<String>> doneCriteria = new LinkedHashMap<>();
    private final List<ResourceLocation> completedInOrder = new ArrayList<>();

    /**
     * Marks the criterion done; returns true when that changed anything. The advancement counts as
     * completed once every one of its criteria is done.
     */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) {
            return false;
        }
        Set<String> done = doneCriteria.computeIfAbsent(advancement.id(), ignored -> new HashSet<>());
        if (!done.add(criterion)) {
            return false;
        }
        if (done.containsAll(advancement.criteria()) && !completedInOrder.contains(advancement.id())) {
            completedInOrder.add(advancement.id());
        }
        return true;
    }

    public boolean isDone(AdvancementHolder advancement) {
        return completedInOrder.contains(advancement.id());
    }

    /** The ids of the completed advancements, in the order they were completed. */
    public List<ResourceLocation> getCompleted() {
        return Collections.unmodifiableList(completedInOrder);
    }
}
