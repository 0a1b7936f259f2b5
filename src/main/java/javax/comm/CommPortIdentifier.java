/*
 * Keeps a static registry of named ports, each with a type and the driver that opens it, and hands
 * out the CommPort that driver creates. The registry is filled when the class loads: the default
 * driver's initialize reports each port name through addPortName, and initAgain rebuilds the
 * registry with a new list and driver. An identifier records one owner at a time. open asks
 * listeners to give up a held port and waits for it, then marks it owned, and closeNotifcation
 * clears ownership and tells listeners. Ownership listeners are kept per identifier and are told
 * of requests, ownership and release.
 */
package javax.comm;

import java.io.FileDescriptor;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
  public static final int PORT_SERIAL = 1;
  public static final int PORT_PARALLEL = 2;

  private String cpoAppName;
  private CommPort cp;
  private boolean isOpen;
  private Vector cpoListenerList;
  private boolean inCallback = false;
  protected String cpName;
  protected int cpType;
  protected CommDriver cpDriver;
  protected static Vector portList = new Vector();
  /**
   * portList is declared before jspDriver, so it already exists when the driver is constructed
   * with it, because static initializers run in text order.
   */
  protected static CommDriver jspDriver = new JSPDriver(portList);

  static {
    // The driver's initialize calls back into addPortName with a null driver, which resolves to
    // jspDriver; that field is already assigned at this point.
    jspDriver.initialize();
  }

  private CommPortIdentifier(String portName, int portType, CommDriver driver)
  {
    cpName = portName;
    cpType = portType;
    cpDriver = driver;
    cpoListenerList = new Vector();
  }

// Rebuilds the port list from scratch with a fresh driver
  public static void initAgain()
  {
    // Enumerations taken earlier from getPortIdentifiers keep walking the old Vector, and
    // identifiers handed out before keep the old driver.
    portList= new Vector();
    jspDriver= new JSPDriver(portList);
    jspDriver.initialize();
  }

  public static void addPortName(String portName, int portType,
                                  CommDriver driver)
  {
    // A null driver means the current default driver.
    if( null==driver ) { driver= jspDriver; }
    // An entry whose name equals portName ignoring case is removed first, so re-adding a name
    // replaces its identifier and drops the old one's listeners and ownership state.
    Enumeration list= portList.elements();
    while( list.hasMoreElements() )
    {
      CommPortIdentifier cpid= (CommPortIdentifier)list.nextElement();
      if( cpid.getName().equalsIgnoreCase(portName) )
      {
        portList.removeElement(cpid);
      }
    }
    CommPortIdentifier cpid= new CommPortIdentifier(portName, portType, driver);
    portList.addElement(cpid);
  }

  public static CommPortIdentifier getPortIdentifier(String portName)
    throws NoSuchPortException
  {
    // Lookup is case-sensitive, unlike the replacement in addPortName. Besides an exact match, an
    // entry also matches when its name is exactly twice as long as portName and begins with it:
    // "ab" finds "abxy" but not "abx" or "abxyz". The first match in list order wins, and with
    // none the method throws NoSuchPortException.
    for( int i = 0; i < portList.size(); i++ )
    {
      CommPortIdentifier cpid= (CommPortIdentifier)portList.elementAt(i);
      String devName= cpid.getName();
      if( devName.equals(portName) )
      {
        return cpid;
      }
      else if( devName.length() == (portName.length()*2) )
      {
        char portChars[]= portName.toCharArray();
        char devChars[]= devName.toCharArray();
        int match;
        for( match=0; match < portName.length(); match++ )
        {
          if( portChars[match] != devChars[match]) break;
        }
        if( match == portName.length() )
        {
          return cpid;
        }
      }
    }
    throw new NoSuchPortException(portName + ": not found in port list.");
  }

  public synchronized CommPort open(String appName, int timeout)
    throws PortInUseException
  {
    int napTime = 100;
    // A held port can only be taken over if its identifier has listeners; without any, the call
    // fails at once without waiting.
    if( isOpen )
    {
      long reqTime = System.currentTimeMillis();
      long tmoTime = reqTime + timeout;
      if( cpoListenerList.size() == 0 )
      {
        throw new PortInUseException(cpName + " is owned by " + cpoAppName,
                                     cpoAppName);
      }
      for( int i=0; i < cpoListenerList.size(); i++ )
      {
        CommPortOwnershipListener cpo=
          (CommPortOwnershipListener) cpoListenerList.elementAt(i);
          // inCallback is set around each PORT_OWNERSHIP_REQUESTED call so that closeNotifcation
          // can tell a close made during it.
          inCallback = true;
        cpo.ownershipChange(CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED);
        inCallback = false;
      }
      // Polls every 100 ms until the port's name is cleared or timeout ms pass. It sleeps at least
      // once, even with timeout 0, and lets go of the lock meanwhile so the owner can close.
      do {
        try { wait(napTime);} catch (InterruptedException e) {};
      } while( (cp.name != null) && (System.currentTimeMillis() < tmoTime) );
      // The wait ends on cp.name, but success is judged by isOpen, so if the owner has not closed
      // within the timeout the request fails.
      if( isOpen )
      {
        throw new PortInUseException(cpName + " is owned by " + cpoAppName,
                                   cpoAppName);
      }
    }
    // The owner string joins the application and thread names; for example, "logger" on thread
    // "main" gives "logger:main".
    cpoAppName = appName + ":" + Thread.currentThread().getName();

    // A null port from the driver becomes a PortInUseException that carries the driver's last
    // error message.
    cp = cpDriver.getCommPort(this.cpName, this.cpType);
    if( null==cp )
    {
      String eMsg= "Could not open "+this.cpName+" "+cpDriver.getLastErrMsg();
      throw new PortInUseException(eMsg);
    }
    // The port is linked back to this identifier and named before ownership is set and PORT_OWNED
    // goes to each listener.
    this.cp.id = this;
    this.cp.name = this.cpName;
    this.isOpen = true;
    for( int i=0; i < cpoListenerList.size(); i++ )
    {
      CommPortOwnershipListener cpo=
        (CommPortOwnershipListener) cpoListenerList.elementAt(i);
      cpo.ownershipChange(CommPortOwnershipListener.PORT_OWNED);
    }
    return this.cp;
  }

  protected synchronized void closeNotifcation()
  {
    // Ownership is cleared in both branches; only the else branch sends PORT_UNOWNED.
    if( inCallback )
    {
      // closed from within an ownership callback: no further notification
      isOpen = false;
    }
    else
    {
      isOpen = false;
      for( int i=0; i < cpoListenerList.size(); i++ )
      {
        CommPortOwnershipListener cpo=
          (CommPortOwnershipListener) cpoListenerList.elementAt(i);
        cpo.ownershipChange(CommPortOwnershipListener.PORT_UNOWNED);
      }
    }
  }

  public String getName()
  {
    return cpName;
  }

  public int getPortType()
  {
    return cpType;
  }

  public static Enumeration getPortIdentifiers()
  {
    return portList.elements();
  }

  public String getCurrentOwner()
  {
    // cpoAppName is left in place after a close, so this check keeps a stale owner from being
    // reported.
    if( isOpen )
    {
      return cpoAppName;
    }
    return null;
  }

  public boolean isCurrentlyOwned()
  {
    return isOpen;
  }

  public void addPortOwnershipListener(CommPortOwnershipListener lsnr)
  {
    // Adding the same listener twice is ignored, so each listener hears each change once.
    if( cpoListenerList.contains(lsnr) )
    {
      System.out.println("addPortOwnershipListener: lsnr already in list");
      return;
    }
    cpoListenerList.addElement(lsnr);
  }

  public void removePortOwnershipListener(CommPortOwnershipListener lsnr)
  {
    boolean removed = cpoListenerList.removeElement(lsnr);
    if( !removed )
    {
      System.out.println("removePortOwnershipListener: lsnr not found");
    }
  }

  public static CommPortIdentifier getPortIdentifier(CommPort port)
    throws NoSuchPortException
  {
    System.out.println("CommPortIdentifier.getPortIdentifier(CommPort port)");
    System.out.println("Not currently implemented");
    throw new NoSuchPortException("Not currently implemented");
  }
  public CommPort open(FileDescriptor fd)
    throws UnsupportedCommOperationException
  {
    System.out.println("CommPortIdentifier.open(FileDescriptor fd)");
    System.out.println("Not currently implemented");
    throw new UnsupportedCommOperationException("Not currently implemented");
  }

}
