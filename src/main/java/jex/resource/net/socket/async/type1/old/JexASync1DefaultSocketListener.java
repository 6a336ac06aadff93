package jex.resource.net.socket.async.type1.old;

import java.io.IOException;
import java.util.Date;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.util.StringUtil;

/**
 * 
 * 기본값으로 설정되는 Socket listener
 * 
 */
public class JexASync1DefaultSocketListener implements IJexASyncSocketListener {

    private static final JexLogger  LOG_ERR  = JexLogFactory.getLogger("async_error", JexASync1DefaultSocketListener.class);

    /** config */
    private JexSocketConfig	_config	= null;	
	
	/**
	 * get uuid
	 * 
	 * @param receiveByte
	 * @return
	 */
	public String getUUId(byte[] receiveByte) {
	    // Needs setJexSocketConfig to have been called; with no config this call fails.
	    return getJexSocketConfig().toTRXUUId(receiveByte);
	}
	
    /**
     * @param receiveByte
     */
    public void processUnregisteData(byte[] receiveByte) {
        // Replies that match no waiting socket are only logged, with a message dump, on the
        // async_error logger.
        if (LOG_ERR.isInfo())
            LOG_ERR.info(StringUtil.setMessageDump("processUnregisteData uuid : " + getUUId(receiveByte), receiveByte, new Date(), false));
    }
		
	/**
	 * config 설정
	 * @param config config object
	 */
	public void setJexSocketConfig(JexSocketConfig config){
		_config = config;
	}
	
	/**
	 * 
	 * @return
	 */
	public JexSocketConfig getJexSocketConfig() {
	    return _config;
	}

    /**
     * handshake
     * 
     * @param reader
     * @return
     */
    public boolean handshake(JexSocketReader reader) {
        // Always accepts, so the sender moves straight to CONNECTION.
        return true;
    }

    /**
     * @param reader
     * @param receiveByte
     * @param isNormalPolling
     * @return
     * @throws IOException
     */
    public boolean isPollingData(JexSocketReader reader, byte[] receiveByte, boolean isNormalPolling) throws IOException{
    	// Never marks data as polling, so every read message reaches setReciveData.
    	return false;
    }

    /**
     * polling
     * 
     * @param reader
     * @return
     */
    public boolean polling(JexSocketReader reader) {
        // Returning true on a read timeout keeps the connection open.
        return true;
    }
}
