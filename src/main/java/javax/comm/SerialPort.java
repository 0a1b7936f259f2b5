/*
 * Abstract serial port: line settings, one event listener, and a switch for each kind of event to
 * be told of. The constants are the arguments setSerialPortParams takes; stop bits use 3 for one
 * and a half, since the values are integers.
 */
package javax.comm;

import java.util.TooManyListenersException;

public abstract class SerialPort extends CommPort
{
  public static final int DATABITS_5 = 5;
  public static final int DATABITS_6 = 6;
  public static final int DATABITS_7 = 7;
  public static final int DATABITS_8 = 8;
  public static final int STOPBITS_1 = 1;
  public static final int STOPBITS_2 = 2;
  public static final int STOPBITS_1_5 = 3;
  public static final int PARITY_NONE = 0;
  public static final int PARITY_ODD = 1;
  public static final int PARITY_EVEN = 2;
  public static final int PARITY_MARK = 3;
  public static final int PARITY_SPACE = 4;

  /**
   * Takes the constants above; a setting the device rejects ends in
   * UnsupportedCommOperationException.
   */
  public abstract void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
    throws UnsupportedCommOperationException;

  /**
   * One listener per port; a second one is refused with TooManyListenersException.
   */
  public abstract void addEventListener(SerialPortEventListener lsnr)
    throws TooManyListenersException;

  public abstract void removeEventListener();

  public abstract void notifyOnDataAvailable(boolean enable);
  public abstract void notifyOnOutputEmpty(boolean enable);
  public abstract void notifyOnCTS(boolean enable);
  public abstract void notifyOnDSR(boolean enable);
  public abstract void notifyOnRingIndicator(boolean enable);
  public abstract void notifyOnCarrierDetect(boolean enable);
  public abstract void notifyOnOverrunError(boolean enable);
  public abstract void notifyOnParityError(boolean enable);
  public abstract void notifyOnFramingError(boolean enable);
  public abstract void notifyOnBreakInterrupt(boolean enable);
}
