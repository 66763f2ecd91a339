// Stand-in for software.bernie.geckolib.cache.object.GeoBone: one bone of a baked model, with its visibility.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private boolean hidden;

    public GeoBone(GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() {
        return this.name;
    }

    public GeoBone getParent() {
        return this.parent;
    }

    public List<GeoBone> getChildBones() {
        return this.children;
    }

    /** A hidden bone is not drawn, nor are its children. */
    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        // Unlike GeckoLib, this stub does not also set a children-hidden flag.
        this.hidden = hidden;
    }

    @Override
    public String toString() {
        return "GeoBone[" + this.name + "]";
    }
}
