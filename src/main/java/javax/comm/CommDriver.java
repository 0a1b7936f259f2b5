package javax.comm;

public interface CommDriver
{
  public void initialize();

  // Returns null when the port can't be opened; getLastErrMsg tells why.
  public CommPort getCommPort(String portName, int portType);

  public String getLastErrMsg();
}
