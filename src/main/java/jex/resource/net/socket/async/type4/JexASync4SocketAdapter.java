/*
 * Opens the receive and send sockets of an asynchronous channel pair from the configured host info
 * and tracks the state of each side separately. Each create method connects a plain socket and
 * records CONNECTION on success, or records ERROR and rethrows. The close overrides mark their
 * side DISCONNECTION before delegating to the base class, and getState combines the two states.
 */
package jex.resource.net.socket.async.type4;

import java.io.IOException;
import java.net.Socket;

import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.JexAbstractASyncSocketAdapter;

/**
 * [기본 비동기 Socket Adapter]
 * 
 */
public class JexASync4SocketAdapter extends JexAbstractASyncSocketAdapter {

  /**
   * Both sides start in INIT; only the create and close methods of the same side change them.
   */
  private int _nSendState = SOCKET_STATE_INIT;
  private int _nReceiveState = SOCKET_STATE_INIT;

  
  public JexSocketReader createReceiverJexSocketReader() throws IOException {
    JexSocketReader reader = null;
    try {
      reader = new JexSocketReader(
          new Socket(getReceiveHostInfo().getHostIP(),
              getReceiveHostInfo().getHostPort()));
      _nReceiveState = SOCKET_STATE_CONNECTION;
      return reader;
    } catch (IOException ie) {
      _nReceiveState = SOCKET_STATE_ERROR;
      // The rethrown exception names the adapter id, the direction tag RCV and the host, and keeps
      // the connect failure as its cause.
      IOException ie2 = new IOException(getId() + ":RCV:"
          + getReceiveHostInfo().toString());
      ie2.initCause(ie);
      throw ie2;
    }   
  }

  public JexSocketReader createSendJexSocketReader() throws IOException {
    JexSocketReader reader = null;
    try {
      reader = new JexSocketReader(
          new Socket(getSendHostInfo().getHostIP(), getSendHostInfo()
              .getHostPort()));
      _nSendState = SOCKET_STATE_CONNECTION;
      return reader;
    } catch (IOException ie) {
      _nSendState = SOCKET_STATE_ERROR;
      IOException ie2 = new IOException(getId() + ":SND:"
          + getSendHostInfo().toString());
      ie2.initCause(ie);
      throw ie2;
    }   
  }

  public void closeReceiverJexSocketReader() {
    _nReceiveState = SOCKET_STATE_DISCONNECTION;
    super.closeReceiverJexSocketReader();
  }

  public void closeSendJexSocketReader() {
    _nSendState = SOCKET_STATE_DISCONNECTION;
    super.closeSendJexSocketReader();
  }
  
  public int getState() {
    // 송신/수신 모두 연결된 경우에만 연결 상태, 그 외에는 수신 상태를 반환
    if(_nSendState == SOCKET_STATE_CONNECTION
        && _nReceiveState == SOCKET_STATE_CONNECTION) {
      return SOCKET_STATE_CONNECTION;
    } 
    return _nReceiveState;
  }
}
