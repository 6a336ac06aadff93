/*
 * Default adapter that gets a transaction id for received bytes from the socket config and, when
 * info logging is on, dumps bytes that reach processUnregisteData together with the shared data
 * pool contents.
 */
package jex.resource.net.socket.async5;

import java.util.Date;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.StringUtil;

/**
 * 비동기장애대체 generic Adapter 조각
 *
 */
public class JexASync5SocketAdapterImpl extends JexASync5SocketAdapter {

	private static final JexLogger LOG_ERR = JexLogFactory.getLogger("async_error", JexASync5SocketAdapterImpl.class);
	public String getUUId(byte[] receiveData) {
		return getJexSocketConfig().toTRXUUId(receiveData);
	}

	public void processUnregisteData(byte[] receiveByte) {
		if (LOG_ERR.isInfo()) {
			LOG_ERR.info(StringUtil.setMessageDump("processUnregisteData uuid : " + getUUId(receiveByte), receiveByte, new Date(), false));
			LOG_ERR.info(getDataPool().toString());
		}
	}
}
