/*
 * Builds a work's listeners and workers from a string config map and keeps them in step with later
 * config changes. initiation instantiates each class named under the listener key and loads the
 * worker class named under the worker key, createWorker then makes a new worker from that class on
 * each call, and changeConfig pushes a new map to every listener and every worker in _works. setId
 * should come before initiation, since listeners take the creator's id when they are created.
 */
package jex.matrix.standard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import jex.matrix.JexMatrixCreator;
import jex.matrix.listener.JexMatrixListener;
import jex.matrix.worker.JexMatrixWorker;
import jex.util.StringUtil;

public class JexStandardCreator extends JexMatrixCreator
{

	public static final String KEY_LISTENER = "listener";
	public static final String KEY_WORKER = "worker";

	private Map<String, String> _config = null;
	
	private String _strId;
	/**
	 * Returned directly by getListeners, so callers see and share this live vector.
	 */
	private Vector<JexMatrixListener> _listeners = new Vector<JexMatrixListener>();
	/**
	 * Handed to each new worker through setWorkList and walked by changeConfig.
	 */
	private Vector<JexMatrixWorker> _works = new Vector<JexMatrixWorker>();
	private Class<?> _classWorker = null;

	@Override
	public void changeConfig(Map<String, String> config)
	{
		_config = config;
		
		Iterator<JexMatrixListener> ite = getListeners().iterator();
		if(ite != null)
		{
			while(ite.hasNext())
			{
				ite.next().changeConfig(config);
			}
		}
		
		Iterator<JexMatrixWorker> ite2 = getWorks().iterator();
		if(ite2 != null)
		{
			while(ite2.hasNext())
			{
				ite2.next().changeConfig(config);
			}
		}
	}

	@Override
	public boolean initiation(Map<String, String> config)
	{
		_config = config;
		
		try
		{
			String strTmp = config.get(KEY_LISTENER);
			if (!StringUtil.isBlank(strTmp))
			{

				JexMatrixListener listener = null;
				// StringTokenizer splits on whitespace, so two class names separated by a space
				// create two listeners, each given the full config.
				StringTokenizer st = new StringTokenizer(strTmp);
				while (st.hasMoreTokens())
				{
					// A failure here makes initiation return false through the catch, but
					// listeners added before it stay in _listeners.
					listener = (JexMatrixListener) Class.forName(st.nextToken().trim()).newInstance();
					listener.setId(getId());
					listener.initiation(config);
					_listeners.add(listener);
				}
			}
			
			strTmp = config.get(KEY_WORKER);
			if (!StringUtil.isBlank(strTmp))
			{
				_classWorker = Class.forName(strTmp.trim());
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	@Override
	public Map<String, String> getLastConfig()
	{

		// Returns a new map on each call, empty when no config is set, so edits to it have no
		// effect until passed to changeConfig.
		Map<String, String> result = new HashMap<String, String>();
		if(_config != null)
		{
			result.putAll(_config);
		}
		return result;
	}

	@Override
	public Vector<JexMatrixListener> getListeners()
	{
		return _listeners;
	}

	public Vector<JexMatrixWorker> getWorks()
	{
		return _works;
	}

	@Override
	public JexMatrixWorker createWorker()
	{
		JexMatrixWorker worker = null;
		try
		{
			// If initiation never set a worker class, the resulting exception is caught and null
			// is returned.
			worker = (JexMatrixWorker) _classWorker.newInstance();
			worker.setId(getId());
			worker.initiation(_config);
			worker.setWorkList(_works);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return worker;
	}

	@Override
	public void setId(String id)
	{
		_strId = id;
	}

	@Override
	public String getId()
	{
		return _strId;
	}

}
