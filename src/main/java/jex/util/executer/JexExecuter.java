package jex.util.executer;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.locks.ReentrantLock;

import jex.enums.JexState;
import jex.sys.excepiton.JexExceptionManager;

/**
 * <p>
 * 1. 패키지명 : jex.util.executer
 * </p>
 * <p>
 * 2. 파일명 : JexExecuter.java
 * </p>
 * <p>
 * 3. 주요기능 : 요청하는 Job 수에 따라서 요청 작업을 실행하기 위한 <br>
 * &nbsp; Thread 생성과 소멸을 관리하고 실행 상태를 유지한다.
 * </p>
 */
public class JexExecuter
{
	/**
	 * Pool of worker threads that grows by the increment when no worker is idle, up to the
	 * maximum; threads beyond the core size end after an idle timeout.
	 */
	private Vector<IJexExecuterEventListener> _listeners = new Vector<IJexExecuterEventListener>();
	private BlockingQueue<Object> _queue = new LinkedBlockingQueue<Object>();
	private IJexWorkerCreator _creator = null;
	private IJexExecuteJobManager _jobManager = null;
	
	private List<JexWorkerThread> _listWorkers = new Vector<JexWorkerThread>();
	
	private int _nCore, _nIncrement, _nMax, _nTimeout;
	private JexState _state = JexState.NEW;
	
	/* Job 추가 처리 중이면 true. idle worker 는 이 값이 true 인 동안 종료하지 않는다. */
	private boolean _bProcessAdd = false;
	
	private ReentrantLock _lock = new ReentrantLock();
	
	
	//--------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------
	/**
	 * JexWorkerThread instant 전달 및 Class Name 과 Instant 를 생성하는 인자로 사용된다. 
	 * 
	 * @param cls JexWorkerThread 객체를 생성하기 위해 사용된다.
	 * @param nCore Default 생성하려는 Thread Pool Size 를 지정한다.
	 * @param nIncrement 부하시 Thread Pool Size 추가에 대한 Incrment size 를 지정한다. 
	 * @param nMax Thread Pool Size 에 대한 최대한계 size 를 지정한다.
	 * @param nTimeout Thread idle 대기시간 - JEXCore 약속된 규약에 따라 최소 1초이상으로 지정한다.
	 */
	public JexExecuter( Class<?> cls, int nCore, int nIncrement, int nMax, int nTimeout )
	{
		this( new JexExecuteDefaultCreator( cls ), nCore, nIncrement, nMax, nTimeout, -1 );
	}
	
	/**
	 * JexWorkerThread instant 전달 및 Class Name 과 Instant 를 생성하는 인자로 사용된다. 
	 * 
	 * @param cls JexWorkerThread 객체를 생성하기 위해 사용된다.
	 * @param nCore Default 생성하려는 Thread Pool Size 를 지정한다.
	 * @param nIncrement 부하시 Thread Pool Size 추가에 대한 Incrment size 를 지정한다. 
	 * @param nMax Thread Pool Size 에 대한 최대한계 size 를 지정한다.
	 * @param nTimeout Thread idle 대기시간 - JEXCore 약속된 규약에 따라 최소 1초이상으로 지정한다.
	 * @param nMaxQueueSize Job 데이터 큐사이즈를 지정한다. 이 값이 음수이면 Infinity 사용이 지정된다.
	 * <table>
	 *    <tr><td>0</td>  <td>   = New Object(new SynchronousQueue<Object>());</td></tr>
	 *    <tr><td>음수</td> <td> = New Object(new LinkedBlockingQueue<Object>());</td></tr>
	 *    <tr><td>양수</td> <td> = New Object(new LinkedBlockingQueue<Object>(nMaxQueueSize));</td></tr>
	 * </table>
	 */
	public JexExecuter( Class<?> cls, int nCore, int nIncrement, int nMax, int nTimeout, int nMaxQueueSize )
	{
		this( new JexExecuteDefaultCreator( cls ), nCore, nIncrement, nMax, nTimeout, nMaxQueueSize );
	}
	
	
	/**
	 * JexWorkerThread instant 전달을 위해 사용된다.
	 * 
	 * @param creator JexWorkerThread 이 생성/소멸 될 때  사용된다.
	 * @param nCore Default 생성하려는 Thread Pool Size 를 지정한다.
	 * @param nIncrement 부하시 Thread Pool Size 추가에 대한 Incrment size 를 지정한다. 
	 * @param nMax Thread Pool Size 에 대한 최대한계 size 를 지정한다.
	 * @param nTimeout Thread idle 대기시간 - JEXCore 약속된 규약에 따라 최소 1초이상으로 지정한다.
	 */
	public JexExecuter( IJexWorkerCreator creator, int nCore, int nIncrement, int nMax, int nTimeout )
	{
		this( creator, nCore, nIncrement, nMax, nTimeout, -1 );
	}
	
	/**
	 * JexWorkerThread instant 전달을 위해 사용된다.
	 * 
	 * @param creator JexWorkerThread 이 생성/소멸 될 때  사용된다.
	 * @param nCore Default 생성하려는 Thread Pool Size 를 지정한다.
	 * @param nIncrement 부하시 Thread Pool Size 추가에 대한 Incrment size 를 지정한다. 
	 * @param nMax Thread Pool Size 에 대한 최대한계 size 를 지정한다.
	 * @param nTimeout Thread idle 대기시간 - JEXCore 약속된 규약에 따라 최소 1초이상으로 지정한다.
	 * @param nMaxQueueSize Job 데이터 큐사이즈를 지정한다. 이 값이 음수이면 Infinity 사용이 지정된다.
	 * <table>
	 *    <tr><td>0</td>  <td>   = New Object(new SynchronousQueue<Object>());</td></tr>
	 *    <tr><td>음수</td> <td> = New Object(new LinkedBlockingQueue<Object>());</td></tr>
	 *    <tr><td>양수</td> <td> = New Object(new LinkedBlockingQueue<Object>(nMaxQueueSize));</td></tr>
	 * </table>
	 */
	public JexExecuter( IJexWorkerCreator creator, int nCore, int nIncrement, int nMax, int nTimeout, int nMaxQueueSize )
	{
		this._state = JexState.INIT;
		
		// Clamps the arguments: core at least 0, increment and max at least 1, timeout at least
		// 1000 ms, so a timeout of 500 becomes 1000. The setters below do not clamp.
		this._nCore 	 = Math.max( nCore, 0 );
		this._nIncrement = Math.max( nIncrement, 1 );
		this._nMax 		 = Math.max( nMax, 1 );
		this._nTimeout 	 = Math.max( nTimeout, 1000 );
		
		
		this._creator = creator;
		
		// 0 gives a SynchronousQueue, where put waits for a worker to take the job; a positive
		// size bounds the queue and put waits while it is full; a negative size leaves it
		// unbounded.
		if( nMaxQueueSize == 0 )
		{
			_queue = new SynchronousQueue<Object>();
		}
		else if( nMaxQueueSize < 0 )
		{
			_queue = new LinkedBlockingQueue<Object>();
		}
		else
		{
			_queue = new LinkedBlockingQueue<Object>( nMaxQueueSize );	
		}
		
		// Runs before the state becomes RUNNABLE, so execute is rejected until it returns.
		initiation();
		
		_state = JexState.RUNNABLE;
	}
	
	
	/**
	 * 생성자의 마지막에 호출된다. 하위 클래스에서 재정의하여 사용할 수 있다.
 	 */
	protected void initiation() 
    {
		// Fails with NullPointerException when no creator was given; subclasses that pass null
		// must override this.
		_creator.getClass();
	}
	
	/**
	 * 지정된 수량만큼 worker thread 를 생성하여 시작한다. 최대 Thread 수에 도달하면 생성을 멈춘다.
	 *  
	 * @param obj 첫번째로 생성되는 Thread 에 전달할 Job.
	 * @param nCreate 생성할 Thread 수.
	 * @return Thread 가 하나 이상 생성되면 true, 아니면 false 를 반환한다.  
	 * @see JexWorkerThread 참조
	 */
	protected boolean createWorkerThread( Object obj, int nCreate )
	{
		boolean bCreate = false;
		Object objFirstJbo = obj;
		
		for( int n = 0 ; n < nCreate ; n++ )
		{
			// Arguments are evaluated before the thread's constructor registers it, so the core
			// flag follows the count at each step: with core 2 and no workers, an increment of 3
			// gives two core threads and one non-core.
			new JexWorkerThread( this
							   , objFirstJbo
							   , getQueue()
							   , getJexWorkerCreater().createWorker()
							   , ( getWorkerSize() < getCoreSize() )
							   , getTimeout() ).start();
			// Only the first new thread gets the job; the rest start empty and poll the queue.
			objFirstJbo = null;
				
			bCreate = true;
			// Checked after each creation, so at least one thread is made per call; with max 5, 4
			// workers and increment 3, exactly one is added.
			if( getMaxSize() <= getWorkerSize() )
			{
				break;
			}
		}
		
		return bCreate;
	}
	
	
	/**
	 * Thread 가 생성 될 때 요구되는 IJexWorker 구현체를 생성하는 IJexWorkerCreator 객채 Instant 가 반환된다.
	 * 
	 * @see IJexWorkerCreator
	 */
	public IJexWorkerCreator getJexWorkerCreater()
	{
		return _creator;
	}
	
	
	/**
	 * 요청된 Job 을 실행한다. 유휴 Thread 가 없으면 Thread 를 추가 생성하고, <br>
	 * 그렇지 않으면 Job 을 큐에 적재한다.
	 * 
	 * @param obj 요청된 Job 을 지정한다.
	 */
	public void execute( Object obj )
	{
		this.executeImpl( obj );
	}
	
	protected void executeImpl( Object obj )
	{
		// After shutdown every new job is rejected.
		if( !isRunnable() )
		{
			throw JexExceptionManager.toJexRuntimeException( "JEXS3000006" );
		}
		
		IJexExecuteJobManager manager = _jobManager;
		Object objJob = obj;
		
		//JexExecuteJobManager 에 의해 적재하기 전 Job 을 관리한다.
		if( null != manager )
		{
			// The manager may replace the job or drop it by returning null.
			objJob = manager.eventAddJob( objJob );
			//JexExecuteJobManager 에서 null 을 반환하면 리턴한다.
			if( objJob == null )
			{
				return;
			}
		}
		
		try
		{
			// Set before taking the lock so idle workers that time out keep waiting instead of
			// ending while a job is on its way.
			_bProcessAdd = true;
			/* Thread 생성과 큐 적재를 동기화한다. */
			_lock.lock();
			
			// A job goes straight to a new thread only when no worker is idle and the pool is
			// below max; otherwise it is queued.
			if( getIdleWorkerSize() < 1 )
			{
				if( getMaxSize() > getWorkerSize() )
				{
					if( createWorkerThread( objJob, getIncrementSize() ) )
					{
						return;
					}
				}
			}
	
			try
			{
				// Put can block, on a full bounded queue or a SynchronousQueue with no taker, and
				// the lock stays held meanwhile, so other execute calls and shutdown wait too.
				getQueue().put( objJob );
			}
			catch ( InterruptedException e )
			{
				throw JexExceptionManager.toJexRuntimeException( e );
			}
			
			// If still nobody is idle after queueing, the pool grows with empty threads so the
			// queued job is picked up.
			if( getQueue().size() > 0 )
			{
				if( getIdleWorkerSize() < 1 )
				{
					if( getMaxSize() > getWorkerSize() )
					{
						createWorkerThread( null, getIncrementSize() );
					}
				}
			}
		}
		finally
		{
			_bProcessAdd = false;
			_lock.unlock();
		}
	}
	
	
	public boolean isProcessAdd()
	{
		return _bProcessAdd;
	}
	
	
	//--------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------
	// Worker count..
	/**
	 * Job 이 저장되어 있는 대기 큐 사이즈를 반환한다.
	 */
	public int getJobQueueSize()
	{
		return _queue.size();
	}
	
	
	/**
	 * 현재 생성 된 thread 들 중 가상 머신에 의해 시작 된 이후 아직 종료되지 않은 작업의 size 를 반환한다.
	 */
	public int getWorkerSize()
	{
		return _listWorkers.size();
	}
	
	
	/**
	 * 현재 생성된 thread 들 중 WAITING 상태가 아닌 것의 size 를 반환한다.
	 */
	public int getRunWorkerSize()
	{
		return getWorkerSize( JexState.WAITING, false );
	}
	
	
	/**
	 * 현재 생성된 thread 들 중 WAITING 상태인 것의 size 를 반환한다.
	 */
	public int getIdleWorkerSize()
	{
		// Workers are WAITING only inside their timed poll, so a busy thread or one just created
		// is never counted idle.
		return getWorkerSize( JexState.WAITING, true );
	}
	
	
	/**
	 * _work 집합중 인자값의 state 와 비교 조건에 해당된 JexWorker count 반환
	 * @param state 비교할 JexState 값
	 * @param bCompare true 면 비교조건 같을(==) 때, false 면 비교조건 다를(!=) 때 count 한다.
	 * @return 조건에 맞는 _work 들의 size 를 반환한다.
	 */
	public int getWorkerSize( final JexState state, final boolean bCompare )
	{
		int nResult = 0;
			
		try
		{
			
			// Counts over a snapshot so workers added or removed meanwhile cannot break the loop;
			// the result may already be stale when returned.
			final Object[] works = getWorks().toArray();
			
			if( works != null && works.length >= 1 )
			{
				for( final Object obj : works )
				{
					try
					{
						if( obj instanceof JexWorkerThread )
						{
							final JexWorkerThread worker = ( JexWorkerThread ) obj; 
							if( bCompare )
							{
								if( worker.getJexState() == state )
								{
									nResult += 1; 
								}
							}
							else
							{
								if( worker.getJexState() != state )
								{
									nResult += 1; 
								}
							}
						}
					}
					catch( Throwable t )
					{
					}
				}
			}
		}
		catch( Throwable t )
		{
			t.printStackTrace();
		}
		
		return nResult; 
	}
	
	
	
	//--------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------
	protected BlockingQueue<Object> getQueue()
	{
		return _queue;
	}
	
	public void setCoreSize( int n )
	{
		this._nCore = n;
	}
	
	public int getCoreSize()
	{
		return this._nCore;
	}
	
	
	public void setIncrementSize( int n )
	{
		this._nIncrement = n;
	}
	
	public int getIncrementSize()
	{
		return this._nIncrement;
	}
	
	
	public void setMaxSize( int n )
	{
		this._nMax = n;
	}
	
	public int getMaxSize()
	{
		return this._nMax;
	}
	
	
	public void setTimeout( int n )
	{
		this._nTimeout = n;
	}
	
	public int getTimeout()
	{
		return this._nTimeout;
	}
	
	
	//--------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------
	public JexState getState()
	{
		return _state;
	}
	
	
	public boolean isRunnable()
	{
		if( _state == JexState.RUNNABLE )
		{
			return true;
		}

		return false;
	}
	
	
	public boolean isShutdown()
	{
		if( _state == JexState.SHUTDOWN || _state == JexState.TERMINATED )
		{
			return true;
		}

		return false;
	}
	
	
	public boolean isTerminated()
	{
		if( _state == JexState.TERMINATED )
		{
			return true;
		}

		return false;
	}
	
	
	/**
	 * shutdown 상태로 전환하고 작업중이 아닌 worker 만 interrupt 한다.
	 * 이후 JobManager 에 남은 큐를 전달한다.
	 */
	public void shutdown()
	{
		final ReentrantLock mainLock = this._lock;
        mainLock.lock();
        try
        {
	
			//shutdown 상태로 전환
	        if( !isShutdown() )
	        {
	        	_state = JexState.SHUTDOWN;
	        }
	        
	        if( getWorkerSize() > 0 )
	        {
	        	try
	        	{
					final JexWorkerThread[] works = getWorks().toArray( new JexWorkerThread[ 0 ] );
					for( JexWorkerThread w : works )
					{
						// Every worker is marked SHUTDOWN, but only those not running a job are
						// interrupted; busy ones leave their loop after the current job.
						w.interruptIfIdle(); 
					}
				}
	        	catch( Exception e )
	        	{
					
				}
	        }
	
	    }
        finally
        {
        	IJexExecuteJobManager manager = _jobManager;
        	if( null != manager )
			{
        		try {
        			// Runs after the interrupts and still under the lock, so the manager sees what
        			// is left in the queue; its exceptions are ignored.
        			manager.eventShutdown( getQueue() );
				}
        		catch (Throwable e) {}
			}
        	mainLock.unlock();
    	}
	}
	
	
	public List<JexWorkerThread> getWorks()
	{
		return _listWorkers;
	}
	
	
	/**
	 * shutdown 상태로 전환하고 모든 worker 를 즉시 interrupt 한다.
	 * 이후 JobManager 에 남은 큐를 전달한다.
	 */
	public void shutdownNow()
	{
		final ReentrantLock mainLock = this._lock;
        mainLock.lock();
        try
        {
	        if( !isShutdown() )
	        {
	        	_state = JexState.SHUTDOWN;
	        }
	        
	        if( getWorkerSize() > 0 )
	        {
	        	try
	        	{
					final JexWorkerThread[] works = getWorks().toArray( new JexWorkerThread[ 0 ] );
					for( JexWorkerThread w : works )
					{
						// Interrupts every worker, including one in the middle of a job.
						w.interrupt(); 
					}
				}
	        	catch( Exception e )
	        	{
					
				}
	        }
	    }
        finally
        {
        	IJexExecuteJobManager manager = _jobManager;
			if( null != manager )
			{
				try {
					manager.eventShutdown( getQueue() );
				}
				catch (Throwable e) {}
			}
        	
        	mainLock.unlock();
    	}
	}
	
	
	/* 이벤트 담당... */
	protected void eventCreate( JexWorkerThread worker )
	{
    	// Called from the worker's constructor before it starts, so the count includes threads not
    	// yet running.
    	getWorks().add( worker );
    	
    	// Listeners are copied first so adding or removing one during a callback does not disturb
    	// the loop; listener exceptions are ignored.
    	IJexExecuterEventListener[] listeners = new IJexExecuterEventListener[ _listeners.size() ];
    	_listeners.toArray( listeners );
		
		for ( IJexExecuterEventListener listener : listeners )
		{
			if( listener != null )
			{
				try 
				{
					listener.createJexWorker( worker.getJexWorker() );
				}
				catch ( Exception e )
				{
					
				}
			}
		}
	}
	
	
	protected void eventDestroy( JexWorkerThread worker )
	{
		getWorks().remove( worker );
		
    	IJexExecuterEventListener[] listeners = new IJexExecuterEventListener[ _listeners.size() ];
    	_listeners.toArray( listeners );
		
		for ( IJexExecuterEventListener listener : listeners )
		{
			if( listener != null )
			{
				try 
				{
					listener.destroyJexWorker( worker.getJexWorker() );
				}
				catch ( Exception e )
				{
					
				}
			}
		}		
		
		// The last worker to leave after shutdown moves the pool to TERMINATED; if no worker
		// existed at shutdown, the state stays SHUTDOWN.
		if( isShutdown() )
		{
			if( getWorks().size() < 1 )
			{
				_state = JexState.TERMINATED;
			}
		}
	}
	
	
	public void setJobManager( IJexExecuteJobManager obj)
	{
		this._jobManager = obj;
	}
	
	
	public IJexExecuteJobManager getJobManager()
	{
		return _jobManager;
	}
	
	public void addListener( IJexExecuterEventListener listener )
	{
		_listeners.add( listener );
		if( _listeners.size() < 1 )
		{
			return;
		}
	}

	public void removeListener( IJexExecuterEventListener listener )
	{
		if( _listeners.size() < 1 )
		{
			return;
		}
		
		_listeners.remove( listener );
	}
}
