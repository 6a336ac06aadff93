/*
 * Sends JexData, or an action with a parameter map, as POSTed JSON through the HTTP client adapter
 * registered for the adapter id, with the request id in the JEX_ID header. The JexData path builds
 * the JSON, encrypted when configured, and calls the private string performImpl. It then rebuilds
 * the reply as JexData of the reverse class, decrypts it and loads its transaction attributes; any
 * failure becomes an error result. The string performImpl clears the connection flag on a failure
 * or a non-200 reply, and in its finally drops the cached adapter. As a result, each request
 * fetches the adapter again from the manager.
 */
package jex.sys.perform;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.http.JexHttpClientAdapter;
import jex.resource.net.http.JexHttpClientManager;
import jex.resource.net.http.JexHttpParameter;
import jex.resource.net.http.JexHttpResult;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexHTTPPerfrom extends JexAbstractPerform {

    /**
     * Request header names, the id sent by connection polling, and the config key enabling
     * per-service URLs.
     */
    public static final String    KEY_JEX_ID          = "JEX_ID";

    public static final String    KEY_JEX_CHARSET     = "JEX_CHARSET";

    public static final String    KEY_POLLING         = "POLLING";


	public static final String KEY_TRACE_SVC = "traceSVC";

    private static final JexLogger LOG               = JexLogFactory.getLogger(JexHTTPPerfrom.class);


    private String                _strId             = null;

    private String                _strAdapter        = null;

    /**
     * -1 means no timeout is put on the request.
     */
    private int                   _nTimeOut          = -1;

    /**
     * Starts true; cleared by any failed or non-200 call and reset by checkConnection.
     */
    private boolean               _bConnection       = true;

    private JexHttpClientAdapter  _adpater           = null;

	private boolean _bTraceService = false;

    public String getId() {
        return _strId;
    }

    public void setId(String id) {
        _strId = id;
    }

    public String getAdapter() {
        return _strAdapter;
    }

    public void setAdapter(String id) {
        _strAdapter = id;
    }

    public JexData performService(JexData input) {
       return performImpl("service", input);
    }

   

    public JexData performTask(JexData input) {
       return performImpl("task", input);
    }

    
    private JexData performImpl(String type, JexData input) {
        JexData result = null;

        JexContext context = null;
        try {
            context = JexContext.getJexContext(false);
            if (context != null) {
                context.setTransactionAttribute(input);
            }

            String strJSON = null;
            // Copy-mode encryption leaves input's values in place; afterwards any encryption
            // attributes on the caller's input are removed, which does not touch the JSON already
            // built.
            if (isEncrypt()) {
                if (LOG.isDebug()) {
                    LOG.debug(new StringBuilder(100).append("ORG :: ").append(JexDomainUtil.toJSONString(input)).toString());
                    strJSON = JexDomainUtil.toJSONString(encryptJexData(input));
                    LOG.debug(new StringBuilder(100).append("ENC :: ").append(strJSON).toString());
                } else {
                    strJSON = JexDomainUtil.toJSONString(encryptJexData(input));
                }

                removeEncrypt(input);
            } else {
                strJSON = JexDomainUtil.toJSONString(input);
            }

            
            if (LOG.isDebug()) {
                LOG.debug(new StringBuilder(100).append("performService :: ").append(strJSON).toString());
            }

            // No charset is passed, so the request carries neither a JEX_CHARSET header nor a
            // charset setting.
            final String strResultJSON = performImpl(input.get_Id(), null, strJSON);

            if (LOG.isDebug()) {
                LOG.debug(new StringBuilder(100).append("performServiceResult :: ").append(strResultJSON).toString());
            }

            result = JexSystem.createJexData(input.get_ReverseClass().getName());

            JexDomainUtil.setJSON2JexData(result, strResultJSON);

            // Decrypts with the configured id; an unencrypted reply is logged and returned as it
            // came.
            if (isEncrypt()) {
                if (LOG.isDebug()) {
                    LOG.debug(new StringBuilder(100).append("ENC :: ").append(JexDomainUtil.toJSONString(result)).toString());
                    result = decryptJexData(result);
                    LOG.debug(new StringBuilder(100).append("DEC :: ").append(JexDomainUtil.toJSONString(result)).toString());
                } else {
                    result = decryptJexData(result);
                }
            }

            if (context != null) {
                // Transaction attributes are loaded from the reply object, after decryption.
                context.loadResultTransactionAttribute(result);
            }

        } catch (Throwable e) {
            if (LOG.isError()) {
                LOG.error(e);
            }

            result = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(input, e);
        }
        return result;
    }

    @Override
    public void setInitConfig(Map<String, String> config) {
        super.setInitConfig(config);
        if (config != null) {
            // A missing or unparsable "traceSVC" keeps the current value, false unless set by an
            // earlier call.
            _bTraceService = JexUtil.toBoolean(config.get(KEY_TRACE_SVC), _bTraceService);
        }
    }

    public Map<String, Object> performService(String strAction, Map<String, Object> mapParam) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strAction, mapParam);
            final String strJSON = obj.toString();

            // The action name also becomes the JEX_ID header, and the request goes unencrypted.
            // Example: action "inq" sends {"inq":{...}} and returns the reply's "inq" member.
            String resultString = performImpl(strAction, null, strJSON);

            JSONObject resultJson = JSONObject.fromObject(resultString);
            return (Map<String, Object>) resultJson.get(strAction);

        } catch (Throwable e) {
            if (LOG.isError()) {
                LOG.error(e);
            }

            return JexSystem.getClassManager().getJexErrorManager().makeErrorResult(mapParam, e);
        }

    }

    /**
     * Fetched from the manager when the field is null, which is after every close.
     */
    private JexHttpClientAdapter getHttpClient() {
        if (_adpater == null) {
            _adpater = JexHttpClientManager.getHttpClientAdapter(getAdapter());
        }

        return _adpater;
    }

    
    private String performImpl(String jexId, String charset, String json) throws Throwable {
        JexHttpParameter request = getJexHttpParameter(jexId, charset);
        request.setStringInput(json);

        JexHttpResult response = null;

        try {
            response = getHttpClient().execute(request);

            response.getResponseCode();
            // Any status other than 200 marks the connection down and throws an exception carrying
            // the code, e.g. "ResponseCode[500]".
            if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                _bConnection = false;

                throw new JexRuntimeException("JEXN0000001", new StringBuilder("ResponseCode[")
                        .append(response.getResponseCode())
                        .append("]")
                        .toString());
            }

            return response.getResultString();
        } catch (IOException ie) {
            _bConnection = false;
            throw new JexRuntimeException("JEXN0000001", ie);
        } catch (Throwable t) {
            _bConnection = false;

            // The reply body and error stream are logged only when a response was received.
            if (response != null && LOG.isError()) {
                LOG.error(new StringBuilder(100).append("JexData make error :: ").append(response.getResultString()).toString());
                LOG.error(new StringBuilder(100).append("JexData make error :: ").append(response.getErrorStream()).toString());
            }

            throw t;
        } finally {
            // Runs on success and failure alike, so the adapter reference never outlives one call.
            close();
        }
    }

    /**
     * Always sets JEX_ID and POST. The charset header and setting are added only for a non-blank
     * charset; an unsupported charset is logged while its header stays set. The timeout is added
     * unless it is -1, and in trace mode the URL is overridden.
     */
    protected JexHttpParameter getJexHttpParameter(String id, String charSet) {
        JexHttpParameter result = new JexHttpParameter();
        result.setHeader(KEY_JEX_ID, id);
        if (!StringUtil.isBlank(charSet)) {
            result.setHeader(KEY_JEX_CHARSET, charSet);

            try {
                result.setCharSet(charSet);
            } catch (UnsupportedEncodingException e) {
                if (LOG.isError()) {
                    LOG.error(e);
                }
            }
        }
        
        result.setPOST();

        if (getSoTimeout() != -1) {
            result.setTimeOut(getSoTimeout());
        }
		if (isTraceService()) {
			// Example: an adapter action "base" and id "A01" give the URL "base/A01.biz".
			result.setURL(new StringBuilder().append(getHttpClient().getAction()).append("/").append(id).append(".biz").toString());
		}
        return result;
    }

	public boolean isTraceService() {
		return _bTraceService;
	}

    public void setSoTimeout(int n) {
        _nTimeOut = n;
    }

    public int getSoTimeout() {
        return _nTimeOut;
    }

    /**
     * Drops only the cached reference; the adapter itself is not closed here.
     */
    public void close() {
        if (_adpater == null) {
            return;
        }

        _adpater = null;

    }

    public boolean isConnection() {
        return _bConnection;
    }

    /**
     * Sends a POLLING request and sets the flag from whether the reply code is 200. An exception
     * from execute passes to the caller. An IOException while reading the code returns false and
     * leaves the flag as it was. This path does not clear the cached adapter.
     */
    public boolean checkConnection() {
        JexHttpParameter request = getJexHttpParameter(KEY_POLLING, null);

        JexHttpResult response = null;

        response = getHttpClient().execute(request);
        try {
            _bConnection = response.getResponseCode() == HttpURLConnection.HTTP_OK;
            return _bConnection;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // getHttpClient may fetch and cache an adapter just to print it.
        sb.append(getClass().getSimpleName()).append("@").append(getHttpClient());

        return sb.toString();

    }
}
