package jex.enums;

import java.io.Serializable;

/**
 * Interceptor 에 전달되는 실행 단위 타입
 */
public enum JexRunType implements Serializable {
	SERVICE,
	IDO,
	IDO_CONNECTION,		// DB connection 획득
	IMO;
}
