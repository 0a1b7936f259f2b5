/*
 * Tests of port lookup, registration, ownership and hand-over on a socat pair, with a and b
 * registered as serial before each test and the ten-second class timeout bounding every wait.
 */
package javax.comm;

import static org.junit.jupiter.api.Assertions.*;

import Serialio.SerialPortLocal;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class CommPortIdentifierTest extends OnSocatPair
{
  /**
   * Names of all known identifiers of the given type, in enumeration order.
   */
  static List<String> listed(int type)
  {
    List<String> names= new ArrayList<>();
    for( Object o : Collections.list(CommPortIdentifier.getPortIdentifiers()) )
    {
      CommPortIdentifier id= (CommPortIdentifier)o;
      if( id.getPortType() == type ) { names.add(id.getName()); }
    }
    return names;
  }

  @Test
  void listsTheDriversPortsAsSerial() throws Exception
  {
    // Each port the driver reports must appear as serial; the extra names from setup are allowed.
    List<String> names= listed(CommPortIdentifier.PORT_SERIAL);
    for( String port : SerialPortLocal.getPortList() )
    {
      assertTrue(names.contains(port), port);
    }
  }

  @Test
  void registersAndFindsPorts() throws Exception
  {
    assertEquals(a, CommPortIdentifier.getPortIdentifier(a).getName());
    // Registering the upper-cased name as parallel takes a out of the serial listing, and a lookup
    // by that name finds a parallel port; an unknown name throws.
    CommPortIdentifier.addPortName(a.toUpperCase(), CommPortIdentifier.PORT_PARALLEL, null);
    assertFalse(listed(CommPortIdentifier.PORT_SERIAL).contains(a));
    assertEquals(CommPortIdentifier.PORT_PARALLEL,
                 CommPortIdentifier.getPortIdentifier(a.toUpperCase()).getPortType());
    assertThrows(NoSuchPortException.class, () -> CommPortIdentifier.getPortIdentifier("/dev/none"));
  }

  @Test
  void initAgainRebuildsTheListFromTheDriver() throws Exception
  {
    // initAgain drops hand-registered names, so a is gone and the serial list equals the driver's,
    // in the same order.
    CommPortIdentifier.initAgain();
    assertThrows(NoSuchPortException.class, () -> CommPortIdentifier.getPortIdentifier(a));
    assertEquals(List.of(SerialPortLocal.getPortList()), listed(CommPortIdentifier.PORT_SERIAL));
  }

  @Test
  void opensAndOwnsAPort() throws Exception
  {
    CommPortIdentifier id= CommPortIdentifier.getPortIdentifier(a);
    CommPort port= id.open("app", 1000);
    assertTrue(port instanceof SerialPort);
    assertTrue(id.isCurrentlyOwned());
    // The owner string is the application name, a colon and the opening thread's name.
    String owner= "app:" + Thread.currentThread().getName();
    assertEquals(owner, id.getCurrentOwner());
    long t= System.currentTimeMillis();
    // A second open fails well before its 5000 ms timeout, naming the holder both in the field and
    // in the message.
    PortInUseException e= assertThrows(PortInUseException.class, () -> id.open("other", 5000));
    assertTrue(System.currentTimeMillis() - t < 1000);
    assertEquals(owner, e.currentOwner);
    assertTrue(e.getMessage().contains(owner));
    port.close();
    assertFalse(id.isCurrentlyOwned());
    assertNull(id.getCurrentOwner());
  }

  @Test
  void refusesPortsItCannotOpen() throws Exception
  {
    // A registered name with no device behind it: open fails with a message that begins with the
    // name given twice, and no ownership is left behind.
    String none= a + "x";
    CommPortIdentifier.addPortName(none, CommPortIdentifier.PORT_SERIAL, null);
    PortInUseException e= assertThrows(PortInUseException.class,
      () -> CommPortIdentifier.getPortIdentifier(none).open("app", 0));
    assertTrue(e.getMessage().startsWith("Could not open " + none + " " + none), e.getMessage());
    assertFalse(CommPortIdentifier.getPortIdentifier(none).isCurrentlyOwned());
    // Re-registering a as parallel makes even a real device unopenable.
    CommPortIdentifier.addPortName(a, CommPortIdentifier.PORT_PARALLEL, null);
    assertThrows(PortInUseException.class,
      () -> CommPortIdentifier.getPortIdentifier(a).open("app", 0));
  }

  @Test
  void handsThePortOverToTheNextOwner() throws Exception
  {
    CommPortIdentifier id= CommPortIdentifier.getPortIdentifier(a);
    List<Integer> heard= new ArrayList<>();
    CommPort[] held= new CommPort[1];
    // On a request, closes whatever port held[0] still holds; it is reassigned only after open
    // returns, so this is the previous owner's port.
    CommPortOwnershipListener lsnr= type ->
    {
      heard.add(type);
      if( type == CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED ) { held[0].close(); }
    };
    id.addPortOwnershipListener(lsnr);
    held[0]= id.open("first", 1000);
    held[0]= id.open("second", 1000);
    assertEquals("second:" + Thread.currentThread().getName(), id.getCurrentOwner());
    held[0].close();
    // Worked order: the first open gives OWNED, the second gives REQUESTED, the listener closes
    // the first port, the second becomes owner with OWNED, and the final close gives UNOWNED.
    assertEquals(List.of(CommPortOwnershipListener.PORT_OWNED,
                         CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED,
                         CommPortOwnershipListener.PORT_OWNED,
                         CommPortOwnershipListener.PORT_UNOWNED), heard);
    id.removePortOwnershipListener(lsnr);
    // With the listener removed, nothing more is heard.
    id.open("third", 1000).close();
    assertEquals(4, heard.size());

    // the owner may close from another thread while the next open waits
    CommPortOwnershipListener closer= type ->
    {
      if( type == CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED )
      {
        new Thread(held[0]::close).start();
      }
    };
    id.addPortOwnershipListener(closer);
    held[0]= id.open("fourth", 1000);
    // The closer's thread releases the port while this open waits, within its 3000 ms bound.
    held[0]= id.open("fifth", 3000);
    assertEquals("fifth:" + Thread.currentThread().getName(), id.getCurrentOwner());
    held[0].close();
  }

  @Test
  void sendsAndReceivesBytes() throws Exception
  {
    CommPort portA= open(a);
    CommPort portB= open(b);
    roundTrip(portA.getOutputStream(), portB.getInputStream(), "ping");
    roundTrip(portB.getOutputStream(), portA.getInputStream(), "pong");
    portA.close();
    portB.close();
  }

  static void roundTrip(OutputStream out, InputStream in, String text) throws Exception
  {
    out.write(text.getBytes());
    // Polls every 10 ms until all bytes have arrived, so readNBytes doesn't block.
    while( in.available() < text.length() ) { Thread.sleep(10); }
    assertEquals(text, new String(in.readNBytes(text.length())));
  }
}
