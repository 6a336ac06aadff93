/*
 * Keeps one lazily opened connection per adapter and hands the same JexSocketReader to both the
 * send side and the receive side. The socket is opened against the send host info. A new socket is
 * opened only when no reader exists or the current one reports closed. _nState records whether the
 * last open worked, failed or was closed, and getState reports it.
 */
package jex.resource.net.socket.async.type1;

import java.io.IOException;
import java.net.Socket;

import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.async.JexAbstractASyncSocketAdapter;

public class JexASync1SocketAdapter extends JexAbstractASyncSocketAdapter {

    // 0 - init, 1 - connected, 2 - closed, 4 - error
    private JexSocketReader _reader  = null;
    /**
     * Moves to connection after a successful open, to error when opening the socket throws, and to
     * disconnection when either close method runs.
     */
    private int             _nState  = SOCKET_STATE_INIT;

    /**
     * Returns the shared reader, reconnecting when it is missing or closed.
     * 
     * @return
     * @throws IOException
     */
    private JexSocketReader getJexSocketReader() throws IOException {
        // A reader that is still open is reused as is, so repeated calls share one connection.
        if (_reader == null || _reader.isClose()) {
            try {
                _reader = new JexSocketReader(new Socket(getSendHostInfo().getHostIP(), getSendHostInfo().getHostPort()));
                _nState = SOCKET_STATE_CONNECTION;
            } catch (IOException ie) {
                _nState = SOCKET_STATE_ERROR;

                // The cause is wrapped in a message made of the adapter id and the host text, so a
                // failure names the adapter that raised it.
                IOException ie2 = new IOException(getId() + ":" + getSendHostInfo().toString());
                ie2.initCause(ie);
                throw ie2;
            }
        }

        return _reader;
    }

    @Override
    public JexSocketReader createReceiverJexSocketReader() throws IOException {
        // The same reader as the send side.
        return getJexSocketReader();
    }

    @Override
    public JexSocketReader createSendJexSocketReader() throws IOException {
        return getJexSocketReader();
    }

    @Override
    public int getState() {
        return _nState;
    }

    @Override
    public void closeReceiverJexSocketReader() {
        // The state is set before delegating to the base class.
        _nState = SOCKET_STATE_DISCONNECTION;
        super.closeReceiverJexSocketReader();
    }

    @Override
    public void closeSendJexSocketReader() {
        _nState = SOCKET_STATE_DISCONNECTION;
        super.closeSendJexSocketReader();
    }
}
