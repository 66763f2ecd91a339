// Stand-in for software.bernie.geckolib.cache.object.BakedGeoModel: the bone tree of a loaded .geo.json model.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
    /** Finds a bone anywhere in the tree by name. */
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : topLevelBones) {
            Optional<GeoBone> found = searchForBone(bone, name);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    private static Optional<GeoBone> searchForBone(GeoBone bone, String name) {
        if (bone.getName().equals(name)) {
            return Optional.of(bone);
        }
        for (GeoBone child : bone.getChildBones()) {
            Optional<GeoBone> found = searchForBone(child, name);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    private static void collect(GeoBone bone, List<GeoBone> bones) {
        bones.add(bone);
        for (GeoBone child : bone.getChildBones()) {
            collect(child, bones);
        }
    }
}
