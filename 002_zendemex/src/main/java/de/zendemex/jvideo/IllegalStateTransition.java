/*
 * Checked exception that carries only a message, used to report a state change that is not
 * allowed.
 */
package de.zendemex.jvideo;

public class IllegalStateTransition extends Exception
{
  private static final long serialVersionUID = 5791396071171079410L;

  public IllegalStateTransition(String message)
  {
    super(message);
  }
}
