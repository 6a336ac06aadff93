/*
 * Six markers for kinds of IMO entries, BYTE holding byte array data.
 */
package jex.enums;

import java.io.Serializable;

public enum JexIMOType implements Serializable {
	FIELD,
	RECORD,
	MATCH,
	MATCH_FIELD,
	COMMON,
	BYTE //byte 배열정보를 가진다.
}
