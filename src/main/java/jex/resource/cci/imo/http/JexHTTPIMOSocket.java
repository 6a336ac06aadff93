/*
 * Exposes an HTTP exchange through the JexSocket interface. Each sendTransactionImpl call first
 * closes the previous exchange, then builds a JexHttpParameter from the config: an optional
 * session-shared cookie manager, the URL, the socket timeout and the body. It executes the
 * parameter through a lazily looked-up client adapter and keeps the result in _output. receive
 * then reads the whole response body from that result, so it must follow a send and precede close,
 * which releases both the request stream and the result.
 */
package jex.resource.cci.imo.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexException;
import jex.resource.JexResourceSpec;
import jex.resource.net.http.HttpCookieManager;
import jex.resource.net.http.JexHttpClientAdapter;
import jex.resource.net.http.JexHttpClientManager;
import jex.resource.net.http.JexHttpParameter;
import jex.resource.net.http.JexHttpResult;
import jex.resource.net.socket.JexSocket;
import jex.util.ByteUtil;
import jex.util.JexUtil;

public class JexHTTPIMOSocket extends JexSocket {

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
    private JexHttpClientAdapter _http                          = null;

    /**
     * HTTP Input
     * */
    private JexHttpParameter _input                     = null;

    /**
     * HTTP Output
     * */
    private JexHttpResult    _output                    = null;

    /**
     * 설정 정보
     */
    private JexIMOHTTPConfig _config                    = null;

    /**
     * 설정 정보
     */
    private JexResourceSpec _spec                       = null;

    /**
     * Only stores the settings; the HTTP client adapter is not looked up until the first send.
     */
    public JexHTTPIMOSocket(JexIMOHTTPConfig config, final JexResourceSpec spec) {
        super();
        this._config = config;
        this._spec = spec;
    }

    /**
     * 설정 정보 조회
     *
     * @return
     */
    public JexIMOHTTPConfig getConfig() {
        return _config;
    }

    /**
     * 설정 정보 조회
     *
     * @return
     */
    public JexResourceSpec getSpec() {
        return _spec;
    }

    /**
     * 파라미터명이 설정되어 있으면 전송 데이터 앞에 "파라미터명=" 을 붙인다.
     *
     */
    @Override
    public byte[] makeSendData(byte[] buff) throws IOException {
        // The body bytes are appended as given, with no URL encoding; for example, parameter name
        // "msg" and body "ABC" produce the bytes of "msg=ABC".
        if(getConfig().getParameterName()!= null) {
            return ByteUtil.appendByte((getConfig().getParameterName() + "=").getBytes(), buff);
        } else {
            return buff;
        }
    }

    /**
     * Looks up the adapter by the config id on first use and caches it in _http for the life of
     * this socket.
     */
    private  JexHttpClientAdapter getClient() {
        if(_http == null)
            _http =  JexHttpClientManager.getHttpClientAdapter(this.getConfig().getId());
        return _http;
    }

    /**
     * Does nothing; all settings come from the constructor.
     */
    @Override
    public void init(JexData config) throws JexException {

    }

    public byte[] receive() throws UnknownHostException, ConnectException, InterruptedIOException, IOException {
        // Reads the result stored by the last sendTransactionImpl, passing -1 as the length
        // argument; after close() _output is null, so this must come before close.
        return JexUtil.loadStream(_output.getInputStream(), -1);
    }

    @Override
    protected void sendTransactionImpl(byte[] buff) throws IOException {
        // Releases the streams of any earlier exchange, so the socket holds at most one request
        // and result at a time.
        close();
        _input = new JexHttpParameter();

        // With session support, the cookie manager is kept as a JexContext session attribute, so
        // later calls in the same session send the same cookies; the first call creates the
        // manager and stores it.
        if(getConfig().isSuportSession()) {
            JexContext context =  JexContext.getJexContext();
            Object obj = context.getSessionAttribute(KEY_SESSION_KEY);
            if(obj instanceof HttpCookieManager) {
                _input.setCookieManager((HttpCookieManager)obj);
            } else {
                HttpCookieManager impl = HttpCookieManager.createCookieManager();
                _input.setCookieManager(impl);
                context.setSessionAttribute(KEY_SESSION_KEY, impl);
            }
        }

        if(getConfig().getURL()!= null)
            _input.setURL(getConfig().getURL());
        // Only a positive timeout is passed on; zero or negative leaves the adapter's own setting.
        if(getSoTimeout()>0)
            _input.setTimeOut(getSoTimeout());
        // A null buffer sends no body.
        if(buff!= null)
            _input.setInputStreamData(new ByteArrayInputStream(makeSendData(buff)));
        _output = getClient().execute(_input);
    }

    @Override
    public void close() {
        // Close failures are swallowed so that both fields are always reset; after that, a
        // repeated close does nothing.
        if(_input != null) {
            if(_input.getInputStreamData() != null) {
                try {
                    _input.getInputStreamData().close();
                } catch (Exception e) {
                }
            }
        }
        if(_output != null) {
            try {
                _output.close();
            } catch (Exception e) {
            }
        }
        _output = null;
        _input = null;
    }
}
