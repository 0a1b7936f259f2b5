// A tiny terminal: prints what arrives on the serial port named on its command line and sends each
// line typed on standard input; the port closes at the end of input.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;

public class Terminal
{
  public static void main(String[] args) throws Exception
  {
    String name= args[0];
    CommPortIdentifier id;
    try
    {
      id= CommPortIdentifier.getPortIdentifier(name);
    } catch( NoSuchPortException e )
    {
      // The driver lists only the system's ports: a pseudo-terminal is registered by hand.
      CommPortIdentifier.addPortName(name, CommPortIdentifier.PORT_SERIAL, null);
      id= CommPortIdentifier.getPortIdentifier(name);
    }
    SerialPort port= (SerialPort)id.open("Terminal", 2000);
    port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
                             SerialPort.PARITY_NONE);
    InputStream in= port.getInputStream();
    port.addEventListener(ev ->
    {
      if( ev.getEventType() != SerialPortEvent.DATA_AVAILABLE ) { return; }
      try
      {
        byte[] buf= new byte[in.available()];
        int n= in.read(buf);
        System.out.print(new String(buf, 0, n));
        System.out.flush();
      } catch( IOException e )
      {
        e.printStackTrace();
      }
    });
    port.notifyOnDataAvailable(true);

    OutputStream out= port.getOutputStream();
    BufferedReader stdin= new BufferedReader(new InputStreamReader(System.in));
    for( String line; (line= stdin.readLine()) != null; )
    {
      out.write((line + "\n").getBytes());
    }
    port.close();
  }
}
