package de.zendemex.mtsdk.core.typography.markup;

/**
 * A markup tag with its attributes and its place in the tag tree.
 */
public interface Tag {

	/**
	 * One attribute of a tag: key="value".
	 */
	public static class Attribute {
		public final String key;
		public final String value;

		public Attribute(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			return key + "=\"" + value + "\"";
		}
	}

	String getName();

	/**
	 * @return the attributes, or null when the tag has none
	 */
	Tag.Attribute[] getAttributes();

	Tag getParent();

	Tag getFirstChild();

	Tag getLastChild();

	Tag getPreviousSibling();

	Tag getNextSibling();
}
