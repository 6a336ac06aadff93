/*
 * Holds one outgoing TCP connection to a configured host and writes whole messages to it. The
 * socket and its streams are created lazily, so any getter may open the connection, and close
 * discards all three so that the next call reconnects. sendData retries a write once after a
 * SocketException, and that retry reconnects through the lazy getters.
 */
package jex.resource.net.socket.async5;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import jex.resource.net.socket.JexHostInfo;

public class JexASync5DataSender implements Closeable {

  public static int SOCKET_STATE_INIT = 0;
  public static int SOCKET_STATE_CONNECTION = 1;
  public static int SOCKET_STATE_DISCONNECTION = 2;

  private Socket _socket = null;
  private OutputStream _output = null;
  private InputStream _input = null;
  private JexHostInfo _hostInfo;
  private int _nSocketState = SOCKET_STATE_INIT;
  
  public JexASync5DataSender(JexHostInfo info) {
    _hostInfo = info;
  }
  
  public JexHostInfo getHostInfo() {
    return _hostInfo;
  }
  
  public synchronized void sendData(byte[] buff) throws IOException {
    
    // bEnd marks that the single retry has been used: the first SocketException closes and loops,
    // the second closes and is thrown.
    boolean bEnd = false;
    
    while(true) {
      try {

        getOutputStream().write(buff);

        getOutputStream().flush();
        return;

      } catch (SocketException se) {
        close();
        if(bEnd) {
          throw se; 
        } 
        bEnd = true;
      } catch (IOException ie) {
        close();
        throw ie;
      }
    }
    
  }
  
  public int getSocketState() {
    return _nSocketState;
  }
  
  public InputStream getInputStream() throws IOException {
    if(_input == null) {
      _input = getSocket().getInputStream();
    }
    return _input;
  }
  public OutputStream getOutputStream() throws IOException {
    if(_output == null) {
      _output = getSocket().getOutputStream();
    }
    return _output;
  }
  public Socket getSocket() throws IOException {
    if(_socket == null) {
      _socket = new Socket(_hostInfo.getHostIP(),_hostInfo.getHostPort());
      _nSocketState = SOCKET_STATE_CONNECTION;
    }
    return _socket;
  }
  
public void close() {
    
    _nSocketState = SOCKET_STATE_DISCONNECTION;
    
    if(_input != null) {
      try{_input.close();}catch(Throwable t){}
    }
    
    if(_output != null) {
      try{_output.close();}catch(Throwable t){}
    }
    if(_socket != null) {
      try{_socket.close();}catch(Throwable t){}
    }
    _input = null;
    _output = null;
    _socket = null;
  }
}
