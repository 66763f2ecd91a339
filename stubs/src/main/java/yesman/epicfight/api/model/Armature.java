// Stand-in for yesman.epicfight.api.model.Armature: the joint skeleton an Epic Fight mesh is skinned to.
package yesman.epicfight.api.model;

public class Armature {
    private final String name;

    public Armature(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
