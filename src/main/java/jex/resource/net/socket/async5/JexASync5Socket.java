/*
 * Presents a request/reply exchange over a set of shared adapters as a java.net.Socket. Bytes
 * written to the output stream are buffered until flush, which clears the previous reply and sends
 * the message through one of the adapters, registering this socket for the answer. Reading then
 * calls getLock with the stored timeout and takes whatever reply the adapter delivered through
 * setReciveData; a missing reply unregisters the socket and raises a read timeout. The adapter is
 * chosen either by failover or by round robin.
 */
package jex.resource.net.socket.async5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocket;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexLock;

public class JexASync5Socket extends JexSocket {

  private static final JexLogger LOG = JexLogFactory
      .getLogger(JexASync5Socket.class);

  public static final int TYPE_FAILOVER = 0;

  public static final int TYPE_ROUND_ROBIN = 1;

  private int _nSendType = TYPE_FAILOVER;

  /**
   * Round-robin counter, shared by all threads sending through this socket.
   */
  private AtomicInteger _aInt = new AtomicInteger(0);

  private InputStream _input = new JexASync5SocketInputStream();

  private OutputStream _output = new JexASync5SocketOutputStream();

  /**
   * flush calls initLock before sending, getReceiveData calls getLock with the timeout, and
   * setReciveData calls destroy after storing the reply.
   */
  private JexLock _lock = new JexLock();

  private byte[] _buffReciveData = null;

  private String _strUUId = null;

  private JexASync5SocketAdapter[] _adapters = null;

  private JexASync5SocketAdapter _adapter = null;

  /**
   * Only kept here: setSoTimeout never reaches a real socket, and -1 stays in place until the
   * constructor stores the caller's value.
   */
  private int _nTimeOut = -1;

  protected JexASync5Socket(JexASync5SocketAdapter[] adapter, int timeOut,
      int sendType) throws java.net.UnknownHostException, IOException {
    super();
    _adapters = adapter;
    _nSendType = sendType;
    setSoTimeout(timeOut);
  }

  /**
   * [OutPut Stream]
   * 
   */
  class JexASync5SocketOutputStream extends OutputStream {

    ByteArrayOutputStream outPut = new ByteArrayOutputStream();

    JexASync5SocketOutputStream() {
    }

    public void write(int b) {
      outPut.write(b);
    }

    /**
     * The lock is reset and the old reply and input buffer cleared before sending, so a reply that
     * arrives for this message is not wiped afterwards. An empty buffer sends nothing but still
     * clears the previous reply.
     */
    public synchronized void flush() throws IOException {

      _lock.initLock();
      _buffReciveData = null;
      _input.close();

      if (outPut.size() < 1) {
        return;
      }

      byte[] buff = outPut.toByteArray();

      outPut.reset();

      sendData(buff);

    }
  }

  class JexASync5SocketInputStream extends InputStream {

    private ByteArrayInputStream _inPut;

    private byte[] _byteArrayData = null;

    JexASync5SocketInputStream() {
    }

    public int read() throws IOException {
      return ((InputStream) getInputStream()).read();
    }

    /**
     * Fetched once per exchange and cached until close; null from getReceiveData means no reply
     * was stored, so the socket is removed from the pool before failing.
     */
    protected byte[] getByteArrayData() throws IOException {
      if (_byteArrayData == null) {
        _byteArrayData = getReceiveData();

        if (_byteArrayData == null) {
          unregister();
          throw new IOException("read timeout");
        }
      }

      return _byteArrayData;
    }

    private ByteArrayInputStream getInputStream() throws IOException {

      if (_inPut == null) {
        _inPut = new ByteArrayInputStream(getByteArrayData());
      }

      return _inPut;
    }

    /**
     * Dropping the cached data here makes the next read fetch a fresh reply.
     */
    public void close() {
      _byteArrayData = null;
      if (_inPut != null) {

        try {
          _inPut.reset();
          _inPut.close();
        } catch (Exception ie) {
        }

        _inPut = null;
      }
    }
  }

  public int getSendType() {
    return _nSendType;
  }

  private void sendData(byte[] buff) throws IOException {

    IOException exception = null;
    int nMax = getAdapters().length;

    // Failover tries adapters from index 0 upward and stops at the first successful send; round
    // robin makes the same number of attempts, each taking the next index from getSenderNum. Only
    // the last IOException is thrown, and with an empty adapter array the method returns without
    // sending.
    if (getSendType() == TYPE_FAILOVER) {
      for (int i = 0; i < nMax; i++) {
        try {
          _adapter = getAdapters()[i];

          _adapter.send(buff, this);
          return;
        } catch (IOException ie) {
          exception = ie;
          _adapter = null;
        }
      }
    } else {
      for (int i = 0; i < nMax; i++) {
        try {
          _adapter = getAdapters()[getSenderNum()];
          _adapter.send(buff, this);
          return;
        } catch (IOException ie) {
          exception = ie;
          _adapter = null;
        }
      }
    }

    if (exception != null) {
      throw exception;
    }
  }

  private int getSenderNum() {
    synchronized (this) {
      // The counter is incremented before use and wrapped to 0 when it reaches the length: with 3
      // adapters successive calls return 1, 2, 0, 1.
      if (_aInt.incrementAndGet() >= getAdapters().length) {
        _aInt.set(0);
      }

      return _aInt.intValue();
    }
  }

  protected JexASync5SocketAdapter[] getAdapters() {
    return _adapters;
  }

  protected byte[] receiveDataImpl() throws IOException {

    byte[] buff = getReceiveData();

    // Unlike the stream path, this timeout carries an exception from JexExceptionManager as its
    // cause.
    if (buff == null) {
      unregister();

      IOException ie = new IOException("read timeout");
      ie
          .initCause(JexExceptionManager
              .toJexException("JEXS3000008"));
      throw ie;
    }

    return buff;
  }

  private byte[] getReceiveData() {
    _lock.getLock(getSoTimeout());

    return _buffReciveData;
  }

  public int getSoTimeout() {
    return _nTimeOut;
  }

  public void setSoTimeout(int n) {
    _nTimeOut = n; 
  }

  /**
   * Uses the adapter that last accepted a send, so it depends on a preceding sendData.
   */
  private void unregister() {
    _adapter.unregister(this);
  }

  public String getUUId() {
    return _strUUId;
  }

  protected void setUUId(String id) {
    _strUUId = id;
  }

  /**
   * Called from the adapter's receive path; the reply is stored before destroy so that the waiting
   * reader finds it.
   */
  protected void setReciveData(byte[] buff) {
    _buffReciveData = buff;
    _lock.destroy();
  }

  protected Socket getSocket() throws UnknownHostException, ConnectException {
    return this;
  }

  public OutputStream getOutputStream() throws UnknownHostException,
      ConnectException, IOException {
    return _output;
  }

  public InputStream getInputStream() throws UnknownHostException,
      ConnectException, IOException {
    return _input;
  }

  /**
   * After close both stream fields are null, so getOutputStream and getInputStream return null
   * from then on.
   */
  public void close() {

    if (_output != null) {
      try {
        _output.close();
      } catch (Exception ie) {
      }
    }
    if (_input != null) {
      try {
        _input.close();
      } catch (Exception ie) {
      }
    }
    
    try {
      super.close();
    } catch (Exception e) {
    }
    _output = null;
    _input = null;
  }

}
