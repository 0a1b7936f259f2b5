// Stand-in for the device library Serialio.SerialPortLocal, which can't be had here: a small
// replacement that hands each call on to jSerialComm, with only the members this project calls.
package Serialio;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.IOException;

public class SerialPortLocal
{
  private SerialPort port;
  private volatile boolean readSinceRxBufCheck;
  private volatile boolean sendSinceTxBufEmpty;

  public static String[] getPortList() throws IOException
  {
    SerialPort[] ports= SerialPort.getCommPorts();
    String[] names= new String[ports.length];
    for( int i= 0; i < ports.length; i++ )
    {
      names[i]= ports[i].getSystemPortPath();
    }
    return names;
  }

  public SerialPortLocal(String name) throws IOException
  {
    try
    {
      port= SerialPort.getCommPort(name);
    } catch( SerialPortInvalidPortException e )
    {
      throw new IOException(name + ": no such device");
    }
    if( !port.openPort() )
    {
      throw new IOException(name + ": open failed, error " + port.getLastErrorCode());
    }
    // read blocks until at least one byte comes; write until all are sent
    port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING |
                            SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
  }

  public boolean isOpen()
  {
    return port.isOpen();
  }

  // Returns the count read, or -1 once the port is closed.
  public int read(byte[] buf, int off, int len)
  {
    int n= port.readBytes(buf, len, off);
    if( n > 0 ) { readSinceRxBufCheck= true; }
    return n;
  }

  public void write(byte[] buf, int off, int len) throws IOException
  {
    if( port.writeBytes(buf, len, off) < len )
    {
      throw new IOException(port.getSystemPortPath() + ": write failed");
    }
    sendSinceTxBufEmpty= true;
  }

  // stopBits as javax.comm numbers them: 1 is one, 2 is two, 3 is one and a half
  public void setParams(int baud, int dataBits, int stopBits, int parity) throws IOException
  {
    int jscStopBits= ( stopBits == 2 ) ? SerialPort.TWO_STOP_BITS
                   : ( stopBits == 3 ) ? SerialPort.ONE_POINT_FIVE_STOP_BITS : stopBits;
    if( !port.setComPortParameters(baud, dataBits, jscStopBits, parity) )
    {
      throw new IOException(port.getSystemPortPath() + ": line settings refused");
    }
  }

  public void close()
  {
    port.closePort();
  }

  public boolean isSupported(String signal)
  {
    // jSerialComm has no polled break, framing, overrun or parity flag
    switch( signal )
    {
      case "sigBreak": case "sigFrameErr": case "sigOverrun": case "sigParityErr":
        return false;
      default:
        return true;
    }
  }

  public boolean sigCD() { return port.getDCD(); }
  public boolean sigCTS() { return port.getCTS(); }
  public boolean sigDSR() { return port.getDSR(); }
  public boolean sigRing() { return port.getRI(); }

  public boolean sigBreak() throws IOException { throw unsupported("sigBreak"); }
  public boolean sigFrameErr() throws IOException { throw unsupported("sigFrameErr"); }
  public boolean sigOverrun() throws IOException { throw unsupported("sigOverrun"); }
  public boolean sigParityErr() throws IOException { throw unsupported("sigParityErr"); }

  private IOException unsupported(String signal)
  {
    return new IOException(signal + " is not supported");
  }

  public int rxReadyCount() { return port.bytesAvailable(); }
  public int txBufCount() { return port.bytesAwaitingWrite(); }

  public boolean readSinceRxBufCheck() { return readSinceRxBufCheck; }
  public void clearReadSinceRxBufCheck() { readSinceRxBufCheck= false; }
  public boolean sendSinceTxBufEmpty() { return sendSinceTxBufEmpty; }
  public void clearSendSinceTxBufEmpty() { sendSinceTxBufEmpty= false; }
}
