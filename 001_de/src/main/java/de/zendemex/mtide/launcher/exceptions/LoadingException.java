/*
 * Checked exception whose final Reason tells callers which of five loading failures occurred: an
 * unhandled version, a missing or corrupt artefact, server communication, or an unknown cause.
 */
package de.zendemex.mtide.launcher.exceptions;

public class LoadingException extends Exception {
  private static final long serialVersionUID = 1L;
  
  public enum Reason {
    UNHANDLED_VERSION,
    ARTEFACT_NOT_FOUND,
    CORRUPT_ARTIFACT,
    SERVER_COMMUNICATION,
    UNKNOWN
  }
  
  private final Reason reason;
  
  public LoadingException(Reason withReason) {
    reason = withReason;
  }
  
  public Reason getReason() {
    return reason;
  }
}
