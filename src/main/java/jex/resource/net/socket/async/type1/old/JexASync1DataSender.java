/*
 * Owns the connection to one host for a group of requests. The connection is opened lazily, a
 * listener handshake runs on connect when a listener is set, and outgoing bytes are written
 * through it. A write failure closes the connection, so the next stream access opens a fresh
 * socket. _nSocketState follows the steps: init, then connection or error, then disconnection on
 * close.
 */
package jex.resource.net.socket.async.type1.old;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocketReader;

/**
 * 
 * 전문송신 클라이언트들의 정보
 * 
 */
public class JexASync1DataSender implements Closeable {
    
    /** Socket State - Init */
    public static int SOCKET_STATE_INIT          = 0 ;
    
    /** Socket State - CONNECTION */
    public static int SOCKET_STATE_CONNECTION    = 1 ;
    
    /** Socket State - DisConnection */
    public static int SOCKET_STATE_DISCONNECTION = 2 ;
    
    /** Socket State - DESTORY */
    public static int SOCKET_STATE_DESTORY       = 3 ;
    
    /** Scket State - ERROR */
    public static int SOCKET_STATE_ERROR         = 4 ;
    
    
    private JexHostInfo  _hostInfo    = null;
    private JexSocketReader _reader      = null;
    private IJexASyncSocketListener _listener  = null;
    /**
     * Moves through init, connection, error and disconnection as the methods below run.
     */
    private int             _nSocketState    = SOCKET_STATE_INIT;
    
    /**
     * 
     * @param hostInfo
     * @param listener
     */
    public JexASync1DataSender(JexHostInfo hostInfo, IJexASyncSocketListener listener) {
        _hostInfo = hostInfo;
        _listener = listener;
    }

    /**
     * 
     * @return
     */
    public IJexASyncSocketListener getJexASyncSocketListener() {
        return _listener;
    }

    /**
     * 
     * @return
     */
    public JexHostInfo getHostInfo() {
        return _hostInfo;
    }

    /**
     * @throws IOException
     */
    public synchronized void sendData(byte[] buff) throws IOException {
        // synchronized, so concurrent sends cannot interleave their bytes. getOutputStream may
        // open the connection on first use.
        try {
            getOutputStream().write(buff);
            getOutputStream().flush();
        } catch (IOException e) {
            // Dropping the reader here makes the next call to getJexSocketReader reconnect; the
            // original exception is still thrown.
            close();
            throw e;
        }
    }

    /**
     * 
     * @return
     */
    public int getSocketState() {
        return _nSocketState;
    }

    /**
     * 
     * @param state
     */
    private void setSocketState(int state) {
        _nSocketState = state;
    }

    /**
     * 
     * @return
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException {
        // Each stream access goes through getJexSocketReader, so reading can also trigger the
        // connect.
        return getJexSocketReader().getInputStream();
    }

    /**
     * 
     * @return
     * @throws IOException
     */
    public OutputStream getOutputStream() throws IOException {
        return getJexSocketReader().getOutputStream();
    }

    /**
     * 
     * @return
     * @throws IOException
     */
    public synchronized JexSocketReader getJexSocketReader() throws IOException {
        
        // Only a null reader causes a reconnect, and close is what sets it to null.
        if (_reader == null) {
            
            _reader = new JexSocketReader(new Socket(_hostInfo.getHostIP(), _hostInfo.getHostPort()));

            if (getJexASyncSocketListener() != null) {
                if (!getJexASyncSocketListener().handshake(_reader)) {
                    // The order matters: close sets disconnection and setSocketState then
                    // overwrites it with error. A failed handshake therefore ends in state 4, with
                    // no reader.
                    close();
                    setSocketState(SOCKET_STATE_ERROR);
                    throw new IOException("handshake faild!");
                }
            }
            // Without a listener there is no handshake, and the state goes straight to connection.
            setSocketState(SOCKET_STATE_CONNECTION);
        }
        return _reader;
    }

    /**
     * Close
     */
    public void close() {
        // When no reader exists nothing changes, so an earlier error state stays visible.
        if (_reader != null) {
            setSocketState(SOCKET_STATE_DISCONNECTION);
            if (_reader != null) {
                try {
                    _reader.close();
                } catch (Throwable e) {
                }
            }
            // Cleared even if close threw, so the next access always opens a new socket.
            _reader = null;
        }
    }

}
