// Stand-in for yesman.epicfight.api.utils.math.OpenMatrix4f: a joint pose matrix (the mod only passes arrays of them on).
package yesman.epicfight.api.utils.math;

public class OpenMatrix4f {
}
