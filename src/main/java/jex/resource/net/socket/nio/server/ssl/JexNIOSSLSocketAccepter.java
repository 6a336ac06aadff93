/*
 * Acceptor variant that wraps each accepted socket in a JexNIOSSLChannel built from the given
 * SSLContext and the acceptor's close listener. The whole TLS handshake runs inside doHandshake
 * before the channel is returned, so callers get a channel ready for application reads and writes.
 */
package jex.resource.net.socket.nio.server.ssl;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Map;

import javax.net.ssl.SSLContext;

import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.resource.net.socket.nio.server.ext.JexNIOSocketAccepter;
import jex.resource.net.socket.nio.server.ext.JexNIOSocketReader;
import jex.resource.net.socket.nio.server.listener.IJexAcceptListener;
import jex.resource.net.socket.nio.server.listener.IJexCloseListener;
import jex.resource.net.socket.nio.server.listener.IJexErrorListener;

public class JexNIOSSLSocketAccepter extends JexNIOSocketAccepter {
	
	private SSLContext _sslcontext=null;
	
	public JexNIOSSLSocketAccepter(SSLContext sslcontext,JexNIOSocketReader readers,IJexAcceptListener acceptlistener,IJexErrorListener errlistener,IJexCloseListener closelistener,Map<String,Object> attribute) throws IOException{
		super(readers,acceptlistener,errlistener,closelistener,attribute);
		_sslcontext=sslcontext;
	}
	
	@Override
	protected JexNIOChannel doHandshake(SocketChannel channel) throws IOException{
		// The parent's step still runs first, but the channel it returns is dropped in favour of
		// the TLS wrapper.
		super.doHandshake(channel);
		JexNIOSSLChannel sslchannel=JexNIOSSLChannel.getInstance(channel,_sslcontext,this.getCloseListener());
		sslchannel.doHandshake();
		return sslchannel;
	}
	
}
