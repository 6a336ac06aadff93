/*
 * Contract for an object exposing a task's id, name, state, total, success and error row counts,
 * and a stop request.
 */
package jex.task;

import jex.enums.JexState;

/**
 * <pre>
 * 
 * Batch Task 의  Total/Success/Error 건수 및 상태에 대한 getter/setter 역할.
 * </pre>
 *
 */
public interface IJexTaskMonitor {

    /******************************
     * Method  Definition
     ******************************/

    public abstract String getId();
    
    public abstract String getName();
    
    
	public abstract void setState(JexState jexState);
	public abstract JexState getState();
	
	
    public abstract void setTotalCount(int count);

    public abstract void setErrorCount(int count);

    public abstract void setSuccessCount(int count);

    public abstract int getTotalCount();

    public abstract int getErrorCount();

    /**
     * Callers that increment this count treat a negative value as unset and restart the count at
     * 1.
     */
    public abstract int getSuccessCount();

    /**
     * True makes a batch task report stopped even when no global stop flag is set.
     */
    public abstract boolean isStopTask();
}
