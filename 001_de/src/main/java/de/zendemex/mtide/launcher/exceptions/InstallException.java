/*
 * Checked exception that carries a Reason, fixed in the constructor and read back through
 * getReason; FOO is the only value the enum defines.
 */
package de.zendemex.mtide.launcher.exceptions;

public class InstallException extends Exception {
  
  private static final long serialVersionUID = 1L;

  public enum Reason {
    FOO
  }
  
  private final Reason reason;
  
  public InstallException(Reason withReason) {
    reason = withReason;
  }
  
  public Reason getReason() {
    return reason;
  }
}
