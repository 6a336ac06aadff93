/*
 * Runs a service request locally in the calling thread and turns any failure into an error result
 * instead of throwing. performService takes the service info from the active JexContext or looks
 * it up by the data's id, and rejects services that are disabled or outside their service time.
 * performServiceImpl then decrypts input when encryption applies, checks required items, and
 * either hands the data to the async task util or calls the service through
 * performSyncServiceImpl, re-encrypting the result. The sync path copies request attributes into
 * the thread's context, pushes the data on the call stack and wraps the call with interceptors and
 * system logs, undoing these in its finally block.
 */
package jex.sys.perform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.JexContext;
import jex.data.JexData;
import jex.data.item.JexDataItem;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.sys.JexASyncTaskUtil;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.sys.info.service.JexServiceInfo;
import jex.task.AbstractAsyncTask;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;

/**
 * JexTask를 수행하는 모든 처리가 이 클래스로 부터 진입이 된다.
 *
 */
public class JexLocalPerfrom extends JexAbstractPerform {

    private final static JexLogger LOG = JexLogFactory.getLogger("system", JexTaskUtil.class);

    /**
     * Id assigned by the perform manager from the config key, or "default" for the fallback
     * instance.
     */
    private String _strId = null;

    public String getId() {
        return _strId;
    }

    public void setId(String id) {
        _strId = id;
    }

    /**
     * Local execution uses no adapter: the getter returns null and setAdapter discards its
     * argument.
     */
    public String getAdapter() {
        return null;
    }

    public void setAdapter(String id) {

    }

    /**
     * Uses the lookup with the false flag, which can yield null, so nothing is copied back when no
     * context exists.
     */
    private void unloadContextData(JexData result) {
        JexContext context = JexContext.getJexContext(false);
        if (context != null) {
            context.setTransactionAttribute(result);
        }
    }

    /**
     * Copies every request attribute with a non-null key and non-null value into the context,
     * except keys starting with "_" such as "_ASYNC_TASK_", which stay internal to the request.
     */
    private void loadContextData(JexData data) {
        @SuppressWarnings("unchecked")
        Iterator<String> ite = data.getAttributes();
        // No null check here because the only caller has already obtained or created the context
        // for this request.
        JexContext context = JexContext.getJexContext();
        if (ite != null) {
            String strKey = null;
            Object objValue = null;
            while (ite.hasNext()) {
                strKey = ite.next();
                if (strKey == null || strKey.startsWith("_")) {
                    continue;
                }
                objValue = data.getAttribute(strKey);
                if (objValue != null) {
                    context.setAttribute(strKey, objValue);
                }
            }
        }

        /*
         * Transaction에 존재하는 정보에 대해서 모두 JexData에 Load처리한다.
         */
        context.loadTrasactionAttribute(data);
    }

    /**
     * Never throws: the disabled-service and service-time exceptions below, and anything from
     * performServiceImpl, all end in makeErrorResult built from the request data.
     */
    public JexData performService(JexData data) {
        JexServiceInfo info = null;

        try {
            JexContext context = JexContext.getJexContext(false);
            // A nested call inside a running service reuses that service's info only when both its
            // info and data are set; otherwise the info is found by the request's id.
            if (context != null && context.getJexServiceInfo() != null && context.getJexServiceData() != null) {
                info = context.getJexServiceInfo();
            } else {
                info = JexSystem.getServiceInfo(data.get_Id());
            }

            // A custom disabled message is forced as the user-facing message; without one only the
            // code JEXS3000006 is raised.
            if (info.isSvcUseYn() == false) {
                if (info.getSvcUseErrorMsg() == null) {
                    throw new JexException("JEXS3000006");
                } else {
                    JexException je = new JexException("JEXS3000006", info.getSvcUseErrorMsg());
                    je.forceUserMessage();
                    throw je;
                }
            } else if (info.getServiceTimeInfo() != null && !info.getServiceTimeInfo().isValidServiceTime()) {
                if (info.getServiceTimeInfo().getTimeErrorMessage() != null) {
                    JexException je = new JexException("JEXS3000000", info.getServiceTimeInfo().getTimeErrorMessage());
                    je.forceUserMessage();
                    throw je;
                }

                throw new JexException("JEXS3000000");
            }

            return performServiceImpl(info, data);
        } catch (Throwable t) {
            // The original cause is unwrapped first, so business exceptions are not logged as
            // errors but still produce an error result.
            if (LOG.isError()) {
                Throwable tt = JexErrorManager.getOriginalException(t);
                if (!(tt instanceof IJexExceptionInfo && ((IJexExceptionInfo) tt).isBIZException())) {
                    LOG.error(tt);
                }
            }
            return JexSystem.getClassManager().getJexErrorManager().makeErrorResult(data, t);
        }
    }

    private JexData performServiceImpl(JexServiceInfo info, JexData data) {
        // A missing or unparseable "_ASYNC_TASK_" attribute counts as false.
        boolean bASync = JexUtil.toBoolean(data.getAttribute("_ASYNC_TASK_"), false);

        // A fresh service object is created for every call.
        Object subTask = info.getTaskInfo().createJexService();

        boolean bIsEncryptData = false;
        String strEncryptId = null;
        // Decrypts only when this perform has encryption on and the data itself is marked
        // encrypted; the id is kept so the result is encrypted with the same id later.
        if (isEncrypt() && isEncryptJexData(data)) {
            strEncryptId = getEncryptId(data);
            if (LOG.isDebug()) {
                LOG.debug(new StringBuilder("ENC:").append(JexDomainUtil.toJSONString(data)).toString());
                data = decryptJexData(strEncryptId, data);
                LOG.debug(new StringBuilder("DEC:").append(JexDomainUtil.toJSONString(data)).toString());
            } else {
                data = decryptJexData(strEncryptId, data);
            }

            bIsEncryptData = true;
        }

        // Runs after decryption so required items are tested on plain values; a missing one throws
        // with the item id, which performService turns into an error result.
        if (JexSystem.isCheckRequired()) {
            JexDataItem[] dataItems = data.get_JexDataItems();
            if (dataItems != null) {
                for (JexDataItem item : dataItems) {
                    if (item.isRequired() && JexDomainUtil.getValue(data, item) == null) {
                        throw new JexRuntimeException("JEXU3000006", item.getId());
                    }
                }
            }
        }

        // An AbstractAsyncTask called without the "_ASYNC_TASK_" flag is handed off and the caller
        // gets an empty, unencrypted JexData; once the flag is true the task runs synchronously
        // below like any other service.
        if (subTask instanceof AbstractAsyncTask && bASync == false) {
            return performASyncServiceImpl(info, subTask, data);
        } else {
            JexData result = performSyncServiceImpl(info, subTask, data);

            if (bIsEncryptData) {
                if (LOG.isDebug()) {
                    LOG.debug(new StringBuilder("DEC:").append(JexDomainUtil.toJSONString(result)).toString());
                    result = encryptJexData(strEncryptId, result);
                    LOG.debug(new StringBuilder("ENC:").append(JexDomainUtil.toJSONString(result)).toString());
                } else {
                    result = encryptJexData(strEncryptId, result);
                }
            }

            return result;
        }
    }

    private JexData performASyncServiceImpl(JexServiceInfo info, Object task, JexData data) {
        JexASyncTaskUtil.performASyncService(data);

        // The returned placeholder is a new JexData of the same class name as the request.
        return JexSystem.createJexData(data.getClass().getName());
    }

    private JexData performSyncServiceImpl(JexServiceInfo info, Object task, JexData data) {
        JexData result = null;
        // Start time for the end log, which divides elapsed nanoseconds by 1,000,000 with integer
        // division, so 2,500,000 ns is logged as 2 ms.
        long lTime = System.nanoTime();

        boolean bASync = JexUtil.toBoolean(data.getAttribute("_ASYNC_TASK_"), false);

        Throwable tt = null;

        JexContext context = null;
        boolean bPushed = false;
        try {
            context = JexContext.getJexContext(false);

            // Reuses the current context for a nested call; otherwise a context bound to this
            // service info and data is obtained.
            if (context != null && context.getJexServiceInfo() != null && context.getJexServiceData() != null) {
                context = JexContext.getJexContext();
            } else {
                context = JexContext.getJexContext(info, data);

            }

            // Both lock checks fail with JEXS3000009 before anything is pushed, so bPushed stays
            // false and finally does not pop.
            if (!context.hasContainerConCurrentUserLock()) {
                throw new JexRuntimeException("JEXS3000009");
            }

            if (!context.hasServiceConCurrentUserLock()) {
                throw new JexRuntimeException("JEXS3000009");
            }

            loadContextData(data);

            // bPushed records the push so finally pops only what this call pushed.
            context.pushCallStackData(data);
            bPushed = true;

            if (JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain() != null) {
                JexContext.getJexContext().getJexInterceptorChain().startService(info, data);
            }

            if (JexSystemLoggerManager.isEnable()) {
                JexSystemLoggerManager.makeServiceStrLog((bASync ? "ASVC" : "SVC"), info, data);
            }

            // Exceptions raised by the service reach the catch below and are unwrapped by
            // getOriginalException before logging.
            result = (JexData) info.getTaskInfo().getServiceMethod().invoke(task, data);

            // Blocks up to the context's maximum async run time for sub contexts started by the
            // service before returning.
            context.waitRunSubContext(context.getMaxASyncBCSRunTime());

            return result;
        } catch (Throwable e) {
            tt = JexErrorManager.getOriginalException(e);

            if (LOG.isError() && !(tt instanceof IJexExceptionInfo && ((IJexExceptionInfo) tt).isBIZException())) {
                LOG.error(tt);
            }

            result = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(data, e);

            return result;
        } finally {
            // The end log receives the unwrapped throwable on failure or the result on success,
            // with the elapsed milliseconds.
            if (JexSystemLoggerManager.isEnable()) {
                if (tt != null) {
                    JexSystemLoggerManager.makeServiceEndLog((bASync ? "ASVC" : "SVC"), info, tt, (System.nanoTime() - lTime) / 1000000);
                } else {
                    JexSystemLoggerManager.makeServiceEndLog((bASync ? "ASVC" : "SVC"), info, result, (System.nanoTime() - lTime) / 1000000);
                }
            }

            if (bPushed) {
                context.popCallStackData();
            }

            // Interceptors see the final result, which is the error result when the call failed.
            if (JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain() != null) {
                JexContext.getJexContext().getJexInterceptorChain().endService(info, data, result);
            }

            // Result attributes are written back to the context after the pop; an auto-closing
            // context is then closed, and a close failure is swallowed so it cannot replace the
            // result.
            unloadContextData(result);
            if (context != null) {
                if (context.isAutoClose()) {
                    try {
                        context.close();
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    /**
     * Kept only as an alias of performService.
     */
    @Deprecated
    public JexData performTask(JexData data) {

        return performService(data);
    }

    /**
     * Builds a request from the map for the given id, runs it, and copies the result's fields into
     * a new map; result attributes other than "version", "_resource_" and "_reverse_class_" with
     * non-null values go under the "attribute" key, which is added only when at least one exists.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> performService(String id, Map<String, Object> map) {

        JexServiceInfo serviceInfo = JexSystem.getServiceInfo(id);
        JexData request = JexSystem.createJexData(serviceInfo);

        JexDomainUtil.setJSON2JexData(request, map);
        JexData result = performService(request);

        Map<String, Object> resultMap = new ConcurrentHashMap<>();

        JexDomainUtil.setJexData2Map(resultMap, result);

        @SuppressWarnings("rawtypes")
        Iterator ite = result.getAttributes();
        if (ite != null) {

            Map<String, Object> attribute = new HashMap<String, Object>();

            while (ite.hasNext()) {

                String strKey = (String) ite.next();

                if ("version".equals(strKey)
                        || "_resource_".equals(strKey)
                        || "_reverse_class_".equals(strKey)) {
                    continue;
                } else {

                    Object objValue = result.getAttribute(strKey);

                    if (objValue == null) {
                        continue;
                    }

                    attribute.put(strKey, objValue);
                }

            }

            if (attribute.size() > 0) {
                resultMap.put("attribute", attribute);
            }
        }

        return resultMap;
    }

    /**
     * Local execution has no connection: the timeout is ignored and reported as 0, close does
     * nothing, and the connection is always reported as available.
     */
    @Override
    public void setSoTimeout(int n) {

    }

    @Override
    public int getSoTimeout() {

        return 0;
    }

    @Override
    public void close() {

    }

    @Override
    public boolean isConnection() {

        return true;
    }

    @Override
    public boolean checkConnection() {

        return true;
    }
}
