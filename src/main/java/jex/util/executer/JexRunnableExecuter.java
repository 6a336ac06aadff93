/*
 * Executer variant that runs Runnable jobs directly on JexRunnableThread threads. It is built with
 * a null worker creator, and its initiation override does nothing, because the base version would
 * dereference that null creator.
 */
package jex.util.executer;

public class JexRunnableExecuter extends JexExecuter
{
	public JexRunnableExecuter( int nCore, int nIncrement, int nMax, int nTimeout )
	{
		this( nCore, nIncrement, nMax, nTimeout, -1 );
	}
	

	public JexRunnableExecuter( int nCore, int nIncrement, int nMax, int nTimeout, int nMaxQueueSize )
	{
		super( (IJexWorkerCreator)null, nCore, nIncrement, nMax, nTimeout, nMaxQueueSize );
	}
	
	
	@Override
	protected boolean createWorkerThread( Object obj, int nCreate )
	{
		boolean bCreate = false;
		Object objFirstJbo = obj;
		
		for( int n = 0 ; n < nCreate ; n++ )
		{
			new JexRunnableThread( this
							   , (Runnable)objFirstJbo
							   , getQueue()
							   , ( getWorkerSize() < getCoreSize() )
							   , getTimeout() ).start();
			objFirstJbo = null;
				
			bCreate = true;
			if( getMaxSize() <= getWorkerSize() )
			{
				break;
			}
		}
		
		return bCreate;
	}
	
	
	// Creator 인자를 null 로 보내고 내부 Processing 처리기능들을 Override 해서 구현함..
	@Override
	protected void initiation() {}
	
	
	public void execute( Runnable r )
	{
		super.executeImpl( r );
	}
	
	
	@Deprecated
	@Override
	public void execute( Object obj )
	{
		// This reaches the base execute(Object), which calls executeImpl, not this method. A
		// non-Runnable argument fails the cast.
		super.execute( (Runnable)obj );
	}
	
	
	
}
