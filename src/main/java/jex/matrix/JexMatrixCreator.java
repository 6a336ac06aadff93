package jex.matrix;

import java.util.Map;
import java.util.Vector;

import jex.matrix.listener.JexMatrixListener;
import jex.matrix.worker.JexMatrixWorker;
import jex.util.executer.IJexExecuterEventListener;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

/**
 * 작업자를 생성하기 위한 creator class.<br>
 * Configure(xml) 정의의 creator tag 대각 되는 class 구현을 하여야 한다.<br><br>
 * 
 * 정의된 작업 xml의 파라미터  및 listener 정의는 아래 예제 참조.<br><br>
 * 예) xml<br><code>
 *  &lt;?xml version="1.0" encoding="euc-kr"?&gt;<br>
 *  &lt;jex&gt;<br>
 *  &emsp;&lt;matrix&gt;<br>
 *  <br>
 *  &emsp;&emsp;&lt;works&gt;<br>
 *  &emsp;&emsp;&emsp;&lt;testPool creator="jex.util.process.util.JexProcessListenerCreator"&gt;<br>
 *  &emsp;&emsp;&emsp;&emsp;&lt;core&gt;5&lt;/core&gt;<br>
 *  &emsp;&emsp;&emsp;&emsp;&lt;increment&gt;1&lt;/increment&gt;<br>
 *  &emsp;&emsp;&emsp;&emsp;&lt;max&gt;20&lt;/max&gt;<br>			
 *  &emsp;&emsp;&emsp;&lt;/testPool&gt;<br>			
 * &emsp;&emsp;&lt;/works&gt;&emsp;&emsp;<br>		
 * <br>
 * &emsp;&emsp;&lt;listener&gt;<br>
 * &emsp;&emsp;&emsp;&lt;socket&gt;<br>
 * &emsp;&emsp;&emsp;&emsp;&lt;number&gt;6001&lt;/number&gt;<br>
 * &emsp;&emsp;&emsp;&emsp;&lt;thread&gt;15&lt;/thread&gt;<br>
 * &emsp;&emsp;&emsp;&lt;/socket&gt;<br>
 * &emsp;&emsp;&lt;/listener&gt;
 * <br>
 * &emsp;&emsp;&lt;administer&gt;<br>
 * &emsp;&emsp;&emsp;&lt;port&gt;6000&lt;/port&gt;<br>
 * &emsp;&emsp;&lt;/administer&gt;
 * <br>
 * </code>
 * <br>
 * source는 {@link jex.matrix.JexMatrix}을 참고할 것
 * <ul>
 * 	<li>
 * 		Configuration(xml) 구조.<br><br>
 * 		/jex/matrix/works/<workname>/creator<br>
 * 		AND attribute(xml)<br>
 * 		/jex/matrix/works/<workname>/atributes(key, value) 묶음<br> 
 * 		----->생성된 Creator의 initiation(Map) 인자로 전달 
 * 		<br><br>
 * 	</li>
 * 	<li>
 * 		Configuration(xml) 구조.<br><br>
 * 		/jex/matrix/works/<workname>/core(int)	: default 1 <br>
 * 		/jex/matrix/works/<workname>/increment(int)	: default 1 <br>
 * 		/jex/matrix/works/<workname>/max(int)	: default 2<br>
 * 		------>상기는 thread-pool 운영에 대한 설정임.<br>
 * 		<br><br>
 * 		core : 초기 thread 생성수<br> 
 * 		increment : 작업량에 따라서 생성하게될 thread의 증가 수<br> 
 * 		max	: 최대 thread 생성 수<br>. 
 * 		설정되지 않은 경우의 default 설정은 core = 1, increment = 1, max = 2<br>  
 * 		<br>
 * 	</li>
 * 	<li>
 * 		Configuration(xml) 구조.<br><br>
 * 		/jex/matrix/works/<workname>/timeout(int)	: default 1000 <br>
 * 		-----> 실행중인 executer에 작업자가 존재하지 않을 경우 기다려야 하는 시간<br>
 * 		       해당 시간내에 작업자가 새롭게 할당 되었을 경우 다시 loop 처리 하여야 하는 시간<br>  
 * 		<br><br>
 * 	</li>
 * <ul>
 * 
 * @see jex.util.executer.IJexWorkerCreator
 */
public abstract class JexMatrixCreator implements IJexWorkerCreator, IJexExecuterEventListener
{
	/**
	 * Creator/작업에 대한 ID(KEY)
	 */
	private String _strId = null;
	
	/**
	 * 마지막 설정 정보.
	 */
	private Map<String, String> _lastConfig = null;
	
	/**
	 * 작업자 목록
	 */
	private Vector<JexMatrixWorker> _workers = new Vector<JexMatrixWorker>();
	
	/**
	 * Creator 작업 KEY/ID를 설정한다. configuration 정보의 작업 KEY/ID 가 정의되는 것.
	 * @param strId String
	 */
	public void setId(String strId)
	{
		_strId = strId;
	}
	
	/**
	 * Creator 작업 KEY/ID를 반환한다. configuration 정보의 작업 KEY/ID 가 정의되는 것. 
	 * @return String
	 */
	public String getId()
	{
		return _strId;
	}
	
	/**
	 * 작업자 객체가 생성되었을 때 호출된다.<br>
	 * 마지막 설정 정보로 초기화(initiation)한 후 작업자list에 추가한다. 
	 */
	@Override
	public synchronized void createJexWorker(IJexWorker worker) 
	{
		// A worker that is not a JexMatrixWorker is ignored, and so is any worker created before
		// initiation() has stored a config. Those workers are never tracked and never receive
		// changeConfig.
		if((worker instanceof JexMatrixWorker) && getLastConfig() != null)
		{
			((JexMatrixWorker)worker).initiation(getLastConfig());
			_workers.add((JexMatrixWorker)worker);
		}
	}

	/**
	 * 작업자 객체를 제거한다. 작업자list에서 제거한다.
	 */
	@Override
	public void destroyJexWorker(IJexWorker worker) 
	{
		// Vector.remove is synchronized, but the size check and the remove are two separate steps;
		// the size check only skips the call when the list is empty.
		if(_workers.size() > 0)
		{
			_workers.remove(worker);
		}
	}
	
	/**
	 * 설정 정보를 저장하고 listener들을 초기화한다.<br><br>
	 * @param config 설정 정보
	 * @return 항상 true
	 */
	public boolean initiation(Map<String, String> config)
	{
		// This must run before the executer creates workers, because createJexWorker depends on
		// the stored config.
		_lastConfig = config;
		
		if(getListeners().size() > 0)
		{
			JexMatrixListener listener = null;
			
			// Iterates over an array snapshot, so listeners added or removed during the loop do
			// not break iteration.
			for(JexMatrixListener worker : getListeners().toArray(new JexMatrixListener[getListeners().size()]))
			{
				listener = worker;
				
				if(listener == null)
					continue;
				
				try {
					// A listener that fails is silently skipped, so initiation always reports true
					// even when a listener failed.
					listener.initiation(config);
				} catch (Exception ignore) {
				}
			}
			return true;
		}
		
		return true;
	}
	
	/**
	 * listener 및 작업자들의 설정들을 변경한다.<br><br>
	 * @param config 변경할 설정 정보
	 */
	public synchronized void changeConfig(Map<String, String> config)
	{
		// Workers created from now on get the new config through getLastConfig; the existing ones
		// are updated below.
		_lastConfig = config;
		
		if(getListeners().size() > 0)
		{
			JexMatrixListener listener = null;
			
			for(JexMatrixListener worker: getListeners().toArray(new JexMatrixListener[getListeners().size()]))
			{
				listener = worker;
				
				if(listener == null)
					continue;
				
				try {
					 listener.changeConfig(config);
				} catch (Exception ignore) {
				}
			}
		}
		
		if(_workers.size() > 0)
		{
			JexMatrixWorker worker = null;
			
			// Uses an array snapshot for the same reason as above; the per-item exceptions are
			// swallowed so that one bad worker does not block the others.
			for(JexMatrixWorker temp : _workers.toArray(new JexMatrixWorker[_workers.size()]))
			{
				worker = temp;
			
				if(worker == null)
					continue;
			
				try {
					worker.changeConfig(config);
				} catch (Exception ignore) {
				}
			}
		}
	}
	
	/**
	 * 마지막 configuration 정보를 얻는다.<br>
	 * @return Map<String, String> : configuration
	 */
	public Map<String, String> getLastConfig()
	{
		return _lastConfig;
	}
	
	/**
	 * 작업자 객체를 생성한다.<br>
	 * 생성한 작업자 객체 리턴 
	 *  
	 * @return  JexMatrixWorker 생성된 작업자 객체
	 */
	public abstract JexMatrixWorker createWorker();

	/**
	 * 해당 작업 생성자에 대한 Listener List를 반환한다.<br><br>
	 * 
	 * @return Vector<JexMatrixListener>
	 */
	public abstract Vector<JexMatrixListener> getListeners();
}
