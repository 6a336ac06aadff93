package jex.adapter;

import jex.data.JexData;

/**
 * 입력 전문 체크를 위한 클래스
 */
public interface IJexAdapterInputChecker {
	/**
	 * 입력 전문을 점검하여 필요한 값을 재정의 한다.
	 * @param input
	 */
	public JexData checkInputTask(JexData input);
}
