/*
 * Extends the field definition with database-side settings: a column id, a default value, a
 * business data type, a flag for a procedure's return value, and a free-form attribute map. The
 * map constructor first lets the parent parse the shared keys and then reads its own. This class
 * reads its type from "type_ido", while the parent still reads "type".
 */
package jex.data.item;

import java.util.HashMap;
import java.util.Map;

import jex.enums.JexIDOType;
import jex.util.StringUtil;

public class JexIDODataItem extends JexDataItem{

	private static final long serialVersionUID = -6558811117036654720L;
	
	/**
	 * IDO列ID
	 */
	public final static String KEY_COLUMN_ID = "ido_id";
	
	/**
	 * 数据类型（业务层）<br>
	 */
	public final static String KEY_TYPE = "type_ido";
	
	/**
	 * 默认值
	 */
	public final static String KEY_DEFAULT = "default";
	
	/**
	 * 过程的返回类型
	 */
	public final static String KEY_CALLABLE_RESULT = "callable_result";
	
	/**默认值*/
	String _strDefaultValue = null;
	/*IDO列ID*/
	String _strIDOColumnId = null;
	/**业务层数据类型*/
	private JexIDOType _idoDataType = JexIDOType.VARCHAR;
	/**attribute*/
	private Map<String, Object> _attribute = null;
	/**是否过程的返回结果*/
	private boolean _bCallableResult = false;
	
	public JexIDODataItem(Map<String, Object> extMap) {
		super(extMap);
		// Runs after the parent has parsed the map, so super.getId() is already set when the
		// column id falls back to it.
		initialize(extMap);
	}

	public JexIDODataItem(String id, String name, boolean required) {
		super(id, name, required);
	}
	
	public String getDefaultValue(){
		return _strDefaultValue;
	}
	
	public boolean isCallableResult(){
		return _bCallableResult;
	}
	
	public JexIDOType getIDODataType(){
		return _idoDataType;
	}

	/**
	 * 内部使用
	 */
	public String getIDOColumnId(){
		return _strIDOColumnId;
	}

	/**
	 * 内部使用
	 */
	public Object getAttribute(String key){
		if(_attribute == null){
			return null;
		}
		return _attribute.get(key);
	}

	/**
	 * 内部使用
	 */
	public void setAttribute(String key, Object value){
		// Created on the first put; until then getAttribute returns null for every key.
		if(_attribute == null){
			_attribute = new HashMap<String, Object>();
		}
		_attribute.put(key, value);
	}

	private void initialize(Map<String, Object> attMap){
		if(attMap == null){
			return ;
		}
		
		String strItemType = (String)StringUtil.jsonNull2Def(attMap.get(KEY_TYPE), null);
		// A missing key and the literal string "null" both give a null default value.
		_strDefaultValue = "null".equals( (String)StringUtil.jsonNull2Def(attMap.get(KEY_DEFAULT),"null") ) ? null : (String)attMap.get(KEY_DEFAULT);
		_bCallableResult = StringUtil.toBoolean(attMap.get(KEY_CALLABLE_RESULT), false);
		_strIDOColumnId = ((String)StringUtil.jsonNull2Def(attMap.get(KEY_COLUMN_ID), "")).trim();
		if(StringUtil.isBlank(_strIDOColumnId)){
			// A blank or missing ido_id makes the item id serve as the column id.
			_strIDOColumnId = super.getId();
		}
		if(!StringUtil.isBlank(strItemType)){	
			strItemType = strItemType.toUpperCase();
			JexIDOType typeTmp = null;
			try{
				typeTmp = JexIDOType.valueOf(strItemType);
			}catch(IllegalArgumentException e){}
			if(typeTmp != null){
				// STRING is stored as VARCHAR, so "string" in any case ends up as VARCHAR.
				_idoDataType = (typeTmp == JexIDOType.STRING) ? JexIDOType.VARCHAR : typeTmp;
			}
		}
	}
}
