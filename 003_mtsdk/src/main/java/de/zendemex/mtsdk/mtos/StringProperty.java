/*
 * A named string value exposed to scripts, whose scope name is its name and whose toString is the
 * raw value. When translateAsUri is set, a URI editor may rewrite the value.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

public class StringProperty extends MtAttributeObjectBase implements MtScriptable, MtGenericAttributeObject, MtAcceptsUriEditor {

   private final static Logger log = Logger.getLogger(StringProperty.class.getName());
   private String name;
   private String value;
   /**
    * Off by default, so acceptMediaURIEditor leaves the value untouched.
    */
   private boolean translateAsUri = false;

   @Override
   public String getScopeName() {
      return name;
   }

   public String getName() {
      return name;
   }

   public void setName( String name ) {
      this.name = name;
   }

   public String getValue() {
      return value;
   }

   public void setValue( String value ) {
      this.value = value;
   }

   @Override
   public String toString() {
      return value;
   }

   @Override
   public void acceptMediaURIEditor( MtURIEditor editor ) {
      if (!translateAsUri) {
         return;
      }
      try {
         // Parses the value, lets the editor rewrite it and stores the result as text; on a syntax
         // error the value is kept and the error is logged. A null value makes the URI constructor
         // throw NullPointerException, which is not caught here.
         value = editor.editURI(new URI(value)).toString();
      } catch( URISyntaxException e ) {
         log.severe("Could not translate URI \"" + value + "\": " + e.getMessage());
      }
   }

   public boolean isTranslateAsUri() {
      return translateAsUri;
   }

   public void setTranslateAsUri( boolean translateAsUri ) {
      this.translateAsUri = translateAsUri;
   }
}
