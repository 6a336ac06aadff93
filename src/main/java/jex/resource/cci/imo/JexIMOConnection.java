/*
 * Base class for IMO connections. A factory picks an HTTP, socket or user-supplied subclass from
 * the spec's resource target, then reads the id and echo settings from the spec's attributes. Each
 * execute or executeList call runs the prefix hooks, then the subclass's implementation, then the
 * suffix hooks and close. execute can answer from a canned echo file instead of the subclass.
 * Failures inside a call are logged and turned into an error-marked result rather than thrown.
 * Echo files are looked up per data id and can be disabled per id through a properties file that
 * is reloaded when it changes on disk.
 */
package jex.resource.cci.imo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Properties;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.imo.JexIMOData;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.resource.JexResourceSpec;
import jex.resource.cci.IJexParser;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexParserConfig;
import jex.resource.cci.imo.http.JexIMODefaultHttpConnection;
import jex.resource.cci.imo.parser.JexIMOParser;
import jex.resource.cci.imo.socket.JexIMODefaultSocketConnection;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public abstract class JexIMOConnection implements JexConnection {
	
	/**
	 * logger
	 */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexIMOConnection.class);
	
	/**
	 * Spec attribute holding a parser class name for createParser; JexIMOParser is used when it is
	 * absent or cannot be instantiated.
	 */
	public static final String KEY_PARSER = "parser";
	
	// The parser options are read by JexParserConfig (createParser), under its names.
	public static final String KEY_SOURCE_CHARSET = JexParserConfig.KEY_SERVER_CHAR;
	
	public static final String KEY_TARGET_CHARSET = JexParserConfig.KEY_CLIENT_CHAR;
	
	public static final String KEY_LENGTH_CHECK = JexParserConfig.KEY_CHECK_MAX_SIZE;
	
	public static final String KEY_REMOVE_PADDING = JexParserConfig.KEY_REMOVE_PADDING;
	
	public static final String KEY_CHECK_ERROR = JexParserConfig.KEY_CHECK_ERROR_CODE;
	
	/**
	 * Echo mode only takes effect when echofilepath is also set (see initJexIMOConnection).
	 */
	public static final String KEY_ECHO_MODE = "echomode";
	
	/**
	 * Directory that holds the ECHO.*.json reply files read by loadEchoData.
	 */
	public static final String KEY_ECHO_FILE_PATH = "echofilepath";
	
	/**
	 * Path of a properties file whose LIST property names the data ids that must not be echoed.
	 */
	public static final String KEY_ECHO_NOT_FILE_LIST = "echonotfile";
	
	/**
	 * Milliseconds to wait before returning an echo reply; the default of -1, like any value up to
	 * 0, means no wait.
	 */
	public static final String KEY_ECHO_Time = "echotime";
	
	private String _strId = null;
	
	private boolean _bEchoMode = false;
	
	private String _strEchoFilePath = null;
	
	private String _strEchoNotFileList = null;
	
	private int _nEchoTime = -1;
	
	private JexResourceSpec _spec = null;
	
	/**
	 * Cached content of the echonotfile list, replaced only when the file's modification time
	 * differs from _lTime.
	 */
	private Properties _propEchoNotList = null; 
	
	/**
	 * Modification time of the list file when it was last loaded; starting at 0 makes the first
	 * check load it.
	 */
	private long _lTime = 0;
	
	/**
	 * The target is compared case-insensitively. An unknown target, ejb, rmi, soap, or user
	 * without a user class throws a runtime exception with code JEXR0000001. A user class that
	 * cannot be instantiated or is not a JexIMOConnection is wrapped the same way, because the
	 * cast sits inside the try.
	 */
	public static final JexIMOConnection createInstance(JexResourceSpec spec) {
		JexIMOConnection result = null;
		if ("http".equalsIgnoreCase(spec.getResourceTarget())) {
			result = new JexIMODefaultHttpConnection();
		} else if ("socket".equalsIgnoreCase(spec.getResourceTarget())) {
			result = new JexIMODefaultSocketConnection();
		} else if ("ejb".equalsIgnoreCase(spec.getResourceTarget()) || "rmi".equalsIgnoreCase(spec.getResourceTarget()) || "soap".equalsIgnoreCase(spec.getResourceTarget())) {
			// no connection is created for these targets
			throw JexExceptionManager.toJexRuntimeException("JEXR0000001", spec.getId());
		} else if ("user".equalsIgnoreCase(spec.getResourceTarget())) {
			if (spec.getUserClass() != null) {
				try {
					result = (JexIMOConnection) spec.getUserClass().newInstance();
				} catch (Throwable e) {
					throw JexExceptionManager.toJexRuntimeException("JEXR0000001", e, spec.getId());
				}
			} else {
				throw JexExceptionManager.toJexRuntimeException("JEXR0000001", spec.getId());
			}
		} else {
			throw JexExceptionManager.toJexRuntimeException("JEXR0000001", spec.getId());
		}
		
		// Must run before any call, because the id and echo settings read by execute come only
		// from here.
		result.initJexIMOConnection(spec);
		
		return result;
	}

// constructor and init method --------------------------------------------------------------------------------
	protected JexIMOConnection() {
	}
	
	protected void initJexIMOConnection(JexResourceSpec spec) {
		if (StringUtil.isBlank(spec.getId())) {
			// A connection without a non-blank id is rejected.
			throw JexExceptionManager.toJexRuntimeException("JEXR0000001");
		}
		_spec = spec;
		_strId = spec.getId();
		_bEchoMode = JexUtil.toBoolean(spec.getAttribute(KEY_ECHO_MODE), false);
		_strEchoFilePath = spec.getAttribute(KEY_ECHO_FILE_PATH);
		_strEchoNotFileList = spec.getAttribute(KEY_ECHO_NOT_FILE_LIST);
		_nEchoTime = JexUtil.toInt(spec.getAttribute(KEY_ECHO_Time), -1);
		// For example, echomode=true without echofilepath leaves echo mode off.
		_bEchoMode = (_bEchoMode && (_strEchoFilePath != null));
		
		if (LOG.isDebug()) {
			LOG.debug(new StringBuilder("JexIMOConnection :: ").append(spec.getAttribute()).toString());
			LOG.debug(new StringBuilder("JexIMOConnection :: id :: ").append(_strId).toString());
			LOG.debug(new StringBuilder("JexIMOConnection :: echomode :: ").append(_bEchoMode).toString());
			LOG.debug(new StringBuilder("JexIMOConnection :: echofilepath :: ").append(_strEchoFilePath).toString());
			LOG.debug(new StringBuilder("JexIMOConnection :: echonotfile :: ").append(_strEchoNotFileList).toString());
			LOG.debug(new StringBuilder("JexIMOConnection :: echotime :: ").append(_nEchoTime).toString());
		}
	}
	
	public boolean isEchoMode() {
		return _bEchoMode;
	}
	
	protected JexResourceSpec getJexResourceSpec() {
		return _spec;
	}
	
	protected IJexParser createParser() throws IOException {
		IJexParser parser = null;
		
		if (getJexResourceSpec().getAttribute(KEY_PARSER) != null) {
			try {
				// Load or instantiation failures are logged only, so a bad class name silently
				// falls back to the default parser.
				parser = (IJexParser) JexSystemClassManager.getClass(getJexResourceSpec().getAttribute(KEY_PARSER)).newInstance();
			} catch (Exception e) {
				LOG.error(e);
			}
		}
		
		if (parser == null) {
			parser = new JexIMOParser();
		}
		
		parser.setJexPaserConfig(JexParserConfig.parserConfig(getId(), getJexResourceSpec().getAttribute()));
		
		return parser;
	}
	
	public String getId() {
		return _strId;
	}
		
	/**
	 * None of the transaction methods are supported; each throws code JEXU3000003, and
	 * isTransaction always reports false.
	 */
	public void beginTransaction() throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public void rollback() throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public void commit() throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public void endTransaction() throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}
	
	/**
	 * Returns true when echo is allowed for this data. That is the case with no list configured,
	 * with a missing list file, or when any error occurs while reading it.
	 */
	protected boolean checkEchoList(JexData data) {
		if (_strEchoNotFileList == null) { return true; }
		File file = null;
		InputStream input = null;
		
		try {
			file = new File(_strEchoNotFileList);
			if (file.exists() == false) { return true; }
			
			if (file.lastModified() != _lTime) {
				input = new FileInputStream(file);
				if (_propEchoNotList == null) { _propEchoNotList = new Properties(); }
				_propEchoNotList.clear();
				_propEchoNotList.load(input);
				if (LOG.isDebug()) { LOG.debug(new StringBuilder("::").append(_propEchoNotList).toString()); }
				_lTime = file.lastModified();
			}
			
			// The match is a substring search on the whole LIST value. For example, id A1 is found
			// in "A10,B2" and so is treated as excluded.
			if (_propEchoNotList.getProperty("LIST", "").indexOf(data.get_Id()) == -1) { return true; }
		} catch (Exception e) {
			if (LOG.isError()) { LOG.error(e); }
			return true;
		} finally {
			if (input != null) { try { input.close(); } catch (Exception e) {} }
		}
		
		return false;
	}
		
	/**
	 * Returns null when the data's id is excluded, the file is missing or empty, the JSON is
	 * empty, or an exception occurs, so execute falls back to executeImpl. For example, id TX01
	 * with _ECHO_ attribute 2 reads ECHO.TX01_2.json, and without that attribute it reads
	 * ECHO.TX01.json.
	 */
	protected JexData loadEchoData(JexData data) {
		if (checkEchoList(data) == false) { return null; }
		
		File file = null;
		InputStream input = null;
		JexData result = null;
		
		try {
			if (data.getAttribute("_ECHO_") != null) {
				file = new File(_strEchoFilePath, new StringBuilder("ECHO.").append(data.get_Id()).append("_").append(data.getAttribute("_ECHO_")).append(".json").toString());
			} else {
				file = new File(_strEchoFilePath, new StringBuilder("ECHO.").append(data.get_Id()).append(".json").toString());
			}
			
			if (file.exists() == false) {
				if (LOG.isDebug()) { LOG.debug(new StringBuilder("echo file not exists :: ").append(file.getAbsolutePath()).toString()); }
				return null;
			}
			
			input = new FileInputStream(file);
			byte[] buff = JexUtil.loadStream(input, -1);
			if ((buff == null) || (buff.length < 1)) { return null; }

			// The bytes are decoded with the platform default charset.
			JSONObject json = JSONObject.fromObject(new String(buff));
			if ((json == null) || (json.size() < 1)) { return null; }
			
			// The reply object is created from the request's reverse class and filled from the
			// JSON fields.
			result = JexSystem.createJexData(data.get_ReverseClass().getName());
			JexDomainUtil.setJSON2JexData(result, json);
			
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder()
					.append("===============================================================================\n")
					.append(" ECHO FILE :: ").append(file.getAbsolutePath()).append("\n")
					.append("===============================================================================\n")
					.append(" ECHO WAIT TIME :: ").append(_nEchoTime).append("\n")
					.append("===============================================================================\n")
					.append(" SEND DATA :: ").append(JexDomainUtil.toJSONString(data)).append("\n")
					.append("===============================================================================\n")
					.append(" ECHO DATA :: ").append(new String(buff)).append("\n")
					.append("===============================================================================")
				.toString());
			}
			if (_nEchoTime > 0) {
				// Waits up to _nEchoTime ms on this object's monitor to simulate latency; an
				// interruption is swallowed.
				synchronized (this) {
					try { wait(_nEchoTime); } catch (Throwable e) {}
				}
			}
		} catch (Exception e) {
			if (LOG.isError()) { LOG.error(e); }
		} finally {
			if (input != null) { try { input.close(); } catch (Exception e) {} }
		}
		
		return result;
	}

// JexConnection ---------------------------------------------------------------------------------------
	public void setSystemMode() {
	}
		
	/**
	 * Even the early returns in the catch block pass through finally, so suffix hooks, reply
	 * linking and close run after every call.
	 */
	public final JexData execute(JexData data) throws JexException {
		JexData result = null;
		long lTime = System.currentTimeMillis();
		try {
			// execute prefix
			executePrefix(data);
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder("Send JSON :: ").append(this.isEchoMode()).append("::").append(JexDomainUtil.toJSONString(data)).toString());
			}
			
			// A non-null echo reply replaces the real call; otherwise executeImpl does the work.
			if (isEchoMode() && ((result = loadEchoData(data)) != null)) {
			} else {
				// execute implement
				result = executeImpl(data);
			}
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder("Receive JSon : ").append(JexDomainUtil.toJSONString(result)).toString());
			}
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error(t);
			}
			
			// The cause is unwrapped before mapping. IJexExceptionInfo keeps its own code and
			// message, UnknownHostException maps to JEXN0000001, other IOExceptions map to
			// JEXN3000001, and anything else maps to JEXS0000000.
			Throwable orgT = JexExceptionManager.getOriginalException(t);
			result = JexSystem.createJexData(data.get_ReverseClass().getName());
			
			if (orgT instanceof IJexExceptionInfo) {
				IJexExceptionInfo je = (IJexExceptionInfo) orgT;
				JexDomainUtil.setErrorData(result, je.getCode(), je.getMessage(), orgT);
				return result;
			}
			// This check must precede the IOException check, because UnknownHostException is a
			// subclass of IOException.
			if (orgT instanceof java.net.UnknownHostException) {
				JexDomainUtil.setErrorData(result, "JEXN0000001", null, orgT);
				return result;
			}
			if (orgT instanceof java.io.IOException) {
				JexDomainUtil.setErrorData(result, "JEXN3000001", null, orgT);
				return result;
			}
			JexDomainUtil.setErrorData(result, "JEXS0000000", null, orgT);
			return result;
		} finally {
			// execute suffix
			executeSuffix(lTime, data, result);
			// Links the reply to the request object when both are IMO data.
			if ((data instanceof JexIMOData) && (result instanceof JexIMOData)) {
				((JexIMOData) data).set_ReverseData((JexIMOData) result);
			}
			
			close();
		}
		
		return result;
	}
	
	/**
	 * With throwErr, an error-marked result is raised as JexBIZException instead of being
	 * returned.
	 */
	public final JexData execute(JexData data, boolean throwErr) throws JexException, JexBIZException {
		JexData result = execute(data);
		
		if (throwErr) {
			if (JexDomainUtil.isError(result)) {
				throw new JexBIZException(result);
			}
		}
		
		return result;
	}
		
	/**
	 * Unlike execute, this path has no echo lookup and maps the caught throwable directly, without
	 * unwrapping it, into an error-marked empty JexDataLinkedList.
	 */
	public JexDataList executeList(JexData data) throws JexException {
		JexDataList result = null;
		long lTime = System.currentTimeMillis();
		try {
			// execute prefix
			executePrefix(data);
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder("Send JSON :: ").append(JexDomainUtil.toJSONString(data)).toString());
			}
			
			// execute implement
			result = executeListImpl(data);
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder("Receive JSon : ").append(result).toString());
			}
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error(t);
			}
			result = new JexDataLinkedList();
			if (t instanceof java.net.UnknownHostException) {
				JexDomainUtil.setErrorData(result, "JEXN0000001", null, t);
				return result;
			}
			if (t instanceof java.io.IOException) {
				JexDomainUtil.setErrorData(result, "JEXN3000001", null, t);
				return result;
			}
			// The generic error falls through to the final return after finally has run.
			JexDomainUtil.setErrorData(result, "JEXS0000000", null, t);
			}
		finally {
			// execute suffix
			executeSuffix(lTime, data, result);
			
			close();
		}
		
		return result;
	}
	
	public JexDataList executeList(JexData data, boolean throwErr) throws JexException, JexBIZException {
		JexDataList result = executeList(data);
		
		if (throwErr) {
			if (JexDomainUtil.isError(result)) {
				throw new JexBIZException(result);
			}
		}
		
		return result;		
	}
	
	public JexDataList executeBatch(JexDataList list) throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}
	
	public boolean isTransaction() throws JexException {
		return false;
	}
	
// override method ---------------------------------------------------------------------------------------
	protected void executePrefix(JexData data) {
		JexContext context = null;
		context = JexContext.getJexContext(false);
		if (context != null) {
			context.plusTrsBrNo();
			if (context.getJexInterceptorChain() != null) {
				context.getJexInterceptorChain().startIMO(data);
			}
			if (JexSystemLoggerManager.isEnable()) {
				JexSystemLoggerManager.makeTrscStrLog("IMO", data);
			}
		}
	}
	
	/**
	 * result is typed Object so that the endIMO overload is chosen by its runtime type; a null
	 * result notifies no interceptor. Any exception is logged and swallowed so it cannot replace
	 * the call's result.
	 */
	protected void executeSuffix(long time, JexData input, Object result) {
		try {
			JexContext context = null;
			context = JexContext.getJexContext(false);
			if (context != null) {
				if (JexSystemLoggerManager.isEnable()) {
					JexSystemLoggerManager.makeTrscEndLog("IMO", input, result, System.currentTimeMillis() - time);
				}
				if (context.getJexInterceptorChain() != null) {
					if (result instanceof JexData) {
						context.getJexInterceptorChain().endIMO(input, (JexData) result);
					} else if (result instanceof JexDataList) {
						context.getJexInterceptorChain().endIMO(input, (JexDataList) result);
					} else if (result instanceof Throwable) {
						context.getJexInterceptorChain().endIMO(input, (Throwable) result);
					}
				}
			}
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error(t);
			}
		}
	}
	
// abstract method -------------------------------------------------------------------------------------
	public abstract JexData executeImpl(JexData data) throws Throwable;
	
	public abstract JexDataList executeListImpl(JexData data) throws Throwable;
	
	/**
	 * Called in the finally block of every execute and executeList call.
	 */
	public abstract void close();
}
