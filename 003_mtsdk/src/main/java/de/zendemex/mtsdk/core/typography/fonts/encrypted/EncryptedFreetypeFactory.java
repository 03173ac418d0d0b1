/*
 * Font factory whose one change is the instance hook: every instance it pools is an
 * EncryptedFreetype, so its fonts are read through the version-byte decoding.
 */
package de.zendemex.mtsdk.core.typography.fonts.encrypted;

import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.freetype.Freetype;
import de.zendemex.mtsdk.core.typography.fonts.freetype.FreetypeFactory;

public class EncryptedFreetypeFactory extends FreetypeFactory {

    public EncryptedFreetypeFactory(String withPath, int withIdx, double withPx) {
        super(withPath, withIdx, withPx);
    }

    @Override
    protected Freetype createFreetype() throws FontException {
        // Called by FreetypeFactory.acquire when its pool is empty, before loadFont and
        // setPixelSizes.
        return new EncryptedFreetype();
    }

}
