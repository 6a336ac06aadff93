/*
 * Watches client channels with one selector and hands each readable channel to a pooled worker
 * that reads it. Callers queue channels through registration, which wakes the selector. Between
 * selection rounds the loop in run drains that queue and registers each channel for reads. On
 * readiness it cancels the key and submits the channel to the executer, whose worker reads it and
 * queues it again. Setup is lazy unless the constructor asks for it, and destroy, also run when
 * the context is destroyed, closes the selector to end the loop.
 */
package jex.resource.net.socket.nio.client.ext;

import java.nio.channels.ByteChannel;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import jex.IJexContextListener;
import jex.JexContextManager;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.client.JexNIOSocket;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.resource.net.socket.nio.server.ext.JexNIOCloseException;
import jex.resource.net.socket.nio.server.ext.JexNIOSocketReader;
import jex.resource.net.socket.nio.server.listener.IJexTimeoutListener;
import jex.util.executer.JexExecuter;

/**
 * <p>
 * JEX Framework jex.resource.net.socket
 * </p>
 * <p>
 * JexNIOClientSocketReader : 등록된 클라이언트 채널을 셀렉터로 감시하고 읽기 가능하면 워커에서 데이터를 읽어들이도록한다
 * </p>
 * 
 * @file JexNIOClientSocketReader.java
 */
public class JexNIOClientSocketReader implements Runnable, IJexContextListener
{
	// [S] +++ Frameworker Logger +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/** LOGGER */
	protected final static JexLogger LOG = JexLogFactory.getLogger( JexNIOSocketReader.class );
	// [E] --- Frameworker Logger -----------------------------------------------------------------------------

	/** 타임아웃 핸들 */
	private IJexTimeoutListener _timeoutlistener = null;

	/** NIO 셀렉터 */
	private Selector _selector = null;

	private boolean _bCheckConnectable = true;

	/** 읽기 등록을 위한 큐 */
	private BlockingQueue<ByteChannel> _queueReg = new ArrayBlockingQueue<ByteChannel>( 100 );
	/** 읽기등록 요청 신호 */
	private boolean _bRegistration = false;

	/** executer */
	private JexExecuter _executer = null;
	
	/**
	 * Set once init has run, so later registrations never open a second selector or start a second
	 * loop.
	 */
	private boolean _bInit = false;

	/**
	 * Read-job limit used to size the executer in init, where it is passed one larger; the
	 * selector loop also runs as a job on that executer.
	 */
	private int _nMaxExecuteSize = 20;

	/**
	 * 생성자
	 */
	public JexNIOClientSocketReader()
	{
		this( 20 );
	}

	/**
	 * 생성자
	 */
	public JexNIOClientSocketReader( int nMaxExecuteSize )
	{
		this( nMaxExecuteSize, false );
	}
	/**
	 * 생성자
	 */
	public JexNIOClientSocketReader( int nMaxExecuteSize, boolean init )
	{
		_nMaxExecuteSize = nMaxExecuteSize;
		if (init)
		{
			init();
		}
	}
	
	private void init()
	{
		if ( !_bInit )
		{
			_bInit = true;
			// The worker class runs any Runnable job directly, so submitting this reader makes its
			// run loop hold one worker thread while the selector stays open.
			try
			{
				this._selector = Selector.open();
				
				// executer
				_executer = new JexExecuter( JexNIOClientSocketReaderWorker.class, 1, 1, this.getMaxExcecuteSize() + 1, 10000 );
				
				// 리더 스레드 시작
				_executer.execute( this );

				// context listener
				JexContextManager.addJexContextListener( this );
			}
			catch ( Throwable e )
			{
				if ( LOG.isError() )
				{
					LOG.error( e );
				}
			}
		}
	}

	// [S] +++ INTERFACE METHOD +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * 1. 설명 : read 등록
	 * 2. 특이사항 없음
	 * 
	 * @param channel
	 *            void
	 */
	synchronized public void registration( JexNIOChannel channel )
	{
		if ( !_bInit )
		{
			init();
		}
		// Tells the loop to run a short select first, so keys cancelled when reads were dispatched
		// are flushed before those channels are registered again.
		_bRegistration = true;
		try
		{
			// The queue holds 100 entries; add throws when it is full, and the catch closes the
			// channel instead of blocking this synchronized method.
			_queueReg.add( channel );
		}
		catch ( Throwable e )
		{
			if ( LOG.isError() )
			{
				LOG.error( e );
			}
			close( channel );
		}
		// Wakes a select that may wait up to 4999 ms, so the loop reaches registrationImpl
		// promptly.
		this.getSelector().wakeup();
	}
	// [E] --- INTERFACE METHOD -------------------------------------------------------------------------------
	
	protected int getMaxExcecuteSize()
	{
		return _nMaxExecuteSize;
	}

	/**
	 * 1. 설명 : Read 등록 처리<br>
	 * 2. 특이사항 없음
	 */
	protected void registrationImpl()
	{
		if ( _bRegistration )
		{
			_bRegistration = false;
			try
			{
				// A cancelled key leaves the selector only at the next selection operation, so
				// this one-millisecond select clears keys cancelled in run before re-registration.
				this.getSelector().select( 1 );
			}
			catch ( Throwable e )
			{}
		}

		ByteChannel channel = null;
		while(_queueReg.size() > 0)
		{
			channel = _queueReg.poll();
			
			if ( channel == null )
			{
				continue;
			}

			if ( !channel.isOpen() )
			{
				try
				{
					close( channel );
				}
				catch ( Exception ee )
				{}
			}
			else
			{
				// Three attempts in all; a failed attempt after a cancelled key has already run a
				// flushing select, so a retry can succeed; after the third failure the channel is
				// closed.
				if ( !registerChannel( channel ) )
				{
					if ( !registerChannel( channel ) )
					{
						if ( !registerChannel( channel ) )
						{
							try
							{
								close( channel );
							}
							catch ( Exception e )
							{}
						}
					}
				}
			}
			
		}
	}

	/**
	 * 1. 설명 : NIO 셀렉터 리턴<br>
	 * 2. 특이사항 없음
	 * 
	 * @return Selector
	 */
	public Selector getSelector()
	{
		return _selector;
	}

	/**
	 * 1. 설명 : 채널 등록<br>
	 * 2. 특이사항 없음
	 * 
	 * @param channel
	 *            void
	 */
	protected boolean registerChannel( ByteChannel channel )
	{
		try
		{
			// Queued entries come from registration, which takes a JexNIOChannel; a selector
			// accepts only non-blocking channels, hence the switch.
			JexNIOChannel jexchannel = (JexNIOChannel) channel;
			if ( jexchannel.getSocketChannel().isBlocking() )
			{
				jexchannel.getSocketChannel().configureBlocking( false );
			}

			// The channel is its own attachment, which run reads back to submit the read job and
			// reach its owner.
			jexchannel.register( this.getSelector(), SelectionKey.OP_READ, channel );
			return true;
		}
		catch ( CancelledKeyException ce )
		{
			// SELECTOR OPEN
			try
			{
				this.getSelector().select( 1 );
			}
			catch ( Throwable e )
			{}
		}
		catch ( Exception e )
		{
			if ( LOG.isError() )
			{
				LOG.error( e );
			}
		}

		return false;
	}

	/**
	 * 1. 설명 : 쓰레드 RUN<br>
	 * 2. 특이사항 없음
	 */
	public void run()
	{
		// 키 변수
		Set<SelectionKey> keys = null;
		Iterator<SelectionKey> ite = null;
		SelectionKey selected = null;

		// 채널 변수
		SocketChannel socketChannel = null;
		JexNIOChannel nioChannel = null;

		// 타임아웃 체크
		long lTime = System.currentTimeMillis();

		// Runs until destroy closes the selector or the thread is interrupted; a select on a
		// closed selector throws, the catch logs it, and this test then ends the loop.
		while ( this.getSelector() != null && this.getSelector().isOpen() && !Thread.currentThread().isInterrupted() )
		{
			try
			{
				// select counts only newly ready keys, so keys left in the selected set by a
				// JexNIOCloseException thrown mid-iteration would be skipped without the set
				// check. The 4999 ms timeout keeps the loop cycling for the five-second timeout
				// check.
				if ( this.getSelector().select( 4999 ) > 0 || !this.getSelector().selectedKeys().isEmpty() )
				{
					keys = this.getSelector().selectedKeys();
					ite = keys.iterator();

					while ( ite.hasNext() )
					{
						selected = ite.next();
						ite.remove();
						if ( selected == null )
						{
							continue;
						}

						socketChannel = null;
						nioChannel = null;

						nioChannel = (JexNIOChannel) selected.attachment();

						if ( !nioChannel.isOpen() )
						{
							// Socket 종료처리
							this.close( nioChannel );
							continue;
						}
						else
						{
							// The first event on a channel completes any pending connect once,
							// under the same channel lock that connect in JexNIOSocket takes.
							if ( !nioChannel.isInitConnection() )
							{
								nioChannel.setInitConnection( true );

								socketChannel = (SocketChannel) selected.channel();

								synchronized ( socketChannel )
								{
									if ( socketChannel.isConnectionPending() )
									{
										socketChannel.finishConnect();
									}
								}
							}
						}

						if ( _bCheckConnectable && selected.isConnectable() )
						{
							socketChannel = (SocketChannel) selected.channel();
							if ( socketChannel.isConnectionPending() )
							{
								socketChannel.finishConnect();
							}
							else
							{
								// CONNECTING IS FALSE
								if ( !socketChannel.isConnected() )
								{
									this.close( nioChannel );
								}
								else
								// CONNECTING IS TRUE
								{
									if ( nioChannel.plusCheckCount() > 20 )
									{
										this.close( nioChannel );
									}
								}
							}
						}
						else if ( selected.isReadable() )
						{
							// Cancelling stops further reports while a worker reads; the worker
							// puts the channel back through registration if it stays open.
							selected.cancel();
							_executer.execute( nioChannel );
						}

						if ( !nioChannel.isOpen() )
						{
							// The catch below closes the channel through close, which notifies its
							// owner; keys still selected are handled on the next pass.
							throw new JexNIOCloseException();
						}
					}
				}
			}
			catch ( JexNIOCloseException ne )
			{
				try
				{
					this.close( nioChannel );
				}
				catch ( Exception e )
				{}
			}
			catch ( Throwable t )
			{
				if ( LOG.isError() )
				{
					LOG.error( t );
				}

				// 연결종료 처리
				this.errror( nioChannel, t );

				try
				{
					this.close( nioChannel );
				}
				catch ( Exception e )
				{}
			}

			// 타임아웃 체크
			if ( this.getTimeoutListener() != null && ( System.currentTimeMillis() - lTime ) > 5000 )
			{
				// The clock resets before the listener runs, so a failing check still waits
				// another five seconds.
				lTime = System.currentTimeMillis();
				try
				{
					this.getTimeoutListener().checkTimeout();
				}
				catch ( Throwable t )
				{
					if ( LOG.isError() )
					{
						LOG.error( t );
					}
				}
			}

			// 읽기 등록 처리
			try
			{
				// Runs after every pass, including one ended by a wakeup from registration, so
				// queued channels are registered within one select timeout.
				this.registrationImpl();
			}
			catch ( Throwable t )
			{
				if ( LOG.isError() )
				{
					LOG.error( t );
				}
			}
		}
	}

	/**
	 * 1. 설명 : Channell CLOSE 처리<br>
	 * 2. 특이사항 없음
	 * 
	 * @param channel
	 *            void
	 */
	protected void close( ByteChannel channel )
	{
		if ( LOG.isDebug() )
		{
			LOG.debug( "close channel :: " + channel );
		}

		// Only an open channel is closed and reported, so repeated calls for one channel notify
		// its JexNIOSocket owner once from here.
		if ( channel != null && channel.isOpen() )
		{
			// 채널 종료 처리
			try
			{
				channel.close();
			}
			catch ( Exception e )
			{}

			// 커넥션 종료 이벤트
			if ( channel instanceof JexNIOChannel )
			{
				JexNIOChannel nioChannel = (JexNIOChannel) channel;
				if ( nioChannel.getSysObject() instanceof JexNIOSocket )
				{
					( (JexNIOSocket) nioChannel.getSysObject() ).close( nioChannel );
				}
			}
		}
	}

	/**
	 * 1. 설명 : exception 처리<br>
	 * 2. 특이사항 없음
	 * 
	 * @param channel
	 *            void
	 */
	protected void errror( ByteChannel channel, Throwable t )
	{
		if ( LOG.isDebug() )
		{
			LOG.debug( "errror channel :: " + channel );
		}

		// 채널 종료 처리
		this.close( channel );

		// 에러 이벤트
		if ( channel instanceof JexNIOChannel )
		{
			// close has already run, so the owner receives its close event before this error
			// event.
			JexNIOChannel nioChannel = (JexNIOChannel) channel;
			if ( nioChannel.getSysObject() instanceof JexNIOSocket )
			{
				( (JexNIOSocket) nioChannel.getSysObject() ).error( nioChannel, t );
			}
		}
	}

	/**
	 * 1. 설명 : 타임아웃 소켓 핸들 반환<br>
	 * 2. 특이사항 없음
	 * 
	 * @return IJexTimeoutListener
	 */
	public IJexTimeoutListener getTimeoutListener()
	{
		return _timeoutlistener;
	}

	/**
	 * 1. 설명 : 타임아웃 소켓 핸들 설정<br>
	 * 2. 특이사항 없음
	 * 
	 * @param listener
	 *            void
	 */
	public void setTimeoutListener( IJexTimeoutListener listener )
	{
		_timeoutlistener = listener;
	}
	
	public void destroy()
	{
		if ( _selector != null )
		{
			try
			{
				// Closing the selector makes the run loop's condition false, so the loop exits.
				_selector.close();
			}
			catch ( Throwable e )
			{}
		}
		if ( _executer != null )
		{
			try
			{
				// The executer is stopped after the selector is closed.
				_executer.shutdownNow();
			}
			catch ( Throwable e )
			{}
			_executer = null;
		}
	}
	
	public void contextDestroyed()
   {
		this.destroy();
   }

   public void contextInitialized()
   {
   	
   }
}
