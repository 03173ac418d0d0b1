/*
 * Checked exception raised either bare or wrapping a causing Throwable, with no reason code.
 */
package de.zendemex.mtide.launcher.exceptions;

public class LaunchException extends Exception {
  private static final long serialVersionUID = 1L;

  public LaunchException() {

  }

  public LaunchException(Throwable t) {
    super(t);
  }
}
