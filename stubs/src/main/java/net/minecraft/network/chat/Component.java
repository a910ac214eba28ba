// Stand-in for Minecraft's net.minecraft.network.chat.Component (the game cannot be had here): chat
// text, translated through the lang files on the class path.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    final class Serializer {
        private Serializer() {
        }

        public static String m_130703_(Component component) {
            return toTree(component).toString();
        }

        private static JsonObject toTree(Component component) {
            JsonObject json = new JsonObject();
            // Only a MutableComponent works here; other components throw ClassCastException, where
            // the game writes any component.
            MutableComponent text = (MutableComponent) component;
            if (text.key == null) {
                json.addProperty("text", text.text);
            } else {
                json.addProperty("translate", text.key);
                if (text.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : text.args) {
                        if (arg instanceof Component part) {
                            with.add(toTree(part));
                        } else {
                            with.add(String.valueOf(arg));
                        }
                    }
                    json.add("with", with);
                }
            }
            // Any formatting becomes a colour, so BOLD gives color bold; the game writes bold as
            // its own flag.
            if (text.style != null) {
                json.addProperty("color", text.style.name().toLowerCase());
            }
            return json;
        }

        /** Reads back what m_130703_ writes, so the host can show stored names. */
        public static MutableComponent fromJson(String json) {
            return fromTree(JsonParser.parseString(json));
        }

        private static MutableComponent fromTree(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return m_237113_(element.getAsString());
            }
            // A JSON array here throws, unlike the game.
            JsonObject json = element.getAsJsonObject();
            if (json.has("text")) {
                return m_237113_(json.get("text").getAsString());
            }
            JsonArray with = json.has("with") ? json.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = fromTree(with.get(i));
            }
            return m_237110_(json.get("translate").getAsString(), args);
        }
    }
}
