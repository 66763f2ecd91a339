// Stand-in for com.mojang.datafixers.types.Type: a data-fixer type (unused; BlockEntityType.Builder.build takes null).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
