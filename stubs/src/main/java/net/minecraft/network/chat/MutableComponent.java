// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (the game cannot be had
// here): literal or translatable text with a colour.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Map<String, JsonObject> LANGUAGES = new HashMap<>();

    final String text;
    final String key;
    final Object[] args;
    ChatFormatting style;

    MutableComponent(String text, String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * Each call replaces the kept formatting, so only the last counts; the game merges each one
     * into the style.
     */
    public MutableComponent m_130940_(ChatFormatting style) {
        this.style = style;
        return this;
    }

    /**
     * A key such as "message.voyager_horror.free" is looked up in
     * assets/voyager_horror/lang/en_us.json; an unknown key shows as itself, as in the game.
     */
    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        String[] parts = key.split("\\.");
        JsonObject language = parts.length < 2 ? new JsonObject() : LANGUAGES.computeIfAbsent(parts[1], MutableComponent::load);
        if (!language.has(key)) {
            return key;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        try {
            return String.format(language.get(key).getAsString(), shown);
        } catch (IllegalFormatException e) {
            return language.get(key).getAsString();
        }
    }

    private static JsonObject load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            return in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        // Gives the shown text, where the game prints contents, style and siblings.
        return getString();
    }
}
