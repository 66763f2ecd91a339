// Stand-in for net.minecraft.locale.Language: the English text of translation keys, from the lang files the loader found.
package net.minecraft.locale;

import java.util.Map;

public final class Language {
    private static Language instance = new Language(Map.of());

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language getInstance() {
        return instance;
    }

    /** Replaces the texts (the loader calls this with every assets/<namespace>/lang/en_us.json it found). */
    public static void inject(Map<String, String> texts) {
        instance = new Language(Map.copyOf(texts));
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }
}
