package javax.comm;

import java.io.File;
import java.nio.file.Files;

// A socat pseudo-terminal pair standing in for a serial line: bytes written to a come out of b.
class SocatPair
{
  final String a;
  final String b;
  private final Process socat;

  SocatPair() throws Exception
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

  void stop()
  {
    socat.destroy();
  }
}
