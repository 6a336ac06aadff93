/*
 * Logs the data that passes through a JEX run: the framework calls it at the start and end of
 * services, BCS and CCS tasks, IMO messages and IDO queries. init reads a string map once to set
 * an on/off flag per kind, pick a logger per kind, enable MD5 hashing and build a list of item ids
 * to mask, and every hook afterwards reads only those settings. Task and IMO payloads are rendered
 * by a JexRunInterceptorForRealLoggerParser created fresh for each call. IDO hooks build their own
 * text: the SQL with dynamic fragments spliced in, a table of bound parameters with masked values,
 * and on completion a result count or throwable. Each block carries the UUID of the current
 * JexContext, and init must run before any hook because the loggers and the mask list stay null
 * until it does.
 */
package jex.sys.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.ido.JexDynamicIDOData;
import jex.data.ido.JexIDOInputData;
import jex.data.imo.JexIMOData;
import jex.data.item.JexDataItem;
import jex.data.item.JexIDODataItem;
import jex.enums.JexIDOType;
import jex.enums.JexRunType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexBCSTaskInfo;
import jex.sys.info.task.JexCCSTaskInfo;
import jex.sys.interceptor.IJexInterceptor;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.crypto.JexMessageDigest;

public class JexRunInterceptorForRealLogger implements IJexInterceptor
{
    /**
     * Keys read from the config map in init; the *Log keys switch a kind of logging on or off, and
     * the *Logger keys name the logger to use for that kind.
     */
    private final static String KEY_IMO_DATA_LOG_SIMPLE = "imoLogSimple";
    private final static String KEY_IMO_DATA_LOG = "imoLog";
    private final static String KEY_IMO_DUMP_LOG = "imoDumpLog";
    private final static String KEY_SVC_LOGGER = "svcLogger";
    private final static String KEY_BCS_LOGGER = "bcsLogger";
    private final static String KEY_CCS_LOGGER = "ccsLogger";
    private final static String KEY_IMO_LOGGER = "imoLogger";
    private final static String KEY_IDO_LOGGER = "idoLogger";
    private final static String KEY_IDO_LOG = "idoLog";
    private final static String KEY_BCS_LOG = "bcsLog";
    private final static String KEY_CCS_LOG = "ccsLog";
    private final static String KEY_SVC_LOG = "svcLog";

    /**
     * md5 switches masked values from asterisks to an MD5 hash, and maskList is a comma-separated
     * list of item ids to mask.
     */
    private final static String KEY_MD5 = "md5";
    private final static String KEY_MASK_LIST = "maskList";

    /**
     * Stays null until init runs with a non-null config; after that it is never null, though it
     * may be empty.
     */
    private List<String> _listMask = null; // Mask 처리 목록.
    private JexLogger LOG_SVC = null; // Logger.
    private JexLogger LOG_BCS = null; // Logger. 
    private JexLogger LOG_CCS = null; // Logger. 
    private JexLogger LOG_IMO = null; // Logger.
    private JexLogger LOG_IDO = null; // Logger.

    /**
     * The defaults below apply when a key is missing or init gets a null map; by default IMO
     * simple, IMO data and IDO logging are on, and dump, BCS, CCS and service logging are off.
     */
    private boolean _bIMOSimpleDataLog = true; // DataLog 사용 여부.
    private boolean _bIMODataLog = true; // DataLog 사용 여부.
    private boolean _bIMODumpLog = false; // DumpLog 사용 여부.
    private boolean _bIDODataLog = true; // DataLog 사용 여부.
    private boolean _bBCSDataLog = false; // DataLog 사용 여부.
    private boolean _bCCSDataLog = false; // DataLog 사용 여부.
    private boolean _bSVCDataLog = false; // DataLog 사용 여부.

    private boolean _bMD5ENC = false; // MD5변환 사용 여부

    public JexRunInterceptorForRealLogger()
    {
    }

    /**
     * Called once with the interceptor's settings. Each flag keeps its current value when its key
     * is absent.
     */
    public void init(Map<String, String> config)
    {
        System.out.println("JexRunInterceptorForRealLogger::" + config);
        if (config != null)
        {
            // When imoLogSimple is absent it takes the IMO data-log flag's value at this point,
            // which is read before the next line applies imoLog.
            _bIMOSimpleDataLog = JexUtil.toBoolean(config.get(KEY_IMO_DATA_LOG_SIMPLE), _bIMODataLog);
            _bIMODataLog = JexUtil.toBoolean(config.get(KEY_IMO_DATA_LOG), _bIMODataLog);
            _bIMODumpLog = JexUtil.toBoolean(config.get(KEY_IMO_DUMP_LOG), _bIMODumpLog);
            _bIDODataLog = JexUtil.toBoolean(config.get(KEY_IDO_LOG), _bIDODataLog);
            _bBCSDataLog = JexUtil.toBoolean(config.get(KEY_BCS_LOG), _bBCSDataLog);
            _bCCSDataLog = JexUtil.toBoolean(config.get(KEY_CCS_LOG), _bCCSDataLog);
            _bSVCDataLog = JexUtil.toBoolean(config.get(KEY_SVC_LOG), _bSVCDataLog);

            _bMD5ENC = JexUtil.toBoolean(config.get(KEY_MD5), _bMD5ENC);

            // A blank logger name falls back to the logger for this class, so kinds with no
            // configured name share one logger.
            if (StringUtil.isBlank(config.get(KEY_SVC_LOGGER)))
                LOG_SVC = JexLogFactory.getLogger(JexRunInterceptorForRealLogger.class);
            else
                LOG_SVC = JexLogFactory.getLogger(config.get(KEY_SVC_LOGGER), JexRunInterceptorForRealLogger.class);

            if (StringUtil.isBlank(config.get(KEY_BCS_LOGGER)))
                LOG_BCS = JexLogFactory.getLogger(JexRunInterceptorForRealLogger.class);
            else
                LOG_BCS = JexLogFactory.getLogger(config.get(KEY_BCS_LOGGER), JexRunInterceptorForRealLogger.class);

            if (StringUtil.isBlank(config.get(KEY_CCS_LOGGER)))
                LOG_CCS = JexLogFactory.getLogger(JexRunInterceptorForRealLogger.class);
            else
                LOG_CCS = JexLogFactory.getLogger(config.get(KEY_CCS_LOGGER), JexRunInterceptorForRealLogger.class);

            if (StringUtil.isBlank(config.get(KEY_IMO_LOGGER)))
                LOG_IMO = JexLogFactory.getLogger(JexRunInterceptorForRealLogger.class);
            else
                LOG_IMO = JexLogFactory.getLogger(config.get(KEY_IMO_LOGGER), JexRunInterceptorForRealLogger.class);

            if (StringUtil.isBlank(config.get(KEY_IDO_LOGGER)))
                LOG_IDO = JexLogFactory.getLogger(JexRunInterceptorForRealLogger.class);
            else
                LOG_IDO = JexLogFactory.getLogger(config.get(KEY_IDO_LOGGER), JexRunInterceptorForRealLogger.class);

            String strMaskList = config.get(KEY_MASK_LIST);

            if (!StringUtil.isBlank(strMaskList))
            {
                // Example: "acctNo,,pin " splits to "acctNo", "" and "pin "; the blank entry is
                // skipped and the rest are trimmed, giving [acctNo, pin].
                String[] straTmp = strMaskList.split(",");
                _listMask = new ArrayList<String>(straTmp.length);

                for (String s : straTmp)
                {
                    if (!StringUtil.isBlank(s))
                    {
                        _listMask.add(s.trim());
                    }
                }
            }
            else
            {
                _listMask = new ArrayList<String>(0);
            }
        }

        // Echoes the resolved settings and logger ids to stdout so the effective configuration is
        // visible at startup.
        System.out.println("svcLog::" + _bSVCDataLog);
        System.out.println("bcsLog::" + _bBCSDataLog);
        System.out.println("ccsLog::" + _bCCSDataLog);
        System.out.println("imoLogSimple::" + _bIMOSimpleDataLog);
        System.out.println("imoLog::" + _bIMODataLog);
        System.out.println("imoDumpLog::" + _bIMODumpLog);
        System.out.println("idoLog::" + _bIDODataLog);
        System.out.println("svcLogger::" + LOG_SVC.getId() + "::" + LOG_SVC.isInfo());
        System.out.println("bcsLogger::" + LOG_BCS.getId() + "::" + LOG_BCS.isInfo());
        System.out.println("ccsLogger::" + LOG_CCS.getId() + "::" + LOG_CCS.isInfo());
        System.out.println("idoLogger::" + LOG_IDO.getId() + "::" + LOG_IDO.isInfo());
        System.out.println("imoLogger::" + LOG_IMO.getId() + "::" + LOG_IMO.isInfo());
        System.out.println("md5::" + _bMD5ENC);
        System.out.println("maskList::" + _listMask);
    }

    /**
     * The accessors below let subclasses override which logger, mask list or flag each hook uses.
     */
    protected JexLogger getSVCLogger()
    {
        return LOG_SVC;
    }

    protected JexLogger getIMOLogger()
    {
        return LOG_IMO;
    }

    protected JexLogger getIDOLogger()
    {
        return LOG_IDO;
    }

    protected JexLogger getBCSLogger()
    {
        return LOG_BCS;
    }

    protected JexLogger getCCSLogger()
    {
        return LOG_CCS;
    }

    protected List<String> getMaskList()
    {
        return _listMask;
    }

    protected boolean isSVCDataLog()
    {
        return _bSVCDataLog;
    }

    protected boolean isBCSDataLog()
    {
        return _bBCSDataLog;
    }

    protected boolean isCCSDataLog()
    {
        return _bCCSDataLog;
    }

    protected boolean isIMODataLog()
    {
        return _bIMODataLog;
    }

    protected boolean isIMOSimpleLog()
    {
        return _bIMOSimpleDataLog;
    }

    protected boolean isIMODumpLog()
    {
        return _bIMODumpLog;
    }

    protected boolean isIDODataLog()
    {
        return _bIDODataLog;
    }

    /**
     * True when at least one of the three IMO output styles is enabled; the IMO hooks use it to
     * skip the parser entirely when all three are off.
     */
    protected boolean isMakeIMOLog()
    {
        if (isIMODataLog() || isIMOSimpleLog() || isIMODumpLog())
        {
            return true;
        }
        return false;
    }

    protected boolean isMD5Enc()
    {
        return _bMD5ENC;
    }

    /**
     * Renders one IMO message with a new parser. The third constructor argument asks for a raw
     * output buffer only when dump or simple logging needs one. sendLog true logs the request and
     * ignores response, so startIMO can pass null for it. false logs the response.
     */
    protected void makeIMOLog(JexIMOData request, JexIMOData response, boolean sendLog)
    {
        JexRunInterceptorForRealLoggerParser parser = new JexRunInterceptorForRealLoggerParser(getMaskList(), isIMODataLog(), isIMODumpLog() || isIMOSimpleLog(),
                        isMD5Enc());

        if (sendLog)
        {
            // Outbound order is data log, then hex dump, then simple text; the inbound branch
            // below writes dump and simple text before the data log.
            parser.makeIMOLog(getUUId(), "IMO", request, true);

            if (isIMODataLog())
                getIMOLogger().info(parser.getLogBuffer().toString());

            if (isIMODumpLog())
                getIMOLogger().info(StringUtil.setMessageDump(request.get_Id(), parser.getOutputBuffers().toByteArray(), new Date(), false));

            if (isIMOSimpleLog())
            {
                getIMOLogger().info(new String(parser.getOutputBuffers().toByteArray()));
            }
        }
        else
        {
            // Assumes a non-null response; endIMO passes the cast output here.
            parser.makeIMOLog(getUUId(), "IMO", response, false);
            if (isIMODumpLog())
                getIMOLogger().info(StringUtil.setMessageDump(response.get_Id(), parser.getOutputBuffers().toByteArray(), new Date(), false));

            if (isIMOSimpleLog())
            {
                getIMOLogger().info(new String(parser.getOutputBuffers().toByteArray()));
            }

            if (isIMODataLog())
                getIMOLogger().info(parser.getLogBuffer().toString());
        }
    }

    /**
     * Writes the SQL with dynamic fragments resolved, followed by the parameter table.
     */
    protected void makeIDOLog(JexIDOInputData request)
    {
        printInputDebug(makeSQL(request), request);
    }

    /**
     * Closes an IDO call that returned one record, logging the SQL id and the count that
     * JexDomainUtil reports for the data.
     */
    protected void makeIDOEndLog(String id, JexData data)
    {
        StringBuilder buff = new StringBuilder("\n");
        buff.append("================================================================================").append(JexUtil.getLineSeparator());
        buff.append("UUID : ").append(getUUId()).append("    ");

        buff.append("SQL id : ").append(id).append(JexUtil.getLineSeparator());

        buff.append("Result Count : ").append(JexDomainUtil.getResultCount(data)).append(JexUtil.getLineSeparator());

        buff.append("================================================================================").append(JexUtil.getLineSeparator());

        getIDOLogger().info(buff.toString());
    }

    /**
     * List-result variant of the block above; only the result source differs.
     */
    protected void makeIDOEndLog(String id, JexDataList data)
    {
        StringBuilder buff = new StringBuilder("\n");
        buff.append("================================================================================").append(JexUtil.getLineSeparator());
        buff.append("UUID : ").append(getUUId()).append("    ");

        buff.append(" SQL id : ").append(id).append(JexUtil.getLineSeparator());

        buff.append("Result Count : ").append(JexDomainUtil.getResultCount(data)).append(JexUtil.getLineSeparator());

        buff.append("================================================================================").append(JexUtil.getLineSeparator());

        getIDOLogger().info(buff.toString());
    }

    /**
     * Failure variant: logs the throwable's string form in place of a result count.
     */
    protected void makeIDOEndLog(String id, Throwable t)
    {
        StringBuilder buff = new StringBuilder("\n");
        buff.append("================================================================================").append(JexUtil.getLineSeparator());
        buff.append("UUID : ").append(getUUId()).append("    ");

        buff.append("SQL id : ").append(id).append(JexUtil.getLineSeparator());

        buff.append("Result Throwable : ").append(StringUtil.toString(t)).append(JexUtil.getLineSeparator());

        buff.append("================================================================================").append(JexUtil.getLineSeparator());

        getIDOLogger().info(buff.toString());
    }

    /**
     * Returns null when there is no current context, and the log blocks then read "UUID : null".
     */
    protected String getUUId()
    {
        JexContext context = JexContext.getJexContext(false);
        if (context != null)
            return context.getUUId();
        else
            return null;
    }

    /**
     * Shared by service, BCS and CCS hooks: data logging is always on here, dump output is off,
     * and the masking rules are the same as for IMO.
     */
    protected void makeTaskLog(JexLogger LOG, String type, JexData data, boolean sendLog)
    {
        JexRunInterceptorForRealLoggerParser parser = new JexRunInterceptorForRealLoggerParser(getMaskList(), true, false, isMD5Enc());

        parser.makeIMOLog(getUUId(), type, data, sendLog);

        LOG.info(parser.getLogBuffer().toString());
    }

    /**
     * Requires a non-null input, since its id goes into the block; the type label tells service,
     * task and IMO failures apart.
     */
    protected void makeErrorLog(JexLogger LOG, String type, JexData input, Throwable t)
    {
        StringBuilder buff = new StringBuilder("\n");
        buff.append("================================================================================").append(JexUtil.getLineSeparator());
        buff.append("UUID : ").append(getUUId()).append("    ");

        buff.append("type : ").append(type);

        buff.append("    id : ").append(input.get_Id()).append(JexUtil.getLineSeparator());

        buff.append("Result Throwable : ").append(StringUtil.toString(t)).append(JexUtil.getLineSeparator());

        buff.append("================================================================================").append(JexUtil.getLineSeparator());

        LOG.info(buff.toString());
    }

    /**
     * The header holds the SQL id padded to 50 columns plus the version, then the resolved SQL,
     * then one row per bound item.
     */
    protected void printInputDebug(String sql, JexIDOInputData data)
    {
        StringBuilder buff = new StringBuilder("\n");
        buff.append("================================================================================").append(JexUtil.getLineSeparator());

        buff.append(String.format(" SQL id : %-50s version(%s) ", data.get_Id(), data.get_Version())).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());

        buff.append("================================================================================").append(JexUtil.getLineSeparator());
        buff.append(sql).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());

        JexIDODataItem[] items = data.get_JexDataItems();

        // With no items the parameter section and its divider are left out.
        if (items != null)
        {
            buff.append("================================================================================").append(JexUtil.getLineSeparator());
            for (JexIDODataItem item : items)
            {
                Object obj = JexDomainUtil.getValue(data, item);

                // A dynamic item contributes one row per parameter, labelled DYNAMIC and
                // IDO_String, with null parameters shown as empty. Masking is not applied to these
                // rows.
                if (obj instanceof JexDynamicIDOData)
                {
                    JexDynamicIDOData dynamic = (JexDynamicIDOData) obj;

                    for (int j = 0; j < dynamic.size(); j++)
                    {
                        buff.append(String.format("| %-20s | %-20s | %s", "DYNAMIC", "IDO_String", dynamic.getParameter(j) == null ? "" : dynamic.getParameter(j))).append(JexUtil.getLineSeparator());
                    }
                }
                else
                {
                    // A masked value is either hashed and wrapped as {ENC:MD5:<hash>} or replaced
                    // by a mask sized to the byte length of the value in the default charset.
                    // Example: "abc" gives a 3-byte mask, and a null value becomes "null" through
                    // String.valueOf and so gives a 4-byte mask.
                    if (isMasking(item))
                    {
                        if (isMD5Enc())
                        {
                            obj = "{ENC:MD5:" + JexMessageDigest.getHashString(JexMessageDigest.Algorithm.MD5, String.valueOf(obj)) + "}";
                        }
                        else
                        {
                            obj = StringUtil.setMask("", String.valueOf(obj).getBytes().length, '*', 'L');
                        }
                    }

                    // Id and type are left-aligned in 20-character columns, and the value follows
                    // unpadded.
                    buff.append(String.format("| %-20s | %-20s | %s", item.getId(), item.getIDODataType(), obj)).append(JexUtil.getLineSeparator());
                }
            }
        }

        buff.append("================================================================================").append(JexUtil.getLineSeparator());

        getIDOLogger().info(buff.toString());
    }

    /**
     * Each DYNAMIC item, in item order, swaps a "??" placeholder in the SQL for its own SQL
     * fragment, or for an empty string when the item's value is null. SQL without "??" is returned
     * as it is.
     */
    protected String makeSQL(JexIDOInputData data)
    {
        String result = data.get_SQL();

        if (result.indexOf("??") != -1)
        {
            for (JexIDODataItem item : data.get_JexDataItems())
            {
                if (item.getIDODataType() == JexIDOType.DYNAMIC)
                {
                    // The cast relies on DYNAMIC items always holding JexDynamicIDOData or null.
                    JexDynamicIDOData dynamic = (JexDynamicIDOData) JexDomainUtil.getValue(data, item);

                    if (dynamic != null)
                    {
                        result = StringUtil.replace(result, "??", dynamic.getSQL(), false);
                    }
                    else
                    {
                        result = StringUtil.replace(result, "??", "", false);
                    }
                }
            }
            return result;
        }

        return result;
    }

    /**
     * An item is masked when it flags itself or when its id exactly matches a configured name; the
     * comparison is case-sensitive because indexOf uses equals.
     */
    protected boolean isMasking(JexDataItem item)
    {
        if (item.isMasking() || getMaskList().indexOf(item.getId()) != -1)
            return true;
        else
            return false;
    }

    @Override
    public void destroy()
    {
    }

    //Service.
    @Override
    public void startService(JexServiceInfo serviceInfo, JexData input, Object... opt)
    {
        // The start hook logs the input as outbound data, and the end hooks log the output as
        // inbound data or the input with the throwable.
        if (isSVCDataLog())
            makeTaskLog(getSVCLogger(), "SVC", input, true);
    }

    @Override
    public void endService(JexServiceInfo serviceInfo, JexData input, JexData output, Object... opt)
    {
        if (isSVCDataLog())
            makeTaskLog(getSVCLogger(), "SVC", output, false);
    }

    @Override
    public void endService(JexServiceInfo serviceInfo, JexData input, Throwable t, Object... opt)
    {
        if (isSVCDataLog())
            makeErrorLog(getSVCLogger(), "SVC", input, t);
    }

    //BCS
    @Override
    public void startBCS(JexBCSTaskInfo bcsInfo, JexData input)
    {
        if (isBCSDataLog())
            makeTaskLog(getBCSLogger(), "BCS", input, true);
    }

    @Override
    public void endBCS(JexBCSTaskInfo bcsInfo, JexData input, JexData output)
    {
        if (isBCSDataLog())
            makeTaskLog(getBCSLogger(), "BCS", output, false);
    }

    @Override
    public void endBCS(JexBCSTaskInfo bcsInfo, JexData input, Throwable t, Object... opt)
    {
        if (isBCSDataLog())
            makeErrorLog(getBCSLogger(), "BCS", input, t);
    }

    //CCS
    @Override
    public void startCCS(JexCCSTaskInfo bcsInfo, JexData input)
    {
        if (isCCSDataLog())
            makeTaskLog(getCCSLogger(), "CCS", input, true);
    }

    @Override
    public void endCCS(JexCCSTaskInfo bcsInfo, JexData input, JexData output)
    {
        if (isCCSDataLog())
            makeTaskLog(getCCSLogger(), "CCS", output, false);
    }

    @Override
    public void endCCS(JexCCSTaskInfo ccsInfo, JexData input, Throwable t, Object... opt)
    {
        if (isCCSDataLog())
            makeErrorLog(getCCSLogger(), "CCS", input, t);
    }

    // IMO
    @Override
    public void startIMO(JexData input)
    {
        // The input is cast to JexIMOData, so IMO hooks expect that type whenever any IMO style is
        // enabled.
        if (isMakeIMOLog())
            makeIMOLog((JexIMOData) input, null, true);
    }

    @Override
    public void endIMO(JexData input, JexData output)
    {
        if (isMakeIMOLog())
            makeIMOLog((JexIMOData) input, (JexIMOData) output, false);
    }

    @Override
    public void endIMO(JexData input, Throwable t, Object... opt)
    {
        // Failures are logged through the IMO logger whenever any IMO style is on, not only data
        // logging.
        if (isMakeIMOLog())
            makeErrorLog(getIMOLogger(), "IMO", input, t);
    }

    @Override
    public void endIMO(JexData input, JexDataList output)
    {
        if (isIMODataLog())
        {
        }
    }

    // IDO
    @Override
    public void startIDO(JexData input)
    {
        // Single-query start; a null input is skipped instead of being cast.
        if (isIDODataLog() && input != null)
            makeIDOLog((JexIDOInputData) input);
    }

    @Override
    public void startIDO(JexDataList input)
    {
        // Batch start: each record is logged as its own query. The walk runs only when the cursor
        // is still before the first record.
        if (isIDODataLog() && input != null)
        {
            if (!input.isBeforeFirst())
                return;

            // next() moves the list's cursor, so mark() before the rewind and reset() after the
            // loop bracket the walk.
            input.mark();
            input.beforeFirst();

            while (input.next())
            {
                JexData data = input.get();
                makeIDOLog((JexIDOInputData) data);
            }

            input.reset();
        }
    }

    @Override
    public void endIDO(JexData input, JexData output)
    {
        // A null input still logs, with an empty SQL id; a null output logs nothing.
        if (isIDODataLog() && output != null)
            makeIDOEndLog(input != null ? input.get_Id() : "", output);
    }

    @Override
    public void endIDO(JexData input, JexDataList output)
    {
        if (isIDODataLog() && output != null)
            makeIDOEndLog(input != null ? input.get_Id() : "", output);
    }

    @Override
    public void endIDO(JexData input, Throwable t, Object... opt)
    {
        // Logs only when a throwable is given, and the SQL id is empty for a null input.
        if (isIDODataLog() && t != null)
            makeIDOEndLog(input != null ? input.get_Id() : "", t);
    }

    @Override
    public void endIDO(JexDataList input, JexDataList output)
    {
        if (isIDODataLog())
        {
        }
    }

    @Override
    public void endIDO(JexDataList input, Throwable t, Object... opt)
    {
        if (isIDODataLog())
        {
        }
    }

    //Send.
    @Override
    public void startSend(Object... opt)
    {
    }

    @Override
    public void endSend(Object... opt)
    {
    }

    @Override
    public void start(JexRunType type, Object... opt)
    {
    }

    @Override
    public void end(JexRunType type, Object... opt)
    {
    }
}
