package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort
{
  protected CommPortIdentifier id;
  protected String name;

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream() throws IOException;

  public void close()
  {
    id.closeNotifcation();
    // A waiting open sees the port released once its name is gone.
    name= null;
  }
}
