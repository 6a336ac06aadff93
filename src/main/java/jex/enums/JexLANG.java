package jex.enums;

import java.io.Serializable;

/**
 * Jex에서 지원하는 language
 *
 */
public enum JexLANG implements Serializable {
	DF, //Default
	
	KR, //한국
	EN, //영어
	
	/**
	 * JP and JA are separate constants that both mean Japanese. valueOf accepts either one.
	 */
	JP, //일본 : 일본어
	JA, //일본 : 일본어
	
	ZH, //중국
	
	FR; //프랑스

	/**
	 * ex: JexLANG lang = JexLANG.toValue("KR", JexLANG.DF);
	 *
	 * @param str
	 * @param def
	 * @return
	 */
	public static JexLANG toValue(String str, JexLANG def) {
		// A null, unknown or lower-case name makes valueOf throw, so def is returned. def may
		// itself be null.
		JexLANG lang = def;
		try {
			lang = JexLANG.valueOf(str);
		} catch(Exception e1) {
			lang = def;
		}
		return lang;
	}
}
