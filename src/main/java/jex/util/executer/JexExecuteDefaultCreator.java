package jex.util.executer;

import jex.sys.excepiton.JexExceptionManager;

/**
 * <pre>
 * JEXCore 
 * jex.util.executer
 *   |_ JexExecuteDefaultCreator.java
 * </pre>
 * 
 * <p>
 * 1. 패키지명 : jex.util.executer
 * </p>
 * <p>
 * 2. 파일명 : JexExecuteDefaultCreator.java
 * </p>
 * <p>
 * 3. 주요기능 : IJexWorkerCreator 의 기본구현체.
 * </p>
 */
public class JexExecuteDefaultCreator implements IJexWorkerCreator
{
	Class<?> _class = null;
	
	
	/* Create an object that is used to perform logical operations. */
	public JexExecuteDefaultCreator( Class<?> cls )
	{
		this._class = cls;
		
		/* IJexWorker 인스턴스 생성 가능 여부 확인용 */
		try
		{
			// Builds one instance up front so a class that lacks an accessible no-argument
			// constructor or is not an IJexWorker fails here, not on the first job.
			IJexWorker wrk = (IJexWorker) this._class.newInstance();
			wrk.getClass();
		}
		catch( Throwable t )
		{
			throw JexExceptionManager.toJexRuntimeException( t );
		}
	}
	
	
	public IJexWorker createWorker()
	{
		try
		{
			return (IJexWorker) this._class.newInstance();
		}
		catch( Throwable t )
		{
			throw JexExceptionManager.toJexRuntimeException( t );
		}
	}
}
