/*
 * Worker that runs one sub-batch job for each JexData item under a parent context. process admits
 * an item only while the parent context exists and is RUNNABLE. performBatch then looks up the
 * sub-batch task info by the item's id and tags the data with a fresh UUID and the parent's UUID.
 * It moves the info through INIT, RUNNABLE, SHUTDOWN and TERMINATED, invokes the task inside a new
 * context, and writes a start and an end log line. Failures are caught and logged rather than
 * rethrown.
 */
package jex.task.execute;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexErrorManager;
import jex.sys.JexTaskUtil;
import jex.task.execute.batch.JexSubBatchServiceInfo;
import jex.task.execute.batch.JexSubBatchTaskInfo;
import jex.task.execute.batch.JexSubBatchTaskInfoManager;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;
import jex.util.executer.IJexWorker;

public class SubBatchWorker implements IJexWorker {

	private static final JexLogger LOG = JexLogFactory.getLogger(SubBatchWorker.class);
	
    /**
     * Checked again for every item, so once the parent context leaves RUNNABLE, later items are no
     * longer run.
     */
    private JexContext _parentContext = null;

    public SubBatchWorker(JexContext parent) {
        _parentContext = parent;
    }
    

    public void destroy() { }
    
    public void initiation() { }
    
    public void processWhiteObject(boolean coreWorker) { }

    public void process(Object obj) throws Throwable {
        // A skipped item only produces error log lines; the caller sees a normal return with no
        // exception.
        if (_parentContext == null || _parentContext.getContextState() != JexState.RUNNABLE || !(obj instanceof JexData)) {
            if (LOG.isError()) {
                LOG.error("실행 제외 !!");
                LOG.error("parentContext :: " + _parentContext);
                LOG.error("parentContext.getContextState() :: " + (_parentContext == null ? null : _parentContext.getContextState()));
                LOG.error("(obj instanceof JexData) :: " + (obj instanceof JexData) + "::" + obj);
            }
            return ;
        }
        this.performBatch((JexData)obj);
    }
    
    protected void performBatch(JexData data) {
    	LOG.error("하위배치 작업 시작1");
    	
        JexData dataResult = null;
        JexContext context = null;
        JexSubBatchServiceInfo serviceInfo = null;
        long lTime = 0L;
        String strUUID = JexTaskUtil.makeUUID();
        
        LOG.error("하위배치 작업 시작2");
        
        JexSubBatchTaskInfo info = this.getSubBatchTaskInfo(data.get_Id());
        
        LOG.error("하위배치 작업 시작3");
        
        // An id with no registered task info ends the call quietly: no state is changed and no
        // start or end line is logged.
        if (info == null) {
            return ;
        }
        
        LOG.error("하위배치 작업 시작4");
        
        info.setJexState(JexState.INIT);
        
        Throwable tt = null;
        try {
            // _UUID_ is the same value written into both log lines for this run; _BIZ_UUID_ ties
            // the run to the parent context.
            data.setAttribute("_UUID_", strUUID);
            data.setAttribute("_BIZ_UUID_", _parentContext.getUUId());
            info.setJexState(JexState.RUNNABLE);
            serviceInfo = new JexSubBatchServiceInfo(info);
            // The start line is written before the context is created, and lTime is still 0, which
            // a start line ignores.
            this.makeLog(serviceInfo, null, true, strUUID, null, lTime);
            context = JexContext.getJexContext(serviceInfo, data);
            // Timing starts only after the context exists, so the end line's elapsed time covers
            // invokeTask and the wait on sub-contexts.
            lTime = System.currentTimeMillis();
            
            LOG.error("하위배치 실행전");
            
            dataResult = info.invokeTask(data);
            
            LOG.error("하위배치 실행완료");
            
        } catch (Throwable e) {
        	tt = e;
        	
        	if(LOG.isDebug()){
            	LOG.debug(" 롤백 대상여부 :: " + JexErrorManager.checkTransactionRollback(e));
            }
        	
        	// The throwable is kept in tt for the end log and is not rethrown, so the worker
        	// returns normally after a failed task.
        	JexErrorManager.checkRunTransactionRollback(e);
        	
        	if(LOG.isError()) {
        		LOG.error("[" + info.getId() + "] BATCH 수행중 오류", e);
        	}
        	
        } finally {
            if (context != null) {
                // Sub-contexts opened by the task are waited for before the info is marked
                // terminated and the end line is written.
                context.waitRunSubContext(0);
            }
            // Both states are set in turn, so the info always ends in TERMINATED, whether the task
            // succeeded or failed.
            info.setJexState(JexState.SHUTDOWN);
            info.setJexState(JexState.TERMINATED);
            // If the context was never created, lTime is still 0 and the logged time is 0.
            this.makeLog(serviceInfo, dataResult, false, strUUID, tt, lTime == 0L ? 0L : System.currentTimeMillis() - lTime);
            if (context != null) {
                // Errors from close are swallowed so the finally block always completes.
                try {
                    context.close();
                } catch (Exception e) {}
                context = null;
            }
        }
    }
    
    /**
     * Builds one info line from the time, run uuid, task id and name. A start line ends with
     * [START]; an end line adds [END], the elapsed ms, and then either the exception text or the
     * result's error code with the info's total, success and error counts, e.g. [END][1500
     * ms]ERROR_CODE[]TOTAL[10]SUCCESS[10]ERROR[0].
     */
    private void makeLog(JexSubBatchServiceInfo info, JexData data, boolean startLog, String uuid, Throwable tt, long time) {
        // When info logging is off, no line is built, so each call costs only this check.
        if (!(LOG.isInfo())) {
            return ;
        }
        StringBuilder sbLog = new StringBuilder();
        sbLog.append("[").append(DateTime.getInstance().getDate("YYYY/MM/DD HH24:MI:SS:MS")).append("]").append("[").append(uuid).append("]").append("[").append(info.getId()).append("]").append("[").append(info.getName()).append("]");
        if (startLog) {
            sbLog.append("[START]");
        } else {
            sbLog.append("[END]").append("[").append(time).append(" ms]");
            if (tt != null) {
                sbLog.append("Exception [").append(StringUtil.toString(tt)).append("]");
            } else {
                sbLog.append("ERROR_CODE[").append(StringUtil.null2void(JexDomainUtil.getErrorCode(data))).append("]").append("TOTAL[").append(info.getTotalCount()).append("]").append("SUCCESS[").append(info.getSuccessCount()).append("]").append("ERROR[").append(info.getErrorCount()).append("]");
            }
        }
        LOG.info(sbLog.toString());
    }
    
    /**
     * Subclasses may override this lookup; by default it delegates to JexSubBatchTaskInfoManager.
     */
    protected JexSubBatchTaskInfo getSubBatchTaskInfo(String id) {
        return JexSubBatchTaskInfoManager.getSubBatchTaskInfo(id);
    }
    
}
