// Stand-in for yesman.epicfight.api.asset.AssetAccessor: gives access to a loaded Epic Fight asset.
package yesman.epicfight.api.asset;

@FunctionalInterface
public interface AssetAccessor<O> {
    O get();
}
