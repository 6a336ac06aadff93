/*
 * Gives the executor a new JexHttpServletServerSocketWorker each time it asks for a worker.
 */
package jex.adapter.http.socket;

import jex.resource.net.socket.JexSocketConfig;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

/**
 * JexServerSocketWorker를 생성하는 Creator
 */
public class JexHttpServletServerSocketWorkerCreator implements IJexWorkerCreator
{
	/** 설정 */
	private JexSocketConfig _config = null;

	/**
	 * constructor
	 * 
	 * @param config
	 */
	public JexHttpServletServerSocketWorkerCreator(JexSocketConfig config)
	{
		_config = config;
	}

	@Override
	public IJexWorker createWorker()
	{
		// Every worker shares the single config passed to this creator.
		return new JexHttpServletServerSocketWorker(_config);
	}
}
