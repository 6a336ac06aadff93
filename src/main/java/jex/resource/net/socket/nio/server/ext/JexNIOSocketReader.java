/*
 * Runs one selector thread that watches registered channels for input and hands each readable
 * JexNIOChannel to a JexExecuter pool, whose JexNIOSocketReaderWorker calls the read listener and
 * then passes the channel back through registration. Other threads only enqueue channels and wake
 * the selector, and the run loop drains that queue in registrationImpl after each pass, so in the
 * code shown all selector registration happens on the run thread. A readable key is cancelled
 * before dispatch, and that cancelled key must be flushed by a select before re-registration
 * succeeds. A timeout listener is polled about every 10 seconds.
 */
package jex.resource.net.socket.nio.server.ext;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.server.listener.IJexErrorListener;
import jex.resource.net.socket.nio.server.listener.IJexReadListener;
import jex.resource.net.socket.nio.server.listener.IJexTimeoutListener;
import jex.sys.JexSystem;
import jex.util.JexUtil;
import jex.util.executer.JexExecuter;

public class JexNIOSocketReader implements Runnable, IJexNIOSocketReregister
{
    private static final JexLogger LOG = JexLogFactory.getLogger(JexNIOSocketReader.class);

    private Selector _selector = null;

    private IJexReadListener _readlistener = null;

    private IJexErrorListener _errlistener = null;

    private IJexTimeoutListener _timeoutlistener = null;

    /**
     * Read from the JEX.SSL.CCHECK property, with true as the fallback; when false, connectable
     * keys skip the connect check and go straight to the readable test.
     */
    private boolean _bCheckConnectable = true;

    /**
     * Holds at most 100 waiting channels; when it is full, add throws IllegalStateException in the
     * caller of registration, not here.
     */
    private BlockingQueue<ByteChannel> _queueReg = new ArrayBlockingQueue<ByteChannel>(100);

    /**
     * Set by registration and cleared by registrationImpl, which then runs one short select before
     * draining the queue.
     */
    private boolean _bRegistration = false;

    private boolean _bASyncListener = false;

    private JexExecuter _executer = null;

    /**
     * The pool is built with Math.max(maxExecuteSize, 5), so a requested size of 3 becomes 5.
     */
    public JexNIOSocketReader(int maxExecuteSize, IJexReadListener readlistener, IJexErrorListener errlistener,
            IJexTimeoutListener timeoutlistener) throws IOException
    {
        _selector = Selector.open();
        setReadListener(readlistener);
        setErrorListener(errlistener);
        setTimeoutListener(timeoutlistener);
        // execute 시작
        _executer = new JexExecuter(new JexNIOSocketReaderWorkerCreater(this), 1, 1, Math.max(maxExecuteSize, 5),
                10000);

        _bCheckConnectable = JexUtil.toBoolean(JexSystem.getProperty("JEX.SSL.CCHECK"), true);

        if (LOG.isDebug())
        {
            LOG.debug("SSL CheckConnectable :: " + _bCheckConnectable + "::" + JexSystem.getProperty("JEX.SSL.CCHECK")
                    + "::ASYNC Reader::" + _bASyncListener);
        }
    }

    public int getExecuteSize()
    {
        return _executer.getMaxSize();
    }

    /**
     * Clamps to at least 1, so 0 or -4 become 1; this floor is lower than the constructor's floor
     * of 5.
     */
    public void setExecuteSize(int size)
    {
        _executer.setMaxSize(Math.max(size, 1));
    }

    /**
     * Callable from any thread, including pool workers: it only queues the channel and wakes the
     * selector, so a select blocked for up to 10 seconds returns and registrationImpl registers
     * the channel on the run thread.
     */
    public void registration(ByteChannel channel)
    {
        _bRegistration = true;

        _queueReg.add(channel);

        _selector.wakeup();

    }

    public void run()
    {
        Set<SelectionKey> keys = null;
        Iterator<SelectionKey> ite = null;
        SelectionKey selected = null;
        SocketChannel socketChannel = null;
        JexNIOChannel nioChannel = null;
        long lTimeOut = System.currentTimeMillis();

        while (getSelector() != null && getSelector().isOpen() && !Thread.currentThread().isInterrupted())
        {
            try
            {
                // The 10-second timeout keeps the timeout check and queue draining running without
                // traffic. A key selected by registrationImpl's short select is not counted again,
                // so the selected-key set is read also when select returns 0.
                if (getSelector().select(10000) > 0 || getSelector().selectedKeys().isEmpty() == false)
                {
                    keys = getSelector().selectedKeys();
                    ite = keys.iterator();
                    while (ite.hasNext())
                    {
                        selected = ite.next();
                        ite.remove();

                        if (selected == null)
                        {
                            continue;
                        }

                        // The attachment is the JexNIOChannel itself, because registerChannel
                        // passes the channel as its own attachment.
                        socketChannel = null;
                        nioChannel = null;
                        nioChannel = (JexNIOChannel) selected.attachment();

                        if (nioChannel.isOpen() == false)
                        {
                            // 닫혀 있으면 종료
                            close(nioChannel);
                            continue;
                        }
                        else if (nioChannel.isInitConnection() == false)
                        {
                            // The channel is marked before finishing, so the pending-connect step
                            // runs only on the first event for each channel.
                            nioChannel.setInitConnection(true);
                            socketChannel = (SocketChannel) selected.channel();

                            synchronized (socketChannel)
                            {
                                if (socketChannel.isConnectionPending())
                                {
                                    socketChannel.finishConnect();
                                }
                            }
                        }

                        // For a key still reported connectable, a pending connect is finished and
                        // an unconnected channel is closed. A connected one is counted, so the
                        // 21st such event closes it when plusCheckCount returns 21.
                        if (_bCheckConnectable && selected.isConnectable())
                        {
                            // 연결 체크 처리
                            socketChannel = (SocketChannel) selected.channel();

                            if (socketChannel.isConnectionPending())
                            {
                                socketChannel.finishConnect();
                            }
                            else if (socketChannel.isConnected() == false)
                            {
                                close(nioChannel);
                            }
                            else if (nioChannel.plusCheckCount() > 20)
                            {
                                // NIO SOCKET 에서 InvalidateChannel
                                // 소켓이 갑자기 비정상이 됨.
                                close(nioChannel);
                            }
                        }
                        else if (selected.isReadable())
                        {
                            // 읽기 작업 중에는 작업 실패할수 있으므로 Read 이벤트 클리어 처리
                            selected.cancel();
                            // Cancelling the key first stops the selector from reporting this
                            // channel while a worker reads it. The worker queues the channel back
                            // after reading.
                            _executer.execute(nioChannel);
                        }

                        // Leaving by throwing keeps the unprocessed keys in the selected-key set,
                        // and the next pass reads them because the select condition also checks
                        // for a non-empty set.
                        if (nioChannel.isOpen() == false)
                        {
                            // 닫힌경우 예외 발생
                            throw new JexNIOCloseException();
                        }
                    }// end while
                }
            }
            catch (JexNIOCloseException ne)
            {
                try
                {
                    close(nioChannel);
                }
                catch (Exception e)
                {
                }
            }
            catch (Throwable t)
            {
                // Any other failure is logged and reported to the error listener, whose own
                // failures are ignored, and the current channel is closed.
                if (LOG.isError())
                {
                    LOG.error(t);
                }

                if (getErrorListener() != null && nioChannel != null)
                {
                    try
                    {
                        getErrorListener().error(nioChannel, t);
                    }
                    catch (Throwable ee)
                    {
                    }
                }
                try
                {
                    close(nioChannel);
                }
                catch (Exception e1)
                {
                }
            }

            // Runs once more than 9999 ms have passed. The mark is reset before the call, so a
            // throwing checkTimeout waits another 10 seconds instead of retrying on every pass.
            if (getTimeoutListener() != null && (System.currentTimeMillis() - lTimeOut) > 9999)
            {
                try
                {
                    lTimeOut = System.currentTimeMillis();
                    getTimeoutListener().checkTimeout();
                }
                catch (Throwable t)
                {
                    if (LOG.isError())
                    {
                        LOG.error(t);
                    }
                }
            }

            try
            {
                // Runs after every pass, including failed ones, so queued channels are registered
                // even when the selector reports nothing.
                registrationImpl();
            }
            catch (Throwable t)
            {
                if (LOG.isError())
                {
                    LOG.error(t);
                }
            }
        }
    }

    /**
     * 큐에 쌓인 채널을 Selector 에 등록한다.
     * 예외가 발생할 경우 try 3회 까지 진행하고, 이후 처리는 실패로 종료함.
     */
    protected void registrationImpl() {

        // registration 등록이 있었으면 select 처리해준다.
        if (_bRegistration) {
            // Cleared before the select, so a registration that arrives during it sets the flag
            // again for the next pass.
            _bRegistration = false;
            // 0 이 설정되면 무한정 기다려서 아무것도 처리가 안되어지기 때문에 1 설정
            try {
                // This select deregisters keys cancelled in the readable branch; without it,
                // registering the same channel again throws CancelledKeyException. Any keys it
                // selects stay in the selected-key set for run's next pass.
                getSelector().select(1);
            }
            catch (Throwable e) {
            }
        }

        ByteChannel channel = null;
        // Polls until the queue is empty, so channels added by workers during the loop are
        // registered in the same call.
        while (_queueReg.size() > 0) {
            channel = _queueReg.poll();

            if (channel == null) {
                continue;
            }

            if (channel.isOpen() == false) {
                try {
                    close(channel);
                }
                catch (Exception e) {
                }
                continue;
            }

            // Each failure from CancelledKeyException runs another 1 ms select inside
            // registerChannel, so a later attempt can succeed once the old key is flushed.
            if (registerChannel(channel) == false) {
                // 재시도
                if (registerChannel(channel) == false) {
                    // 다시 1번더 재시도
                    if (registerChannel(channel) == false) {
                        // 실패할 경우 처리
                        try {
                            close(channel);
                        }
                        catch (Exception e1) {
                        }
                    }
                }
            }// end if
        }// end while
    }

    /**
     * Registers for OP_READ with the channel as attachment. A channel that is not a JexNIOChannel
     * fails the cast and returns false, so it is closed after three attempts.
     */
    private boolean registerChannel(ByteChannel channel) {
        try {
            ((JexNIOChannel) channel).register(getSelector(), SelectionKey.OP_READ, channel);

            return true;
        }
        catch (CancelledKeyException ce) {
            if (LOG.isError()) {
                LOG.error(ce);
            }

            try {
                getSelector().select(1);
            }
            catch (Throwable e) {
            }
        }
        catch (Exception e) {
            if (LOG.isError()) {
                LOG.error(e);
            }
        }
        return false;
    }

    /**
     * Errors from close are ignored; for a JexNIOChannel this goes through close(true), so its
     * close listener runs at most once.
     */
    protected void close(ByteChannel channel) throws IOException
    {
        if (LOG.isDebug())
        {
            LOG.debug("close channel :: " + channel);
        }
        try
        {
            channel.close();
        }
        catch (Exception e)
        {
        }
    }

    protected Selector getSelector()
    {
        return _selector;
    }

    public IJexReadListener getReadListener()
    {
        return _readlistener;
    }

    public void setReadListener(IJexReadListener listener)
    {
        this._readlistener = listener;
    }

    /**
     * Closing the selector ends run's loop. The executer is stopped and cleared, so a second call
     * only repeats the selector close.
     */
    public void close()
    {
        try
        {
            getSelector().close();
        }
        catch (Throwable t)
        {
        }

        if (_executer != null)
        {
            try
            {
                _executer.shutdownNow();
            }
            catch (Throwable e)
            {
            }
            _executer = null;
        }
    }

    public IJexErrorListener getErrorListener()
    {
        return _errlistener;
    }

    public void setErrorListener(IJexErrorListener listener)
    {
        _errlistener = listener;
    }

    public IJexTimeoutListener getTimeoutListener()
    {
        return _timeoutlistener;
    }

    public void setTimeoutListener(IJexTimeoutListener listener)
    {
        _timeoutlistener = listener;
    }
}
