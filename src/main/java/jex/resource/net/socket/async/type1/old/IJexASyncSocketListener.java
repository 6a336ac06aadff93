package jex.resource.net.socket.async.type1.old;

import java.io.IOException;

import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;

/**
 * 
 * Socket Listener Interface
 * 
 */
@Deprecated
public interface IJexASyncSocketListener {

    /**
     * @param reader
     * @return
     */
    public boolean handshake(JexSocketReader reader);

    /**
     * @param reader
     * @return
     */
    public boolean polling(JexSocketReader reader);

    /**
     * @param reader
     * @param receiveByte
     * @param isNormalPolling
     * @return
     * @throws IOException
     */
    public boolean isPollingData(JexSocketReader reader, byte[] receiveByte, boolean isNormalPolling) throws IOException;

    /**
     * config 설정
     * 
     * @param config config object
     */
    public void setJexSocketConfig(JexSocketConfig config);

    /**
     * @param receiveByte
     */
    public void processUnregisteData(byte[] receiveByte);

    /**
     * @param receiveByte
     * @return
     */
    public String getUUId(byte[] receiveByte);
}
