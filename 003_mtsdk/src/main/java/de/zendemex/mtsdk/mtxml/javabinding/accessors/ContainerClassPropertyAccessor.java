/*
 * Maps a Container's class attribute: writing calls setClass with the raw text, reading returns
 * getClasses, and a parentMtO that is not a Container fails with ClassCastException.
 */
package de.zendemex.mtsdk.mtxml.javabinding.accessors;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtos.Container;

public final class ContainerClassPropertyAccessor extends AbstractStringPropertyAccessor {

  @Override
  public void setValueByString(final MtObject parentMtO, final String text) {
    ((Container) parentMtO).setClass(text);
  }

  @Override
  public  String getValueStringOrNullIfNotSet(final MtObject parentMtO){
    return ((Container) parentMtO).getClasses();
  }

}
