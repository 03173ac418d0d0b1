/*
 * Declares one argument-less void callback, newImage, for implementers to provide.
 */
package de.zendemex.swing;

public interface NewImageListener {
  
  public void newImage();
}
