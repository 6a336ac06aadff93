/*
 * Describes one field of a data definition: id, name, required flag, length with decimal places,
 * value type, mask and encryption settings, alignment, padding character, format and resource id.
 * The map constructor reads these from an attribute map under the KEY_* names and fills defaults
 * for missing or JSON-null entries. The three-argument constructor sets only id, name and
 * required, and leaves the rest at their field defaults. After construction the values are only
 * read through getters; subclasses parse the same map for their own keys after this class has done
 * so.
 */
package jex.data.item;

import java.io.Serializable;
import java.util.Map;

import jex.enums.JexType;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;

public class JexDataItem implements Serializable{

	private static final long serialVersionUID = -2202087304286676388L;

	/**
	 * 项目ID
	 */
	public final static String KEY_ID = "id";
	/**
	 * 项目名称
	 */
	public final static String KEY_NAME = "name";
	/**
	 * 是否必须
	 */
	public final static String KEY_REQUIRED = "required";
	/**
	 * JexType属性
	 */
	public final static String KEY_TYPE = "type";
	/**
	 * 数据项长度
	 */
	public final static String KEY_LENGTH = "length";
	/**
	 * 是否是屏蔽项目
	 */
	public final static String KEY_MASKING = "mask";
	/**
	 * 对齐方式：R:右对齐,其它:　左对齐（大小写无影响）
	 */
	public final static String KEY_ALIGN = "align";
	/**
	 * 默认的填充内容
	 */
	public final static String KEY_PADDING = "padding";
	/**
	 * 是否有效
	 */
	public final static String KEY_USE = "use";
	/**
	 * 加密算法<br>
	 * 如果该项目为加密项目，则指定加密方式；空、N、false表示不加密<br>
	 */
	public final static String KEY_ENCRYPT = "encrypt";
	/**
	 * 资源信息
	 */
	public final static String KEY_RESOURCE = "resource";
	
	/**
	 * 右对齐
	 */
	public final static int ALIGN_RIGHT = 1;
	/**
	 * 左对齐
	 */
	public final static int ALIGN_LEFT = 0;
	/**
	 * 换算格式
	 */
	public final static String KEY_FORMAT = "format";
	
	/**ID*/
	private String _strId = null;
	/**NAME*/
	private String _strName = null;
	/**长度（整数部分）*/
	private int _nLength = 0;
	/**小数点长度*/
	private int _nPointLength = 0;
	/**是否必须*/
	private boolean _bRequired = false;
	/**类型*/
	private JexType _jexDataType = null;
	/**屏蔽项标志:false 否，true 是*/
	private boolean _bMaskData = false;
	/**加密标志：默认false 否*/
	private boolean _bEncrypt = false;
	/**加密算法*/
	private String _strEncryptId = null;
	/**是否使用,默认true*/
	private boolean _bUse = true;
	/**资源Id*/
	private String _strResourceId = null;
	/**对齐方式*/
	int _nAlign = ALIGN_LEFT;
	/**补齐字符 默认为空格*/
	char _charPadding = ' ';
	/**换算格式*/
	String _strFormat = null;

	/**
	 * A null map leaves every field at its declared default, including a null id.
	 */
	public JexDataItem(Map<String, Object> attMap){
		initialize(attMap);
	}
	
	public JexDataItem(String id, String name, boolean required){
		_strId = id;
		_strName = name;
		_bRequired = required;
	}

	public String getId(){
		return _strId;
	}

	public String getName(){
		return _strName;
	}

	public boolean isRequired(){
		return _bRequired;
	}

	public int getLength(){
		return _nLength;
	}

	public int getPointLength(){
		return _nPointLength;
	}

	public JexType getDataType(){
		return _jexDataType;
	}

	public boolean isMasking(){
		return _bMaskData;
	}

	public boolean isEncrypt(){
		return _bEncrypt;
	}

	public String getEncryptId(){
		return _strEncryptId;
	}

	public String getResourceId(){
		return _strResourceId;
	}

	public boolean isUse(){
		return _bUse;
	}
	
	@Deprecated
	public Object getInitParameter(Object obj){
		// Always throws a runtime exception built from code JEXU3000003, so callers never get a
		// value.
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public int getAlign(){
		return _nAlign;
	}
	
	public char getPaddingChar(){
		return _charPadding;
	}

	private void initialize(Map<String, Object> attMap){
		if(attMap == null){
			return ;
		}
		// On this path the id is trimmed and becomes an empty string, not null, when the key is
		// missing.
		_strId = ((String)StringUtil.jsonNull2Def(attMap.get(KEY_ID), "")).trim();
		_strResourceId = (String)StringUtil.jsonNull2Def(attMap.get(KEY_RESOURCE), null);

		String strTmp =(String)StringUtil.jsonNull2Def(attMap.get(KEY_ALIGN), null);
		_nAlign = ALIGN_LEFT;
		if(!StringUtil.isBlank(strTmp)){
			// Only the first character counts: "Right", "r" or "R2" all give ALIGN_RIGHT, while
			// blank, missing or any other value stays ALIGN_LEFT.
			if(strTmp.charAt(0) == 'R' || strTmp.charAt(0) == 'r'){
				_nAlign = ALIGN_RIGHT;
			}
		}
		Object objTmp = attMap.get(KEY_PADDING);
		// Padding is read only from a string; a number or other type, and a blank string, fall
		// back to a space.
		if(objTmp instanceof String){
			_charPadding = StringUtil.isBlank((String)objTmp) ? ' ' : StringUtil.toChar((String)objTmp);
		}else{
			_charPadding = ' ';
		}
		_strName = (String)StringUtil.jsonNull2Def(attMap.get(KEY_NAME), null);
		_bRequired = StringUtil.toBoolean(StringUtil.jsonNull2Def(attMap.get(KEY_REQUIRED), "false"));
		// The length may be written as "int.decimal": "12.2" gives _nLength 12 and _nPointLength
		// 2, "8" gives 8 and 0, and a missing value gives 0 and 0.
		strTmp = StringUtil.jsonNull2Def(attMap.get(KEY_LENGTH), "0").toString();
		int nTmp = strTmp.indexOf(".");
		if(nTmp != -1){
			_nLength = StringUtil.toInt(strTmp.substring(0, nTmp));
			_nPointLength = StringUtil.toInt(strTmp.substring(nTmp + 1));
		}else{
			_nLength = StringUtil.toInt(strTmp);
			_nPointLength = 0;
		}
		_bMaskData = StringUtil.toBoolean(StringUtil.jsonNull2Def(attMap.get(KEY_MASKING), "false"));
		// A missing use entry is read as "true", so an item is disabled only by an explicit value.
		_bUse = StringUtil.toBoolean(StringUtil.jsonNull2Def(attMap.get(KEY_USE), "true"), true);
		objTmp = StringUtil.jsonNull2Def(attMap.get(KEY_ENCRYPT), null);
		// Encryption is turned on only for a non-blank value other than N or false in any case,
		// and that value is kept as the algorithm id; "n" or "FALSE" leave it off.
		if(!StringUtil.isBlank((String)objTmp) && !"N".equalsIgnoreCase((String)objTmp) && !"false".equalsIgnoreCase((String)objTmp)){
			_bEncrypt = true;
			_strEncryptId = (String)objTmp;
		}
			
		objTmp = StringUtil.jsonNull2Def(attMap.get(KEY_FORMAT), null);
		if(objTmp != null){
			// A format that is present but blank is stored as null, the same as a missing one.
			_strFormat = StringUtil.isBlank((String)objTmp) ? null : (String)objTmp;
		}
		
		String strItemType = (String)StringUtil.jsonNull2Def(attMap.get(KEY_TYPE), null);
		// Type names are matched case-insensitively; "Datetime" maps to DOM_Date, and missing or
		// unknown names fall to DOM_Object.
		_jexDataType = "Boolean".equalsIgnoreCase(strItemType) ? JexType.DOM_Boolean : "Int".equalsIgnoreCase(strItemType) ? JexType.DOM_Int : "Long".equalsIgnoreCase(strItemType) ? JexType.DOM_Long : "Double".equalsIgnoreCase(strItemType) ? JexType.DOM_Double : "Datetime".equalsIgnoreCase(strItemType) ? JexType.DOM_Date : "Float".equalsIgnoreCase(strItemType) ? JexType.DOM_Float : "File".equalsIgnoreCase(strItemType) ? JexType.DOM_File : "Byte".equalsIgnoreCase(strItemType) ? JexType.DOM_Byte : "String".equalsIgnoreCase(strItemType) ? JexType.DOM_String : JexType.DOM_Object;
	}
	
	@Deprecated
	protected void initialize(){
	}
	
	public String getFormat(){
		return _strFormat;
	}

	@Override
	public String toString(){
		// Gives text in the form {id:name:type}.
		return new StringBuilder("{")
		.append(getId()).append(":")
		.append(getName()).append(":")
		.append(_jexDataType).append("}")
		.toString();
	}
}
