/*
 * Runs a polling thread that turns a serial port's line signals, errors and buffer counts into
 * SerialPortEvents for one registered listener. run waits until the SerialPortLocal is open. Each
 * round it then asks EventWatch whether each enabled event has occurred, calls the listener,
 * records the new value and sleeps period milliseconds. Other threads steer it through shared
 * flags: begPause or waitPause ask it to park in doPause until endPause, and abort stops the loop,
 * after which waitDone wakes callers waiting for the end. Events are enabled per type through
 * setWatchEvent.
 */
package javax.comm;

import Serialio.SerialPortLocal;

import java.io.IOException;

public class SerialPortEventTask extends java.lang.Thread implements SerialPortEventListener
{
  protected SerialPortEventListener speListener;
  protected SerialPortLocal jsp;
  protected SerialPort spx;
  private EventWatch evWatch;
  private boolean abortTask;
  private boolean abortTaskDone;
  private boolean done;
  private boolean paused;
  private boolean pauseTask;

  public SerialPortEventTask(SerialPort spx, SerialPortLocal jsp)
  {
    this.jsp = jsp;
    this.spx= spx;
    evWatch = new EventWatch();
    abortTaskDone= false;
    abortTask= false;
    done= false;
    pauseTask= false;
    paused= false;
  }

  /**
   * Events are matched by type; an unknown type does nothing, and an unsupported one only prints a
   * message and leaves notification off.
   */
  public void setWatchEvent(int eventType, boolean isEnabled)
  {
    for( int i=0; i< evWatch.length; i++)
    {
      if( evWatch.type[i] == eventType )
      {
        if( evWatch.isSupported[i] )
        {
          evWatch.notify[i]= isEnabled;
        }
        else
        {
          String eMsg= "Unsupported event type: "+
                        evWatch.evNames[i] + ": " +
                        "Some notifyOnXXX methods SHOULD be defined to throw " +
                        "UnsupportedCommOperationException " +
                        "(this is a javax.comm design flaw)";
          System.out.println(eMsg);
        } // else.. not supported
      } // if event found
    } // for all evWatch.type
  }

// Only a single event listener may be registered at a time.
  public void addEventListener(SerialPortEventListener speListener)
    throws java.util.TooManyListenersException
  {
    if( null != this.speListener )
    {
      throw new java.util.TooManyListenersException("Sun limits listeners to one");
    }
    else
    {
      this.speListener= speListener;
    }
  }

  /**
   * Clearing the listener stops polling in run and lets addEventListener accept a new one.
   */
  public void removeEventListener()
  {
    speListener= null;
  }


  public void serialEvent(SerialPortEvent ev)
  {
    System.out.println("SerialPortEventTask: no registered listeners");
  }

  public void setCheckPeriod(int millis)
  {
    // Takes effect at run's next sleep between polling rounds.
    this.period= millis;
  }

  public void waitPause(int timeOut) throws IOException
  {
    long begTime= System.currentTimeMillis();
    long curTime= begTime;
    long endTime= begTime + timeOut;
    int napTime= 50;

    // The pause is requested first, then isPaused is checked every 50 ms, about four checks for a
    // timeOut of 200. A timeOut of zero or less skips the loop and throws at once. On timeout
    // pauseTask stays set, so the task still parks later unless endPause is called.
    begPause();
    while( curTime < endTime )
    {
      if( isPaused() ) return;
      try{ Thread.sleep(napTime); }
      catch (InterruptedException ei){};

      curTime= System.currentTimeMillis();
    }

    throw new IOException(this.getClass().getName() +
                          ": Task not paused before timeout");

  }

  public void begPause()
  {
    pauseTask= true;
  }

  public boolean isPaused()
  {
    return paused;
  }

  public void endPause()
  {
    // The flag is cleared before notify, so doPause's loop sees it false when it wakes and leaves.
    pauseTask= false;
    synchronized(this) { notify(); }
  }

  /**
   * Milliseconds that run sleeps between polling rounds.
   */
  int period= 10;
  SerialPortEvent se;
  public void run()
  {
    // Polls every 100 ms until the port is open; an interrupt, such as the one from abort, ends
    // this wait early.
    while( !jsp.isOpen() )
    {
      try
      {
        Thread.sleep(100);
      } catch (InterruptedException e)
      {
        break;
      }
    }
    while (!abortTask)
    {
      try
      {
        // With no listener nothing is polled, so valPrev keeps its old values until a listener is
        // added.
        if (speListener != null)
        {
          try
          {
            for (int i = 0; i < evWatch.length; i++)
            {
              // Only enabled events are checked, so a disabled signal's valPrev is not updated:
              // enabling CD while the line is high reports old false, new true on the next round.
              if (evWatch.notify[i] && evWatch.isEvent(i))
              {
                se = new SerialPortEvent(spx, evWatch.type[i],
                                         evWatch.valPrev[i], evWatch.eVal);
                speListener.serialEvent(se);
                // Storing eVal after the call makes the next change test compare against the value
                // just reported.
                evWatch.valPrev[i]= evWatch.eVal;
              }
            } // for loop
          } catch (IOException ioe)
          {
            // IOExceptions are printed only while the port is open and no abort or pause is
            // pending. Any other exception, including one thrown by the listener, is printed and
            // ends the current round, and the loop goes on.
            if( !abortTask && !pauseTask && jsp.isOpen() )
            {
              ioe.printStackTrace();
            }
          } catch( Exception ue )
          {
              ue.printStackTrace();
          }
        } // speListener test
        // A pause is taken after a full polling round and before the sleep.
        if( pauseTask )
        {
            doPause();
        }
        Thread.sleep(period);
      } catch (InterruptedException e)
      {
      }
    } // !abortTask loop
    // Wakes any thread blocked in waitDone(false).
    waitDone(true);
  } // thread.run()

  private void doPause()
  {
// A 'pauser' gets into a wait lock that can only be released by endPause()
    synchronized(this)
    {
      try
      {
        paused= true;
        // Only endPause, which clears pauseTask before its notify, or an interrupt releases this.
        // An endPause that came before this point leaves nothing to wait for.
        while( pauseTask ) { wait(); }
      } catch( InterruptedException pe )
      {
        pe.printStackTrace();
      }
      paused= false;
    } // end synchronized lock
  }

  public void abort()
  {
    // The interrupt cuts a sleep or wait short; if it lands during doPause, doPause catches it and
    // run goes on to the abort check.
    abortTask= true;
    interrupt();
  }

  public synchronized void waitDone(boolean done)
  {
    if( done )
    {
      abortTaskDone= true;
      notifyAll();
      return;
    }
    else
    {
      try
      {
        // abortTaskDone is read under the same lock that waitDone(true) uses to set it, so a
        // caller arriving after run has ended returns at once.
        if( !abortTaskDone ) { wait(); }
      } catch(InterruptedException e) { };
    }
  }


  /**
   * Keeps per-event arrays indexed like type, together with the last value and counts seen for
   * each event.
   */
  class EventWatch
  {
    protected EventWatch()
    {
      // Field initializers have already sized the arrays to the ten types; every event starts
      // disabled and is then marked unsupported wherever jsp rejects its name.
      for( int i= 0; i< length; i++ )
      {
        notify[i]= false;
        isSupported[i]= true;
      }
      for( int i= 0; i< evNames.length; i++ )
      {
        if( !jsp.isSupported(evNames[i]) )
        {
          isSupported[i]= false;
        }
      }
    }
                                  // order: notifier ~= jsp's signal triggers
    protected int type[] = { SerialPortEvent.CD,
                             SerialPortEvent.CTS,
                             SerialPortEvent.DSR,
                             SerialPortEvent.RI,
                             SerialPortEvent.BI,
                             SerialPortEvent.FE,
                             SerialPortEvent.OE,
                             SerialPortEvent.PE,
                             SerialPortEvent.DATA_AVAILABLE,
                             SerialPortEvent.OUTPUT_BUFFER_EMPTY };
    protected boolean[] isSupported = new boolean[type.length];
    protected String[] evNames = { "sigCD",
                                   "sigCTS",
                                   "sigDSR",
                                   "sigRing",
                                   "sigBreak",
                                   "sigFrameErr",
                                   "sigOverrun",
                                   "sigParityErr",
                                   "rxReadyCount",
                                   "txBufCount" };
    /**
     * Index i is the same event in every array, and isEvent's cases follow this order.
     */
    protected int length= type.length;
    protected boolean notify[] = new boolean[length];
    protected boolean valPrev[]= new boolean[length];
    boolean eVal;
    boolean sendSinceTxBufEmpty;
    boolean readSinceRxBufCheck;
    int cnt;
    int prevTxQue = 0;
    int prevRxQue = 0;
    protected boolean isEvent(int ndx) throws IOException
    {
      switch(ndx)
      {
        // Modem lines report only a change from valPrev, so a steady line gives one event per
        // transition.
        case 0:
          eVal=jsp.sigCD();
          if( eVal != valPrev[ndx] )
          {
            return true;
          }
          break;
        case 1:
          eVal=jsp.sigCTS();
          if( eVal != valPrev[ndx] )
          {
            return true;
          }
          break;
        case 2:
          eVal=jsp.sigDSR();
          if( eVal != valPrev[ndx] )
          {
            return true;
          }
          break;
        case 3:
          eVal=jsp.sigRing();
          if( eVal != valPrev[ndx] )
          {
            return true;
          }
          break;
        case 4:
          // Error conditions report on every round in which they read true, not only on change, so
          // events after the first carry old value true.
          return eVal=jsp.sigBreak();
        case 5:
          return eVal=jsp.sigFrameErr();
        case 6:
          return eVal=jsp.sigOverrun();
        case 7:
          return eVal=jsp.sigParityErr();
        case 8:
          // Fires when the receive count changed or a read happened since the last check, and data
          // remains. For example, going from 0 to 5 bytes reports, 5 again with no read stays
          // silent, and a drop to 0 updates prevRxQue without reporting.
          readSinceRxBufCheck= jsp.readSinceRxBufCheck();
          cnt= jsp.rxReadyCount();
          if( cnt != prevRxQue || readSinceRxBufCheck)
          {
            prevRxQue= cnt;
            eVal=false;             // if DA then false
            jsp.clearReadSinceRxBufCheck();
            readSinceRxBufCheck= false;
            if( cnt > 0 )
            {
              return true;
            }
          }
          break;
        case 9:
          // The send flag accumulates through |=, so a send seen while bytes remain is kept until
          // txBufCount reaches 0; then one event fires and the flag clears.
          sendSinceTxBufEmpty|= jsp.sendSinceTxBufEmpty();
          cnt= jsp.txBufCount();
          if( (cnt == 0) && sendSinceTxBufEmpty )
          {
            eVal=false;             // if OBE then false
            jsp.clearSendSinceTxBufEmpty();
            sendSinceTxBufEmpty= false;
            return true;
          } else return false;

      // An index outside 0 to 9 throws, and run catches it as an IOException.
      default: throw new IOException("Invalid event");
      } // end switch
      return false;
    }
  }

}
