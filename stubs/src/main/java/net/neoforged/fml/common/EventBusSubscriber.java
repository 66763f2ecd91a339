// Stand-in for net.neoforged.fml.common.EventBusSubscriber: marks a class whose static @SubscribeEvent methods the loader registers.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** Sides on which the subscriber is registered. */
    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

    /** Owning mod id; empty means the mod the class belongs to. */
    String modid() default "";

    /** Which bus the subscriber goes on. */
    Bus bus() default Bus.GAME;

    enum Bus {
        /** NeoForge.EVENT_BUS. */
        GAME,
        /** The mod's own bus. */
        MOD
    }
}
