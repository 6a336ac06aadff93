/*
 * Declares a generic list type that adds no members to its record-list parent except a fixed
 * serial version.
 */
package jex.data.imo;

import jex.data.JexRecordDataList;

/**
 * IMO 形式的数据列表
 *
 */
public class JexIMODataList<E> extends JexRecordDataList {
	private static final long	serialVersionUID	= 3122201213880374907L;
}
