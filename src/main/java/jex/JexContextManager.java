/*
 * Holds the one list of context listeners and broadcasts the initialized and destroyed events to
 * them. Building the singleton reads listener ids from the system config, instantiates each
 * configured class, passes settings to the listeners that accept them, and registers them. Other
 * classes add or remove themselves through the static methods. Both events walk a snapshot of the
 * list, a failing listener does not stop the rest, and the destroy event ends by deleting the
 * system temp directory.
 */
package jex;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.FileUtil;
import jex.util.StringUtil;

public class JexContextManager
{
	/**
	 * Config section that names the listener entries, and the attribute that holds a listener's
	 * class when the entry itself has no value.
	 */
	private static final String KEY_LISTENER = "listener";
	private static final String KEY_LISTENER_CLASS = "class";
	
	//=============================
	//
	//
	// Instance
	//
	//
	protected static JexContextManager _instance = new JexContextManager();
	
	protected static JexContextManager getInstance()
	{
		return _instance;
	}
	
	//=============================
	//
	//
	// Constructor
	//
	//
	
	private JexContextManager()
	{
		// init() and the classes it loads (JexLogFactory) register listeners through the static
		// methods, so the instance is published before init() runs.
		_instance = this;
        this.init();
	}

	private void init()
	{
		List<String> list = null;
		String strClass = null;
		IJexContextListener listener = null;
		Map<String, String> config = null;
		List<String> list2 = null;
		String strKey = null;
		String strValue = null;

		try
		{
			// Each key is a listener id; with no section, nothing is loaded and only listeners
			// that register themselves take part.
			list = JexSystemConfig.keys(KEY_LISTENER);
			if(list == null)
			{
				return;
			}
			for(String id : list)
			{
				try
				{
					// For id a, the class is the value of entry a under listener, or, when that is
					// blank, the class attribute under listener/a.
					strClass = 	JexSystemConfig.get(KEY_LISTENER, id);
					if(StringUtil.isBlank(strClass))
					{
						strClass = 	JexSystemConfig.get(KEY_LISTENER + "/" + id, KEY_LISTENER_CLASS);
					}
					
					// Class.newInstance needs an accessible no-arg constructor; a missing class, a
					// failed constructor or a class that is not a listener throws here, and only
					// this id is skipped.
					listener = (IJexContextListener)JexSystemClassManager.getClass(strClass).newInstance();
					if(listener instanceof IJexContextListener2)
					{
						// Listener attributes are merged with its non-blank parameters, and a
						// parameter replaces an attribute with the same key.
						config = JexSystemConfig.getAttributes(KEY_LISTENER + "/" + id);
						list2 = JexSystemConfig.keys(KEY_LISTENER + "/" + id + "/parameters");
						if(list2 != null)
						{
							Iterator<String> ite2 = list2.iterator();
							while(ite2.hasNext())
							{
								strKey =  ite2.next();
								strValue = JexSystemConfig.get(KEY_LISTENER + "/" + id + "/parameters", strKey);
								if(! StringUtil.isBlank(strValue))
								{
									config.put(strKey, strValue);
								}
							}
						}
						((IJexContextListener2)listener).init(config);
					}
					// Registered only after construction and init have succeeded.
					addJexContextListenerImpl(listener);
				}
				catch(Throwable t)
				{
					// The error goes to both streams, then the loop moves on to the next id.
					System.err.println("ContextListener 초기화중 오류 발생 ["+id+"]\n" + StringUtil.toString(t));
					System.out.println("ContextListener 초기화중 오류 발생 ["+id+"]\n" + StringUtil.toString(t));
				}
			}

		}
		catch(Throwable t)
		{
			System.err.println("ContextListener 초기화중 오류 발생 \n" + StringUtil.toString(t));
			System.out.println("ContextListener 초기화중 오류 발생 \n" + StringUtil.toString(t));
		}
	}
	
	//=============================
	//
	//
	// IJexContextListener Handle
	//
	//=============================
	
	//----- IJexContextListener 추가 ------------------------------
	
	/**
	 * IJexContextListener 를 추가 합니다.
	 * 
	 * @param listener IJexContextListener
	 */
	protected void addJexContextListenerImpl(IJexContextListener listener)
	{
		// Vector accepts duplicates and nulls, so a listener added twice receives each event
		// twice.
		_listeners.add(listener);
	}
	
	/**
	 * IJexContextListener 를 추가 합니다.
	 * 
	 * @param listener IJexContextListener
	 */
	public static void addJexContextListener(IJexContextListener listener)
	{
		getInstance().addJexContextListenerImpl(listener);
	}
	
	// ----- IJexContextListener 제거 ----------------------------
	protected void removeJexContextListenerImpl(IJexContextListener listener)
	{
		if(listener == null)
		{
			return;
		}
		_listeners.remove(listener);
	}
	
	public static void removeJexContextListener(IJexContextListener listener)
	{
		getInstance().removeJexContextListenerImpl(listener);
	}
	
	//-------- IJexContextListener ---------------------------------
	
	/**
	 * IJexContextListener 컨텍스트 종료시 이벤트를 실행 합니다.
	 */
	protected static void eventContextDestroyed()
	{
		getInstance().eventContextDestroyedImpl();
	}
	
	/**
	 * IJexContextListener 컨텍스트 종료시 이벤트를 실행 합니다.
	 */
	protected void eventContextDestroyedImpl()
	{
		// The result is unused; the call only obtains the JexSystem singleton before any listener
		// runs.
		JexSystem.getInstance();

		// Destroy Listener
		IJexContextListener listeners[] = new IJexContextListener[_listeners.size()];
		_listeners.toArray(listeners);
		for(IJexContextListener listener: listeners)
		{
			if(listener !=  null)
			{
				try
				{
					listener.contextDestroyed();
				}
				catch(Exception e)
				{
					// Exceptions are dropped silently so every remaining listener still gets the
					// event; an Error is not caught and ends the loop.
					;
				}
			}
		}
		// 종료시 Temp Clear
		if(JexSystem.getTempPath().exists())
		{
			// Temp files are removed only after all listeners have run.
			FileUtil.delete(JexSystem.getTempPath());
		}
	}
	
	/**
	 * Context 시작 Event 를 발생 시킵니다.
	 */
	protected static void eventContextInitialized()
	{
		getInstance().eventContextInitializedImpl();
	}
	
	/**
	 * Context 시작 이벤트를 발생 시킵니다.
	 */
	protected void eventContextInitializedImpl()
	{
		JexSystem.getInstance();
		// Initialized Listener
		IJexContextListener listeners[] = new IJexContextListener[_listeners.size()];
		_listeners.toArray(listeners);
		for(IJexContextListener listener: listeners)
		{
			if(listener !=  null)
			{
				try
				{
					listener.contextInitialized();
				}
				catch(Exception e)
				{
					System.err.println("ContextListener contextInitialized 오류 발생 [" + listener.getClass().getName() + "]\n" + StringUtil.toString(e));
				}
			}
		}
	}

	//=============================
    //
    //
    //  instance
    //
    // 
    //=============================

	private Vector<IJexContextListener> _listeners = new Vector<IJexContextListener>();
	
	
}
