/*
 * Supplies an InputStream on each call to openInputStream, which may fail with an IOException.
 */
package de.zendemex.jvideo;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider
{
  public InputStream openInputStream() throws IOException;
}
