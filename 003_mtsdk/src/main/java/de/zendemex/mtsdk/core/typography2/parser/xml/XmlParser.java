package de.zendemex.mtsdk.core.typography2.parser.xml;

import de.zendemex.mtsdk.core.typography.markup.HtmlTag;

/**
 * Lenient parser for markup fragments such as "Hello <p class=x>world</p><br/>". It never fails:
 * unclosed tags end with the text, an end tag without a matching open tag is ignored, comments and
 * processing instructions are skipped, and unknown entities stay as they are.
 */
public class XmlParser {

	/**
	 * @return a TAG element without name whose children are the top-level nodes of the text
	 */
	public XmlElement parse(String text) {
		XmlElement root = new XmlElement(XmlElement.Type.TAG, null, null);
		XmlElement current = root;
		StringBuilder characters = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = c == '<' ? text.indexOf('>', i) : -1;
			if (end == -1) {
				characters.append(c);
				i++;
				continue;
			}
			addText(current, characters);
			String content = text.substring(i + 1, end);
			if (content.startsWith("!--")) {
				int commentEnd = text.indexOf("-->", i + 4);
				end = commentEnd == -1 ? text.length() - 1 : commentEnd + 2;
			} else if (text.startsWith("<![CDATA[", i)) {
				int cdataEnd = text.indexOf("]]>", i + 9);
				int stop = cdataEnd == -1 ? text.length() : cdataEnd;
				if (stop > i + 9)
					current.addChild(new XmlElement(XmlElement.Type.TEXT, text.substring(i + 9, stop), null));
				end = cdataEnd == -1 ? text.length() - 1 : cdataEnd + 2;
			} else if (content.startsWith("/")) {
				String name = content.substring(1).trim();
				for (XmlElement open = current; open != root; open = open.getParent()) {
					if (name.equals(open.getText())) {
						current = open.getParent();
						break;
					}
				}
			} else if (!content.startsWith("?") && !content.startsWith("!")) {
				boolean empty = content.endsWith("/");
				HtmlTag tag = new HtmlTag((empty ? content.substring(0, content.length() - 1) : content).trim());
				XmlElement element = current.addChild(new XmlElement(XmlElement.Type.TAG, tag.getName(), tag.getAttributes()));
				if (!empty)
					current = element;
			}
			i = end + 1;
		}
		addText(current, characters);
		return root;
	}

	private static void addText(XmlElement parent, StringBuilder characters) {
		if (characters.length() > 0) {
			parent.addChild(new XmlElement(XmlElement.Type.TEXT, decodeEntities(characters.toString()), null));
			characters.setLength(0);
		}
	}

	/**
	 * Replaces the five XML entities and numeric character references.
	 */
	static String decodeEntities(String s) {
		if (s.indexOf('&') == -1)
			return s;
		StringBuilder out = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			int semicolon = s.charAt(i) == '&' ? s.indexOf(';', i) : -1;
			String replacement = semicolon == -1 ? null : entity(s.substring(i + 1, semicolon));
			if (replacement == null) {
				out.append(s.charAt(i++));
			} else {
				out.append(replacement);
				i = semicolon + 1;
			}
		}
		return out.toString();
	}

	private static String entity(String name) {
		switch (name) {
			case "lt": return "<";
			case "gt": return ">";
			case "amp": return "&";
			case "quot": return "\"";
			case "apos": return "'";
		}
		try {
			if (name.startsWith("#x") || name.startsWith("#X"))
				return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			if (name.startsWith("#"))
				return new String(Character.toChars(Integer.parseInt(name.substring(1))));
		} catch (IllegalArgumentException e) {
			// not a character reference: kept as text
		}
		return null;
	}
}
