package jex.exception;

/**
 * 요청한 자원(resource spec, socket, crypt 등)을 찾을 수 없는 경우 발생한다.
 */
public class JexResourceNotFoundException extends JexRuntimeException {
	private static final long serialVersionUID = 1L;

	public JexResourceNotFoundException(String code, String... msg) {
		super(code, msg);
	}
}
