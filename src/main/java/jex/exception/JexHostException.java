/*
 * Business exception for host-side failures; it inherits all JexBIZException behaviour but reports
 * isErrorTranaction as false, so callers checking that flag do not treat it as an error
 * transaction.
 */
package jex.exception;

import jex.data.JexData;
import jex.data.JexDataList;

/**
 * host에서 에러가 발생한 경우 exception
 *
 */
public class JexHostException extends JexBIZException {
	private static final long serialVersionUID = -6385294560908832478L;

	public JexHostException(Throwable t) {
		super(t);
	}
	
	public JexHostException(String code, String... msg) {
		super(code, msg);
	}
	
	public JexHostException(String code, Throwable t) {
		super(code, t);
	}

	public JexHostException(String code, Throwable t, String... msg) {
		super(code, t, msg);
	}

	public JexHostException(JexData data) {
		super(data);
	}

	public JexHostException(JexDataList data) {
		super(data);
	}
	
	public boolean isErrorTranaction() {
		return false;
	}
}
