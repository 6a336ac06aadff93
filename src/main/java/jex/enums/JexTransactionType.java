package jex.enums;

import java.io.Serializable;

/**
 * 트랜젝션 범위 타입
 */
public enum JexTransactionType implements Serializable {
	USER,			// 사용자가 직접 관리 (connection 은 호출마다 반환)
	CONTAINER,		// 첫 사용시 트랜젝션 시작, 자원 반납시 commit
	BATCH;			// 배치용: connection 유지
}
