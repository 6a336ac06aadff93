/*
 * Accepts client connections on a JexServerSocket and runs the adapter for each message, in one of
 * two modes chosen by the config's keep-alive flag. Without keep-alive, this thread runs the
 * socket's blocking accept loop and passes each accepted channel to a JexExecuter, whose workers
 * come from the creator. With keep-alive, the socket itself calls read for each readable channel.
 * In both modes a JexSocketReader wraps the channel and JexAdapterPerform.performAdapter handles
 * the message. close releases the socket and the executor.
 */
package jex.adapter.http.socket;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.channels.ByteChannel;

import jex.adapter.JexAdapterPerform;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.resource.net.socket.nio.server.listener.IJexAcceptListener;
import jex.resource.net.socket.nio.server.listener.IJexReadListener;
import jex.sys.JexSystemClassManager;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.executer.IJexWorkerCreator;
import jex.util.executer.JexExecuter;

/**
 * Socket을 Accept시 메세지 처리
 */
public class JexHttpServletServerSocketAccepter extends Thread implements IJexAcceptListener, IJexReadListener
{
	/** 자동 연결 처리 속성 */
	public static final String KEY_KEEP_ALIVE = "Keep-Alive";

	/** worker생성 class 설정 */
	private static final String KEY_WORKER_CLASS = "worker_create_class";

	/** LOG */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpServletServerSocket.class);

	/** Socket 수신 Listener 설정 */
	private JexServerSocket _ssocket = null;

	/** 메시지 벙렬 처리를 위해 Executor 이용 */
	private JexExecuter _executer = null;

	/** socket 설정 */
	private JexSocketConfig _config = null;

	/**
	 * constructor
	 * 
	 * @param ssocket
	 * @param config
	 * @throws IOException
	 */
	JexHttpServletServerSocketAccepter(JexServerSocket ssocket, JexSocketConfig config) throws IOException
	{
		super("JexHttpServletServerSocketAccepter : " + ssocket.toString());
		_config = config;
		_ssocket = ssocket;
	}

	/**
	 * @return 설정정보
	 */
	protected JexSocketConfig getSocketConfig()
	{
		return _config;
	}

	/**
	 * bind
	 * 
	 * @throws IOException
	 */
	public void bind() throws IOException
	{
		if (getSocketConfig().isKeepAlive() == false)
		{
			// The "max" setting never goes below 50: an unset value becomes 50, "20" becomes 50,
			// and "80" stays 80.
			_executer = new JexExecuter(getJexSocketCreator(getSocketConfig()), 1, 1
					, Math.max(JexUtil.toInt(getSocketConfig().getConfig().get("max"), 50), 50)
					, 10000);
			// This object is set as the accept listener and the read listener is cleared, so
			// channels reach only accept. The blocking bind runs on this thread through start and
			// run, so the servlet's init is not blocked.
			_ssocket.setAcceptListener(this);
			_ssocket.setReadListener(null);
			start();
		}
		else
		{
			// In keep-alive mode the roles are swapped and bind runs on the caller's thread, and
			// no executor is created.
			_ssocket.setAcceptListener(null);
			_ssocket.setReadListener(this);
			_ssocket.setExecuteSize(Math.max(JexUtil.toInt(getSocketConfig().getConfig().get("max"), 50), 50));
			_ssocket.bind();
		}
	}

	/**
	 * 설정을 통하여 JexSocketWorker를 생성하기위한 Creator를 얻음. KEY_WORKER_CLASS가 설절되어 있을 경우, 설정된
	 * 클래스로 생성하려 시도 함. class생성시 JexSocketConfig를 인자로 하는생성자가 있어야함. 설정이 되어있지않을 경우,
	 * JexHttpServletServerSocketWorkerCreator를 반환함.
	 */
	private IJexWorkerCreator getJexSocketCreator(JexSocketConfig config) throws IOException
	{
		String strKey = (String) config.getConfig().get(KEY_WORKER_CLASS);
		if (StringUtil.isBlank(strKey) == false)
		{
			try
			{
				Class<?> creator = JexSystemClassManager.getClass(strKey);
				Constructor constructor = creator.getConstructor(JexSocketConfig.class);
				return (IJexWorkerCreator) constructor.newInstance(config);
			}
			catch (Throwable t)
			{
				// Any failure to load or construct the worker creator is wrapped as the cause of
				// an IOException, so bind reports only IOException.
				IOException ie = new IOException();
				ie.initCause(t);
				throw ie;
			}
		}
		return new JexHttpServletServerSocketWorkerCreator(config);
	}

	@Override
	public void run()
	{
		try
		{
			if (_ssocket != null)
			{
				try
				{
					// bind(true) holds this thread for as long as the socket accepts connections.
					_ssocket.bind(true);
				}
				catch (Exception e)
				{
					LOG.error("SocketAccept Error ", e);
				}
			}
		}
		finally
		{
			// When the accept loop ends, normally or through an error, the socket and executor are
			// released.
			close();
		}
	}

	/**
	 * 종료
	 */
	public void close()
	{
		LOG.info(new StringBuilder().append("JexHttpServletServerSocketAccepter close :: ").append(_ssocket).toString());
		if (_ssocket != null)
		{
			try
			{
				_ssocket.close();
			}
			catch (Exception e)
			{
			}
			// The fields are nulled so that a second close, from run or from outside, skips the
			// work already done.
			_ssocket = null;
		}
		if (_executer != null)
		{
			try
			{
				_executer.shutdownNow();
			}
			catch (Exception e)
			{
			}
			_executer = null;
		}
	}

	@Override
	public void accept(ByteChannel channel) throws IOException
	{
		// The channel is unregistered before it goes to a worker thread, which then owns it.
		if (channel instanceof JexNIOChannel)
		{
			((JexNIOChannel) channel).setRegister(false);
		}
		_executer.execute(channel);
	}

	@Override
	public void read(ByteChannel channel) throws IOException
	{
		// A channel that is already closed is still closed again, quietly, and not read.
		if (channel.isOpen() == false)
		{
			try
			{
				channel.close();
			}
			catch (Throwable e)
			{
			}
			return;
		}
		JexSocketReader reader = null;
		try
		{
			reader = new JexSocketReader(channel, getSocketConfig());
			JexAdapterPerform.performAdapter(reader, getSocketConfig());
		}
		catch (Throwable t)
		{
			// Any failure closes the channel; all but the peer's close are logged.
			if (!(t instanceof EOFException))
				LOG.error("Socket read Error ", t);
			try
			{
				channel.close();
			}
			catch (Throwable e)
			{
			}
		}
	}
}
