package jex.adapter;

import java.util.Map;

/**
 * Result maker that also takes configuration properties through initiation before building
 * results.
 */
public interface IJexAdapterResultMaker2 extends IJexAdapterResultMaker {
	/**
	 * 결과 생성을 위한 초기화
	 * @param property
	 */
	public void initiation(Map<?, ?> property);
}
