package jex.matrix;

import java.util.Iterator;
import java.util.Vector;

import jex.matrix.listener.JexMatrixListener;
import jex.util.executer.JexExecuter;

/**
 * 
 * 각각의 작업 정보를 정의한다,<br><br>
 * 
 * ex) xml 설정예(statice하게 runner가 하나뿐일때때)<br/>
 * &lt;?xml version="1.0" encoding="euc-kr"?&gt;<br>
 * &lt;jex&gt;<br>
 *  	&emsp;&lt;matrix&gt;<br>
 *			&emsp; &emsp; &lt;works&gt;<br>
 *	&nbsp;&emsp; &emsp; &emsp; &lt;default name="admin sample" creator=""&gt;<br>
 *	&emsp;&emsp; &emsp; &emsp;&lt;runner name="" creator=""&gt;<br> 
 *	&emsp;&emsp; &emsp; &emsp;&emsp;&lt;attributes&gt;<br>
 * &emsp;&emsp;&emsp;&nbsp;&nbsp; 상세정보...<br>
 *	&emsp;&emsp; &emsp; &emsp;&emsp;&lt;/attributes&gt;<br>	
 *	&emsp;&emsp; &emsp; &emsp; &lt;/runner&gt;<br>	
 *	&nbsp;&emsp; &emsp; &emsp; &emsp;&lt;/default&gt;<br>	
 *	&emsp;&emsp; &emsp; &lt;/works&gt;<br>	
 *  	&emsp; &lt;/matrix&gt;<br>		
 * &lt;/jex&gt;
 * 
 * <br><br>
 * 
 * 작업 실행을 위한 thread pool (executer) 생성 정보와, listener 생성에 대한 정보를 가진다, 
 */
public class JexWorksInfo {

	/**
	 * 작업 key/id
	 */
	private String _strId = null;
	
	/**
	 * 작업 이름
	 */
	private String _strName = null;
			
	/**
	 * Listener 목록<br>
	 * 정의된 Listener 및  실행된 Listener class의 정보를 가짐
	 */
	private Vector<JexMatrixListener> _listers = null;
	
	/**
	 * 서비스 대기 queue를 가지는 thread executer 정보
	 */
	private JexExecuter _executer = null;
	
	private JexMatrixCreator _creator;
	
	/**
	 * 기본 생성자
	 * @param strId 작업 key/id
	 * @param strName 작업 이름
	 * @param creator 작업 Creator
	 * @param executer 작업 Executer
	 */
	JexWorksInfo(String strId, String strName, JexMatrixCreator creator, JexExecuter executer)
	{
		_strId = strId;
		_strName = strName;
		_executer = executer;
		// This keeps the creator's own Vector rather than a copy, so stop() clearing it also
		// empties the creator's listener list.
		_listers = creator.getListeners();
		_creator = creator;
		
		// The creator is registered as the executer's event listener so that it receives the
		// worker create and destroy callbacks.
		_executer.addListener(_creator);
	}
	
	/**
	 * 작업 KEY/ID 정보를 위애
	 * @return String : 작업 KEY/ID 
	 */
	public String getId()
	{
		return _strId;
	}
	
	/**
	 * 작업 이름 
	 * @return String 작업 이름
	 */
	public String getName()
	{
		return _strName;
	}
	
	/**
	 * 작업을 생성하고 관리하는 Creator class 반환
	 * @return JexMatrixCreator 
	 */
	public JexMatrixCreator getJexMatrixCreator()
	{
		return _creator;
	}
	
	/**
	 * 이 작업에 의해서 실행중인 Executer
	 * @return JexExecuter
	 */
	public JexExecuter getJexExecuter()
	{
		return _executer;
	}
	
	/**
	 * 이 작업에 의해서 실행중인 listener들에 대한 Iterator
	 * @return Iterator
	 */
	public Iterator<JexMatrixListener> getJexListeners()
	{
		return _listers.iterator();
	}
	
	/**
	 * 이 작업에 의해서 실행중인 특정 listener
	 * @param number
	 * @return JexMatrixListener
	 */
	public JexMatrixListener getJexListener(int number)
	{
		return _listers.get(number);
	}

	/**
	 * 각 listener에 executer를 설정하고 listener를 시작한다.<br>
	 */
	public void start()
	{
		//1) 작업간 listener가 존재하는 경우 정점을 실행한다.
		JexMatrixListener listener = null;
		
		Iterator<JexMatrixListener> ite = getJexListeners();
		while(ite.hasNext())
		{
			listener = ite.next();
			
			if(listener == null)
				continue;
			
			// The executer must be set before startListener, because the listener submits its jobs
			// to it.
			listener.setJexExecuter(getJexExecuter());
			listener.startListener();
		}
	}

	/**
	 * 생성된 listener에 대하여 종료 명령 전달 및 section 처리 완료된 job이 존재 할 경우
	 * 완료 처리 시도를 최대 60번(60초) 시도 후 작업중인 세션에 대하여도 강제 종료 수행<br>
	 */
	public synchronized void stop()
	{
		//listener 종료
		if(_listers != null)
		{
			Iterator<JexMatrixListener> ite = getJexListeners();
				
			while(ite.hasNext())
			{
				JexMatrixListener runner = ite.next();
				
				if(runner != null)
					runner.stopListener();
			}
		}
		
		//queue에 남은 job 처리 대기
		int nCount = 0;
		
		try {
			// Waits up to 60 polls of about 1s each for the queue to drain, then shuts down
			// anyway; jobs still queued at that point are left to shutdown().
			while(getJexExecuter().getJobQueueSize() > 0)
			{
				if(nCount >= 60)
					break;
				
				nCount++;
				
				try {
					// stop() holds the monitor, and nothing here calls notify, so each wait just
					// runs out its timeout.
					this.wait(999);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}finally {
			if(getJexExecuter() != null)
				getJexExecuter().shutdown();
			
			if(_listers != null)
			{
				_listers.clear();
				// Once stop() has run, getJexListeners and getJexListener throw a
				// NullPointerException; pause and resume check for null first.
				_listers = null;
			}
			
			if(_executer != null)
			{
				_executer = null;
			}
		}
	}
	
	/**
	 * 강제 종료. 현재는 수행하는 작업이 없다.<br>
	 */
	public void forceStop()
	{
	}
	/**
	 * 실행중인 Listener들을 중지 시킨다.<br>
	 */
	public void pause()
	{
		if(_listers != null)
		{
			Iterator<JexMatrixListener> ite = getJexListeners();
			while(ite.hasNext())
			{
				JexMatrixListener runner = ite.next();
				
				if(runner != null)
					runner.pauseListener();
			}	
		}	
	}
	
	/**
	 * 실행중인 Listener들을 중지 상태에서 재개 시킨다.<br>
	 */
	public void resume()
	{
		if(_listers != null)
		{
			Iterator<JexMatrixListener> ite = getJexListeners();
			while(ite.hasNext())
			{
				JexMatrixListener runner = ite.next();
				
				if(runner != null)
					runner.resumeListener();
			}
		}
	}
}
