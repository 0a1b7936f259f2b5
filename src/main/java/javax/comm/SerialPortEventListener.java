/*
 * Single-method callback that a serial port hands each event to.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener
{
  public void serialEvent(SerialPortEvent ev);
}
