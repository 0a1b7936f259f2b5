/*
 * Callback told of a port's ownership changes, with one of the three type codes below.
 */
package javax.comm;

import java.util.EventListener;

public interface CommPortOwnershipListener extends EventListener
{
  public static final int PORT_OWNED = 1;
  public static final int PORT_UNOWNED = 2;
  public static final int PORT_OWNERSHIP_REQUESTED = 3;

  public void ownershipChange(int type);
}
