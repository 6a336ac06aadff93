package jex.matrix.listener;

import java.util.Map;

import jex.enums.JexState;
import jex.util.executer.JexExecuter;

/**
 * Listener class
 * 
 * Worker 가 data를 처리하기 위해서는 반드시 listener에 의해 call 되어야만 한다.
 * 
 *
 */
public abstract class JexMatrixListener implements Runnable
{
	// data 를 전달받아 호출될 WorkExecuter 객체
	private JexExecuter _executer = null;

	// listener 의 상태값
	private volatile JexState _state = JexState.NEW;

	// listener 가 동작할 thread
	private Thread _thread = null;

	// listener 의 id 값
	private String _strId = null;

	public JexMatrixListener()
	{
		_state = JexState.INIT;
		_thread = new Thread(this);
		_thread.setName("JexMatrixListener[" + getId() + "]");
	}

	/**
	 * listener 의 id 값을 설정한다.
	 * 
	 * @param id
	 *            listener id
	 */
	public void setId(String id)
	{
		_strId = id;
		_thread.setName("JexMatrixListener[" + getId() + "]");
	}

	/**
	 * listener 의 id 값을 반환한다.
	 * 
	 * @return 설정된 listener 의 id
	 */
	public String getId()
	{
		return _strId;
	}

	/**
	 * worker 를 실행시킬 JexExecuter 객체를 설정한다
	 * 
	 * @param exe
	 *            worker 를 실행시킬 JexExecuter
	 */
	public final void setJexExecuter(JexExecuter exe)
	{
		_executer = exe;
	}

	/**
	 * Worker를 동작시킨다.
	 * 
	 * @param obj
	 *            Worker에 전달할 데이터
	 */
	protected final void callWorker(Object obj)
	{
		_executer.execute(obj);
	}

	/**
	 * Listener 를 구동시킨다.
	 */
	public void startListener()
	{
		_thread.start();
	}

	/**
	 * Listener를 종료시킨다.
	 */
	public void stopListener()
	{
		_state = JexState.SHUTDOWN;
	}

	/**
	 * Listener 내 thread를 일시중지 시킨다.
	 */
	public void pauseListener()
	{
		_state = JexState.PAUSE;
	}

	/**
	 * 일시중지 상태로 멈춰있는 Listener를 다시 시작한다.
	 */
	public void resumeListener()
	{
		_state = JexState.RUNNABLE;
	}

	/**
	 * Listener의 현재 상태값을 반환한다.
	 * 
	 * @return Listener 의 현재 상태값
	 * 
	 * @see jex.enums.JexState
	 */
	public JexState getState()
	{
		return _state;
	}

	// 종료 상태가 될 때까지 data 를 대기하여 worker 에 전달한다.
	public final synchronized void run()
	{

		Object obj = null;
		try
		{
			while (_state != JexState.SHUTDOWN && _state != JexState.TERMINATED)
			{
				if (_state == JexState.PAUSE)
				{
					try
					{
						wait(1000L);
					}
					catch (Exception ex)
					{
					}
					continue;
				}

				obj = executeListen();
				if (obj != null)
				{
					callWorker(obj);
				}

				if (getSleepTime() > 0)
				{
					try
					{
						wait(getSleepTime());
					}
					catch (Exception ex)
					{
					}
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			_state = JexState.TERMINATED;
			destory();
		}

	}

	/**
	 * Listener 초기화 작업시 필요한 작업이 있을 경우 처리하는 method
	 * 
	 * @param config
	 * @return 초기화작업에 성공한 경우 true / 실패한 경우 false
	 */
	public abstract boolean initiation(Map<String, String> config);

	/**
	 * 대기중인 data 가 있는지 확인 후, worker에 전달한 객체를 반환해준다.
	 * 
	 * @return 대기중인 data의 객체, 아무 data 가 없을 경우 null을 반환한다.
	 * @throws Throwable
	 */
	public abstract Object executeListen() throws Throwable;

	/**
	 * 실행 후 다음 실행까지 SLEEP 상태로 기다려야 하는 시간을 반환한다.
	 * 
	 * @return SLEEP 시간 ( m/s 단위 )
	 */
	public abstract long getSleepTime();

	/**
	 * 내부에서 사용하는 자원과 관련된 모든 것을 release 한다.( 예 : socket )
	 */
	public abstract void destory();

	/**
	 * 수정된 config 데이터를 반영한다.
	 * 
	 * @param config
	 *            수정된 config 데이터 값
	 */
	public abstract void changeConfig(Map<String, String> config);
}
