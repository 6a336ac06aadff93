package jex.doc;

/**
 * jex/doc 자원(JexSystemErrorCode.xml 등)을 읽기 위한 기준 클래스.
 * JexDocRoot.class.getResourceAsStream("JexSystemErrorCode.xml") 형태로 사용한다.
 */
public final class JexDocRoot {
	private JexDocRoot() {
	}
}
