package jex.enums;

import java.io.Serializable;

/**
 * 자원(resource/spec @type) 타입
 */
public enum JexResourceType implements Serializable {
	DATABASE,
	NET,
	FILE,
	STREAM,
	BIZ,		// biz, jex
	ETC;
}
