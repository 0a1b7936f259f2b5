/*
 * Tests of event delivery, line changes and close on a socat pair; the listener puts every event
 * type into the events queue, which the tests poll with timeouts.
 */
package javax.comm;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TooManyListenersException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.jupiter.api.Test;

class SerialPortImplTest extends OnSocatPair
{
  BlockingQueue<Integer> events= new LinkedBlockingQueue<>();

  /**
   * Opens a port with the queueing listener and data-available events on.
   */
  SerialPort listening(String name) throws Exception
  {
    SerialPort port= (SerialPort)open(name);
    port.addEventListener(ev -> events.add(ev.getEventType()));
    port.notifyOnDataAvailable(true);
    return port;
  }

  @Test
  void deliversSerialEvents() throws Exception
  {
    SerialPort portA= listening(a);
    CommPort portB= open(b);
    assertThrows(TooManyListenersException.class, () -> portA.addEventListener(ev -> {}));
    portB.getOutputStream().write('x');
    // The byte from b gives DATA_AVAILABLE on a.
    assertEquals(SerialPortEvent.DATA_AVAILABLE, events.poll(2, SECONDS));
    // the byte lies unread and nothing more comes
    assertNull(events.poll(300, MILLISECONDS));
    portA.notifyOnOutputEmpty(true);
    portA.getOutputStream().write('y');
    // Once a's write has drained, the enabled OUTPUT_BUFFER_EMPTY event arrives.
    assertEquals(SerialPortEvent.OUTPUT_BUFFER_EMPTY, events.poll(2, SECONDS));

    PrintStream stdout= System.out;
    ByteArrayOutputStream said= new ByteArrayOutputStream();
    // stdout is captured while break events are enabled, since the unsupported signal is reported
    // as printed text, not an exception; it is restored before the assert.
    System.setOut(new PrintStream(said, true));
    portA.notifyOnBreakInterrupt(true);
    System.setOut(stdout);
    assertTrue(said.toString().startsWith("Unsupported event type: sigBreak"), said.toString());
    assertNull(events.poll(300, MILLISECONDS));

    // Without a listener, new data puts nothing in the queue.
    portA.removeEventListener();
    portB.getOutputStream().write('z');
    assertNull(events.poll(300, MILLISECONDS));
    portA.close();
    portB.close();
  }

  @Test
  void setsTheLineWhileEventsRun() throws Exception
  {
    SerialPort portA= listening(a);
    CommPort portB= open(b);
    // Events still arrive after the change, so the task resumed after its pause.
    portA.setSerialPortParams(19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_2,
                              SerialPort.PARITY_NONE);
    portB.getOutputStream().write('x');
    assertEquals(SerialPortEvent.DATA_AVAILABLE, events.poll(2, SECONDS));
    portA.close();
    portB.close();
  }

  @Test
  void closeEndsTheTaskAndFreesThePort() throws Exception
  {
    SerialPortImpl port= (SerialPortImpl)listening(a);
    long t= System.currentTimeMillis();
    port.close();
    // close must return within 1000 ms, and the task must end within a further 1000.
    assertTrue(System.currentTimeMillis() - t < 1000);
    port.task.join(1000);
    assertFalse(port.task.isAlive());

    // a close that comes after the task has already ended returns too
    port= (SerialPortImpl)listening(a);
    // The task is ended before close, which must still return and free the port.
    port.task.abort();
    port.task.join();
    port.close();
    assertFalse(CommPortIdentifier.getPortIdentifier(a).isCurrentlyOwned());
  }
}
