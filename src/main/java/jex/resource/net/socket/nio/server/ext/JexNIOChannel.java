package jex.resource.net.socket.nio.server.ext;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

import jex.resource.net.socket.nio.server.listener.IJexCloseListener;

/**
 * <pre>
 * Socket 을 Select 하기 위한 Selector에 사용하기 위한 Object
 * 
 * Selector의 처리에 있어 멀티쓰레드로 데이터를 처리하기 위해 사용되는 클래스이다.
 * 기존 ByteChannel을 대신하여 사용되고, 멀티쓰레드로 데이터를 처리할때
 * 기존 Thread와 별개로 처리하기 때문에
 * Thread에 Object를 지정하여 처리하던 처리가 안되고, 또한 
 * ByteChannel의 read 이벤트나 read/write 용 ByteBuffer 를 
 * 지정하여 사용해야 할 경우 이용가능하다.
 * 
 * 
 * </pre>
 */
public class JexNIOChannel implements ByteChannel
{
    protected SocketChannel _schannel;

    protected IJexCloseListener _closeListener = null;

    /**
     * Counts connectable events seen by the reader on an already connected channel; past 20 the
     * reader closes the channel.
     */
    private AtomicInteger _checkCount = new AtomicInteger(0);

    /**
     * Once close() sets this, isOpen() stays false even if the socket channel is still open.
     * Nothing resets it.
     */
    private boolean _bClose = false;

    /**
     * Set by the reader on the first selected event, so a pending connect is finished only once
     * per channel.
     */
    private boolean _bInitConnection = false;

    /**
     * Defaults to true. When false, neither the accepter nor the worker puts the channel on the
     * reader's selector.
     */
    private boolean _bRegister = true;

    // 사용자 Object write 옵션이나 read 옵션설정에 따른 read/write용 ByteBuffer 저장용
    private Object _objUser = null;

    private Object _objSys = null;

    // Selector
    private Selector _selector = null;

    /**
     * Captured in the constructor so getters and toString still work after the socket is closed.
     * Stays null if the lookup failed.
     */
    private SocketAddress _remoteAddress = null;

    private SocketAddress _localAddress = null;

    public static JexNIOChannel getInstance(SocketChannel sc) throws IOException
    {
        return new JexNIOChannel(sc);
    }

    public static JexNIOChannel getInstance(SocketChannel sc, IJexCloseListener closeListener) throws IOException
    {
        return new JexNIOChannel(sc, closeListener);
    }

    protected JexNIOChannel(SocketChannel sc) throws IOException
    {
        this(sc, null);
    }

    protected JexNIOChannel(SocketChannel sc, IJexCloseListener closeListener) throws IOException
    {
        _schannel = sc;
        _closeListener = closeListener;

        // Address lookup failures are ignored and leave the field null.
        try
        {
            _localAddress = sc.socket().getLocalSocketAddress();
        }
        catch (Throwable t)
        {
        }
        try
        {
            _remoteAddress = sc.socket().getRemoteSocketAddress();
        }
        catch (Throwable t)
        {
        }
    }

    protected Selector getSelector()
    {
        return _selector;
    }

    protected SelectionKey getSelectionKey()
    {
        // Null until register() has been called with a non-null selector, and null if the channel
        // has no key on that selector.
        return getSelector() != null ? getSocketChannel().keyFor(getSelector()) : null;
    }

    /**
     * <pre>
     * 해당 SocketChannel을 Selector 에 등록한다. 
     * </pre>
     * 
     * @param sel 등록할 Selector
     * @param ops 관심 이벤트
     * @param att 첨부 객체
     */
    public SelectionKey register(Selector sel, int ops, Object att) throws ClosedChannelException
    {
        // A null selector does not replace the remembered one, but the register call is still made
        // with the argument as given.
        if (sel != null)
        {
            _selector = sel;
        }
        return getSocketChannel().register(sel, ops, att);
    }

    /**
     * 해당 {@link SelectionKey}를 취소한다.
     */
    public void cancel()
    {
        SelectionKey key = getSelectionKey();
        if (key != null)
        {
            key.cancel();
        }
    }

    public SocketAddress getRemoteSocketAddress()
    {
        return _remoteAddress;
    }

    public SocketAddress getLocalSocketAddress()
    {
        return _localAddress;
    }

    public void setRegister(boolean b)
    {
        _bRegister = b;
    }

    public boolean isRegister()
    {
        return _bRegister;
    }

    public void setInitConnection(boolean b)
    {
        _bInitConnection = b;
    }

    public boolean isInitConnection()
    {
        return _bInitConnection;
    }

    public int plusCheckCount()
    {
        return _checkCount.incrementAndGet();
    }

    public int read(ByteBuffer dst) throws IOException
    {
        // A closed channel throws JexNIOCloseException here rather than returning -1.
        if (!isOpen())
        {
            throw new JexNIOCloseException();
        }
        try
        {
            int nResult = _schannel.read(dst);
            // On end of stream the channel is closed, which notifies the close listener, and -1 is
            // still returned so the caller sees EOF.
            if (nResult == -1)
            {
                try
                {
                    close();
                }
                catch (Throwable t)
                {
                }
            }
            return nResult;
        }
        catch (IOException ie)
        {
            // Any read failure closes the channel before the original exception is rethrown.
            try
            {
                close();
            }
            catch (Throwable t)
            {}
            throw ie;
        }
    }

    public void close() throws IOException
    {
        close(true);
    }

    /**
     * The flag is set first so isOpen() is already false inside the listener. The listener is
     * taken and cleared before its call, so repeated or concurrent close(true) calls notify it at
     * most once. close(false)
     * keeps the listener for a later close(true). Listener and socket errors are swallowed.
     */
    public void close(boolean callListener) throws IOException
    {
        _bClose = true;

        IJexCloseListener listener = null;
        synchronized (this)
        {
            if (callListener && _closeListener != null)
            {
                listener = _closeListener;
                _closeListener = null;
            }
        }
        if (listener != null)
        {
            try
            {
                listener.close(this);
            }
            catch (Throwable t)
            {
            }
        }

        if (_schannel != null)
        {
            try
            {
                _schannel.close();
            }
            catch (Throwable t)
            {
            }
        }
    }

    public boolean isOpen()
    {
        try
        {
            // Open only while both the local flag and the underlying channel say so.
            if (_bClose == false && _schannel != null && _schannel.isOpen())
            {
                return true;
            }
        }
        catch (Throwable t)
        {
        }
        return false;
    }

    public int write(ByteBuffer src) throws IOException
    {
        // Writing to a closed channel still runs close(), so a listener not yet notified is called
        // before the exception.
        if (!isOpen())
        {
            try
            {
                close();
            }
            catch (Throwable t)
            {
            }
            throw new JexNIOCloseException();
        }

        int result = _schannel.write(src);
        if (result == -1)
        {
            close();
            throw new JexNIOCloseException();
        }
        else
        {
            return result;
        }
    }

    public SocketChannel getSocketChannel()
    {
        return _schannel;
    }

    /**
     * 사용자 Object 객체.<br/>
     */
    public Object getObject()
    {
        return _objUser;
    }

    public void setObject(Object obj)
    {
        _objUser = obj;
    }

    /**
     * 시스템 Object 객체.<br/>
     */
    public Object getSysObject()
    {
        return _objSys;
    }

    public void setSysObject(Object obj)
    {
        _objSys = obj;
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("JexNIOChannel [").append((!isOpen() ? "closed" : "open")).append("]");
        if (getLocalSocketAddress() != null)
        {
            result.append(" local=").append(getLocalSocketAddress());
        }
        if (getRemoteSocketAddress() != null)
        {
            result.append(" remote=").append(getRemoteSocketAddress());
        }
        return result.toString();
    }
}
