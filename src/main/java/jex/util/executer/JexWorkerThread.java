package jex.util.executer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jex.JexContext;
import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * <p>
 * 1.패키지명 : jex.util.executer
 * </p>
 * <p>
 * 2.파일명 : JexWorkerThread.java
 * </p>
 * <p>
 * 3.주요기능 : JexExecuter 에 의해 생성 된 IJexWorker 구현체를 수행하기 위해 설계되었다.
 * 요청이 있는 Job 에 대한 처리는 구현체의 작업대로 처리되어진다.
 * Job 이 모두 완료되면 다음 작업이 대기상태가 될 때 까지 hold 된다.
 * idle (waiting) 타임아웃이 발생했을 경우, 아니면 관리자 인터럽트 (interrupt) 가 발생하면 스레드를 종료한다.
 * 논리적 종료 상태 값 (State) 를 가진다. 이 값은 물리적 상태의 값(isInterrupted)보다 우선한다.
 * </p>
 */
public class JexWorkerThread extends Thread
{
	protected static final JexLogger LOG = JexLogFactory.getLogger( "system", JexWorkerThread.class );
	
	/* 코어 스레드는 idle timeout 이 발생해도 종료되지 않기 때문에 해당 정보를 가지고 있어야 함. */
	private boolean _bCore;
	
	private BlockingQueue<Object> _queue;
	private IJexWorker _worker;
	private long _lTimeout = 0;
	
	/**
	 * Logical state, checked by the loop alongside isInterrupted; once SHUTDOWN or TERMINATED it
	 * cannot go back.
	 */
	private JexState _state = JexState.NEW;
	private ReentrantLock _lock = new ReentrantLock();
	private JexExecuter _parent = null;
	
	private Object _objFirstJob = null;
	
	
	protected JexWorkerThread( JexExecuter parent
							 , Object firstJob  
							 , BlockingQueue<Object> queue
							 , IJexWorker worker
							 , boolean bCore
							 , long lTimeout )
	{
		super( "JEXWorkerThread" );
		
		this._parent = parent;
		
		this._bCore = bCore;
		this._queue = queue;
		this._worker = worker;
		// At least 1 ms, so a zero or negative timeout does not turn the idle wait into a plain
		// poll.
		this._lTimeout = Math.max( lTimeout, 1 );
		
    	this._objFirstJob = firstJob;
		
		// queue, parent 가 없으면 NullPointerException 을 발생시킨다.
		this._queue.getClass();
		this._parent.getClass();
		
		// With a first job the thread starts RUNNABLE, otherwise NEW; neither counts as idle.
		if( firstJob != null )
		{
			this._state = JexState.RUNNABLE;
		}
		
		// Registers before start so the executer's worker count already includes this thread when
		// the next one is made.
		this._parent.eventCreate( this );
		
		initiation();
	}
	
	
	protected void initiation()
	{
		_worker.getClass();
	}
	
	
	protected ReentrantLock getLock()
	{
		return _lock;
	}
	
	
	public boolean isCoreThread()
	{
		return _bCore;
	}
	
	
	public void setCoreThread( boolean b )
	{
		this._bCore = b;
	}
	
	
	
	protected BlockingQueue<Object> getQueue()
	{
		return _queue;
	}
	
	public long getTimeout()
	{
		return _lTimeout;
	}
	
	public void setTimeout( long l )
	{
		this._lTimeout = l;
	}
	
	public IJexWorker getJexWorker()
	{
		return this._worker;
	}
	
	
	public JexState getJexState()
	{
		return this._state;
	}
	
	/* shutdown 이후에는 SHUTDOWN, TERMINATED 이외의 상태로 변경할 수 없다. */
	protected synchronized void setJexState( JexState state )
	{
		if( isShutdown() && state != JexState.SHUTDOWN && state != JexState.TERMINATED )
		{
			throw new IllegalStateException();
		}
		
		this._state = state;
	}
	
	
	@Override
	public void run()
	{
		// Cleared so the field does not keep the job after handoff.
		Object objPram = this._objFirstJob;
		this._objFirstJob = null;
		
		process( objPram );
	}
	
	
	protected void process( Object firstJob )
	{
		final ReentrantLock runLock = this.getLock();
		Object obj = firstJob;
		
		try 
		{
			try 
			{
				this.getJexWorker().initiation();
			}
			catch ( Throwable t ) 
			{
			}
			
			this.setName( new StringBuilder( JexWorkerThread.class.getSimpleName() ).append( "::" )
									  		     .append( this.getJexWorker().getClass().getSimpleName() ).toString() );
			
			
			while ( !this.isInterrupted() && !this.isShutdown() )
			{
				try
				{
					if( obj == null )
					{
						obj = this.getQueue().poll();
						
						if ( obj == null )
						{
							// Only here does the thread count as idle for the executer.
							this.setJexState( JexState.WAITING );
							obj = this.getQueue().poll( this.getTimeout(), TimeUnit.MILLISECONDS );	// 보내진 것이 있으면 전부 poll 하여 작업하고 없으면 지정된 시간만큼만 기다린다.
						}
						
						
					}
					
					// Held while the job runs, so interruptIfIdle cannot interrupt a job in
					// progress; the poll above runs unlocked and stays interruptible.
					runLock.lock();
					
					// If shutdown marked the thread during the poll, this throws
					// IllegalStateException; the handler returns the polled job to the queue and
					// the loop condition ends the thread.
					this.setJexState( JexState.RUNNABLE );
					
					if ( obj != null )
					{
						this.getJexWorker().process( obj );
						obj = null;
					}
					else
					{
						// No job arrived: keep looping while jobs are queued or an add is in
						// progress; otherwise core threads wait again and others end.
						if ( this.getQueue().size() > 0 || this.getParent().isProcessAdd() )
						{
							continue;
						}
						else
						{
							this.getJexWorker().processWhiteObject( isCoreThread() );
							
							if( this.isCoreThread() )
							{
								continue;
							}
							else
							{
								return;
							}
						}
					}
				}
				catch ( InterruptedException ie )
				{
					// 큐에 대기중에 데이터를 복원한다.
					if( obj != null )
					{
						// Throws: IllegalStateException - if this queue is full
						try
						{
							this.getQueue().add( obj );
						}
						catch (Throwable t)
						{
							
						}
					}
					// The throw clears the interrupt flag, so the loop ends only if the state was
					// set to SHUTDOWN.
					continue;
				}
				catch ( IllegalStateException ie )
				{
					if ( LOG.isDebug() )
					{
						LOG.error( ie );
					}
					
					if( obj != null && this.isShutdown() )
					{
						this.getQueue().add( obj );
					}
					
					try
					{
						this.getJexWorker().processWhiteObject( isCoreThread() );
					}
					catch ( Throwable t ) {}
					continue;
				}
				catch ( Throwable t )
				{
					if ( LOG.isDebug() )
					{
						LOG.error( t );
					}
					continue;
				}
				finally
				{
					// Cleared on every pass, so a job whose processing threw is not retried.
					obj = null;
					//lock 을 보유하지 않은 상태에서 unlock 하면 발생하는 예외는 무시한다.
					try	{ runLock.unlock(); 
						}catch ( Throwable t ) {} 
					
				}
			}
		}
		finally
		{
			this.setJexState( JexState.TERMINATED );
			
			try
			{
				//destroy...
				this.getJexWorker().destroy();
            }
            catch (Throwable t) {}
			
            //Close resources...
            this.finalize();
        }
	}
	
	
	@Override
	protected void finalize()
	{
		// May run twice, once at loop end and once from the collector; nulling _parent keeps
		// deregistration to one call.
		if ( null != this._parent )
		{
			try
			{
				this._parent.eventDestroy( this );
			}
			catch (Throwable t) {}
			
			this._parent = null;
		}
		
		closeJexContext();
	}
	
	
	protected JexExecuter getParent()
	{
		return this._parent;
	}
	
	
	protected void closeJexContext()
	{
		JexContext.closeJexContext();
	}
	
	
	public boolean isShutdown()
	{
		if( _state == JexState.SHUTDOWN || _state == JexState.TERMINATED )
		{
			return true;
		}
		return false;
	}
	
	
	void interruptIfIdle()
	{
		// Set even when busy, so a thread running a job finishes it and then leaves the loop.
		setJexState( JexState.SHUTDOWN );
        final ReentrantLock runLock = this.getLock();
        /* 작업중일때는 interrupt 되지 않고 작업 완료된 후 다음 루프 호출때 unlock 되었을 시점을 확인해서 정리작업을 수행한다. */
        
        if ( runLock.tryLock() )
        {
                try
                {
                	super.interrupt();
                }
                finally
                {
                    runLock.unlock();
                }
            
        }
	}
	
	
	/* 상태를 SHUTDOWN 으로 바꾸고 즉시 interrupt 한다. */
	@Override
	public void interrupt()
	{
		// The SHUTDOWN state makes the loop end even after a caught InterruptedException has
		// cleared the interrupt flag.
		setJexState( JexState.SHUTDOWN );
		super.interrupt();
	}	
}
