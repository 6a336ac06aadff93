/*
 * Non-blocking server socket. bind opens a non-blocking ServerSocketChannel, binds it, registers
 * it for OP_ACCEPT with the accepter's selector, and runs the reader and accepter through an
 * executor. The instance passes itself to the reader and accepter and receives their accept, read,
 * error, timeout and close events. It forwards each event to an optional delegate set through
 * setEventAdapter, and keeps a list of accepted non-blocking registered JexNIOChannels for timeout
 * sweeps and mass close. Construction registers it with JexContextManager, so destroying the
 * context closes it. getLocalAddress and getLocalPort work only between bind and close.
 */
package jex.resource.net.socket.nio.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.Vector;

import jex.IJexContextListener;
import jex.JexContextManager;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.resource.net.socket.nio.server.ext.JexNIOSocketAccepter;
import jex.resource.net.socket.nio.server.ext.JexNIOSocketReader;
import jex.resource.net.socket.nio.server.listener.IJexAcceptListener;
import jex.resource.net.socket.nio.server.listener.IJexCloseListener;
import jex.resource.net.socket.nio.server.listener.IJexErrorListener;
import jex.resource.net.socket.nio.server.listener.IJexReadListener;
import jex.resource.net.socket.nio.server.listener.IJexTimeoutListener;
import jex.resource.net.socket.nio.server.listener.JexServerNIOSocketAdapter;
import jex.sys.excepiton.SourceLineCheck;
import jex.util.executer.JexRunnableExecuter;

/**
 * 
 * 이 클래스는 ServerSocket클래스의 기능을 대체하기 위해 정의한 클래스이다.
 * 
 * 일반적으로 java.net.ServerSocket클래스는 bind 후 accept()메소드를 통해서 동기화방식으로
 * 접속자의 접속을 대기하고 처리하게 된다. 이때문에 많은 Thread들이 생성되어 서비스를 처리하게 되고 이
 * Thread 생성에 대한 시스템적인 처리 오버헤드가 커지게 된다. 특히 Thread에서 처리하는 접속자의 요청에 대한
 * 작업이 처리되지 않고 다음 클라이언트 요청을 대기하기 위해 Thread가 Blocking상태인 경우 동시 접속이 많을 경우
 * 에 병목 프로세스가 발생할 소지가 있다. 
 * 
 * 이 클래스의 기본적인 사용방법은 Selector를 등록하여 동시 접속을 한 번 순환(iterate)할 때마다
 * Blockig 되지 않고 리턴되어 Selector.select()메소드 이후의 처리에 대해 Non-Blocking 처리를 하여 
 * 처리중 오래 걸릴만한 작업은 다른 Thread루틴에서 처리하도록 하여 Thread에서 접속자에 사용되는 
 * Thread를 최대한 줄이면서 시스템적인 Block을 없애도록 설계되었다.
 * 각 Client의 접속후 처리에 대해서는 {@link #registration(JexNIOChannel)} 메소드를 통해
 * 등록이 되면 이후 소켓 Reader의 수행범위 내에서 서비스를 처리하도록 되어있다.
 * 
 * 클라이언트 접속 및 연결에 대한 이벤트에 대한 사용을 시스템 Context별로 처리하여야 하는 경우
 * setEventAdapter(JexServerNIOSocketAdapter)메소드를 이용하여 각 부분에 대한 처리 루틴을 설정할 수 있다.
 */
public class JexServerSocket
	extends JexServerNIOSocketAdapter
	implements IJexContextListener
{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexServerSocket.class);
	
	public static final String KEY_ACCEPT_TYPE = "accept_type";
	/**
	 * 별도의 인증없이 접속을 승인한다.
	 */
	public static final int VALUE_ACCEPT_APPROVAL = 0;
	/**
	 * 접속을 요청한 소켓의 순번을 구한다.
	 */
	public static final String KEY_ACCEPT_LIST = "accept_list";
	
	private InetSocketAddress       _address = null;
	/**
	 * Created lazily by getSocketAccepter and getSocketReader and reset to null by close. A later
	 * bind therefore builds fresh instances. The SSL subclass assigns _accepter directly.
	 */
	protected JexNIOSocketAccepter		_accepter = null;
	protected JexNIOSocketReader		_readers = null;
	/**
	 * Null until bind opens it and null again after close.
	 */
	protected ServerSocketChannel   _sschannel = null;

	/**
	 * Created by each bind and shut down and cleared by close.
	 */
	private JexRunnableExecuter				_executer = null;
	/**
	 * Optional delegates. When one is null, only this class's own handling of that event runs.
	 */
	private IJexAcceptListener          _acceptListener = null;
	private IJexErrorListener           _errorListener = null;
	private IJexReadListener            _readListener = null;
	private IJexTimeoutListener         _timeoutListener = null;
	private IJexCloseListener           _closeListener = null;

	/**
	 * Kept at least 1 by setExecuteSize, and used as the reader size when the reader is first
	 * created.
	 */
	private int                         _nExecuteSize = 1;
	/**
	 * Channels accepted and still tracked. Vector synchronizes each call; closeAllClient also
	 * locks it to take a snapshot and clear it together.
	 */
	private Vector<ByteChannel>         _acceptList = new Vector<ByteChannel>();
	
	/**
	 * Same as the four-argument form with no attribute map, so every getAttribute lookup returns
	 * its default.
	 */
	public static JexServerSocket createPlainServerSocket(String hostname, int port, int executeSize)
		throws IOException
	{
		return createPlainServerSocket(hostname, port, executeSize, null);
	}

    public static JexServerSocket createPlainServerSocket(String hostname, int port, int executeSize, Map<String, Object> attribute)
        throws IOException
    {
        InetSocketAddress address = null;
        // Without a host name the socket listens on every local interface; a named host, loopback
        // included, binds to that address only.
        if(hostname == null)
        {
            address = new InetSocketAddress(port);
        }
        else
        {
            address = new InetSocketAddress(hostname, port);
        }
        // An executeSize below 1 is raised to 1: for example 0 becomes 1, while 8 stays 8.
        return new JexServerSocket(address, Math.max(executeSize, 1), attribute);
    }
    
    /**
     * Resolves the host the same way as the plain factory. The keystore is loaded here, during
     * construction, not at bind.
     */
    public static JexServerSocket createSSLServerSocket(String hostname, int port, int executeSize, String cert, String certPassword, Map<String, Object> attribute)
        throws Exception
    {
        InetSocketAddress address = null;
        if(hostname == null)
        {
            address = new InetSocketAddress(port);
        }
        else
        {
            address = new InetSocketAddress(hostname, port);
        }
        return new JexSSLServerSocket(address, Math.max(executeSize, 1), cert, certPassword, attribute);
    }
	
	/**
	 * Package-private, so instances come from the factories. The context listener is added last.
	 * Every constructed socket, bound or not, is then reached by contextDestroyed until close()
	 * removes it.
	 */
	JexServerSocket(InetSocketAddress address, int executeSize, Map<String, Object> attribute)
		throws IOException
	{
		super();
		_address = address;
		this.setExecuteSize(executeSize);
		super.setAttribute(attribute);
		JexContextManager.addJexContextListener(this);
	}
    
    public int getExecuteSize()
    {
        return _nExecuteSize;
    }

    /**
     * Requires bind to have run and close not to have run, because _sschannel is null otherwise.
     */
    public SocketAddress getLocalAddress()
    {
        return _sschannel.socket().getLocalSocketAddress();
    }

    public int getLocalPort()
    {
        return _sschannel.socket().getLocalPort();
    }
    
    /**
     * If the reader already exists, it is updated at once. Otherwise getSocketReader picks up the
     * stored value when it creates the reader.
     */
    public void setExecuteSize(int size)
    {
        _nExecuteSize = Math.max(size, 1);
        if(_readers != null)
        {
            _readers.setExecuteSize(size);
        }
    }

    /**
     * Reads the key from the attribute map and casts the value to String. A missing map or a
     * missing key returns def; for example, with no map, getAttribute("trust_algorithe", "X")
     * returns "X".
     */
    public String getAttribute(String key, String def)
    {
        String result = null;
        if(getAttribute() != null)
        {
            result = (String)getAttribute().get(key);
        }
        return result == null == true ? def : result;
    }
	
	protected InetSocketAddress getInetSocketAddress()
	{
		return _address;
	}
	
	/**
	 * Asynchronous form: returns once the reader and the accepter have been handed to the
	 * executor.
	 */
	public void bind()
		throws IOException
	{
		bind(false);
	}
	
	/**
	 * 
	 * 이 메소드는 {@link java.net.ServerSocket#bind(SocketAddress)} 메소드 와 동문하는 메소드 이다.
	 * 
	 * @throws IOException
	 * {@link java.net.ServerSocket#bind(SocketAddress)} 메쏘드의 수행중 예외가 발생할 경우 호출된다.
	 */
	public void bind(boolean sync)
		throws IOException
	{
		// The channel must be non-blocking before it can be registered with a selector, and the
		// accepter's selector loop depends on accepts not blocking.
		_sschannel = ServerSocketChannel.open();
		_sschannel.configureBlocking(false);
		boolean bBind = false;
		// Retries until the bind succeeds. Each failure is logged and followed by a wait of up to
		// 1000 ms on this object's monitor. For example, if the port stays busy for about three
		// seconds, roughly three errors are logged before the bind goes through.
		do
		{
			try
			{
				_sschannel.socket().bind(_address);
				if(LOG.isInfo())
				{
					LOG.info("ServerSocket bind :: ", _address, "::", new SourceLineCheck());
				}
				bBind = true;
			}
			catch(IOException ie)
			{
				if(LOG.isError())
				{
					LOG.error("ServerSocket bind error :: ", _address, "::", ie);
				}
				synchronized (this)
				{
					try
					{
						this.wait(1000);
					}
					catch(InterruptedException e)
					{
						// An interrupt during the wait restores the thread's interrupt flag and
						// rethrows the bind error that was just caught, ending the retries.
						Thread.currentThread().interrupt();
						throw ie;
					}
				}
			}
			
		}
		while(bBind == false);
		
		if(_sschannel.isOpen() == false)
		{
			throw new IOException("Channel is not open.");
		}
		try
		{
			// If the channel already holds a key for the accepter's selector, its interest is
			// reset to OP_ACCEPT. Otherwise it is registered with this socket as the attachment.
			// getSocketAccepter creates the reader and accepter here if they do not exist yet.
			if(_sschannel.isRegistered())
			{
				SelectionKey sk = _sschannel.keyFor(getSocketAccepter().getAcceptSelector());
				sk.interestOps(SelectionKey.OP_ACCEPT);				
			}
			else
			{
				_sschannel.register(getSocketAccepter().getAcceptSelector(), SelectionKey.OP_ACCEPT, this);				
			}
		}
		catch(Exception e)
		{
			// Any registration failure, including one while creating the accepter or reader, is
			// wrapped in an IOException that keeps the original as its cause.
			IOException ioe = new IOException("Error registering channel.");
			ioe.initCause(e);
			throw ioe;
		}
        
		// With sync false, both the reader and the accepter run on executor threads and bind
		// returns. With sync true, only the reader goes to the executor, and the accepter's
		// run(true) executes on the calling thread, so bind does not return while it runs.
		if(sync == false)
		{
			_executer = new JexRunnableExecuter(2, 1, 2, 1);
			_executer.execute(getSocketReader());
			_executer.execute(getSocketAccepter());
		}
		else
		{
			_executer = new JexRunnableExecuter(1, 1, 2, 1);
			_executer.execute(getSocketReader());
			getSocketAccepter().run(true);
		}
	}
	
	/**
	 * The public close also removes this socket from JexContextManager.
	 */
	public void close()
		throws IOException
	{
		this.close(true);
	}
	
	/**
	 * Shutdown order: executor threads, then readers, then the accepter, then the listening socket,
	 * then tracked clients. With b false, the context-listener registration is kept, as contextDestroyed
	 * requires.
	 */
	private void close(boolean b)
		throws IOException
	{
		if(_executer != null)
		{
			_executer.shutdownNow();
			_executer = null;
		}
		
        // Every teardown step swallows its own errors, so a failure in one step does not stop the
        // later steps. Each field is set to null, so calling close again skips the steps already
        // done.
        if(_readers != null)
        {
            try
            {
                _readers.close();
            }
            catch(Throwable e)
            {
            }
        	_readers = null;
        }
        
        if(_accepter != null)
        {
            try
            {
                // The accepter is released by closing its selector. Closing a selector cancels the
                // keys registered with it, including the listening channel's.
                _accepter.getAcceptSelector().close();
            }
            catch(Throwable e)
            {
            }
            _accepter = null;
        }
        
		if(_sschannel != null)
		{
		    LOG.info("_sschannel.socket().close()");
            try
            {
                // The socket and its channel are closed separately, each inside its own guard.
                _sschannel.socket().close();
            }
            catch(Throwable e)
            {
            }
            try
            {
                _sschannel.close();
            }
            catch(Throwable e)
            {
            }
			_sschannel = null;
		}
		closeAllClient();
		if(b)
		{
			JexContextManager.removeJexContextListener(this);
		}
	}
	
	/**
	 * Takes a snapshot and clears the list under one lock, then closes the channels outside the
	 * lock. Channels are closed directly, not through close(ByteChannel), so the close listener is
	 * not notified for them.
	 */
	public void closeAllClient()
	{
		if(_acceptList != null && _acceptList.size() > 0)
		{
            if(LOG.isDebug())
            {
                LOG.debug(new StringBuilder("========== closeAllClient :")
                    .append(_address).append(" : START==========").toString());
            }
            ByteChannel[] channels;
            synchronized (_acceptList)
            {
                channels = _acceptList.toArray(new ByteChannel[_acceptList.size()]);
                _acceptList.clear();
            }
			if(channels != null)
			{
				for(ByteChannel channel : channels)
				{
					try
					{
						channel.close();
					}
					catch(Throwable e)
					{
					}
						
				}
			}
            if(LOG.isDebug())
            {
                LOG.debug(new StringBuilder("========== closeAllClient :")
                    .append(_address).append(" : END ==========").toString());
            }
		}
	}
	
	/**
	 * True only after bind has opened the channel and before close has cleared it.
	 */
	public boolean isOpen()
	{
		if(_sschannel != null && _sschannel.isOpen() == true)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The reader is created first because the accepter constructor takes it. This socket is passed
	 * three times as the accepter's listener arguments.
	 */
	protected JexNIOSocketAccepter getSocketAccepter()
		throws IOException
	{
		if(_accepter == null)
		{
			_accepter = new JexNIOSocketAccepter(getSocketReader(), this, this, this, this.getAttribute());
		}
		return _accepter;
	}
	
	/**
	 * Uses the execute size stored at the moment of first creation. Later changes reach the reader
	 * through setExecuteSize.
	 */
	protected JexNIOSocketReader getSocketReader()
		throws IOException
	{
		if(_readers == null)
		{
			_readers = new JexNIOSocketReader(getExecuteSize(),  this, this, this);
		}
		return _readers;
	}
	
	/**
	 * Registration SocketChannel to Selector it's blocking mode must to be configure false. 
	 * 
	 * @param channel
	 * @throws IOException
	 */
	public void registration(SocketChannel channel)
		throws IOException
	{
	    // Hands the channel to the accepter's accept path with false as the flag, not straight to
	    // the reader.
	    getSocketAccepter().accept(channel, false);
	}

	/**
	 * Bypasses the accepter and registers the wrapped channel directly with the reader.
	 */
	public void registration(JexNIOChannel channel)
        throws IOException
    {
	    getSocketReader().registration(channel);
    }
	
	/**
	 * The same adapter becomes the delegate for all five events. Passing null clears all five.
	 */
	public void setEventAdapter(JexServerNIOSocketAdapter adapter)
	{
		this.setAcceptListener(adapter);
		this.setErrorListener(adapter);
		this.setReadListener(adapter);
		this.setTimeoutListener(adapter);
		this.setCloseListener(adapter);
	}
	
	@Override
	public void setAcceptListener(IJexAcceptListener listener)
	{
		_acceptListener = listener;
	}
	
	@Override
	public void setErrorListener(IJexErrorListener listener)
	{
		_errorListener = listener;
	}
	
	@Override
	public void setReadListener(IJexReadListener listener)
	{
		_readListener = listener;
	}
	
	@Override
	public void setTimeoutListener(IJexTimeoutListener listener)
	{
		_timeoutListener = listener;
	}
	
	@Override
	public void setCloseListener(IJexCloseListener listener)
	{
		_closeListener = listener;
	}
	
	@Override
	public void accept(ByteChannel sc) throws IOException
	{
		// A null channel is dropped before the delegate sees it.
		if(sc == null) return;
		if(_acceptListener != null)
		{
			_acceptListener.accept(sc);
		}
		
        // The delegate runs before tracking. Only a JexNIOChannel whose socket is non-blocking and
        // already registered is added, and only once; other channels are passed to the delegate
        // but never tracked.
        if(sc instanceof JexNIOChannel)
        {
			JexNIOChannel jexNIOChannel = (JexNIOChannel)sc;
			SocketChannel socketChannel = jexNIOChannel.getSocketChannel();
			if(socketChannel.isBlocking() == false && jexNIOChannel.isRegister() == true && _acceptList.indexOf(sc) == -1)
			{
				_acceptList.add(sc);
			}
        }
	}
	
	@Override
	public void error(ByteChannel sc, Throwable t)
	{
		if(_errorListener != null)
		{
			_errorListener.error(sc, t);
		}
	}
	
	@Override
	public void read(ByteChannel sc)
		throws IOException
	{
		// With a delegate set, the delegate alone reads. Without one, up to 10 bytes are read into
		// a new buffer and thrown away, so incoming data is still consumed.
		if(_readListener != null)
		{
			_readListener.read(sc);
		}
		else
		{
			sc.read(ByteBuffer.allocate(10));
		}
	}

	@Override
	public void checkTimeout()
	{
	    // Sweeps a snapshot of the tracked channels. Any channel that is no longer open, or any
	    // JexNIOChannel whose socket channel is null, goes through close(ByteChannel), which
	    // removes it and notifies the close listener. Errors are ignored per channel, so one bad
	    // channel does not stop the sweep. The delegate timeout check runs afterwards in every
	    // case.
	    if(_acceptList.size() > 0)
	    {
	        ByteChannel[] channels = _acceptList.toArray(new ByteChannel[_acceptList.size()]);
	        if(channels != null)
	        {
	            JexNIOChannel jexChannel = null;
	            for(ByteChannel channel: channels)
	            {
	            	try
	            	{
		                if(channel.isOpen() == false)
		        		{
		                    if(LOG.isDebug())
		                    {
		                        LOG.debug(new StringBuilder()
		                            .append("JexServerSocket::").append(_sschannel).append(":").append(channel)
		                            .toString()
		                            );
		                    }
		                    this.close(channel);
		                }
		                else if(channel instanceof JexNIOChannel)
		                {
		                    jexChannel = (JexNIOChannel)channel;
		                    if(jexChannel.getSocketChannel() == null)
		                    {
		                        this.close(jexChannel);
		                    }
		                }
	            	}
	            	catch(Throwable e)
	            	{
	            		
	            	}
	            }
	        }
	    }
		if(_timeoutListener != null)
		{
			_timeoutListener.checkTimeout();
		}
	}
	
	@Override
	public void close(ByteChannel channel)
	{
	    // Removal from the list and the close-listener call happen before the channel itself is
	    // closed, so the listener sees the channel before its close. Close errors are ignored in
	    // both branches.
	    if(channel == null)
	    {
	        return;
	    }
	    
		if(_acceptList.indexOf(channel) != -1)
		{
			_acceptList.remove(channel);
		}
		
		if(_closeListener != null)
		{
			_closeListener.close(channel);
		}
		
		
		if(channel instanceof JexNIOChannel)
		{
			try
			{
				((JexNIOChannel)channel).close(false);
			}
			catch(Throwable e)
			{
			}
		}
		else
		{
			try
			{
				channel.close();
			}
			catch(Throwable e)
			{
			}
		}
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		return sb.append(JexServerSocket.class).append("::").append(this.getInetSocketAddress()).toString();
	}
	
    public void contextDestroyed()
    {
        // Any error during shutdown is ignored so that the context teardown continues.
        try
        {
        	this.close(false);
        }
        catch(Throwable e)
        {
        }
    }
    
    public void contextInitialized()
    {
    }
    
    /**
     * Closed channels stay counted until checkTimeout or close(ByteChannel) removes them.
     */
    public int getAcceptCount()
    {
        return _acceptList.size();
    }
}
