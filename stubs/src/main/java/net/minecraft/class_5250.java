// Stand-in for the game's MutableComponent (class_5250, MutableText): resolves translations from the mod's en_us lang file.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translations come only from the mod's own en_us file, read once and kept, so any key missing
 * from it prints as the bare key, while the game looks keys up in the chosen language.
 */
public class class_5250 implements class_2561 {
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> lang;

    private final String literal;
    private final String key;
    private final Object[] args;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    private static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            try (InputStream in = class_5250.class.getResourceAsStream("/assets/obtevan/lang/en_us.json")) {
                if (in != null) {
                    lang = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() {}.getType());
                }
            } catch (Exception e) {
                System.err.println("Could not read lang file: " + e);
            }
        }
        return lang;
    }

    @Override
    public String getString() {
        if (literal != null) return literal;
        String pattern = lang().getOrDefault(key, key);
        Matcher m = PLACEHOLDER.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value;
            if (m.group(2).equals("%")) {
                value = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                value = index >= 0 && index < args.length ? asString(args[index]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String asString(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return getString();
    }
}
