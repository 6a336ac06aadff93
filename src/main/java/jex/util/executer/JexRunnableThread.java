/*
 * Worker thread that runs Runnable jobs from the executer's shared queue, with no IJexWorker. It
 * marks itself WAITING while blocked, so the executer counts it as idle. After an idle timeout it
 * exits unless it is a core thread, and on exit finalize() unregisters it from the executer.
 */
package jex.util.executer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jex.enums.JexState;

/**
 * <pre>
 * JEXCore 
 * jex.util.executer
 *   |_ JexRunnableThread.java
 * </pre>
 * <p>
 * 1. 패키지명 : jex.util.executer
 * </p>
 * <p>
 * 2. 파일명 : JexRunnableThread.java
 * </p>
 * <p>
 * 3. 주요기능 : 인자로 유입되는 Runnable 객체만 수행할 수 있도록 처리한다.
 * </p>
 */
public class JexRunnableThread extends JexWorkerThread
{
	protected JexRunnableThread( JexExecuter parent, Object firstJob, BlockingQueue<Object> queue, boolean bCore, long nTimeout )
	{
		super( parent, firstJob, queue, null, bCore, nTimeout );
		this.setName("JexRunnableThread");
	}
	
	
	protected void initiation(){}
	
	
	protected void process( Object firstJob )
	{
		final ReentrantLock runLock = this.getLock();
		Object obj = firstJob;
		
		try 
		{
			try 
			{
				// getJexWorker always throws here, so this call only raises an exception, which is
				// swallowed.
				this.getJexWorker().initiation();
			}
			catch ( Throwable t ) 
			{
			}
			
			this.setName( JexRunnableThread.class.getSimpleName() );			
			
			while ( !this.isInterrupted() && !this.isShutdown() )
			{
				try
				{
					if( obj == null )
					{
						obj = this.getQueue().poll();
						
						if ( obj == null )
						{
							this.setJexState( JexState.WAITING );
							obj = this.getQueue().poll( this.getTimeout(), TimeUnit.MILLISECONDS );	// 보내진 것이 있으면 전부 poll 하여 작업하고 없으면 지정된 시간만큼만 기다린다.
						}
					}
					
					// The run lock is held while a job runs, so interruptIfIdle's tryLock fails
					// and a busy thread is not interrupted.
					runLock.lock();
					
					this.setJexState( JexState.RUNNABLE );
					if ( obj != null )
					{
						if( obj instanceof Runnable )
						{
							this.setName( JexRunnableThread.class.getSimpleName() + "::" + obj.getClass().getSimpleName() );
							( (Runnable) obj ).run();
							this.setName( JexRunnableThread.class.getSimpleName() );
							obj = null;
						}
					}
					else
					{
						// After an empty wait, the thread keeps polling if jobs remain or the
						// executer is mid-add. Otherwise core threads wait again and others
						// return.
						if ( this.getQueue().size() > 0 || this.getParent().isProcessAdd() )
						{
							continue;
						}
						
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
				catch ( InterruptedException ie )
				{
					if ( LOG.isDebug() )
					{
						LOG.error( ie );
					}
					continue;
				}
				catch ( IllegalStateException ie )
				{
					if ( LOG.isDebug() )
					{
						LOG.error( ie );
					}
					// 실패한 Job 은 다시 수행하지 않는다.
					obj = null;
					continue;
				}
				catch ( Throwable t )
				{
					if ( LOG.isDebug() )
					{
						LOG.error( t );
					}
					// 실패한 Job 은 다시 수행하지 않는다.
					obj = null;
					continue;
				}
				finally
				{
					try
					{
						runLock.unlock();
					}
					catch ( Throwable t1 ) {} 
				}
			/* end while */
			}
		}
		finally
		{
			this.setJexState( JexState.TERMINATED );
			this.finalize();
		}
	}
	
	
	@Override
	public IJexWorker getJexWorker()
	{
		// The executer's create and destroy notifications catch this exception separately for each
		// listener.
		throw new RuntimeException();
	}
}
