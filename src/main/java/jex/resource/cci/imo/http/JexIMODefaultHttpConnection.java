/*
 * Carries out one IMO request and reply over HTTP. executeImpl turns the data into bytes with the
 * parser and, when a parameter name is set, sends them as "name=<url-encoded body>". It requires
 * an HTTP 200 reply, reads the body and parses it into a new instance of the data's reverse class.
 * While the exchange runs, the data is pushed on the JexContext call stack and moves through the
 * JexState values. executeListImpl follows the same send path but parses the reply into a list.
 * initJexIMOConnection must run before any execute, because the config it sets supplies the URL,
 * timeout, charset, session flag and client id.
 */
package jex.resource.cci.imo.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Date;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.imo.JexIMOData;
import jex.enums.JexState;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.resource.cci.IJexParser;
import jex.resource.cci.imo.socket.JexIMODefaultSocketConnection;
import jex.resource.net.http.HttpCookieManager;
import jex.resource.net.http.JexHttpClientAdapter;
import jex.resource.net.http.JexHttpClientManager;
import jex.resource.net.http.JexHttpParameter;
import jex.resource.net.http.JexHttpResult;
import jex.sys.JexSystem;
import jex.util.ByteUtil;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexIMODefaultHttpConnection extends JexIMODefaultSocketConnection {

    private static final JexLogger LOG                          = JexLogFactory.getLogger(JexIMODefaultHttpConnection.class);

    /**
     * Session 유지 Key
     */
    public static final String KEY_SESSION_KEY       = "___SESSION_MANAGER___";

    /**
     * ?type=XXXXX 에서 XXX 정보
     */
    public static final String KEY_CALL_TYPE         = "type";

    /**
     * HTTP 제어 Client
     */
    protected JexHttpClientAdapter _http                          = null;

    /**
     * 설정 정보
     */
    protected JexIMOHTTPConfig _config                    = null;

    @Override
    protected void initJexIMOConnection(JexResourceSpec spec) {
        super.initJexIMOConnection(spec);
        // The config comes from a static pool keyed by spec, so connections built from the same
        // spec share one config object.
        this._config = JexIMOHTTPConfig.parserConfig(spec);
    }

    @Override
    public JexData executeImpl(JexData data) throws Throwable {
        // Non-IMO data fails here with a ClassCastException.
        return executeImpl((JexIMOData)data);
    }

    @Override
    protected JexIMOData executeImpl(JexIMOData data) throws Throwable {
        // The state moves INIT, then RUNNABLE before sending, SHUTDOWN once the reply is read, and
        // TERMINATED only after parsing succeeds; on an exception it stays at the last state
        // reached.
        data.set_JexState(JexState.INIT);

        JexIMOData result = (JexIMOData) JexSystem.createJexData(data.get_ReverseClass().getName());
        IJexParser parser = null;
        byte[] inputBuffer = null;
        byte[] outputBuffer = null;

        parser = createParser();

        inputBuffer = parser.makeBytes(data);
        JexHttpResult httpResult = null;
        try {
            // The push happens only when a context exists, and the finally block checks the same
            // condition, so push and pop stay paired.
            if(JexContext.hasJexContext())
                JexContext.getJexContext().pushCallStackData(data);

            data.set_JexState(JexState.RUNNABLE);

            if(inputBuffer!= null) {
                data.set_Data(inputBuffer);
            }

            httpResult = sendTransactionImpl(data, makeSendData(inputBuffer));
            // Any other status, redirects included, raises JEXN3000001 with the code, for example
            // "Http:500"; the finally block still closes the result.
            if(httpResult.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new JexException("JEXN3000001", "Http:" + httpResult.getResponseCode());
            }

            outputBuffer = readTransactionData(httpResult);

            data.set_JexState(JexState.SHUTDOWN);

            if(outputBuffer!= null) {
                result.set_Data(outputBuffer);
            }
            parser.makeJexData(result, outputBuffer);

            data.set_JexState(JexState.TERMINATED);
        } finally {
            if(JexContext.hasJexContext()) {
                JexContext.getJexContext().popCallStackData();
            }
            // Close failures are swallowed so they do not replace the exception from the exchange
            // or discard a result already parsed.
            if(httpResult!= null)
                try {
                    httpResult.close();
                } catch (Throwable e) {}
        }

        // The JSON conversion runs only when debug logging is on.
        if(LOG.isDebug()) {
            LOG.debug("Receive JSon : " + JexDomainUtil.toJSONString(result));
        }
        return result;
    }

    /**
     * 설정 정보 조회
     *
     * @return
     */
    public JexIMOHTTPConfig getConfig() {
        return _config;
    }

    protected  byte[] readTransactionData(JexHttpResult httpResult) throws IOException {
        // Passes the response content length to loadStream as the read length.
        return JexUtil.loadStream(httpResult.getInputStream(), httpResult.getContentLength());
    }

    /**
     * The list variant of executeImpl: the reply's records are parsed into a list of the reverse
     * class.
     */
    @Override
    public JexDataList executeListImpl(JexData data) throws Throwable {
        // Unlike executeImpl, it changes no JexState and pushes nothing on the call stack; a null
        // body leaves the list empty.
        IJexParser parser = createParser();
        JexDataList result = new JexDataLinkedList();
        JexHttpResult httpResult = null;
        try {
            httpResult = sendTransactionImpl(data, makeSendData(parser.makeBytes(data)));
            if(httpResult.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new JexException("JEXN3000001", "Http:" + httpResult.getResponseCode());
            }
            byte[] outputBuffer = readTransactionData(httpResult);
            if(outputBuffer != null)
                parser.makeJexDataList(result, data.get_ReverseClass(), outputBuffer);
        } finally {
            if(httpResult!= null)
                try {
                    httpResult.close();
                } catch (Throwable e) {}
        }
        return result;
    }

    @Override
    public void close() {}

    /**
     * Subclasses can override this to build a per-request parameter; the default ignores the data.
     */
    protected JexHttpParameter createHttpParameter(JexData data) {
        return new JexHttpParameter();
    }

    protected JexHttpResult sendTransactionImpl(JexData data, byte[] buff) throws IOException {
        // close() is empty in this class, so this call only has an effect when a subclass
        // overrides close.
        close();
        JexHttpParameter input = createHttpParameter(data);
        // Same session scheme as the socket class: one cookie manager per session, stored under
        // KEY_SESSION_KEY and created on the first call.
        if(getConfig().isSuportSession()) {
            JexContext context =  JexContext.getJexContext();
            Object obj = context.getSessionAttribute(KEY_SESSION_KEY);
            if(obj instanceof HttpCookieManager) {
                input.setCookieManager((HttpCookieManager)obj);
            } else {
                HttpCookieManager impl = HttpCookieManager.createCookieManager();
                input.setCookieManager(impl);
                context.setSessionAttribute(KEY_SESSION_KEY, impl);
            }
        }

        if(getConfig().getURL()!= null)
            input.setURL(getConfig().getURL());
        // The config uses -1 as the timeout fallback, so a missing timeout skips this and leaves
        // the adapter default.
        if(this.getConfig().getTimeout()>0)
            input.setTimeOut(this.getConfig().getTimeout());
        if(this.getConfig().getCharSet()!= null)
            input.setCharSet(this.getConfig().getCharSet());

        if(buff!= null) {
            if(LOG.isDebug()) {
                // The message dump is built only in debug mode.
                LOG.debug(StringUtil.setMessageDump("Send Data :: " + input.getURL(), buff, new Date()));
            }
            input.setBytesData(buff);
        }
        return getClient().execute(input);
    }

    public byte[] makeSendData(byte[] buff) throws IOException {
        // Example: name "msg", charset UTF-8 and a body decoded as "a b&c" give "msg=a+b%26c". The
        // body is first turned into a String with the platform default charset, and the prefix is
        // encoded with that default too.
        if(getConfig().getParameterName()!= null) {
            if(this.getConfig().getCharSet()!= null) {
                return ByteUtil.appendByte((getConfig().getParameterName() + "=").getBytes(), (URLEncoder.encode(new String(buff), this.getConfig().getCharSet())).getBytes());
            } else {
                // The one-argument URLEncoder.encode uses the platform default encoding.
                return ByteUtil.appendByte((getConfig().getParameterName() + "=").getBytes(), (URLEncoder.encode(new String(buff))).getBytes());
            }
        } else {
            return buff;
        }
    }

    /**
     * Protected so that subclasses can supply another adapter; by default it is looked up once by
     * config id and cached.
     */
    protected  JexHttpClientAdapter getClient() {
        if(_http == null)
            _http =  JexHttpClientManager.getHttpClientAdapter(this.getConfig().getId());
        return _http;
    }

}
