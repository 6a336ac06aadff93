package jex.sys.excepiton;

/**
 * 생성된 위치(호출한 소스 라인)를 기억하여 로그에 출력한다.
 * 예) LOG.info("bind :: ", addr, new SourceLineCheck()) =&gt; "... at pkg.Cls.method(Cls.java:211)"
 */
public class SourceLineCheck {
	private final StackTraceElement _element;

	public SourceLineCheck() {
		StackTraceElement[] elements = new Throwable().getStackTrace();
		_element = elements.length > 1 ? elements[1] : null;
	}

	public String toString() {
		return _element == null ? "" : " at " + _element;
	}
}
