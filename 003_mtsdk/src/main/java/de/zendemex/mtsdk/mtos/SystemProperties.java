/*
 * Scripting object under the name systemProperties that reads, sets and clears JVM system
 * properties.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;

/**
 * provides scripting access to the JVM system properties
 */
public class SystemProperties extends MtAttributeObjectBase implements MtScriptable, MtGenericAttributeObject {

   @Override
   public String getScopeName() {
      return "systemProperties";
   }


   public void set(String key, String value) {
      // System.setProperty rejects a null value, so null is treated as a request to clear the key.
      if(null==value) {
         remove(key);
         return;
      }
      System.setProperty(key,value);
   }

   public void remove(String key) {
      System.clearProperty(key);
   }

   public String get(String key) {
      return System.getProperty(key);
   }
}
