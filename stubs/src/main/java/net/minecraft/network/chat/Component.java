// Stand-in for net.minecraft.network.chat.Component: a piece of chat text (literal or translation key) with children.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }

    List<Component> getSiblings();

    /** The plain text of this part only (a translation shows as its key, with its arguments). */
    String getContentsString();

    /** The plain text of this component and all its children. */
    default String getString() {
        StringBuilder text = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    /** A changeable copy of this component. */
    MutableComponent copy();
}
