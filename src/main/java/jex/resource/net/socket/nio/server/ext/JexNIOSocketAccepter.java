package jex.resource.net.socket.nio.server.ext;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.server.listener.IJexAcceptListener;
import jex.resource.net.socket.nio.server.listener.IJexCloseListener;
import jex.resource.net.socket.nio.server.listener.IJexErrorListener;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * <pre>
 * ServerSocket의 Selector를 이용하여 Accept 처리를 한다.
 * Accept 처리만 된다고 성능의 향상을 가져오진 않는다.
 * 
 * 
 * </pre>
 */
public class JexNIOSocketAccepter implements Runnable
{

    private static final JexLogger LOG = JexLogFactory.getLogger(JexNIOSocketAccepter.class);

    private Selector _acceptSelector = null;

    private JexNIOSocketReader _dataReader = null;

    private IJexAcceptListener _acceptlistener = null;

    private IJexErrorListener _errlistener = null;

    private IJexCloseListener _closelistener = null;

    // property 설정값
    private Map<String, Object> _attribute = null;

    // 접속 허용 타입
    int _nAccetpType = 0;
    // 접속 허용 리스트 IP
    List<String> _listIPs = null;

    /**
     * Opens its own accept selector. Every channel registered with it must be a
     * ServerSocketChannel, because run() casts each selected key's channel to one.
     */
    public JexNIOSocketAccepter(JexNIOSocketReader dataReader, IJexAcceptListener acceptlistener,
            IJexErrorListener errlistener, IJexCloseListener closelistener, Map<String, Object> attribute)
            throws IOException
    {
        _acceptSelector = Selector.open();
        _dataReader = dataReader;
        _acceptlistener = acceptlistener;
        _errlistener = errlistener;
        _closelistener = closelistener;
        _attribute = attribute;

        // 속성 초기화
        initiation();
    }

    /**
     * A null map gives the default. Attribute values must be Strings, or the cast throws
     * ClassCastException.
     */
    public String getAttribute(String key, String def)
    {
        String result = null;
        if (_attribute != null)
        {
            result = (String) _attribute.get(key);
        }
        return (result == null ? def : result);
    }

    public void initiation()
    {
        // 접속 가능한 IP 리스트
        String strList = getAttribute("accept_list", null);
        if (StringUtil.isBlank(strList))
        {
            return;
        }

        // 타입 (1:List가 아닌애만, 0: List에만 허용)
        _nAccetpType = StringUtil.toInt(getAttribute("accept_type", "1"), 1);

        String straTmp[] = strList.split(",");
        // 접속 허용 리스트 IP 저장
        _listIPs = new ArrayList<String>(straTmp.length);
        for (String s : straTmp)
        {
            if (StringUtil.isBlank(s))
            {
                continue;
            }
            _listIPs.add(s.trim());
        }

        if (LOG.isInfo())
        {
            LOG.info("접속 허용 타입 :         " + _nAccetpType);
            LOG.info("접속 허용(불가) 리스트 : " + _listIPs);
        }
    }

    public Selector getAcceptSelector()
    {
        return _acceptSelector;
    }

    public JexNIOSocketReader getDataReader()
    {
        return _dataReader;
    }

    public IJexAcceptListener getAcceptListener()
    {
        return _acceptlistener;
    }

    public IJexErrorListener getErrorListener()
    {
        return _errlistener;
    }

    public IJexCloseListener getCloseListener()
    {
        return _closelistener;
    }

    public void run()
    {
        run(false);
    }

    /**
     * 서버소켓에 발생하는 이벤트를 받아 accept 하는 클래스
     * sync 설정에 따라 blocking 모드로 처리
     * 
     * @param sync
     */
    public void run(boolean sync)
    {
        Set<SelectionKey> keys = null;
        Iterator<SelectionKey> ite = null;
        SelectionKey selected = null;
        ServerSocketChannel serverChannel = null;

        // select returns at least every 30 seconds, so the interrupt flag is rechecked even
        // without connections. A closed accept selector (JexServerSocket.close) also ends the loop,
        // which in sync mode runs on the caller's thread and is not interrupted.
        while (!Thread.currentThread().isInterrupted() && getAcceptSelector().isOpen())
        {
            try
            {
                if (getAcceptSelector().select(30000) < 1)
                {
                    continue;
                }

                keys = getAcceptSelector().selectedKeys();
                if (keys == null)
                {
                    continue;
                }
                ite = keys.iterator();
                if (ite == null || ite.hasNext() == false)
                {
                    continue;
                }

                while (ite.hasNext())
                {
                    selected = ite.next();
                    // The selector never clears its selected-key set itself. Without this removal
                    // the same key would be handled again.
                    ite.remove();
                    try
                    {
                        serverChannel = (ServerSocketChannel) selected.channel();
                        accept(serverChannel.accept(), sync);
                    }
                    catch (Throwable ie)
                    {
                        // A failing accept is only logged, and the remaining keys of this pass are
                        // still handled.
                        if (LOG.isError())
                        {
                            LOG.error(ie);
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                // Loop-level errors are logged only when debug logging is on, and the loop
                // continues.
                if (LOG.isDebug())
                {
                    LOG.error(t);
                }
            }
        }
    }

    /**
     * accept 처리를 한다.
     * 
     * @param channel SocketChannel
     * @param sync blocking 모드 여부
     */
    public void accept(SocketChannel channel, boolean sync)
    {
        try
        {
            // 리스트에 있는 IP 접속 가능 설정 처리
            if (channel != null && _nAccetpType != -1 && _listIPs != null)
            {
                int nType = isAcceptListIP(getSocketChannel(channel));
                if (nType == -1 || (_nAccetpType == 0 && nType != 0) || (_nAccetpType != 0 && nType == 0))
                {
                    if (LOG.isDebug())
                    {
                        LOG.debug("접속 가능한 서버 정보가 아닙니다.: " + channel);
                    }
                    channel.close();
                    return;
                }
            }

            if (LOG.isDebug())
            {
                LOG.debug("ServerSocketChannel accept : " + channel + " sync :: " + sync);
            }

            if (channel == null)
            {
                return;
            }

            // In sync mode the channel stays blocking. A blocking channel cannot be registered
            // with a selector, so it is never handed to the reader below.
            if (!sync)
            {
                channel.configureBlocking(false);
            }

            // 실재 Handshake 처리 필요시 구현 작업해야 함
            JexNIOChannel jexNIOChannel = doHandshake(channel);
            if (jexNIOChannel == null)
            {
                channel.close();
            }

            // The listener runs before reader registration. It may close the channel or call
            // setRegister(false) to keep it off the reader's selector.
            if (getAcceptListener() != null)
            {
                getAcceptListener().accept(jexNIOChannel);
            }

            // 등록할때 문제 발생하면 close 처리
            if (!jexNIOChannel.isOpen())
            {
                try
                {
                    jexNIOChannel.close();
                }
                catch (Exception e)
                {
                }
                return;
            }

            // 블럭 모드가 아니고, 등록이 설정된 경우만 등록함
            if (channel.isBlocking() == false && jexNIOChannel.isRegister())
            {
                // Only a non-blocking, still-open channel whose register flag is set reaches the
                // reader.
                register(jexNIOChannel, getDataReader());
            }
        }
        catch (Throwable ie)
        {
            if (LOG.isError())
            {
                LOG.error(ie);
            }
            // The error listener receives the raw SocketChannel. Closing that channel directly
            // does not call the JexNIOChannel close listener.
            if (getErrorListener() != null)
            {
                getErrorListener().error(channel, ie);
            }

            if (channel != null)
            {
                try
                {
                    channel.close();
                }
                catch (IOException e1)
                {
                }
            }
        }
    }

    /**
     * 접속 허용가능한 IP인지 체크한다.
     * 
     * @param socketChannel
     * @return 리스트에 있으면 0, 없으면 1, 판단 불가 -1
     */
    protected int isAcceptListIP(SocketChannel socketChannel)
    {
        if (socketChannel == null)
        {
            return -1;
        }
        String strIP = socketChannel.socket().getInetAddress().getHostAddress();
        // An address containing both '.' and ':', such as an IPv4-mapped IPv6 form, is not matched
        // and gives -1, which accept() always rejects.
        if (strIP.indexOf(".") != -1 && strIP.indexOf(":") != -1)
        {
            if (LOG.isError())
            {
                LOG.error("접속한 IP 정보를 분석 할수 없습니다. " + socketChannel);
            }
            return -1;
        }

        // 접속 허용 리스트 IP 체크
        for (String strAcceptIP : _listIPs)
        {
            // The first list entry that JexUtil.checkIP matches decides the result.
            if (JexUtil.checkIP(strAcceptIP, strIP))
            {
                return 0;
            }
        }

        return 1;

    }

    /**
     * @param channel
     * @return {@link SocketChannel}
     */
    protected SocketChannel getSocketChannel(ByteChannel channel)
    {
        // Any other ByteChannel type gives null.
        if (channel instanceof SocketChannel)
        {
            return (SocketChannel) channel;
        }
        else if (channel instanceof JexNIOChannel)
        {
            return ((JexNIOChannel) channel).getSocketChannel();
        }
        return null;
    }

    /**
     * Handshake를 한다.
     * 구현 필요시 반드시 호출해 주어야함.
     * 
     * @param channel
     * @return
     * @throws IOException
     */
    protected JexNIOChannel doHandshake(SocketChannel channel) throws IOException
    {
        // The close listener is attached here. finishConnect only runs for a pending client-side
        // connect. Overrides must still return a JexNIOChannel wrapping this channel.
        JexNIOChannel nioChannel = JexNIOChannel.getInstance(channel, getCloseListener());
        if (channel.isConnectionPending())
        {
            channel.finishConnect();
        }

        return nioChannel;
    }

    /**
     * 해당 채벨을 등록함.
     * ReadMode 및 시스템 객체 등록등이 추가로 필요할 경우 구현해서 사용함.
     * 
     * @param nioChannel
     * @param reader
     * @throws IOException
     */
    protected void register(JexNIOChannel nioChannel, JexNIOSocketReader reader) throws IOException
    {
        // Reader 에 등록
        reader.registration(nioChannel);
    }
}
