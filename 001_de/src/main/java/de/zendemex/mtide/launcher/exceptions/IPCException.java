/*
 * Checked exception with no message, cause or reason code; callers learn only its type.
 */
package de.zendemex.mtide.launcher.exceptions;

public class IPCException extends Exception {
  private static final long serialVersionUID = 1L;
}
