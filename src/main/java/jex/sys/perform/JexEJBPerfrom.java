/*
 * Sends JexData, or an action with a parameter map, to a remote EJB as JSON strings, with the bean
 * found through a naming context built from the EJB info registered for the adapter id. The info,
 * context and bean are resolved lazily and cached. A failure during a remote call drops the
 * context and bean through closeEJB, so the next call builds and looks them up again.
 * performService encrypts the request and decrypts the reply through the base class when
 * encryption is configured. The public perform methods turn failures into error results instead of
 * throwing. Timeout and connection methods do nothing.
 */
package jex.sys.perform;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;

import jex.JexContext;
import jex.data.JexData;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.ejb.JexEJBContextManager;
import jex.resource.net.ejb.JexEJBInfo;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;

public class JexEJBPerfrom extends JexAbstractPerform {

    private static final JexLogger LOG        = JexLogFactory.getLogger(JexEJBPerfrom.class);

    private JexEJBInfo             _ejbInfo;

    private String               _strId      = null;

    private String               _strAdapter = null;

    private Context              _context    = null;

    private IJexEJB               _ejb        = null;

    private Hashtable<String, String> _config     = null;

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

    /**
     * Only a found info is cached. When none is registered, the error is logged and null returned,
     * so the next call tries again; getContext then fails with a NullPointerException that the
     * callers' catch blocks turn into an error result.
     */
    private JexEJBInfo getEJBInfo() {
        if (_ejbInfo == null) {
            _ejbInfo = JexEJBContextManager.getJexEJBInfo(getAdapter());
            if (_ejbInfo == null && LOG.isError()) {
                LOG.error(new StringBuilder(100).append("EJB ContextError [").append(getAdapter()).append("]").toString());
            }
        }
        return _ejbInfo;
    }

    /**
     * The lookup uses the cached context and the info's lookup name; the stub is reused until
     * closeEJB or setInitConfig clears it.
     */
    private IJexEJB getEJB() throws Throwable {
        if (_ejb == null) {
            synchronized (this) {
                _ejb = (IJexEJB) getContext().lookup(getEJBInfo().getLookupName());
            }
        }
        return _ejb;
    }

    private Context getContext() throws Throwable {
        if (_context == null) {
            _context = getEJBInfo().createContext();
        }
        return _context;
    }

    /**
     * Close errors are ignored. Clearing both fields forces a fresh context and lookup on the next
     * getEJB.
     */
    private void closeEJB() {
        if (_context != null) {
            try {
                _context.close();
            } catch (Exception e) {
            }
            _context = null;
        }
        _ejb = null;
    }

    public JexData performService(JexData jexData) {
        JexData result = null;

        JexContext context = null;
        try {
            String strResult = null;

            context = JexContext.getJexContext(false);
            if (context != null) {
                // The context, when present, is applied to the request before it is serialized and
                // sent.
                context.setTransactionAttribute(jexData);
            }

            try {
                String strJSON = null;

                // jexData stays the plain original, also with debug logging, because the copy from
                // encryptJexData is used only for the JSON.
                if (isEncrypt()) {
                    if (LOG.isDebug()) {
                        LOG.debug(new StringBuilder(100).append("ORG :: ").append(JexDomainUtil.toJSONString(jexData)).toString());
                        strJSON = JexDomainUtil.toJSONString(encryptJexData(jexData));
                        LOG.debug(new StringBuilder(100).append("ENC :: ").append(strJSON).toString());
                    } else {
                        strJSON = JexDomainUtil.toJSONString(encryptJexData(jexData));
                    }

                    // Only the JSON of the encrypted copy is sent; jexData itself is never changed
                    // by encryption.
                    strResult = getEJB().performService(strJSON);
                } else {
                    strResult = getEJB().performService(JexDomainUtil.toJSONString(jexData));
                }

            } catch (Throwable e) {
                // Any failure in serializing or in the remote call drops the cached connection,
                // then goes on to the outer catch to become an error result.
                closeEJB();
                throw e;
            }

            // The reply is built as the request's reverse class, then filled from the returned
            // JSON.
            result = JexSystem.createJexData(jexData.get_ReverseClass().getName());

            JexDomainUtil.setJSON2JexData(result, strResult);

            if (isEncrypt()) {
                if (LOG.isDebug()) {
                    LOG.debug(new StringBuilder(100).append("ENC :: ").append(JexDomainUtil.toJSONString(result)).toString());
                    // Uses the configured id; a reply with no encrypted payload is logged and
                    // returned unchanged.
                    result = decryptJexData(result);
                    LOG.debug(new StringBuilder(100).append("DEC :: ").append(JexDomainUtil.toJSONString(result)).toString());
                } else {
                    result = decryptJexData(result);
                }
            }

            if (context != null) {
                context.setResultTransactionAttribute(jexData);
            }

        } catch (Throwable e) {
            if (LOG.isError()) {
                LOG.error(e);
            }

            // On any failure the caller gets the error manager's result built from the request,
            // never an exception.
            result = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(jexData, e);
        }

        return result;
    }

    /**
     * This older path sends plain JSON with no encryption and no transaction context handling.
     */
    public JexData performTask(JexData jexData) {
        JexData result = null;

        try {
            String strResult = null;

            try {
                strResult = getEJB().performTask(JexDomainUtil.toJSONString(jexData));
            } catch (Throwable e) {
                closeEJB();
                throw e;
            }

            result = JexSystem.createJexData(jexData.get_ReverseClass().getName());

            JexDomainUtil.setJSON2JexData(result, strResult);

        } catch (Throwable e) {
            if (LOG.isError()) {
                LOG.error(e);
            }
            result = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(jexData, e);
        }

        return result;
    }

    @Override
    public void setInitConfig(Map<String, String> config) {
        // super runs first so the encryption settings exist. Then the cached context is closed,
        // the stub is cleared and a lookup is tried at once; a failure is only logged, and the
        // first call retries.
        super.setInitConfig(config);

        if (_context != null) {
            try {
                _context.close();
            } catch (Exception e) {
                if (LOG.isError()) {
                    LOG.error(e);
                }
            }
            _context = null;
        }
        _ejb = null;

        try {
            getEJB();
        } catch (Throwable e) {
            if (LOG.isError()) {
                LOG.error(e);
            }
        }
    }

    /**
     * Example: action "inq" with {a=1} sends {"inq":{"a":1}} and returns the reply's "inq" member,
     * cast unchecked to a map. No encryption is applied on this path.
     */
    public Map<String, Object> performService(String strAction, Map<String, Object> mapParam) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strAction, mapParam);

            String strResult;

            try {
                strResult = getEJB().performService(obj.toString());
            } catch (Throwable e) {
                closeEJB();
                throw e;
            }

            JSONObject resultJson = JSONObject.fromObject(strResult);
            return (Map<String, Object>) resultJson.get(strAction);
        } catch (Throwable e) {
            if (LOG.isError()) {
                LOG.error(e);
            }

            // Failures come back as the error manager's map built from mapParam.
            return JexSystem.getClassManager().getJexErrorManager().makeErrorResult(mapParam, e);
        }
    }

    /**
     * The socket timeout is ignored here and always reads as 0; close does nothing.
     */
    public void setSoTimeout(int n) {
    }

    public int getSoTimeout() {
        return 0;
    }

    public void close() {
    }

    /**
     * Both report a live connection without contacting the remote side.
     */
    public boolean isConnection() {
        return true;
    }

    public boolean checkConnection() {
        return true;
    }
}
