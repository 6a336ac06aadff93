/*
 * Processes one accepted connection per call. process wraps the object in a JexSocketReader and
 * runs the adapter on it, then always closes the object. A ByteChannel is used directly. A Socket,
 * SocketChannel or JexNIOChannel is reduced to a Socket. The lifecycle hooks do nothing.
 */
package jex.adapter.http.socket;

import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;

import jex.adapter.JexAdapterPerform;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.util.executer.IJexWorker;

/**
 * JexServerSocket을 처리하는 Worker
 */
public class JexHttpServletServerSocketWorker implements IJexWorker
{
	/** LOG */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpServletServerSocket.class);

	/** 설정 */
	private JexSocketConfig _config = null;

	/**
	 * @param config
	 */
	public JexHttpServletServerSocketWorker(JexSocketConfig config)
	{
		_config = config;
	}

	/**
	 * @return _config
	 */
	protected JexSocketConfig getConfig()
	{
		return _config;
	}

	@Override
	public void destroy()
	{
	}

	@Override
	public void initiation()
	{

	}

	/**
	 * 정의한 타입에 따라 socket을 추출
	 * 
	 * @param obj 메시지 타입
	 * @return socket
	 */
	private Socket getSocket(Object obj)
	{
		if (obj instanceof Socket)
		{
			return (Socket) obj;
		}
		else if (obj instanceof SocketChannel)
		{
			final SocketChannel channel = (SocketChannel) obj;
			// A closed channel gives no socket and falls through to the close below.
			if (channel.isOpen())
			{
				return channel.socket();
			}
		}
		else if (obj instanceof JexNIOChannel)
		{
			final JexNIOChannel channel = (JexNIOChannel) obj;
			if (channel.isOpen())
			{
				return channel.getSocketChannel().socket();
			}
		}
		// Unknown types and closed channels are closed and null is returned, and that null is
		// passed on to the reader.
		close(obj);
		return null;
	}

	@Override
	public void process(Object obj) throws Throwable
	{
		JexSocketReader reader = null;
		try
		{
			// A ByteChannel is tested first, so it is never reduced to a plain Socket.
			if (obj instanceof ByteChannel)
			{
				reader = new JexSocketReader((ByteChannel) obj, getConfig());
			}
			else
			{
				reader = new JexSocketReader(getSocket(obj), getConfig());
			}
			JexAdapterPerform.performAdapter(reader, _config);
		}
		catch (Throwable t)
		{
			if (LOG.isError())
			{
				LOG.error(t);
			}
		}
		finally
		{
			// The connection is closed after each message, whether it succeeded or failed, so a
			// worker never keeps a connection open.
			close(obj);
		}
	}

	@Override
	public void processWhiteObject(boolean coreWorker)
	{
	}

	/**
	 * 대상객체 종료
	 * 
	 * @param obj 종료할 대상 객체
	 */
	protected void close(Object obj)
	{
		if (obj == null)
		{
			return;
		}
		if (LOG.isDebug())
		{
			LOG.debug(new StringBuilder().append("close :: ").append(obj).toString());
		}
		// Only a JexSocketReader, ByteChannel or Socket is closed. Any other type is ignored, and
		// close errors are swallowed.
		if (obj instanceof JexSocketReader)
		{
			try
			{
				((JexSocketReader) obj).close();
			}
			catch (Exception e)
			{
			}
		}
		else if (obj instanceof ByteChannel)
		{
			try
			{
				((ByteChannel) obj).close();
			}
			catch (Exception e)
			{
			}
		}
		else if (obj instanceof Socket)
		{
			try
			{
				((Socket) obj).close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
