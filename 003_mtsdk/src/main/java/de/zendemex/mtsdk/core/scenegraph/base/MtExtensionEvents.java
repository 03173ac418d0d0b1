/*
 * Holds two handler singletons for extension interfaces, built on the invoke-only base, so START
 * and END events do nothing and only INVOKE reaches the object. Each reads its one argument from
 * args[0], so the fireEvent caller must pass an array whose first element has the cast type;
 * otherwise the cast or index error is caught and logged in fireEventHandler.
 */
package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.scenegraph.base.MtEventManager.MtAttributeObjectEventHandlerInvoke;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.core.util.MtIdTranslator;

public class MtExtensionEvents {

    static final MtAttributeObjectEventHandlerInvoke<MtIdTranslationAware> eventIdTranslationAware = new MtAttributeObjectEventHandlerInvoke<MtIdTranslationAware>() {

        @Override
        public void onInvoke(MtIdTranslationAware object, Object[] args) {
            object.translateIds((MtIdTranslator) args[0]);
        }
    };

    static final MtAttributeObjectEventHandlerInvoke<MtAcceptsUriEditor> eventAcceptsUriEditor = new MtAttributeObjectEventHandlerInvoke<MtAcceptsUriEditor>() {

        @Override
        public void onInvoke(MtAcceptsUriEditor object, Object[] args) {
            object.acceptMediaURIEditor((MtURIEditor) args[0]);
        }
    };
}
