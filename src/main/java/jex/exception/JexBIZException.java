/*
 * Business-error exception whose code is normalised through JexErrorManager and whose message is
 * built from that code plus optional user message arguments, or taken from error attributes on a
 * JexData or JexDataList. A list of JexSubException entries can hang under it, created lazily and
 * shown both in getLocalizedMessage and in the trace summary. printStackTrace prints a full trace
 * only in debug mode, otherwise a one-line summary when business error display is enabled, else
 * nothing. isBIZException and isErrorTranaction both report true.
 */
package jex.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.json.JSONObject;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

/**
 * 업무 오류에 대해서 발생하는 Exception.
 * 아래에 SubException을 추가 시킬 수 있다.
 *
 */
public class JexBIZException extends Exception implements IJexExceptionInfo {
	private static final long serialVersionUID = 1L;

	private String						_strCode = null;
	private String						_strMessage = null;
	private String[]					_straUserMsg = null;
	
	/**
	 * Null until the first sub exception is added; every reader checks for null, so an exception
	 * without subs allocates no list.
	 */
	private List<JexSubException>		_listSubException = null; //lazy init

	/**
	 * Only copies code and message from a JEX-style cause; any other cause leaves both null, and
	 * getMessage then returns null.
	 */
	public JexBIZException(Throwable t) {
		super(t);
		if(t instanceof IJexExceptionInfo) {
			IJexExceptionInfo je = (IJexExceptionInfo)t;
			this.setCode(je.getCode());
			this.setMessage(je.getMessage());
		}
	}
	
	public JexBIZException(String code, String... msg) {
		super(code);
		// Code and user arguments must be set before processMessage, which reads both through the
		// getters.
		this.setCode(code);
		this.setUserMessage(msg);
		this.processMessage();
	}
	
	public JexBIZException(String code, Throwable t) {
		super(t);
		this.setCode(code);
		this.processMessage();
	}
	
	public JexBIZException(String code, Throwable t, String... msg) {
		super(t);
		this.setCode(code);
		this.setUserMessage(msg);
		this.processMessage();
	}
	
	public JexBIZException(JexData input) {
		// Each error attribute wins over the value derived by JexDomainUtil; the throwable and the
		// sub list are used only when the attribute has the right type, otherwise null is passed.
		this(input.getAttribute("_ERROR_CODE_") != null ? (String)input.getAttribute("_ERROR_CODE_") : JexDomainUtil.getErrorCode(input),
				input.getAttribute("_ERROR_MESSAGE_") != null ? (String)input.getAttribute("_ERROR_MESSAGE_") : JexDomainUtil.getErrorMessage(input),
				input.getAttribute("ERROR_THROWABLE_") instanceof Throwable ? (Throwable)input.getAttribute("ERROR_THROWABLE_") : null,
				input.getAttribute("_ERROR_SUB_") instanceof List ? (List)input.getAttribute("_ERROR_SUB_") : null);
	}
	
	public JexBIZException(JexDataList input) {
		this(input.getAttribute("_ERROR_CODE_") != null ? (String)input.getAttribute("_ERROR_CODE_") : JexDomainUtil.getErrorCode(input),
				input.getAttribute("_ERROR_MESSAGE_") != null ? (String)input.getAttribute("_ERROR_MESSAGE_") : JexDomainUtil.getErrorMessage(input),
				input.getAttribute("ERROR_THROWABLE_") instanceof Throwable ? (Throwable)input.getAttribute("ERROR_THROWABLE_") : null,
				input.getAttribute("_ERROR_SUB_") instanceof List ? (List)input.getAttribute("_ERROR_SUB_") : null);
	}

	protected JexBIZException(String code, String msg, Throwable t, List<?> listSubException) {
		super(t);
		this.setCode(code);
		this.setMessage(msg);
		// A blank supplied message is replaced by one looked up from the code; a non-blank one is
		// kept as given.
		if(StringUtil.isBlank(this.getMessage())) {
			this.processMessage();
		}
		this.addSubExcepion(listSubException);
	}
	
	protected void addSubExcepion(List<?> listSubException) {
		if(listSubException == null || listSubException.size() <= 0) {
			return;
		}
		//JSONObject로 된 항목만 sub exception으로 변환한다.
		for(Object obj : listSubException) {
			if(obj instanceof JSONObject) {
				JSONObject json = (JSONObject)obj;
				JexSubException je = new JexSubException();
				// The _C_ key supplies the sub code and _M_ its message.
				je.setCode(json.getString("_C_"));
				je.setMessage(json.getString("_M_"));
				this.addSubExcepion(je);
			}
		}
	}

	//sub exception생성에 따른 내부 메시지는 sub를 사용하지 않는다.
	protected void processMessage() {
		// Looks the message up from the normalised code and the user arguments; the result
		// replaces any earlier message.
		this.setMessage(JexErrorManager.getErrorMessage(this.getCode(), null, this.getUserMessage()));
		return;
	}
	
	protected void setMessage(String message) {
		_strMessage = message;
	}
	
	protected void setCode(String code) {
		// Codes are stored only in site form, so getCode returns the converted value, not the raw
		// argument.
		_strCode = JexErrorManager.toSiteErrorCode(code);
	}
	
	protected void setUserMessage(String... msg) {
		_straUserMsg = msg;
	}
	
	public void addSubExcepion(JexSubException je) {
		if(je == null) {
			return;
		}
		if(_listSubException == null) {
			_listSubException = new LinkedList<JexSubException>();
		}
		_listSubException.add(je);
	}
	
	public void removeSubException(JexSubException je) {
		if(_listSubException == null) {
			return;
		}
		_listSubException.remove(je);
	}
	
	public void removeSubException(int index) {
		// Negative or out-of-range indexes are ignored rather than thrown, matching
		// getSubException, which returns null for them.
		if(_listSubException == null || index < 0 || _listSubException.size() <= index) {
			return;
		}
		_listSubException.remove(index);
	}
	
	public int getSubExceptionSize() {
		return _listSubException == null ? 0 : _listSubException.size();
	}
	
	public JexSubException getSubException(int index) {
		if(_listSubException == null || index < 0 || _listSubException.size() <= index) {
			return null;
		}
		return _listSubException.get(index);
	}

	public String[] getUserMessage() {
		return _straUserMsg;
	}
	
	public String getCode() {
		return _strCode;
	}
	
	public String getMessage() {
		return _strMessage;
	}

	/**
	 * Throwable에서 기본적인 것.
	 */
	public String getLocalizedMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getCode());
		// Example: code E1, message fail and one sub with code S1 and message x give E1 fail, then
		// a new line, a tab and Sub[S1][x] with a trailing space.
		if(this.getMessage() != null) {
			sb.append(" ").append(this.getMessage());
		}
		//서브 예외가 있다면...
		if(_listSubException != null) {
			for(JexSubException je : _listSubException) {
				sb.append("\n\tSub[").append(je.getCode()).append("][").append(je.getMessage()).append("] ");
			}
		}
		return sb.toString();
	}
	
	public boolean isBIZException() {
		return true;
	}

	public void printStackTrace() {
		this.printStackTrace(System.err);
	}

	public void printStackTrace(PrintStream s) {
		// When neither flag is set this method prints nothing.
		if(JexSystem.isDebugMode()) {
			super.printStackTrace(s);
		} else if(JexSystem.isViewBizErrorMsg()) {
			s.println(this.toStringStackTrace());
		}
	}
	
	public void printStackTrace(PrintWriter s) {
		if(JexSystem.isDebugMode()) {
			super.printStackTrace(s);
		} else if(JexSystem.isViewBizErrorMsg()) {
			s.println(this.toStringStackTrace());
		}
	}

	protected String toStringStackTrace() {
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] elements = super.getStackTrace();
		StackTraceElement ele = null;
		if(elements != null && elements.length > 0) {
			//JexExceptionManager 밖의 첫 호출 위치를 찾는다.
			for(StackTraceElement element : elements) {
				// For frames JexExceptionManager.raise then Svc.run, the Svc.run frame is printed;
				// if every frame contains that name, elements[0] is used instead.
				if(element.getClassName().indexOf("JexExceptionManager") == -1) {
					ele = element;
					break;
				}
			}
			if(ele == null) {
				ele = elements[0];
			}
		}
		sb.append("Business Error [");
		if(ele != null) {
			sb.append(ele.toString()).append("][");
		} else {
			sb.append("][");
		}
		// Code and message here come through JexErrorManager rather than straight from the fields,
		// and sub entries follow on the same line, each after a tab.
		sb.append(JexErrorManager.getJexErrorCode(this)).append("][").append(JexErrorManager.getJexErrorMessage(this)).append("]");
		if(_listSubException != null) {
			for(JexSubException je : _listSubException) {
				sb.append("\t Sub[").append(je.getCode()).append("][").append(je.getMessage()).append("]");
			}
		}
		
		return sb.toString();
	}

	public boolean isErrorTranaction() {
		return true;
	}
}
