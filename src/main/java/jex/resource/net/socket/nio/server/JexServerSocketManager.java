/*
 * Singleton factory for configured server sockets. When the class loads, it reads every child key
 * under /resource/net/serversocket and stores a JexServerSocketInfo per key, holding its parsed
 * host and attributes. createJexServerSocket then builds a plain or SSL socket from a stored entry
 * or a given info. Returned sockets are constructed but not bound; the caller must call bind.
 */
package jex.resource.net.socket.nio.server;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexHostInfo;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexUtil;

public class JexServerSocketManager
{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexServerSocketManager.class);
	
	private static final String KEY_CONFIG_ROOT = "/resource/net/serversocket";

	/**
	 * Created eagerly, so the configuration is read when the class is first used. A configuration
	 * error there raises a runtime exception during class initialization.
	 */
	private static JexServerSocketManager _instance = new JexServerSocketManager();
	
	/**
	 * Keyed by the configuration child key, which is the id that createJexServerSocket(String)
	 * accepts.
	 */
	private Map<String, JexServerSocketInfo>	_pool = new ConcurrentHashMap<String, JexServerSocketInfo>();
	
	private JexServerSocketManager()
	{
		super();
		initiation();
	}
	
	private void initiation()
	{
		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
		// With no configured keys the pool stays empty, and every lookup by id then fails.
		if(list == null)
		{
			return;
		}
		Iterator<String> ite = list.iterator();
		String strKey = null;
		String strHost = null;
		JexHostInfo	hostInfo = null;
		JexServerSocketInfo	socketInfo = null;
		while(ite.hasNext())
		{
			try
			{
				strKey = ite.next();
				Map<String, String> att = JexSystemConfig.getAttributes(new StringBuilder(KEY_CONFIG_ROOT).append("/").append(strKey).toString());
				strHost = JexSystemConfig.get(new StringBuilder(KEY_CONFIG_ROOT).append("/").append(strKey).toString(), "host");
				// Only the first host parsed from the "host" value is used.
				hostInfo = JexHostInfo.toJexHostInfo(strHost)[0];
				socketInfo = new JexServerSocketInfo(hostInfo, att);
				_pool.put(strKey, socketInfo);
			}
			catch(Exception e)
			{
				// The first failing entry aborts loading. Entries stored before it stay in the
				// pool, and later entries are not read.
				throw JexExceptionManager.toJexRuntimeException("JEXR0000001", e);
			}
		}
		if(LOG.isInfo())
		{
			LOG.info(new StringBuilder().append("ServerSocket Poll :: ").append(_pool).toString());
		}
	}
	
	private JexServerSocket createJexServerSocketImpl(String id)
	{
		JexSystem.getInstance();
		JexServerSocketInfo	socketInfo = _pool.get(id);
		if(socketInfo == null)
		{
			// An unknown id fails immediately, before any socket is constructed.
			throw JexExceptionManager.toJexRuntimeException("JEXR0000001", id);
		}
		return createJexServerSocketImpl(socketInfo);
	}
	
	private JexServerSocket createJexServerSocketImpl(JexServerSocketInfo socketInfo)
	{
		Map attr = socketInfo.getAttribute();
		JexServerSocket	result = null;
		// "ssl" matches "true" ignoring case. executesize defaults to 10 and is raised to at least
		// 10: "4" gives 10, "32" gives 32, and a missing value gives 10.
		boolean bSSL= "true".equalsIgnoreCase((String)attr.get("ssl"));
		String  strCertFile = (String)attr.get("certFile");
		String  strCertPassword = (String)attr.get("certPassword");
		int nExecuteSize = Math.max(JexUtil.toInt(attr.get("executesize"), 10), 10);
		try
		{
			if(bSSL)
			{
				if(LOG.isInfo())
				{
					LOG.info(new StringBuilder("SSLServerSocket Create :::")
						.append(socketInfo.getJexHostInfo().getHostIP()).append(":").append(socketInfo.getJexHostInfo().getHostPort())
						.toString());
				}
				result = JexServerSocket.createSSLServerSocket(socketInfo.getJexHostInfo().getHostIP(), socketInfo.getJexHostInfo().getHostPort(), nExecuteSize, strCertFile, strCertPassword, attr);
			}
			else
			{
				if(LOG.isInfo())
				{
					LOG.info(new StringBuilder("PlainServerSocket Create ::")
						.append(socketInfo.getJexHostInfo().getHostIP()).append(":").append(socketInfo.getJexHostInfo().getHostPort())
						.toString());
				}
				result = JexServerSocket.createPlainServerSocket(socketInfo.getJexHostInfo().getHostIP(), socketInfo.getJexHostInfo().getHostPort(), nExecuteSize, attr);
			}
			result.setAttribute(attr);
			return result;
		}
		catch(Throwable t)
		{
			// Any failure is logged and rethrown as a runtime exception whose message carries
			// host:port.
			if(LOG.isError())
			{
				LOG.error(t);
			}
			throw JexExceptionManager.toJexRuntimeException("JEXR0000001", t,
				new StringBuilder()
				.append(socketInfo.getJexHostInfo().getHostIP()).append(":").append(socketInfo.getJexHostInfo().getHostPort())
				.toString()
				);
		}
	}
	
	public static JexServerSocket createJexServerSocket(String id)
	{
		return _instance.createJexServerSocketImpl(id);
	}
	
	public static JexServerSocket createJexServerSocket(JexServerSocketInfo info)
	{
		return _instance.createJexServerSocketImpl(info);
	}
	
	public static JexServerSocketManager getInstance()
	{
		return _instance;
	}
	
}
