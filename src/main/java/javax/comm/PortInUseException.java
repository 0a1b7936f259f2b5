/*
 * Checked exception for a port that can't be opened; currentOwner, when set, names the holder.
 */
package javax.comm;

public class PortInUseException extends Exception
{
  public String currentOwner;

  public PortInUseException(String message)
  {
    super(message);
  }

  public PortInUseException(String message, String currentOwner)
  {
    super(message);
    this.currentOwner = currentOwner;
  }
}
