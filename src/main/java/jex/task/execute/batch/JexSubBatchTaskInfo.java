/*
 * Builds a sub-batch task description from an ID, class name and method name, handing null to the
 * parent for the second and third arguments.
 */
package jex.task.execute.batch;

import jex.sys.info.task.JexServiceTaskInfo;

/**
 * <pre>
 * 서브 배치 Task Info.
 * </pre> 
 */
public class JexSubBatchTaskInfo extends JexServiceTaskInfo 
{
	/**
	 * Any of the declared reflection exceptions can only come from the parent constructor, since
	 * this body does nothing but delegate.
	 */
	public JexSubBatchTaskInfo(String strID, String strClassName, String strMethodName) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException 
	{
		super(strID, null, null, strClassName, strMethodName);
	}
}
