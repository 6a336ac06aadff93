/*
 * Builds JexSyncSocket instances that connect to the first configured host and applies the
 * creator's socket config before handing each one out. The initiation and destory hooks do
 * nothing.
 */
package jex.resource.net.socket.sync;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocket;
import jex.resource.net.socket.JexSocketCreator;

public class JexSyncSocketCreator extends JexSocketCreator {

	public JexSyncSocketCreator(String strSocketID, JexHostInfo[] aryHostInfo, Map<String, Object> config) {
		super(strSocketID, aryHostInfo, config);
	}

	/**
	 * Socket을 생성한다.
	 * 
	 * @return JexSocket
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	@Override
	public JexSocket createSocket() throws UnknownHostException, IOException {
		// Only index 0 of the host array is used. An empty array throws
		// ArrayIndexOutOfBoundsException here.
		JexSocket jexSocket = new JexSyncSocket(getHostInfos()[0]);
		jexSocket.initSocket(getJexSocketConfig());

		return jexSocket;
	}

	@Override
	public void initiation() {
	}

	@Override
	public void destory() {
	}

}
