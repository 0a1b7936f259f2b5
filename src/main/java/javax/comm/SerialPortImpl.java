package javax.comm;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortImpl extends SerialPort
{
  private SerialPortLocal jsp;

  public SerialPortImpl(String portName) throws IOException
  {
    jsp= new SerialPortLocal(portName);
  }

  public InputStream getInputStream()
  {
    return new InputStream()
    {
      public int read() throws IOException
      {
        byte[] b= new byte[1];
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
    jsp.close();
    super.close();
  }
}
