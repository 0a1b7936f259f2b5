package javax.comm;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;

// Each test gets a socat pseudo-terminal pair standing in for a serial line, both ends registered:
// bytes written to a come out of b.
@Timeout(10)
abstract class OnSocatPair
{
  String a;
  String b;
  private Process socat;

  @BeforeEach
  void startPair() throws Exception
  {
    String dir= Files.createTempDirectory("pty").toString();
    a= dir + "/ttyA";
    b= dir + "/ttyB";
    socat= new ProcessBuilder("socat", "pty,link=" + a + ",raw,echo=0",
                              "pty,link=" + b + ",raw,echo=0").inheritIO().start();
    for( int i= 0; !(new File(a).exists() && new File(b).exists()); i++ )
    {
      if( i == 50 ) { throw new IllegalStateException("socat made no pair"); }
      Thread.sleep(100);
    }
    CommPortIdentifier.addPortName(a, CommPortIdentifier.PORT_SERIAL, null);
    CommPortIdentifier.addPortName(b, CommPortIdentifier.PORT_SERIAL, null);
  }

  @AfterEach
  void stopPair()
  {
    socat.destroy();
  }

  static CommPort open(String name) throws Exception
  {
    return CommPortIdentifier.getPortIdentifier(name).open(name, 0);
  }
}
