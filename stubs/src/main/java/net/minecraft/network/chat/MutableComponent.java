// Stand-in for net.minecraft.network.chat.MutableComponent: a component whose style and children can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String translationKey;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String translationKey, Object[] args) {
        this.literal = literal;
        this.translationKey = translationKey;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        this.style = style.applyFormat(formatting);
        return this;
    }

    public MutableComponent withStyle(Style newStyle) {
        // This replaces the style outright, so withStyle(Style.EMPTY) clears a colour; Minecraft
        // merges the given style over the current one and keeps a colour that the new style leaves
        // unset.
        this.style = newStyle;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public String getContentsString() {
        if (translationKey == null) {
            return literal;
        }
        if (Language.getInstance().has(translationKey)) {
            return translated(Language.getInstance().getOrDefault(translationKey));
        }
        if (args.length == 0) {
            return translationKey;
        }
        // With no translation and some arguments, the key is followed by the bracketed argument
        // texts; Minecraft uses the key itself as the pattern, so only the key shows.
        StringBuilder text = new StringBuilder(translationKey).append('[');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]));
        }
        return text.append(']').toString();
    }

    /** The English pattern with its %s / %1$s places filled by the arguments' text. */
    private String translated(String pattern) {
        Object[] texts = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(java.util.Locale.ROOT, pattern, texts);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    /** A copy with its own style and child list (the children themselves are shared). */
    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, translationKey, args.clone());
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component
                && java.util.Objects.equals(component.literal, literal)
                && java.util.Objects.equals(component.translationKey, translationKey)
                && Arrays.equals(component.args, args)
                && component.siblings.equals(siblings)
                && component.style.getColor() == style.getColor();
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(literal, translationKey, Arrays.hashCode(args), siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
