/*
 * Holds, for one meta id, its camel-case id, the reflected getter and setter, a TYPE_ data type
 * code and the backing JexDataItem. The fields are package-private and no setters are shown, so
 * instances are filled in by code in this package. The resource name is read from the data item,
 * not stored here.
 */
package jex.util;

import java.lang.reflect.Method;

import jex.data.item.JexDataItem;

/**
 * Meta Data Method에 대한 정보를 저장하는 클래스
 * 
 */
public class JexMethodInfo {
	public static final int TYPE_STRING	= 0;
	public static final int TYPE_INT	= 1;
	public static final int TYPE_LONG	= 2;
	public static final int TYPE_DOUBLE	= 3;
	public static final int TYPE_DATE	= 4;
	public static final int TYPE_JEX_DATA	= 5;

	String	_strMetaId		= null;
	String	_strCamelCaseId	= null;
	Method	_methodGET		= null;
	Method	_methodSET		= null;
	int		_nDataType		= 0;
	
	JexDataItem _dataItem	= null;
	

	public String getMetaId() {
		return this._strMetaId;
	}

	public String getCamelCaseId() {
		return this._strCamelCaseId;
	}

	public Method getGetMethod() {
		return this._methodGET;
	}

	public Method getSetMethod() {
		return this._methodSET;
	}

	public int getDataType() {
		return this._nDataType;
	}

	/**
	 * @deprecated 자원 명의 철자가 잘못되어 있음. {@link #getResourceName()} 사용
	 */
	@Deprecated
	public String getResouceName() {
		return getResourceName();
	}

	public JexDataItem getJexDataItem() {
		return this._dataItem;
	}

	/**
	 * Throws a NullPointerException if _dataItem was never set.
	 */
	public String getResourceName() {
		return this._dataItem.getResourceId();
	}
}
