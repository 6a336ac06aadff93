/*
 * Builds IDO connections from a resource spec. When the spec has no attribute map or a blank
 * "class" entry, it uses the default implementation; otherwise it creates the named class by
 * reflection. createInstance then passes the spec and transaction type to setJexResourceSpec, so
 * getSpec and getTransactionManager return null until that call has run.
 */
package jex.resource.cci.ido;

import jex.enums.JexTransactionType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.resource.cci.JexConnectionImpl;
import jex.resource.cci.ido.impl.JexIDODefaultConnection;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;

/**
 * <p>Title: JexIDOConnection</p>
 * <p>Description: JexIDOConnection abstract class.</p>
 */
public abstract class JexIDOConnection extends JexConnectionImpl {

    /**
     * <code>KEY_IDO_CLASS</code> pool configuration param class name key
     */
    public static final String KEY_IDO_CLASS = "class";

    private static final JexLogger LOG = JexLogFactory.getLogger(JexIDOConnection.class);

    private JexResourceSpec _spec = null;

    private JexTransactionType _transactionManager = null;

    protected JexIDOConnection() {
        super(null, null);
    }

	/**
	 * customized the JexIDOConnection class
	 * @param spec PoolCongfig with JexIDOConnection
	 * @exception JexRuntimeException
	 */
    public static final JexIDOConnection createInstance(JexResourceSpec spec, JexTransactionType trtype) {
        JexIDOConnection result = null;
        if (spec.getAttribute() == null || StringUtil.isBlank(spec.getAttribute().get(KEY_IDO_CLASS))) {
            result = new JexIDODefaultConnection();
        } else {
            try {
                // The named class needs a public no-argument constructor and must extend this
                // type. Any failure, including a ClassCastException, is logged and rethrown under
                // code JEXR0000001.
                result = (JexIDOConnection) JexSystemClassManager.getClass(spec.getAttribute().get(KEY_IDO_CLASS)).newInstance();
            } catch (Throwable t) {
                if (LOG.isError()) {
        			LOG.error(t);
        		}
                throw JexExceptionManager.toJexRuntimeException("JEXR0000001",t);
            }
        }
        // This runs after either branch, so every returned instance already holds its spec and
        // transaction type.
        result.setJexResourceSpec(spec, trtype);
        return result;
    }

    /**
     * Set the connection attribute 
     * @param spec JexResourceSpec
     */
    public void setJexResourceSpec(JexResourceSpec spec, JexTransactionType trtype) {
        this._spec = spec;
        this._transactionManager = trtype;
        // The type is also forwarded to the superclass, while _transactionManager keeps its own
        // copy for getTransactionManager.
        this.setTransactionType(trtype);
    }

    /**
     * Get connection attribute
     * @return JexResourceSpec
     */
    public JexResourceSpec getSpec() {
        return this._spec;
    }
    
    public JexTransactionType getTransactionManager(){
    	return _transactionManager;
    }
}
