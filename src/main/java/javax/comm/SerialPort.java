package javax.comm;

public abstract class SerialPort extends CommPort
{
}
