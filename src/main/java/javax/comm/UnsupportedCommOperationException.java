/*
 * Checked exception for a request the port can't carry out.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
  public UnsupportedCommOperationException(String message)
  {
    super(message);
  }
}
