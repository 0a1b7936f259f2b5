/*
 * Serial port on a device handle, with a background event task that watches the device and calls
 * the single listener. Listener and notifyOn calls go to the task; the streams use the device
 * directly. Line changes pause the task around the device call, and close stops the task before
 * closing the device and releasing ownership.
 */
package javax.comm;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class SerialPortImpl extends SerialPort
{
  private SerialPortLocal jsp;
  SerialPortEventTask task;

  /**
   * The device opens first, since the task is built on it; if opening throws IOException, no task
   * starts.
   */
  public SerialPortImpl(String portName) throws IOException
  {
    jsp= new SerialPortLocal(portName);
    task= new SerialPortEventTask(this, jsp);
    task.start();
  }

  public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
    throws UnsupportedCommOperationException
  {
    // The task must not poll the device while its line changes.
    try
    {
      // endPause in finally resumes the task whether setParams succeeds or throws; a device
      // IOException keeps its message in the new exception.
      task.waitPause(1000);
      jsp.setParams(baudrate, dataBits, stopBits, parity);
    } catch( IOException e )
    {
      throw new UnsupportedCommOperationException(e.getMessage());
    } finally
    {
      task.endPause();
    }
  }

  public void addEventListener(SerialPortEventListener lsnr) throws TooManyListenersException
  {
    task.addEventListener(lsnr);
  }

  public void removeEventListener()
  {
    task.removeEventListener();
  }

  /**
   * Each notifyOn switch passes its SerialPortEvent type code and flag to the task.
   */
  public void notifyOnDataAvailable(boolean enable)
  {
    task.setWatchEvent(SerialPortEvent.DATA_AVAILABLE, enable);
  }

  public void notifyOnOutputEmpty(boolean enable)
  {
    task.setWatchEvent(SerialPortEvent.OUTPUT_BUFFER_EMPTY, enable);
  }

  public void notifyOnCTS(boolean enable)
  {
    task.setWatchEvent(SerialPortEvent.CTS, enable);
  }

  public void notifyOnDSR(boolean enable)
  {
    task.setWatchEvent(SerialPortEvent.DSR, enable);
  }

  public void notifyOnRingIndicator(boolean enable)
  {
    task.setWatchEvent(SerialPortEvent.RI, enable);
  }

  public void notifyOnCarrierDetect(boolean enable)
  {
    task.setWatchEvent(SerialPortEvent.CD, enable);
  }

  public void notifyOnOverrunError(boolean enable)
  {
    task.setWatchEvent(SerialPortEvent.OE, enable);
  }

  public void notifyOnParityError(boolean enable)
  {
    task.setWatchEvent(SerialPortEvent.PE, enable);
  }

  public void notifyOnFramingError(boolean enable)
  {
    task.setWatchEvent(SerialPortEvent.FE, enable);
  }

  public void notifyOnBreakInterrupt(boolean enable)
  {
    task.setWatchEvent(SerialPortEvent.BI, enable);
  }

  public InputStream getInputStream()
  {
    return new InputStream()
    {
      public int read() throws IOException
      {
        byte[] b= new byte[1];
        // Any count below one, including -1 from a closed device, becomes end of stream; the mask
        // makes a byte 0 to 255, so 0xFF reads 255 rather than -1.
        return ( read(b, 0, 1) < 1 ) ? -1 : (b[0] & 0xff);
      }

      public int read(byte[] b, int off, int len) throws IOException
      {
        return jsp.read(b, off, len);
      }

      public int available() throws IOException
      {
        return jsp.rxReadyCount();
      }
    };
  }

  public OutputStream getOutputStream()
  {
    return new OutputStream()
    {
      public void write(int b) throws IOException
      {
        write(new byte[] { (byte)b }, 0, 1);
      }

      public void write(byte[] b, int off, int len) throws IOException
      {
        jsp.write(b, off, len);
      }
    };
  }

  public void close()
  {
    // The task stops polling before the device goes away.
    task.abort();
    task.waitDone(false);
    jsp.close();
    // Last, so ownership is released only once the device is closed.
    super.close();
  }
}
