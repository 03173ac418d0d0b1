/*
 * Checked exception for Font glyph rendering and transform setup, carrying a message, a cause or
 * neither.
 */
package de.zendemex.mtsdk.core.typography.fonts;

public class FontException
    extends Exception {

    private static final long serialVersionUID = 1L;

    public FontException() {
    }

    public FontException(String text) {
        super(text);
    }

    public FontException(Throwable nested) {
        super(nested);
    }
}
