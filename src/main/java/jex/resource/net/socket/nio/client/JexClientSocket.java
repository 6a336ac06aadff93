package jex.resource.net.socket.nio.client;

import java.net.SocketAddress;

import jex.resource.net.socket.nio.client.ext.JexNIOClientSocketReader;

/**
 * <p>
 * JEX Framework jex.resource.net.socket
 * </p>
 * <p>
 * JexClientSocket : JexNIOSocket 기반 클라이언트 소켓
 * </p>
 * 
 * @file JexClientSocket.java
 */
public class JexClientSocket extends JexNIOSocket
{
	/**
	 * 생성자
	 * 
	 * @param reader
	 * @param address
	 * @param port
	 */
	public JexClientSocket( JexNIOClientSocketReader reader, String address, int port )
	{
		// Delegates to JexNIOSocket; nothing is opened until connect is called.
		super( reader, address, port );
	}

	/**
	 * 생성자
	 * 
	 * @param reader
	 * @param socketAddress
	 */
	public JexClientSocket( JexNIOClientSocketReader reader, SocketAddress socketAddress )
	{
		super( reader, socketAddress );
	}
	
}
