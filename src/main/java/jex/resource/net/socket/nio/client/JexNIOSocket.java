package jex.resource.net.socket.nio.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.nio.client.ext.JexNIOClientSocketReader;
import jex.resource.net.socket.nio.client.listener.JexClientNIOSocketAdapter;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;

/**
 * <p>
 * JEX Framework jex.resource.net.socket
 * </p>
 * <p>
 * JexNIOSocket : 서버에 접속하고 클라이언트 reader 에 읽기 등록하는 NIO 소켓
 * </p>
 * 
 * @file JexNIOSocket.java
 */
public class JexNIOSocket extends JexClientNIOSocketAdapter
{
	/** NIO 채널 */
	private JexNIOChannel _jexChannel = null;
	/** 연결 채널 */
	private SocketChannel _channel = null;
	/** Socket Address */
	private SocketAddress _address = null;
	/** user Object */
	private Object _objUser = null;
	/** 클라이언트 reader */
	private JexNIOClientSocketReader _reader = null;

	/**
	 * 생성자
	 * 
	 * @param reader
	 * @param hostinfo
	 */
	public JexNIOSocket( JexNIOClientSocketReader reader, JexHostInfo hostinfo )
	{
		// hostinfo must not be null; its IP and port pass straight to the InetSocketAddress form.
		this( reader, hostinfo.getHostIP(), hostinfo.getHostPort() );
	}

	/**
	 * 생성자
	 * 
	 * @param reader
	 * @param address
	 * @param port
	 */
	public JexNIOSocket( JexNIOClientSocketReader reader, String address, int port )
	{
		// InetSocketAddress resolves the host name here, at construction, and throws
		// IllegalArgumentException for a port outside 0 to 65535.
		this( reader, new InetSocketAddress( address, port ) );
	}

	/**
	 * 생성자
	 * 
	 * @param reader
	 * @param socketAddress
	 */
	public JexNIOSocket( JexNIOClientSocketReader reader, SocketAddress socketAddress )
	{
		// No channel exists until connect, so getSocket and registration need connect first.
		_address = socketAddress;
		_reader = reader;
	}

	/**
	 * 1. 설명 : 서버접속<br>
	 * 2. 특이사항 없음
	 * 
	 * @throws IOException
	 */
	public void connect() throws IOException
	{
		// Registers with the reader by default so incoming data is read without a separate
		// registration call.
		this.connect( true );
	}

	/**
	 * 1. 설명 : 서버접속<br>
	 * 2. 특이사항 없음
	 * 
	 * @throws IOException
	 */
	public void connect( boolean reg ) throws IOException
	{
		// 기존접속 종료
		if ( _channel != null )
		{
			// Reconnecting closes the previous SocketChannel first, so only one is held at a time.
			this.close();
		}

		// 서버 접속
		_channel = SocketChannel.open();
		// The channel is still blocking here, so connect returns only once established, or throws.
		_channel.connect( _address );

		// 핸드쉐이크
		_jexChannel = doHandshake( _channel );
		if ( _jexChannel == null )
		{
			_channel.close();
		}
		accept( _jexChannel );

		// A channel closed during accept gets a close event, is released, and fails the connect
		// with IOException.
		if ( !_jexChannel.isOpen() )
		{
			this.close( _jexChannel );
			try
			{
				_jexChannel.close();
			}
			catch ( Exception ee )
			{}

			throw new IOException();
		}

		// Locks on the channel because the reader thread calls finishConnect under the same lock.
		synchronized ( _channel )
		{
			if ( _channel.isConnectionPending() )
			{
				_channel.finishConnect();
			}
		}

		if ( reg )
		{
			// 리더 등록
			if ( this.getClientSocketReader() != null )
			{
				// Selector registration requires non-blocking mode, so this must come before
				// registration.
				_channel.configureBlocking( false );
				this.getClientSocketReader().registration( _jexChannel );
			}
		}
	}
	
	/**
	 * 등록
	 */
	public boolean registration() throws IOException
	{
		// 리더 등록
		if ( this.getClientSocketReader() != null )
		{
			// Requires a prior connect; both channel fields are null before it and after close.
			if ( _channel.isBlocking() )
			{
				_channel.configureBlocking( false );
			}
			this.getClientSocketReader().registration( _jexChannel );
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 1. 설명 : 핸드쉐이크<br>
	 * 2. 특이사항 없음
	 * 
	 * @param channel
	 * @return JexNIOChannel
	 * @throws IOException
	 */
	protected JexNIOChannel doHandshake( SocketChannel channel ) throws IOException
	{
		JexNIOChannel ch = JexNIOChannel.getInstance( channel, this );
		// The sys object lets the reader and worker get back to this socket for read, close and
		// error events.
		ch.setSysObject( this );

		if ( channel.isConnectionPending() )
		{
			channel.finishConnect();
		}

		return ch;
	}

	// [S] +++ Getter & Setter +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * 1. 설명 : 소켓리더 리턴
	 * 2. 특이사항 없음
	 * 
	 * @return JexNIOClientSocketReader
	 */
	public JexNIOClientSocketReader getClientSocketReader()
	{
		return _reader;
	}

	/**
	 * 1. 설명 : 소켓리더 설정
	 * 2. 특이사항 설정하면 즉적용 (이론적문제로 여러스레드 에서 접근할수 있으면 안됨)
	 * 
	 * @param reader
	 *            void
	 */
	public void setClientSocketReader( JexNIOClientSocketReader reader )
	{
		// 등록된 JexSocketReader 설정
		_reader = reader;
	}

	/**
	 * 1. 설명 : open 상태인지 판단<br>
	 * 2. 특이사항 없음
	 * 
	 * @return boolean
	 */
	public boolean isOpen()
	{
		if ( _channel != null )
		{
			if ( _channel.isOpen() )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 1. 설명 : client 강제종료
	 * 2. 특이사항 없음
	 * void
	 */
	public void close()
	{
		if ( _channel != null )
		{
			try
			{
				_channel.close();
			}
			catch ( Throwable e )
			{}
			// Clearing the field makes isOpen false and lets a later connect start fresh.
			_channel = null;
		}
	}

	/**
	 * 1. 설명 : client chennel 반환<br>
	 * 2. 특이사항 없음
	 * 
	 * @return JexNIOChannel
	 */
	public JexNIOChannel getJexChannel()
	{
		return _jexChannel;
	}

	/**
	 * 1. 설명 : client chennel을 반환<br>
	 * 2. 특이사항 없음
	 * 
	 * @return SocketChannel
	 */
	public SocketChannel getSocketChannel()
	{
		return _channel;
	}

	/**
	 * 1. 설명 : socket 반환<br>
	 * 2. 특이사항 없음
	 * 
	 * @return Socket
	 */
	public Socket getSocket()
	{
		// Throws NullPointerException before connect or after close, since the channel is null
		// then.
		return getSocketChannel().socket();
	}

	public Object getObject()
	{
		return _objUser;
	}

	public void setObject( Object obj )
	{
		_objUser = obj;
	}

	// [E] --- Getter & Setter ---------------------------------------------------------------------------
}
