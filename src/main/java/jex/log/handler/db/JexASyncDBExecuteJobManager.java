/*
 * Acts as the executer's queue gate. eventAddJob returns the JexData to be queued, but when the
 * handler's queue already holds more than the limit and the record lacks the force flag, it writes
 * the record to a full-step file and returns null instead. eventShutdown drains whatever is still
 * queued into full-step files.
 */
package jex.log.handler.db;

import java.util.concurrent.BlockingQueue;

import jex.data.JexData;
import jex.util.executer.IJexExecuteJobManager;

/**
 * 
 * DB 로그 Job Manager
 * 
 */
public class JexASyncDBExecuteJobManager implements IJexExecuteJobManager {

	private JexASyncDBHandler _handler = null; 
	private int _nMaxQueueSize = -1; 
	public JexASyncDBExecuteJobManager(JexASyncDBHandler handler , int maxQueusize ) {
		this._nMaxQueueSize = maxQueusize;
		this._handler = handler; 
	}

	@Override
	public Object eventAddJob(Object obj) {
		if( !(obj instanceof JexData ))  return null; 
		JexData data = (JexData)obj;
		if( _handler.getQueueSize() > this._nMaxQueueSize )
		{
			if( data.getAttribute(JexASyncDBHandler.KEY_LOG_FORCE ) == null )
			{
				_handler.createFileLog(data, JexASyncDBHandler.KEY_LOG_STEP_FULL);
				return null; 
			}
		}
		// The flag only gets a reloaded record past the limit once; it is dropped before queuing.
		data.removeAttribute(JexASyncDBHandler.KEY_LOG_FORCE);
		return data;
	}

	@Override
	public void eventShutdown(BlockingQueue<Object> queue) {
		if( queue == null || queue.size() < 1 ) return ;
		Object obj = null ;
		while((obj =queue.poll())!= null ){
			if( obj instanceof JexData ){
				_handler.createFileLog((JexData)obj, JexASyncDBHandler.KEY_LOG_STEP_FULL);
			}
		}
	}

}
