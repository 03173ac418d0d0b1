/*
 * Lets an object receive an MtIdTranslator through one translateIds callback.
 */
package de.zendemex.mtsdk.core.scenegraph.extensions;

import de.zendemex.mtsdk.core.util.MtIdTranslator;

public interface MtIdTranslationAware {
    void translateIds(MtIdTranslator idTranslator);
}
