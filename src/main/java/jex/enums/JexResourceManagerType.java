package jex.enums;

import java.io.Serializable;

/**
 * 자원을 관리하는 관리자 타입: ROOT 는 기본 관리자, SUB 는 하위(BCS/CCS) 관리자
 */
public enum JexResourceManagerType implements Serializable {
	ROOT,
	SUB;
}
