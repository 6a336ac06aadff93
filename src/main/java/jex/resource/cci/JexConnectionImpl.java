/*
 * Routes each JexData request to a per-target connection obtained from the resource manager,
 * caching those connections in a pool for this instance's lifetime. Each execute method pushes the
 * data on the context call stack, resolves or creates the delegate through getConnection, and pops
 * the stack in finally; failures come back as error-filled data or lists rather than exceptions.
 * Transaction state, system mode, timeout and transaction type are kept here so that connections
 * created later inherit them, while begin, commit, rollback and end fan out to every pooled
 * connection. close releases them all.
 */
package jex.resource.cci;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataAbstractImpl;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.enums.JexTransactionType;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexDefaultResouceManager;
import jex.resource.JexResourceManager;
import jex.resource.cci.ido.JexIDOConnection;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

/**
 * <p>Description: JEX->Jex架构实现</p>
 *
 */
public class JexConnectionImpl implements JexConnection {
    /** log */
    private JexLogger LOG = JexLogFactory.getLogger(JexConnectionImpl.class);
    /** con pool */
	private ConcurrentHashMap<String,JexConnection> _poolCon = new ConcurrentHashMap<String,JexConnection>();
	/** is bgintran  */
	private boolean _bBeginTransaction = false;
	/** is system mode */
	private boolean _bSystemMode = false;
	/** timeout */
	private int _nTimeout = -1;
	/** connection prefix  */
	private String _strPrefix = null;
	/** connection suffix */
	private String _strSuffix = null;
	/** is free connection */
	private boolean _bFreeResouce = false;
	/** transaction type */
	private JexTransactionType _transactionType = null;
	/** resource manager */
	private JexResourceManager _resourceManager = null;;

	/**
	 *
	 * <p>Description: Constructor</p>
	 * <p>param prefix
	 */
	public JexConnectionImpl(String prefix, String suffix) {
		// Null becomes blank before trimming; the resource name is prefix + target + suffix, e.g.
		// prefix "db." and target "acct" give "db.acct".
		_strPrefix = StringUtil.null2void(prefix).trim();
		_strSuffix = StringUtil.null2void(suffix).trim();
	}

    /* (non-Javadoc)
     * @see jex.resource.cci.JexConnection#setSystemMode()
     */
	public void setSystemMode() {
		this._bSystemMode = true;
	}

	/**
	 * <b>Title:</b>设置非系统模式<br>
	 * <b>描述:</b>void<br>
	 *
	 */
	public void setNormalMode(){
		this._bSystemMode = false;
	}

	/**
	 * <b>Title:</b>是否系统模式<br>
	 * <b>描述:</b>boolean<br>
	 *
	 * @return boolean true 系统模式
	 */
	public boolean isSystemMode(){
		return this._bSystemMode;
	}

    /**
     * <b>Title:</b>检查强制停止<br>
     * <b>描述:</b>void<br>
     *
     */
    private void checkForceStop(){
        // Outside system mode, a force-stop flag on the context aborts the request with a runtime
        // exception built from code JEXS3000007.
        if(isSystemMode() == false){
            if(JexContext.getJexContext().isForceStop()){
                throw JexExceptionManager.toJexRuntimeException("JEXS3000007");
            }
        }
    }

    /* (non-Javadoc)
     * @see jex.resource.cci.JexConnection#getId()
     */
	@Override
	public String getId() {
		return "JEXConnectionImpl";
	}

	/**
	 * <b>Title:</b>获取资源管理器<br>
	 * <b>描述:</b>JexResourceManager<br>
	 *
	 * @return JexResourceManager 资源管理器
	 */
	private JexResourceManager getResourceManager(){
        // Resolved lazily from the context on first use and cached until close resets it to null.
        if(this._resourceManager == null){
            this._resourceManager = JexContext.getJexContext().getJexResourceManager();
            if(this._resourceManager == null){
                // Only system mode falls back to a default manager; normal mode throws if the
                // context has none.
                if(isSystemMode()){
                    this._resourceManager = new JexDefaultResouceManager(null);
                    _bFreeResouce = true;
                } else {
                    throw new JexResourceNotFoundException("","JEXResourceManager null");
                }
            }
        }
		return this._resourceManager;
	}

	/**
	 * <b>Title:</b>获取连接<br>
	 * <b>描述:</b>JexConnection<br>
	 *
	 * @param data
	 * @return JexConnection jex连接
	 * @throws JexException Jex异常
	 */
	@SuppressWarnings("deprecation")
    private JexConnection getConnection(JexData data) throws JexException {

        checkForceStop();
	    JexDataAbstractImpl idoData = (JexDataAbstractImpl)data;
		// The pool is checked with the declared target, even when a forced target is used to
		// resolve the resource.
		JexConnection result = this._poolCon.get(idoData.get_Target());
		if(result == null){
		    // A forced target from the data, if not blank, overrides the declared target when
		    // building the resource name.
		    String strTarget = JexDomainUtil.getForceTarget(idoData);
            if(StringUtil.isBlank(strTarget)){
                strTarget = idoData.get_Target();
            }
			result = (JexConnection)getResourceManager().getResource(this._strPrefix + strTarget + this._strSuffix);


			// New delegates are brought into the current state before use: an open transaction,
			// system mode and, for IDO connections, the transaction type.
			if(this._bBeginTransaction){
				result.beginTransaction();
			}
			if(isSystemMode()){
				result.setSystemMode();
			}
			if(result instanceof JexIDOConnection){
				if(getTransactionType() != null){
					((JexIDOConnection)result).setTransactionType(getTransactionType());
				}
			}
			// The timeout is applied after the delegate is pooled; a throw from setSoTimeout would
			// leave it pooled without the timeout.
			this._poolCon.put(idoData.get_Target(), result);

			if(this.getSoTimeout() != -1){
				result.setSoTimeout(this.getSoTimeout());
			}
		}
		return result;
	}

	/**
	 * <b>Title:</b>获取所有被使用的连接<br>
	 * <b>描述:</b>JexConnection[]<br>
	 *
	 * @return JexConnection[] 连接
	 */
	private JexConnection[] getArrayCon(){
		// Returns null instead of an empty array when nothing is pooled; every caller checks for
		// that.
		if(this._poolCon.size() < 1){
			return null;
		}

		JexConnection[] conns = new JexConnection[this._poolCon.size()];
		this._poolCon.values().toArray(conns);
		return conns;
	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#beginTransaction()
     */
	public void beginTransaction() throws JexException {
		// The flag is set before the fan-out so delegates created later begin a transaction too.
		this._bBeginTransaction = true;

		JexConnection[] conns = getArrayCon();
		if(conns == null){
			return;
		}

		for(JexConnection con : conns){
			if(con != null){
				con.beginTransaction();
			}
		}
	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#close()
     */
	public void close() throws IOException {

		// Each close failure is swallowed so the remaining delegates are still closed and the pool
		// is still cleared.
		JexConnection[] conns = getArrayCon();
		if(conns == null){
			conns = new JexConnection[0];
		}

		for(JexConnection con : conns){
			if(con != null){
				try {
					con.close();
				} catch (Throwable e) {}
			}
		}

		this._poolCon.clear();

		if(this._bFreeResouce){
            try {
                this._resourceManager.freeResource();
            } catch (Exception e) {
            }
		}

		// Nulled so the next request fetches the manager from the context again.
		this._resourceManager = null;
	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#commit()
     */
	public void commit() throws JexException {

		// Commit does not clear the transaction flag; only endTransaction does.
		JexConnection[] conns = getArrayCon();
		if(conns == null){
			return;
		}

		for(JexConnection con : conns){
			if(con != null){
				con.commit();
			}
		}
	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#endTransaction()
     */
	public void endTransaction() throws JexException {
		// Clearing the flag stops later delegates from beginning a transaction.
		this._bBeginTransaction = false;

		JexConnection[] conns = getArrayCon();
		if(conns == null){
			return;
		}

		for(JexConnection con : conns){
			if(con != null){
				con.endTransaction();
			}
		}
	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#execute(jex.data.JexData)
     */
	public JexData execute(JexData data) throws JexException {
		try {
		    // Pushed before the delegate is resolved, so the finally pop balances the push even
		    // when getConnection fails.
		    JexContext.getJexContext().pushCallStackData(data);
			return getConnection(data).execute(data);

        } catch (Throwable e) {
            // Any failure, including a force stop or a missing resource, is returned as an
            // error-filled JexData of the input's reverse class.
            return processThrowableData(data, e);
		} finally {
		    JexContext.getJexContext().popCallStackData();
		}

	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#execute(jex.data.JexData, boolean)
     */
	public JexData execute(JexData data, boolean bThorwError) throws JexException, JexBIZException {
		try {
            JexContext.getJexContext().pushCallStackData(data);
            return getConnection(data).execute(data, bThorwError);
        } catch (JexBIZException e) {
            // A business exception propagates only when the caller asked for it; other throwables
            // always come back as error data.
            if(bThorwError){
                throw e;
            }
            return processThrowableData(data, e);
        } catch (Throwable e) {
            return processThrowableData(data, e);
        } finally {
            JexContext.getJexContext().popCallStackData();
        }

	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#executeBatch(jex.data.JexDataList)
     */
	public JexDataList executeBatch(JexDataList list) throws JexException {
	    // The whole batch is routed by the first element's target, and the cursor is left on that
	    // element when the delegate receives the list.
	    list.beforeFirst();
        if(list.next()){
            JexData data = list.get();
            try {
                JexContext.getJexContext().pushCallStackData(data);
                return getConnection(data).executeBatch(list);
            } catch (Throwable e) {
                return processThrowableList(e);
            } finally {
                JexContext.getJexContext().popCallStackData();
            }

        } else {
            // An empty list returns a new empty list without touching the pool or the call stack.
            return new JexDataLinkedList();
        }
	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#executeList(jex.data.JexData)
     */
	public JexDataList executeList(JexData data) throws JexException {
        try {
            JexContext.getJexContext().pushCallStackData(data);
            return getConnection(data).executeList(data);
        } catch (Throwable e) {
            return processThrowableList(e);
        } finally {
            JexContext.getJexContext().popCallStackData();
        }

	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#executeList(jex.data.JexData, boolean)
     */
	public JexDataList executeList(JexData data, boolean throwErr) throws JexException, JexBIZException {
        try {
            JexContext.getJexContext().pushCallStackData(data);
            return getConnection(data).executeList(data, throwErr);
        } catch (JexBIZException e) {
            // As with execute, a business exception is rethrown only when throwErr is true.
            if(throwErr){
                throw e;
            }
            return processThrowableList(e);
        } catch (Throwable e) {
            return processThrowableList(e);
        } finally {
            JexContext.getJexContext().popCallStackData();
        }

	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#isTransaction()
     */
	public boolean isTransaction() throws JexException {
		return this._bBeginTransaction;
	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#rollback()
     */
	public void rollback() throws JexException {

		JexConnection[] conns = getArrayCon();
		if(conns == null){
			return;
		}

		for(JexConnection con : conns){
			if(con != null){
				con.rollback();
			}
		}
	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#setSoTimeout(int)
     */
	public void setSoTimeout(int n) {
		this._nTimeout = n;
	}

    /*
     * (non-Javadoc)
     *
     * @see jex.resource.cci.JexConnection#getSoTimeout()
     */
	public int getSoTimeout() {
		return this._nTimeout;
	}

	/**
	 * <b>Title:</b>获取事物类型<br>
	 * <b>描述:</b>JexTransactionType<br>
	 *
	 * @return JexTransactionType 事物类型
	 */
	public JexTransactionType getTransactionType() {
		return _transactionType;
	}

	/**
	 * <b>Title:</b>设置事物类型<br>
	 * <b>描述:</b>void<br>
	 *
	 * @param trtype 事物类型
	 */
	public void setTransactionType(JexTransactionType trtype) {
		// Stored for delegates created later and pushed to the pooled delegates that are IDO
		// connections; others ignore it.
		this._transactionType = trtype;

		JexConnection[] conns = getArrayCon();
		if(conns == null){
			return;
		}

		for(JexConnection con : conns){
			if(con != null){
			    if(con instanceof JexIDOConnection){
			        ((JexIDOConnection)con).setTransactionType(trtype);
			    }
			}
		}
	}

    /**
     * <b>Title:</b>处理一般异常<br>
     * <b>描述:</b>JexData<br>
     *
     * @param input
     * @param t
     */
    protected JexData  processThrowableData(JexData input, Throwable t){
        if(LOG.isError()){
            LOG.error(t);
        }
        // The error result is created from the input's reverse class name, so callers get the data
        // type they expect.
        JexData result = JexSystem.createJexData(input.get_ReverseClass().getName()) ;

        // The unwrapped original exception supplies the code when it carries one; otherwise the
        // default code JEXS0000000 is used with its message.
        Throwable orgT = JexExceptionManager.getOriginalException(t);

        if(orgT instanceof IJexExceptionInfo){
        	JexDomainUtil.setErrorData(result, ((IJexExceptionInfo)orgT).getCode(), orgT.getMessage(), orgT);
        } else {
        	JexDomainUtil.setErrorData(result, "JEXS0000000", orgT.getMessage(), orgT);
        }
        return result;
    }

    /**
     * <b>Title:</b>异常处理list<br>
     * <b>描述:</b>JexDataList<br>
     *
     * @param t 系统异常
     */
    protected JexDataList  processThrowableList(Throwable t){
        if(LOG.isError()){
            LOG.error(t);
        }
        // An empty linked list carries the error, built the same way as processThrowableData.
        JexDataList result = new JexDataLinkedList();

        Throwable orgT = JexExceptionManager.getOriginalException(t);

        if(orgT instanceof IJexExceptionInfo){
        	JexDomainUtil.setErrorData(result, ((IJexExceptionInfo)orgT).getCode(), orgT.getMessage(), orgT);
        } else {
        	JexDomainUtil.setErrorData(result, "JEXS0000000", orgT.getMessage(), orgT);
        }

        return result;
    }
}
