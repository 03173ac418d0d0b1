/*
 * Strips conditional tag blocks from shader source: text inside <name>...</name> is kept when the
 * tag is enabled and dropped otherwise, and the tag markers themselves are removed. Enabled names
 * live in a per-instance set that process reads. <-name> negates a tag, and <a,b> counts as
 * enabled if any listed name is.
 */
package de.zendemex.mtsdk.plugin.experimental.lines.renderer.utils;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShaderCompiler {

    private HashSet<String> enabled = new HashSet<String>();

    public void enableTag(String tag) {
        enabled.add(tag);
    }

    public void disableTag(String tag) {
        enabled.remove(tag);
    }

    public String process(String shader) {
        return compileShader(shader, enabled);
    }

    private static String compileShader(String shader, HashSet<String> tags) {
        StringBuilder sb = new StringBuilder();

        String[] tagStack = new String[8];
        int tagIdx = -1;
        Pattern p = Pattern.compile("<[/]{0,1}(\\-{0,1}[a-zA-Z0-9,]+)>");
        Matcher m = p.matcher(shader);
        int idx = 0;
        boolean skipChildren = false;
        int skipDepth = 0;
        // Example with only A enabled: x<A>y</A><B>z</B>w yields xyw; inside a disabled block,
        // nested start tags only raise skipDepth and their closing tags lower it, so the outer
        // closing tag is the one that ends the skip.
        while (m.find()) {
            boolean startTag = !m.group().startsWith("</");
            String tag = m.group(1);
            if (startTag) {
                if (skipChildren) {
                    // skip child tags of an disabled parent tag
                    skipDepth++;
                    continue;
                } else {
                    sb.append(shader.substring(idx, m.start()));
                    idx = m.end();
                    // At most eight tags may be open at once outside a skipped block; a ninth
                    // overflows tagStack.
                    tagStack[++tagIdx] = tag;
                    if (!isTagEnabled(tags, tag)) {
                        skipChildren = true;
                        skipDepth = 0;
                    }
                }
            } else {
                if (skipChildren && skipDepth != 0) {
                    assert skipChildren;
                    skipDepth--;
                    continue;
                }
                // Whether the text before a closing tag is kept is decided by the closing tag's
                // own name.
                if (!skipChildren && isTagEnabled(tags, tag)) {
                    sb.append(shader.substring(idx, m.start()));
                }
                idx = m.end();
                tagStack[tagIdx--] = null;
                skipChildren = false;
            }
        }
        if (idx < shader.length()) {
            sb.append(shader.substring(idx));
        }
        return sb.toString();
    }

    private static boolean isTagEnabled(HashSet<String> tags, String tag) {
        if (tag.startsWith("-")) {
            return !isTagEnabled(tags, tag.substring(1));
        }
        // The test is > 0 so that a leading comma does not make a list; -a,b negates the whole
        // list.
        if (tag.indexOf(',') > 0) {
            for (String t : tag.split(",")) {
                if (tags.contains(t)) {
                    return true;
                }
            }
            return false;
        }
        return tags.contains(tag);
    }

    private static void parseTags(String shader, HashSet<String> tags) {
        Pattern p = Pattern.compile("<[/]{0,1}([a-zA-Z0-9]+)>");
        Matcher m = p.matcher(shader);
        while (m.find()) {
            tags.add(m.group(1));
        }
    }
}
