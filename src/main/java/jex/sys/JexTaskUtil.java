/*
 * Dispatches service requests, runs BCS and CCS tasks inside the current JexContext, and builds
 * UUID strings. The performService overloads attach the context's log id when debug logging is on,
 * then hand the request to the IJexPerform chosen for the target. The JSON form wraps this by
 * converting JSON to JexData and back again. performBCS and performCCS look up task info by the
 * data's id, create the service object, invoke its method reflectively and require a JexData
 * result. Along the way they keep the call stack, interceptors and transaction logs in step, and
 * turn any failure into an error result instead of throwing.
 */
package jex.sys;

import java.util.HashMap;
import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexState;
import jex.enums.JexType;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.sys.info.task.JexBCSTaskInfo;
import jex.sys.info.task.JexCCSTaskInfo;
import jex.sys.perform.IJexPerform;
import jex.sys.perform.JexPerformManager;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.seq.JexSequence;
import jex.util.seq.JexSequenceManager;
import jex.util.seq.impl.JexMemorySeq;

public class JexTaskUtil {
	private final static String KEY_JEX_TASK = "task";
	private final static String KEY_JEX_TASK_DEFAULT = "default";
	private final static String KEY_JEX_UUID_SEQ = "UUID";
	
	private final static JexLogger LOG = JexLogFactory.getLogger("system", JexTaskUtil.class);
	private static JexTaskUtil _instance = new JexTaskUtil();
	
	/**
	 * Holds the sequence used by makeUUID; it is set once, by initiation, when _instance is
	 * created.
	 */
	private JexSequence _seqUuid = null;
	
	private JexTaskUtil(){
		initiation();
	}
	
	private void initiation(){
		try {
			// Any error while fetching a configured sequence is ignored, so the memory fallback
			// below still applies.
			if(JexSequenceManager.hasSeq(KEY_JEX_UUID_SEQ))
				_seqUuid = JexSequenceManager.getSeq(KEY_JEX_UUID_SEQ);
		} catch (Throwable e) {
		}
		
		// fall back to an in-memory sequence when none is configured
		if(_seqUuid == null)
			_seqUuid = new JexMemorySeq(KEY_JEX_UUID_SEQ, "memory", 6, -1, 1, null);
	}
	
	public static JexTaskUtil getInstance(){
		return _instance;
	}
	

	/**
	 * A null target leaves the choice of performer to JexPerformManager.
	 */
	public static Map<String, Object> performService(String id, Map<String, Object> map) {
		return performService(null, id, map);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> performService(String target, String id, Map<String, Object> data) {
		if (LOG.isDebug()) {
			String strLogId = null;
			if (JexContext.hasJexContext()){
				strLogId = JexContext.getJexContext().getUserLogUUId();
				if(strLogId != null) {
					// The log id goes into the map under "attribute". A new map is made when that
					// entry is absent, an existing Map gets the key added, and any other value is
					// left untouched.
					Object obj = data.get("attribute");
					if(obj == null) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(JexContext.KEY_LOG_ID, strLogId);
						data.put("attribute", map);
					}
					else if (obj instanceof Map) {
						Map<String, Object> map = (Map)obj;
						map.put(JexContext.KEY_LOG_ID, strLogId);
						data.put("attribute", map);
					}
				}
			}
		}

		IJexPerform perform = JexPerformManager.getJexPerform(target);
		Map<String, Object> result = null;
		result = perform.performService(id, data);
		return result;
	}

	public static JexData performService(JexData data) {
		return performService(null, data);
	}

	public static JexData performService(String target, JexData data) {
		IJexPerform perform = JexPerformManager.getJexPerform(target);

		if (LOG.isDebug()) {
			String strLogId = null;
			// The log id is stored as a JexData attribute only when getJexContext(false) yields a
			// context and that context has a log id.
			if (JexContext.getJexContext(false) != null){
				strLogId = JexContext.getJexContext().getLogUUId();
				if(strLogId != null) {
					data.setAttribute(JexContext.KEY_LOG_ID, strLogId);
				}
			}
		}
		return perform.performService(data);
	}
	
	public static String performServiceJSON(String json) {
		return performServiceJSON(null, json);
	}
	
	public static String performServiceJSON(String target, String json) {
		// The request id is taken from the JSON text, and the JSON fields are then copied into the
		// new input JexData before dispatch.
		JexData request = JexSystem.createJexData(JexDomainUtil.getJSON2Id(json), JexType.TYPE_SERVICE, JexType.IO_INPUT);
		JexDomainUtil.setJSON2JexData(request, json);
		JexData result = performService(target, request);
		return JexDomainUtil.toJSONString(result);
	}

	public static JexData performBCS(JexData data) {
		long lTime = System.currentTimeMillis();
		JexData result = null;
		JexBCSTaskInfo info = null;
		JexContext context = null;
		boolean bPushed = false;
		try {
			context = JexContext.getJexContext(false);

			if (JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeTrscStrLog("BCS", data);

			info = JexSystem.getBCSInfo(data.get_Id());
			Object subTask = info.createJexService();
			Object resultObj = null;
			// Without a context the task still runs, but no branch counter, call-stack entry or
			// interceptor callback is touched.
			if (context != null) {
				context.plusTrsBrNo();
				context.pushCallStackData(data);
				bPushed = true;
				if (context.getJexInterceptorChain() != null)
					context.getJexInterceptorChain().startBCS(info, data);
			}
			// The service method is called with the request as its only argument. A null or
			// non-JexData return becomes a JexRuntimeException, which the catch below handles.
			resultObj = info.getServiceMethod().invoke(subTask, data);

			if (!(resultObj instanceof JexData))
				throw new JexRuntimeException("JEXU4000002", String.valueOf(resultObj));

			result = (JexData) resultObj;
		}
		catch(Exception e) {
			if (LOG.isError())
				LOG.error("BCS 실행중 오류", e);
			// The error result is built from what JexErrorManager.getOriginalException returns for
			// e, and it is returned to the caller instead of the exception being rethrown.
			result = JexSystem.getClassManager().getJexErrorManager().makeBCSErrorResult(data, JexErrorManager.getOriginalException(e));
			if (context != null && context.getJexInterceptorChain() != null)
				context.getJexInterceptorChain().endBCS(info, data, e, result);
			
			return result;							
		}
		finally {
			// The finally block runs even after the catch returns, so the call stack is popped (when
			// this call pushed it) and the end log with elapsed time is written on both paths.
			if (context != null) {
				if (bPushed)
					context.popCallStackData();
				if (context.getJexInterceptorChain() != null)
					context.getJexInterceptorChain().endBCS(info, data, result);
			}
			if (JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeTrscEndLog("BCS", data, result, System.currentTimeMillis() - lTime);
		}
		return result;
	}

	public static JexData performCCS(JexData data) {
		long lTime = System.currentTimeMillis();
		JexData result = null;
		JexCCSTaskInfo info = null;
		JexContext context = null;
		try {
			// The data's state moves from INIT to RUNNABLE before the invoke, then to TERMINATED
			// on success or ERROR on any exception.
			data.set_JexState(JexState.INIT);
			context = JexContext.getJexContext(false);
			if (context != null) {
				context.plusTrsBrNo();
				// Unlike performBCS, the push comes before logging and the task lookup, so if the
				// lookup fails the finally block still pops this entry.
				context.pushCallStackData(data);
			}
			if (JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeTrscStrLog("CCS", data);

			info = JexSystem.getCCSInfo(data.get_Id());
			// The interceptors start once the task info is known, as for BCS.
			if (context != null && context.getJexInterceptorChain() != null)
				context.getJexInterceptorChain().startCCS(info, data);
			Object subTask = info.createJexService();
			Object resultObj = null;
			data.set_JexState(JexState.RUNNABLE);
			resultObj = info.getServiceMethod().invoke(subTask, data);

			if (!(resultObj instanceof JexData))
				throw new JexRuntimeException("JEXU4000002", String.valueOf(resultObj));

			result = (JexData) resultObj;
			data.set_JexState(JexState.TERMINATED);
		}
		catch(Exception e) {
			data.set_JexState(JexState.ERROR);
			if (LOG.isError())
				LOG.error("CCS 실행중 오류", e);
			// CCS failures use the same makeBCSErrorResult builder as BCS failures.
			result = JexSystem.getClassManager().getJexErrorManager().makeBCSErrorResult(data, JexErrorManager.getOriginalException(e));
			if (context != null && context.getJexInterceptorChain() != null)
				context.getJexInterceptorChain().endCCS(info, data, e, result);
			
			return result;			
		}
		finally {
			if (context != null) {
				context.popCallStackData();
				if (context.getJexInterceptorChain() != null)
					context.getJexInterceptorChain().endCCS(info, data, result);
			}
			if (JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeTrscEndLog("CCS", data, result, System.currentTimeMillis() - lTime);
		}
		return result;
	}


	/**
	 * Goes through getJexContext() and hands the data to that context for asynchronous execution.
	 */
	public static void performASyncBCS(JexData data) throws JexException {
		JexContext context = JexContext.getJexContext();
		context.executeASyncBCS(data);
	}
	
	public static void performSyncPoolBCS(JexData data) throws JexException {
		JexContext context = JexContext.getJexContext();
		context.executeSyncPoolBCS(data);
		
	}
	
	public static void performSubBatch(JexData data) throws JexException {
		JexContext context = JexContext.getJexContext(false);
		context.executeSubBatch(data);
	}
	
	
	/**
	 * The id is built by concatenating two DateTime strings, three system properties, the next
	 * formatted value from _seqUuid and a fourth property. With none of the properties set, the
	 * text after the time reads XX0000, followed by the sequence value and then DEVL.
	 */
	public static String makeUUID() {
		StringBuilder sb = new StringBuilder();
		sb.append(DateTime.getInstance().getDate("yyyymmdd"));
		sb.append(DateTime.getInstance().getDate("hh24miss"));
		sb.append(System.getProperty("DPTR_SYS_DV", "XX"));
		sb.append(System.getProperty("SYS_SEQ_NO", "00"));
		sb.append(System.getProperty("WAS_NO", "00"));
		sb.append(getInstance()._seqUuid.getSeqFormat());
		sb.append(System.getProperty("TSTCL_DV", "DEVL"));
		
		return sb.toString();
	}
}
