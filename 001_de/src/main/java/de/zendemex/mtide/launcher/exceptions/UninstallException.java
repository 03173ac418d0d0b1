/*
 * Checked exception tagged with a final Reason read through getReason; NOT_IN_LIBRARY is the only
 * value the enum defines.
 */
package de.zendemex.mtide.launcher.exceptions;

public class UninstallException extends Exception {
  private static final long serialVersionUID = 1L;
  
  public enum Reason {
    NOT_IN_LIBRARY
  }
  
  private final Reason reason;
  
  public UninstallException(Reason withReason) {
    reason = withReason;
  }
  
  public Reason getReason() {
    return reason;
  }
}
