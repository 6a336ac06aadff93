/*
 * Default data listener: it loads handshake byte strings from the socket config, performs the
 * handshake on a reader, and logs replies that have no waiting socket. setJexSocketConfig must be
 * called before handshake or getUUId, since both depend on values it stores. Replies for
 * registered sockets need no work here because the adapter has already delivered them.
 */
package jex.resource.net.socket.async;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.util.StringUtil;

/**
 * 비동기 데이터 처리 클래스 기본 인터페이스 구현클래스<br>
 * 
 */
public class JexASyncSocketDefaultDataListener implements IJexASyncSocketDataListener
{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexAbstractASyncSocketAdapter.class);
	private static final JexLogger LOG_ERR = JexLogFactory.getLogger("async_error",JexAbstractASyncSocketAdapter.class);
	
	private JexSocketConfig _config = null;
	private byte[] _buffHandshakeSend = null;
	private byte[] _buffHandshakeReceive = null;

	public void processRegisteData(IJexASyncSocketAdapter adapter, JexASyncSocket socket, byte[] receiveByte)
	{
		// The adapter's unregister(byte[]) has already handed the reply to the socket and released
		// its lock; a second store could release the socket's next request with this reply.
	}

	
	public void processUnregisteData(IJexASyncSocketAdapter adapter, byte[] receiveByte)
	{
		if (LOG_ERR.isInfo())
		{
			// The dump only runs when info logging is enabled for the async_error logger, and
			// extracting the UUId needs the config set.
			LOG_ERR.info(StringUtil.setMessageDump(new StringBuilder("processUnregisteData uuid : ").append(getUUId(receiveByte)).toString(), receiveByte, new Date(), false));
		}
	}
	
	/**
	 * Unique ID 추출
	 * 
	 * @param buff
	 * @return
	 */
	public String getUUId(byte[] buff)
	{
		// Uses the config's UUId extraction on the raw reply bytes.
		return getJexSocketConfig().toTRXUUId(buff);
	}

	public void setJexSocketConfig(JexSocketConfig config)
	{
		_config = config;

		// With no config or no config map the handshake values stay as they were, so handshake
		// then sends and checks nothing.
		if ((getJexSocketConfig() != null) && (getJexSocketConfig().getConfig() != null))
		{
			String strTmp;
			strTmp = (String) getJexSocketConfig().getConfig().get(JexASyncConstant.KEY_HANDSHAKE_SEND_VALUE);
			// A key missing from the map leaves the earlier value in place rather than clearing
			// it.
			if (strTmp != null)
			{
				_buffHandshakeSend = strTmp.getBytes();
			}
			if (LOG.isDebug())
			{
				LOG.debug(new StringBuilder().append(getJexSocketConfig().getId()).append(":Send Handshake :: [").append(strTmp).append("]").toString());
			}
			strTmp = (String) getJexSocketConfig().getConfig().get(JexASyncConstant.KEY_HANDSHAKE_RECEIVE_VALUE);
			if (strTmp != null)
			{
				_buffHandshakeReceive = strTmp.getBytes();
			}
			if (LOG.isDebug())
			{
				LOG.debug(new StringBuilder().append(getJexSocketConfig().getId()).append(":Receive Handshake :: [").append(strTmp).append("]").toString());
			}
		}
	}

	public JexSocketConfig getJexSocketConfig()
	{
		return _config;
	}

	public boolean handshake(JexSocketReader reader, boolean bServer) throws IOException
	{
		if (getHandshakeSend() != null)
		{
			if (LOG.isDebug())
			{
				LOG.debug(StringUtil.setMessageDump(new StringBuilder("Handshake:SND:").append(reader.getSocket()).toString(), getHandshakeSend(), new Date()));
			}
			reader.send(getHandshakeSend());
		}
		if (getHandshakeReceive() != null)
		{
			// Reads exactly as many bytes as the expected reply, so with handshake_receive set to
			// PT it reads two bytes and succeeds only if they are P and T.
			byte[] buff = reader.read(getHandshakeReceive().length);
			if (LOG.isDebug())
			{
				LOG.debug(StringUtil.setMessageDump(new StringBuilder("Handshake:RCV:").append(reader.getSocket()).toString(), buff, new Date()));
			}
			return Arrays.equals(buff, getHandshakeReceive());
		}
		// With no expected reply configured the handshake always succeeds, even if bytes were
		// sent.
		return true;
	}

	protected byte[] getHandshakeSend()
	{
		return _buffHandshakeSend;
	}

	protected byte[] getHandshakeReceive()
	{
		return _buffHandshakeReceive;
	}
}
