/*
 * Loads GLSL source text from resources resolved as by Class.getResourceAsStream and inlines each
 * <import name> directive by loading that name in turn, recursively. Each fully expanded result is
 * cached by its resource name. The method is synchronized, so concurrent callers share one cache
 * and the recursive import calls reenter the same lock.
 */
package de.zendemex.mtsdk.plugin.experimental.lines.renderer.glsl;

import de.zendemex.mtsdk.util.StreamUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlslHelper {
    private static final Logger log = Logger.getLogger(GlslHelper.class.getSimpleName());
    private static final HashMap<String, String> CACHE = new HashMap<String, String>();

    private static final Pattern PATTERN_IMPORTS = Pattern.compile("<import ([a-zA-Z0-9\\.\\-]+)>");

    public static synchronized String get(String name) {
            String shader = CACHE.get(name);
            if (shader != null) {
                return shader;
            }
            InputStream stream = GlslHelper.class.getResourceAsStream(name);
            if (stream == null) {
                log.severe("Could not find shader file " + name);
                // A missing file is cached as an empty string, so it is logged only once and any
                // import of it expands to nothing.
                CACHE.put(name, "");
                return "";
            }
            shader = StreamUtil.readStream(stream);
            Matcher matcher = PATTERN_IMPORTS.matcher(shader);
            if (matcher.find()) {
                StringBuffer buffer = new StringBuffer();
                do {
                    // quoteReplacement keeps $ and backslash in the imported text from being read
                    // as group references.
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement(get(matcher.group(1))));
                } while (matcher.find());
                matcher.appendTail(buffer);
                shader = buffer.toString();
            }
            CACHE.put(name, shader);
            return shader;
    }
}
