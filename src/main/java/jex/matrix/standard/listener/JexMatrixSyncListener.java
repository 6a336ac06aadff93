/*
 * Opens a server socket on a configured address. Each executeListen call blocks for one connection
 * and returns the accepted Socket, or null when accept fails. changeConfig goes through
 * initiation, which closes any open server socket before binding again.
 */
package jex.matrix.standard.listener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.matrix.listener.JexMatrixListener;
import jex.util.StringUtil;

public class JexMatrixSyncListener extends JexMatrixListener {
	private static final JexLogger LOG         = JexLogFactory.getLogger(JexMatrixSyncListener.class);
	
	public static final String KEY_BUIND_IP   = "buind_ip";
	public static final String KEY_BUIND_PORT = "buind_port";
	
	private ServerSocket       _ssocket	 = null;
	private String             _strIP    = null;
	private int                _nPort    = 0;

	@Override
	public void changeConfig(Map<String, String> config) {
		// Rebinds with the new address and port; connections already accepted stay open, since
		// closing a ServerSocket does not close them.
		initiation(config);
	}
		
	@Override
	public void destory() {
		if( _ssocket != null ) {
			try      { _ssocket.close();  } 
			catch(Exception e) { }
			_ssocket = null;
		}
	}
		
	/**
	 * Closes the server socket as well, so a thread blocked in accept ends and the port is freed.
	 */
	@Override
	public void stopListener() {
		super.stopListener();
		destory();
	}

	@Override
	public Object executeListen() {
		Socket    socket    = null; 
		try {
			// This also throws when stopListener or destory closes the socket during the wait; the
			// error is printed and null is returned.
			socket = _ssocket.accept();
			return socket;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getSleepTime() { return 0; }

	@Override
	public boolean initiation(Map<String, String> config) {
		destory();		
		_strIP   = config.get(KEY_BUIND_IP);
		// A missing port becomes -1, which the ServerSocket constructor rejects; the failure is
		// logged with the whole config and false is returned.
		_nPort   = StringUtil.toInt(config.get(KEY_BUIND_PORT), -1);
		
		try {
			if( !StringUtil.isBlank(_strIP) )   // 지정된 IP로 서버를 오픈한다.
				 _ssocket = new ServerSocket(_nPort, 50, InetAddress.getByName(_strIP));
		    else _ssocket = new ServerSocket(_nPort);
		    if( LOG.isDebug() ) 
		    	LOG.debug("buind socket :: " + _ssocket);
		} catch(Exception e) {
			if( LOG.isError() ) {
				LOG.error(config.toString(), e);
			}
			e.printStackTrace();
 		    return false;
		}
		return true;
	}
}
