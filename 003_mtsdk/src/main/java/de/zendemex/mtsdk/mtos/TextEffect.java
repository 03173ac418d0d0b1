/*
 * Abstract attribute that supplies a TextContainer's renderer with a layout master and a layout
 * effect, either of which may be null.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.typography.TextLayoutEffect;
import de.zendemex.mtsdk.core.typography.layout.TextLayoutMaster;

public abstract class TextEffect extends MtAttributeObjectBase {

    public TextEffect() {
    }

    public abstract TextLayoutMaster getLayoutMaster();

    public abstract TextLayoutEffect getLayoutEffect();

}
