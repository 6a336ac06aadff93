/*
 * Factory that gives an executor new async BCS workers, each bound to the parent context passed in
 * at construction.
 */
package jex.task.execute;

import jex.JexContext;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

public class ASycBCSWorkerCreator implements IJexWorkerCreator {

    /******************************
     * Variable Definition
     ******************************/

	//부모 jexContext 정보. 
	JexContext _parentContext = null;
	
	/******************************
     * Constructor Definition
     ******************************/
    public ASycBCSWorkerCreator(JexContext jexContext){
		_parentContext = jexContext;
    }
    
    /******************************
     * Method Definition
     ******************************/

    /**
     * <pre>
     * Worker를 생성해서 전달한다.
     * </pre>
     * @return
     */
    public IJexWorker createWorker() {
        // Each call builds a fresh worker that shares the parent context; that worker skips its
        // job unless the context is RUNNABLE when it processes.
        return new ASyncBCSWorker(_parentContext);
    }
}
