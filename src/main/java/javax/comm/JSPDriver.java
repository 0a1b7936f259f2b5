/*
 * Acts as the default driver: it asks SerialPortLocal for the machine's serial port names,
 * registers each one with CommPortIdentifier, and on request creates a serial port, keeping the
 * last failure message for the caller.
 */
package javax.comm;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.util.Vector;

public class JSPDriver implements CommDriver
{

  private Vector portList;
  /**
   * Holds the message of the last failed open; getCommPort sets it only when creating a serial
   * port throws.
   */
  String errMsg;

  JSPDriver(Vector portList)
  {
    this.portList = portList;
  }

  public String getLastErrMsg()
  {
    return this.errMsg;
  }

  public void initialize()
  {
    String banner1="javax.comm.SerialPort implementation: version 2.8";
    String banner2="Copyright (c) 1998-2002 Portworks.example, " +
                     "All Rights Reserved.";
    System.out.println(banner1 + "\r\n" + banner2);
    String pNames[];
    try {
      pNames= SerialPortLocal.getPortList();
    } catch (IOException ioe) {
             // If listing fails, the loop below registers one serial port under the name "No
             // List".
             pNames = new String[]{"No List"};
      ioe.printStackTrace();
    }
    for( int i = 0; i < pNames.length; i++ )
    {
      // A null driver makes addPortName use CommPortIdentifier's static default driver.
      CommPortIdentifier.addPortName(pNames[i], CommPortIdentifier.PORT_SERIAL,
                                     null);
    }
  }

  public CommPort getCommPort(String portName, int portType)
  {
    CommPort p= null;
    switch( portType )
    {
      case CommPortIdentifier.PORT_SERIAL:
        try
        {
          p= new SerialPortImpl(portName);
        } catch(IOException ioe)
        {
          this.errMsg= ioe.getMessage();
          p= null;
        }
      break;
      // Parallel and unknown types print a message and return null without updating errMsg.
      case CommPortIdentifier.PORT_PARALLEL:
      default:
        System.out.println(this.getClass().getName()+
                           " only supports serial ports");
    }
    return p;
  }

}
