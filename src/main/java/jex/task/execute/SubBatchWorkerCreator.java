/*
 * Factory that hands each new SubBatchWorker the same parent JexContext it was given when it was
 * constructed.
 */
package jex.task.execute;

import jex.JexContext;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

public class SubBatchWorkerCreator implements IJexWorkerCreator {
    JexContext _parentContext = null; 
    
    public SubBatchWorkerCreator(JexContext parentContext) {
        _parentContext = parentContext;
    }
    
    public IJexWorker createWorker() {
        return new SubBatchWorker(_parentContext);
    }
}
