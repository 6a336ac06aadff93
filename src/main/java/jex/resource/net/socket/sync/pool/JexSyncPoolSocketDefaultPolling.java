/*
 * Checks a pooled socket's health by writing a configured byte string and expecting a configured
 * reply with exactly the same bytes. initiation must run first to set both strings. When no send
 * data is configured, polling reports success without any I/O, and isPolling always returns false.
 */
package jex.resource.net.socket.sync.pool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.util.Arrays;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexUtil;

/**
 * SocketPolling Manager
 */
public class JexSyncPoolSocketDefaultPolling implements IJexSyncPoolPolling {
    private static final JexLogger LOG = JexLogFactory.getLogger(JexSyncPoolSocketDefaultPolling.class); 
    
    /** Polling Send Data */
    public static final String KEY_POLLING_SEND_KEY    = "polling_send_data";
    /** Polling Result Data */
    public static final String KEY_POLLING_RECEIVE_KEY = "polling_receive_data";
    
    /** Polling Send Data */
    private String            _strPollingSend = null;
    /** Polling Result Data */
    private String            _strPollingReceive = null;
    /** Polling Send Data */
    private byte[]             _baSend = null;
    /** Polling Result Data */
    private byte[]             _baRec  = null;
    /** Result Packet Size */
    private int                _nRecieveLength = 0;
    /**
     * Default Initialization
     */
    public void initiation(final Map<String, Object> config) {
        // Without a receive key the expected reply is the send data itself, so "PING" alone
        // expects "PING" back, 4 bytes. Both strings are encoded with the platform default
        // charset, and the expected length comes from the reply bytes.
        Object obj = config.get(KEY_POLLING_SEND_KEY);
        if (obj != null) {
            this._strPollingSend = obj.toString();
            this._baSend = this._strPollingSend.getBytes();
            obj = config.get(KEY_POLLING_RECEIVE_KEY);
            if (obj != null) {
                this._strPollingReceive = obj.toString();
            } else {
                this._strPollingReceive = this._strPollingSend;
            }
            this._baRec = this._strPollingReceive.getBytes();
            this._nRecieveLength = this._baRec.length;
        }
    }
    
    /**
     * Default Polling
     */
    public boolean polling(final Socket socket) throws IOException {
        // No send data configured means the socket is treated as healthy.
        if (this._baSend == null) {
            return true;
        }
        InputStream     in  = socket.getInputStream();
        OutputStream  out = socket.getOutputStream();
        out.write(this._baSend);
        out.flush();
        //Result Check
        byte[] buffRec = JexUtil.loadByte(in, this._nRecieveLength);

        // The bytes read are compared with the expected reply byte for byte; any difference is
        // logged and reported as a failed check.
        if (Arrays.equals(this._baRec, buffRec) == false) {
            if (LOG.isInfo()) {LOG.info("Polling Error :: ", this._strPollingReceive, "::", new String(buffRec));};
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Channel-based checks are not performed; every channel gets false.
     */
    public boolean isPolling(final ByteChannel channel) throws IOException {
        return false;
    }
}
