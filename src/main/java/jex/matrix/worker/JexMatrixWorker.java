/*
 * Abstract base for workers that track a lifecycle state and can register themselves in a shared
 * list, while subclasses supply the work and config hooks. process sets RUNNABLE, runs
 * processWork, prints any Throwable instead of rethrowing it, closes a Closeable work object, and
 * then sets WAITING. destroy sets TERMINATED, takes the worker out of the list and then calls
 * destroyWork.
 */
package jex.matrix.worker;

import java.io.Closeable;
import java.util.List;
import java.util.Map;

import jex.enums.JexState;
import jex.util.executer.IJexWorker;

public abstract class JexMatrixWorker implements IJexWorker {
	private JexState    _state    = JexState.NEW;
	private List<JexMatrixWorker> _workList = null;
	private String _strId = null;
	
	public JexMatrixWorker() {
		super();
		this.setState(JexState.NEW);
	}
	
	public void setId(String id) {
		_strId = id;
	}
	
	public String getId() {
		return _strId;
	}
	
	/**
	 * The list is held by reference, so removal in destroy affects whatever list was passed in;
	 * null registers nothing.
	 */
	public final void setWorkList(List<JexMatrixWorker> list) {
		_workList = list;
		if(_workList != null) {
			_workList.add(this);
		}
	}
	
	public JexState getState() {
		return _state;
	}
	
	protected void setState(JexState state) {
		_state = state;
	}
	
	/**
	 *  WorkProcess 작업을 수행한다. 
	 */
	public final void process(Object obj) {
		try {
			this.setState(JexState.RUNNABLE);
			this.processWork(obj);
		} catch(Throwable e) {
			e.printStackTrace();
		} finally {
			if(obj instanceof Closeable) {				
				try {
					((Closeable)obj).close();
				} catch (Exception e) {
				}
			}
		}
		
		this.setState(JexState.WAITING);
	}
	
	public final void initiation() {
		this.setState(JexState.INIT);
	}
	
	public final void destroy() {
		this.setState(JexState.TERMINATED);
		
		if(_workList != null) {
			_workList.remove(this);
		}
		this.destroyWork();
	}

	public abstract void destroyWork(); 
	
	public abstract boolean initiation(Map<String, String> config);
	
	public abstract void changeConfig(Map<String, String> config);

	public abstract void processWork(Object work) throws Throwable;
}
