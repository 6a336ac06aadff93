/*
 * Checks that each reply carries the same transaction id as the message sent before it. The send
 * path records the id that the socket config extracts from the outgoing buffer. The receive path
 * extracts the id from the reply and throws on a mismatch. If there is no config, no id is
 * recorded and replies pass unchecked.
 */
package jex.resource.net.socket.sync;

import java.io.IOException;
import java.net.UnknownHostException;

import jex.exception.JexRuntimeException;
import jex.resource.cci.IJexConnectionEncrypt;
import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocket;

/**
 * 전문 고유번호 검증을 수행 하는 socket 
 *
 */
public class JexSyncSocket extends JexSocket {

	/**
	 * Holds the id from the last send. It stays null until a send runs with a config present.
	 */
	private String _strUUId = null;
	
	protected JexSyncSocket(JexHostInfo hostInfo) throws UnknownHostException, IOException {
		super(hostInfo.getHostIP(), hostInfo.getHostPort());
	}

	@Override
	protected void sendTransactionImpl(byte[] buff) throws IOException {
		if (getSocketConfig() != null) {
			_strUUId = getSocketConfig().toTRXUUId(buff);
		}
		
		super.sendTransactionImpl(buff);
	}

	/**
	 * 전문 고유번호 검증을 수행한다.
	 */
	@Override
	public byte[] receiveTransaction(IJexConnectionEncrypt encrypt) throws IOException {
		byte[] buff = super.receiveTransaction(encrypt);
		if (null != _strUUId) {
			// getSocketConfig() is not null here, because _strUUId is only set when a config
			// existed at send time.
			String strUUId = getSocketConfig().toTRXUUId(buff);
			if (! _strUUId.equals(getSocketConfig().toTRXUUId(buff))) {
				throw new JexRuntimeException("JEXN3000003", _strUUId, strUUId);
			}
			
			if (LOG.isDebug()) {
				LOG.debug("전문 고유번호 일치 SND[" + _strUUId + "]RCV[" + strUUId + "]");
			}
		}else{
			LOG.debug("전문 고유번호 검사 하지 않음.");
		}
		return buff;
	}


}
