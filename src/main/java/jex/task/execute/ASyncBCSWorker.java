package jex.task.execute;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexState;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.sys.info.service.JexServiceInfo;
import jex.util.executer.IJexWorker;

public class ASyncBCSWorker implements IJexWorker {

    /******************************
     * Attribute Definition
     ******************************/
	private JexContext _parentContext = null;
 
	/******************************
     * Constructor Definition
     ******************************/

    public ASyncBCSWorker(JexContext jexContext){
		_parentContext = jexContext;
    }

    /******************************
     * Method Definition
     ******************************/
	
    /**
     * <pre>
     * Worker를 초기화한다.
     * </pre>
     */
    public void initiation() {
        // Do Nothing.
    }

    /**
     * <pre>
     * Executer가 Handling 하게되는 객체를 transaction 종료 처리한다.
     * </pre>
     * @param isInterruptedWhite
     */
    public void processWhiteObject(boolean isInterruptedWhite) {
        // Do Nothing.
    }

    /**
     * <pre>
     * Worker가 자원을 해제하게 된다.
     * </pre>
     */
    public void destroy() {
        // Do Nothing.
    }

    /**
     * <pre>
     * Worker가 Executer의 자원을 사용해서 작업을 수행한다.
     * 부모 Context 가 RUNNABLE 상태일 때만 BCS 를 수행한다.
     * </pre>
     * @param obj
     * @throws Throwable
     */
    public void process(Object obj) throws Throwable {
        
    	// Items that arrive with no parent, or after the parent has left RUNNABLE, are dropped
    	// silently. Nothing is run or reported for them.
    	if (_parentContext == null || _parentContext.getContextState() != JexState.RUNNABLE) {
            return; 
        }
        
        // The queued object must be JexData; anything else fails this cast.
        JexData jexData = (JexData) obj;
        JexServiceInfo jexServiceInfo = _parentContext.getJexServiceInfo();

        JexContext jexContext = null;
        try {
            // Each item gets its own child context, built from the parent's service info. The
            // child is linked to the parent and given its own resource manager before the BCS
            // runs.
            jexContext = JexContext.getJexContext(jexServiceInfo, jexData);
            jexContext.setParentContext(_parentContext);
            jexContext.setJexResourceManager(JexSystem.getClassManager().createJexResouceManager(jexServiceInfo, jexData));
            jexContext.loadTrasactionAttribute(jexData);
            JexTaskUtil.performBCS(jexData);

        } finally {
            // The child context is closed even when the BCS fails. An exception from close is
            // ignored, so a BCS error still propagates.
            if (jexContext != null) {
                try {
                    jexContext.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
