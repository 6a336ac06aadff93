/*
 * Checks the health of both connections of an asynchronous socket pair by writing a fixed polling
 * message and comparing the reply with the expected bytes, and answers a peer's poll by writing
 * that expected reply. The send and receive checks each fetch their reader from the adapter and
 * route it through checkPolling, which shortens the read timeout to 3000 ms for the exchange and
 * restores the old value afterwards. Failures along the way are logged and reported as false
 * rather than thrown.
 */
package jex.resource.net.socket.async.type4.polling;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.JexAbstractASyncPolling;
import jex.util.StringUtil;

/**
 * 
 * [AsyncPolling 기본 구현]
 *
 */
public class JexASyncType4DefaultPolling extends JexAbstractASyncPolling {
  
  public boolean checkSendPolling() {
    
    try {
      return checkPolling(getJexASyncSocketAdapter().getSendJexSocketReader());
    } catch (Throwable t) {
      if(LOG.isError()) {
        LOG.error("Polling Error :: ",t);
      }
      return false;
    }
  }
  
  public boolean checkReceivePolling() {
    // A receive polling time of -1 switches the receive check off, so it reports the connection as
    // healthy without sending anything.
    if(getReceivePollingTime() == -1) {
      return true;
    }
    try {
      return checkPolling(getJexASyncSocketAdapter().getReceiverJexSocketReader());
    } catch (Throwable t) {
      if(LOG.isError()) {
        LOG.error("Polling Error :: ",t);
      }
      return false;
    }
  }

  protected boolean checkPolling(JexSocketReader reader) {
    int nTimeOut = -1;
    try {

      // If getSoTimeout throws, nTimeOut stays -1 and the finally block leaves the timeout alone;
      // a failure while restoring is ignored.
      nTimeOut = reader.getSocket().getSoTimeout();

      reader.getSocket().setSoTimeout(3000);
      byte[] buffReceive = null;
      
      if(LOG.isDebug()) {
        LOG.debug(StringUtil.setMessageDump("PollingSend::" + getThread().getId() + "::" + reader.getSocket(),getSendPollingData(),new Date()));
      }
      reader.send(getSendPollingData());
      
      // Reads as many bytes as the expected reply holds, and the result must match it byte for
      // byte for the check to pass.
      buffReceive = reader.read(getRecievePollingData().length);
      
      if(LOG.isDebug()) {
        LOG.debug(StringUtil.setMessageDump("PollingResult::" + getThread().getId() + "::" + Arrays.equals(buffReceive,getRecievePollingData()) + "::" + reader.getSocket(),buffReceive,new Date()));
      }
      
      return Arrays.equals(buffReceive,getRecievePollingData());
    } catch (Throwable t) {
      if(LOG.isError()) {
        LOG.error("Polling Error :: ",t);
      }
      return false;
    } finally {
      if(nTimeOut != -1) {
        try {
          reader.getSocket().setSoTimeout(nTimeOut);
        } catch (Throwable t1) {
          
        }
      }
      
      
    }
  }

  public void sendRecivePollingResult() throws IOException {
    sendRecivePollingResult(getJexASyncSocketAdapter().getReceiverJexSocketReader());
  }
  
  public void sendRecivePollingResult(JexSocketReader reader) throws IOException {
    sendRecivePollingResult(reader,null);
  }

  public void sendRecivePollingResult(JexSocketReader reader,byte[] input) throws IOException {
    try {
      reader.send(getRecievePollingData());
    } catch (Throwable t) {
      if(LOG.isError()) {
        LOG.error("Polling Error :: ",t);
      }
    }
  }
}
