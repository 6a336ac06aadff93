/*
 * Base class that turns exceptions into error results. The JexData result methods mark the request
 * as ERROR. The general and BCS variants roll back the current context's resource manager unless
 * the exception chain classifies as business, then delegate to subclass hooks; the CCS variant
 * skips rollback. Static helpers look up messages from the code manager under RSPS_CD, substitute
 * %n% placeholders, map system codes beginning with JEX to site codes, and read the code and
 * message from the root exception.
 */
package jex.sys;

import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexLANG;
import jex.enums.JexState;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.exception.JexTransactionRollbackException;
import jex.resource.JexResourceManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;
import jex.util.code.JexCodeManager;

public abstract class JexErrorManager {
	/**
	 * Empty user-message array, used when a caller supplies no user messages.
	 */
	private static final String[] NULL_STRING_PARAM = new String[0];

	private static final int EXCEPTION_TRANS = 0x01;

	private static final int EXCEPTION_BIZ = 0x02;

	private static final int EXCEPTION_ETC = 0x04;
	
	public final static String KEY_ERROR_MSG_CODE = "RSPS_CD";
	public final static String KEY_SYSTEM_ERROR_CODE = "SYS_ERR_CD";
	public final static String KEY_SYSTEM_ERROR_MSG = "SYS_ERR_MSG";
	
	public static JexResourceManager getResourceManager() {
		JexResourceManager manager = JexContext.getJexContext()
				.getJexResourceManager();
		return manager;
	}

	public final JexData makeErrorResult(JexData request, Throwable e) {
		if (request != null)
			request.set_JexState(JexState.ERROR);
		checkRunTransactionRollback(e);
		// Rollback is decided on the whole chain of e, while the subclass receives the root
		// exception from getOriginalException.
		return makeErrorResultImpl(request, getOriginalException(e));
	}

	public final Map<String, Object> makeErrorResult(
			Map<String, Object> request, Throwable e) {
		checkRunTransactionRollback(e);
		// Unlike the JexData variant, the subclass here receives e itself rather than its root.
		return makeErrorResultImpl(request, e);
	}

	public final JexData makeBCSErrorResult(JexData request, Throwable e) {
		if (request != null)
			request.set_JexState(JexState.ERROR);
		checkRunTransactionRollback(e, true);
		Throwable tt = getOriginalException(e);
		return makeBCSErrorResultImpl(request, tt);
	}

	public final JexData makeCCSErrorResult(JexData request, Throwable e) {
		if (request != null)
			request.set_JexState(JexState.ERROR);
		return makeCCSErrorResultImpl(request, e);
	}

	@Deprecated
	public static boolean checkTransactionRollback(Throwable e) {
		return isTransactionRollbackThrowable(e);
	}

	public static boolean isTransactionRollbackThrowable(Throwable e) {
		// Only a chain classified as business avoids rollback; rollback exceptions and all other
		// exceptions both trigger it.
		if (getRollbackState(e) != EXCEPTION_BIZ)
			return true;
		return false;
	}

	public static final void checkRunTransactionRollback(Throwable t) {
		if (isTransactionRollbackThrowable(t)) {
			JexResourceManager manager = getResourceManager();
			if (manager != null)
				manager.rollback();
		}
	}

	public static final void checkRunTransactionRollback(Throwable t,
			boolean sub) {
		if (isTransactionRollbackThrowable(t)) {
			JexResourceManager manager = getResourceManager();
			if (manager != null) {
				// For a sub-call, childRollback runs before the main rollback.
				if (sub)
					manager.childRollback();
				manager.rollback();
			}
		}
	}

	/**
	 * Classifies the chain from the innermost cause outward. A JexTransactionRollbackException
	 * anywhere wins; otherwise a JexBIZException anywhere makes it business; otherwise it is ETC.
	 * For example, a RuntimeException caused by a JexBIZException yields EXCEPTION_BIZ, but if
	 * that JexBIZException was itself caused by a JexTransactionRollbackException, the result is
	 * EXCEPTION_TRANS.
	 */
	private static int getRollbackState(Throwable t) {
		if (t instanceof JexTransactionRollbackException)
			return EXCEPTION_TRANS;
		int nSubResult = EXCEPTION_ETC;
		if (t.getCause() != null)
			nSubResult = getRollbackState(t.getCause());
		return (nSubResult == EXCEPTION_TRANS) ? EXCEPTION_TRANS
				: ((nSubResult == EXCEPTION_BIZ) ? EXCEPTION_BIZ
						: (t instanceof JexBIZException ? EXCEPTION_BIZ
								: EXCEPTION_ETC));
	}

	/**
	 * Throwable 내부에 포함된 Orign 을 산출해낸다.
	 *
	 * @param t
	 * @return
	 */
	public static Throwable getOriginalException(Throwable t) {
		return JexExceptionManager.getOriginalException(t);
	}

	/**
	 * 에러 메세지를 가지고 온다.
	 *
	 *	@param code
	 *	@return
	 */
	public static String getErrorMessage(String code) {
		return getErrorMessage(code, null);
	}

	/**
	 * 에러 메세지를 가지고 온다.
	 *
	 *	@param code
	 *	@param lang
	 *	@return
	 */
	public static String getErrorMessage(String code, JexLANG lang) {
		return getErrorMessage(code, lang, NULL_STRING_PARAM);
	}
	
	public static String getErrorMessage(String code, JexLANG lang, String...usermsg) {
		// A blank code skips the lookup, so only the user messages are joined.
		if (StringUtil.isBlank(code))
			return parseMessage("", usermsg);
		return parseMessage(JexCodeManager.getCode(lang, KEY_ERROR_MSG_CODE, code), usermsg);
	}

	/**
	 * %0% 형태의 문자열을 파라미터(usermsg)에서 치환한다.
	 *
	 *	@param msg
	 *	@param usermsg
	 *	@return
	 */
	public static String parseMessage(String msg, String... usermsg) {
		StringBuilder sb = new StringBuilder();
		if (StringUtil.isBlank(msg) == false) {
			if (usermsg != null) {
				boolean b = true;
				String strKey = null;
				for (int i = 0; i < usermsg.length; i++) {
					// Placeholders are filled in index order while %0%, %1%, and so on are found.
					// From the first index with no placeholder, that user message and every later
					// one are comma-joined and appended straight after the message. For example,
					// "Error %0%" with {"x","y","z"} gives "Error xy, z".
					if (b && msg.indexOf((strKey =new StringBuilder("%").append(i).append("%").toString())) != -1) {
						msg = StringUtil.replace(msg, strKey,usermsg[i]);
					} else {
						b = false;
						if(sb.length() > 0) sb.append(", ");
						sb.append(usermsg[i]);
					}
				}
				sb.insert(0, msg);
			} else
				sb.append(msg);
		} else {
			if (usermsg != null) {
				for (int i = 0; i < usermsg.length; i++) {
					if (i != 0)
						sb.append(", ");
					sb.append(usermsg[i]);
				}
			}
		}
		// Returns null, not an empty string, when neither the message nor the user messages
		// produce any text.
		if (sb.length() < 1)
			return null;
		return sb.toString();
	}

	/**
	 * 시스템 에러코드를 사이트별 에러코드로 변환 한다.
	 * 변환 되었을 경우 사이트 별 에러코드값 반환
	 * 변환 되지 않았을 경우 시스템 에러코드 반환
	 *
	 *	@param systemcode
	 *	@return
	 */
	public static String toSiteErrorCode(String systemcode) {
		if (systemcode == null)
			return systemcode;
		// Only codes starting with JEX are looked up under SYS_ERR_CD. A blank lookup result falls
		// back to the original code.
		if (systemcode.startsWith("JEX") == false)
			return systemcode;
		String result = JexCodeManager.getCode(KEY_SYSTEM_ERROR_CODE, systemcode);
		return StringUtil.isBlank(result) ? systemcode : result;
	}

	/**
	 * Throwable 객체에서 JeX 에러코드를 가지고온다.
	 *
	 *	@param t
	 *	@return
	 */
	public static String getJexErrorCode(Throwable t){
		Throwable orgT = getOriginalException(t);
		// The code comes from the root exception only when it implements IJexExceptionInfo;
		// otherwise the result is null.
		if(orgT instanceof IJexExceptionInfo){
			IJexExceptionInfo je = (IJexExceptionInfo)orgT;
			return je.getCode();
		}
		return null;
	}
	
	/**
	 * Throwable 객체에서 Jex 에러메세지를 가지고온다.
	 *
	 *	@param t
	 *	@return
	 */
	public static String getJexErrorMessage(Throwable t){
		Throwable orgT = getOriginalException(t);
		if(orgT instanceof IJexExceptionInfo){
			IJexExceptionInfo je = (IJexExceptionInfo)orgT;
			return je.getMessage();
		}
		return null;
	}

	public abstract JexData makeErrorResultImpl(JexData request, Throwable e);

	public abstract JexData makeBCSErrorResultImpl(JexData request,
			Throwable e);

	public abstract JexData makeCCSErrorResultImpl(JexData request,
			Throwable e);

	public abstract Map<String, Object> makeErrorResultImpl(
			Map<String, Object> request, Throwable e);
}
