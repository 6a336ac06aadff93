/*
 * Runs the jobs the client socket reader gives its executer: a channel is read through its owning
 * JexNIOSocket and then re-registered, and any other Runnable, such as the reader's selector loop,
 * runs directly on this worker thread.
 */
package jex.resource.net.socket.nio.client.ext;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.client.JexNIOSocket;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.util.executer.IJexWorker;

/**
 * <p>
 * JEX Framework jex.resource.net.socket.nio.client.ext
 * </p>
 * <p>
 * JexNIOClientSocketReaderWorker : JexNIOClientSocketReader의 작업처리부분 분리
 * </p>
 * 
 * @file JexNIOClientSocketReaderWorker.java
 */
public class JexNIOClientSocketReaderWorker  implements IJexWorker
{
	// [S] +++ Frameworker Logger +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/** LOGGER */
	private final static JexLogger LOG = JexLogFactory.getLogger( JexNIOClientSocketReaderWorker.class );
	// [E] --- Frameworker Logger -----------------------------------------------------------------------------

	private void execute(Runnable runnable)
	{
		runnable.run();
	}
		/**
	 * 1. 설명 : 채널 데이터 처리<br>
	 * 2. 특이사항 없음
	 * 
	 * @param channel
	 *            void
	 */
	private void execute( JexNIOChannel channel )
	{
		JexNIOSocket jexSocket = null;
		try
		{
			// The owner is the JexNIOSocket set during its handshake; with none, nothing can read
			// the data, so the channel is closed.
			jexSocket = (JexNIOSocket )channel.getSysObject();
			if ( jexSocket == null )
			{
				channel.close();
			}
			else
			{
				jexSocket.read( channel );
				// The reader cancelled this channel's key before dispatch, so without this call
				// the channel gets no further reads.
				if ( channel.isOpen() && channel.isRegister() )
				{
					jexSocket.getClientSocketReader().registration( channel );
				}
			}
		}
		catch ( Throwable t )
		{
			// 에러발생
			if ( LOG.isError() )
			{
				LOG.error( t );
			}

			if(jexSocket != null)
			{
				try
				{
					// The owner only hears of the error; the channel is neither closed nor
					// re-registered here.
					jexSocket.error( channel, t );
				}
				catch ( Exception ee )
				{}
				
			}
		}
	}

	public void initiation()
	{
		
	}
	
	public void process( Object arg ) throws Throwable
	{
		// The channel test comes first, so a channel is always handled as a read; other argument
		// types are ignored.
		if(arg instanceof JexNIOChannel )
		{
			this.execute( (JexNIOChannel )arg );
		}
		else if(arg instanceof Runnable )
		{
			this.execute( (Runnable )arg );
		}
	}
	
	public void destroy()
	{
		
	}
	public void processWhiteObject(boolean coreWorker)
	{
		
	}
	
	
}
