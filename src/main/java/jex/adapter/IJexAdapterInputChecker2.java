package jex.adapter;

import java.util.Map;

/**
 * Input checker that also takes configuration properties through initiation before checking input.
 */
public interface IJexAdapterInputChecker2 extends IJexAdapterInputChecker {
	/**
	 * 입력 전문 검증을 위한 초기화
	 * @param property
	 */
	public void initiation(Map<?, ?> property);
}
