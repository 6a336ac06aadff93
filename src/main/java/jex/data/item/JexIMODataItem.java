/*
 * Adds the message-layout settings an IMO item needs on top of the database item: target structure
 * id, mapping name, conversion function name and value, full-width flag, offset, IMO field kind
 * and, for match items, a table from match keys to field ids. Like the message class, it keeps
 * fixed byte values per attribute key together with the bit mask _nFixType. The low bit marks
 * variable length, and each fixed value raises its own bit. setFixData maps a known key to its
 * bit, and setFixValue updates the map and the mask together. getMatchFieldId looks a key up in
 * the match table and falls back to the DEFAULT entry.
 */
package jex.data.item;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.enums.JexIMOType;
import jex.util.StringUtil;

public class JexIMODataItem extends JexIDODataItem{

	private static final long serialVersionUID = 4843095593115166868L;

	/**
	 * Key in the match table whose field id is used when no key is given or the given key has no
	 * non-blank entry.
	 */
	public static final String KEY_MATCH_DEFAULT = "DEFAULT";
	
	/**
	 * IMO定义类型
	 */
	public final static String KEY_IMO_FIELD_TYPE = "type_imo";
	
	/**
	 * 目标结构体的信息<br>
	 */
	public final static String KEY_TARGET = "target";
	/**
	 * 当存在多条匹配的数据时,可以设定某条数据的是否为该数据
	 * 当无法判断需要使用哪条数据时，使用默认值
	 */
	public final static String KEY_MATCH = "match";
	/**
	 * 是否是全角字符
	 */
	public final static String KEY_FULL_CHAR = "fullchar";
	/**
	 * 转换处理
	 */
	public final static String KEY_FUNCTION_NAME = "functionName";
	/**
	 * 计算引数,和functionName相对应,用于运算
	 */
	public final static String KEY_FUNCTION_VALUE = "functionValue";
	
	/**
	 * 映射表名
	 */
	public final static String KEY_MAPPING_NAME = "mappingName";
	
	/**
	 * 偏移量<br>
	 */
	public final static String KEY_OFF_SET = "offSet";

	/**定长*/
	public final static int FIX = 0;
	/**变长*/
	public final static int VARIABLE = 0x1 ;
	/**变长字段前固定值*/
	public final static int VARIABLE_FIELD_PRE = 0x2;
	/**变长字段长度固定值*/
	public final static int VARIABLE_FIELD_LENGTH = 0x4;
	/**变长字段后固定值*/
	public final static int VARIABLE_FIELD_SUF = 0x8;
	/**变长记录数前固定值*/
	public final static int VARIABLE_RECORDS_PRE = 0x10;
	/**变长记录数后固定值*/
	public final static int VARIABLE_RECORDS_SUF = 0x20;
	/**变长记录前固定值*/
	public final static int VARIABLE_RECORD_PRE = 0x40;
	/**变长记录后固定值*/
	public final static int VARIABLE_RECORD_SUF = 0x80;
	/**变长公共部分前固定值*/
	public final static int VARIABLE_COMMON_PRE = 0x100;
	/**变长公共部分后固定值*/
	public final static int VARIABLE_COMMON_SUF = 0x200;
	/**变长组合前固定值*/
	public final static int VARIABLE_GROUP_PRE = 0x400;
	/**变长组合后固定值*/
	public final static int VARIABLE_GROUP_SUF = 0x800;

	/**属性标志：变长字段前固定值*/
	public final static String KEY_ATT_FIX_FIELD_PRE = "_key_att_fix_pre_";
	/**属性标志：变长字段后固定值*/
	public final static String KEY_ATT_FIX_FIELD_SUF = "_key_att_fix_suf_";
	/**属性标志：变长字段长度固定值*/
	public final static String KEY_ATT_FIX_LENGTH = "_key_att_fix_length_";
	/**属性标志：变长记录数前固定值*/
	public final static String KEY_ATT_FIX_RECS_PRE = "_key_att_fix_recs_pre_";
	/**属性标志：变长记录数后固定值*/
	public final static String KEY_ATT_FIX_RECS_SUF = "_key_att_fix_recs_suf_";
	/**属性标志：变长记录前固定值*/
	public final static String KEY_ATT_FIX_REC_PRE = "_key_att_fix_rec_pre_";
	/**属性标志：变长记录后固定值*/
	public final static String KEY_ATT_FIX_REC_SUF = "_key_att_fix_rec_suf_";
	/**属性标志：变长公共部分前固定值*/
	public final static String KEY_ATT_FIX_COMMON_PRE = "_key_att_fix_common_pre_";
	/**属性标志：变长公共部分后固定值*/
	public final static String KEY_ATT_FIX_COMMON_SUF = "_key_att_fix_common_suf_";
	/**属性标志：变长组合前固定值*/
	public final static String KEY_ATT_FIX_GROUP_PRE = "_key_att_fix_group_pre_";
	/**属性标志：变长组合后固定值*/
	public final static String KEY_ATT_FIX_GROUP_SUF = "_key_att_fix_group_suf_";
	/**属性标志：匹配目标*/
	public final static String KEY_ATT_MATCH_TARGET = "_key_att_match_target_";
	
	/**目标结构体信息*/
	String _strTargetId = null;
	/**映射表名*/
	String _strMappingName = null;
	/**定长定界类型*/
	int _nFixType = FIX;

	/**引数*/
	String _strFunctionName = null;
	/**
	 * Argument paired with _strFunctionName, read from the functionValue key.
	 */
	String _strFunctionValue = null;
	/**是否全角字符*/
	boolean _bFullChar = false;
	/**偏移量*/
	int _nOffSet = -1;

	/**匹配项*/
	private Map<String, String> _mapMatchInfo = null;
	/**IMO类型*/
	private JexIMOType _imoDataType = null;
	/**固定值*/
	private Map<String, byte[]> _fixAttribute = null;
	
	public JexIMODataItem(){
		// Passes a null map, so every field keeps its declared default and the id is null.
		super(null);
	}
	
	public JexIMODataItem(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	public JexIMODataItem(String id, String name, boolean required) {
		super(id, name, required);
	}
	
	public String getTarget(){
		return _strTargetId;
	}
	
	/**
	 * With the table {"01":"fA","DEFAULT":"fD"}, key "01" gives fA, while "02" or null gives fD;
	 * without a match table the result is null.
	 */
	public String getMatchFieldId(final String key){
		if(_mapMatchInfo == null){
			return null;
		}
		if(key == null){
			return _mapMatchInfo.get(JexIMODataItem.KEY_MATCH_DEFAULT);
		}
		String result = _mapMatchInfo.get(key);
		if(StringUtil.isBlank(result)){
			result = _mapMatchInfo.get(JexIMODataItem.KEY_MATCH_DEFAULT);
		}
		return result;
	}
	
	public Iterator<String> getMatchItems(){
		if(_mapMatchInfo == null){
			return null;
		}
		// Without a match table this returns null, not an empty iterator; the keys include DEFAULT
		// when it is present.
		return _mapMatchInfo.keySet().iterator();
	}
	
	public int getFixType(){
		return _nFixType;
	}
	
	public boolean isFullChar(){
		return _bFullChar;
	}
	
	public String getFunctionName(){
		return _strFunctionName;
	}

	public String getFunctionValue(){
		return _strFunctionValue;
	}
	
	public JexIMOType getIMODataType(){
		return _imoDataType;
	}
	
	/**
	 * 所有地方已定长定界类型
	 */
	public void setFixLengthType(){
		// Clears only the VARIABLE bit and keeps the fixed-value bits, so 0x7 becomes 0x6.
		_nFixType &= ~VARIABLE;
	}
	
	public void setVariableType(){
		// Sets the low bit next to any fixed-value bits, so 0x6 becomes 0x7.
		_nFixType |= VARIABLE;
	}
	
	public String getMappingName(){
		return _strMappingName;
	}
	/**
	 * Ids other than the eleven KEY_ATT_FIX_* keys, KEY_ATT_MATCH_TARGET among them, are ignored.
	 */
	public void setFixData(final String id, byte[] fixData){
		if(KEY_ATT_FIX_FIELD_PRE.equals(id)){
			setFixValue(id, VARIABLE_FIELD_PRE, fixData);
		}else if(KEY_ATT_FIX_FIELD_SUF.equals(id)){
			setFixValue(id, VARIABLE_FIELD_SUF, fixData);
		}else if(KEY_ATT_FIX_LENGTH.equals(id)){
			setFixValue(id, VARIABLE_FIELD_LENGTH, fixData);
		}else if(KEY_ATT_FIX_RECS_PRE.equals(id)){
			setFixValue(id, VARIABLE_RECORDS_PRE, fixData);
		}else if(KEY_ATT_FIX_RECS_SUF.equals(id)){
			setFixValue(id, VARIABLE_RECORDS_SUF, fixData);
		}else if(KEY_ATT_FIX_REC_PRE.equals(id)){
			setFixValue(id, VARIABLE_RECORD_PRE, fixData);
		}else if(KEY_ATT_FIX_REC_SUF.equals(id)){
			setFixValue(id, VARIABLE_RECORD_SUF, fixData);
		}else if(KEY_ATT_FIX_COMMON_PRE.equals(id)){
			setFixValue(id, VARIABLE_COMMON_PRE, fixData);
		}else if(KEY_ATT_FIX_COMMON_SUF.equals(id)){
			setFixValue(id, VARIABLE_COMMON_SUF, fixData);
		}else if(KEY_ATT_FIX_GROUP_PRE.equals(id)){
			setFixValue(id, VARIABLE_GROUP_PRE, fixData);
		}else if(KEY_ATT_FIX_GROUP_SUF.equals(id)){
			setFixValue(id, VARIABLE_GROUP_SUF, fixData);
		}
	}
	
	protected void setFixValue(final String id, final int fixType, byte[] value){
		// A null value with no map yet needs no work; otherwise the map is created on demand, and
		// as a ConcurrentHashMap it rejects a null id.
		if(_fixAttribute == null && value == null){
			return;
		}
		if(_fixAttribute == null){
			_fixAttribute = new ConcurrentHashMap<String, byte[]>();
		}
		if(value == null){
			_fixAttribute.remove(id);
			_nFixType &= ~fixType;
		}else{
			_fixAttribute.put(id, value);
			// Each fixed value owns one bit, so several can coexist: a field prefix 0x2 plus a
			// suffix 0x8 on a variable item gives 0x1|0x2|0x8 = 0xB.
			_nFixType |= fixType;
		}
	}
	
	public byte[] getFixValue(final String id){
		if(_fixAttribute == null){
			return null;
		}
		return _fixAttribute.get(id);
	}
	
	public int getOffSet(){
		return _nOffSet;
	}
	
	private void initialize(Map<String, Object> attMap){
		if(attMap == null){
			return ;
		}
		
		Object objTmp = null;

		objTmp = StringUtil.jsonNull2Def(attMap.get(KEY_MAPPING_NAME), null);
		if(objTmp != null){
			// A mappingName that is present but blank is kept as null.
			_strMappingName = StringUtil.isBlank((String)objTmp) ? null : (String)objTmp;
		}
		_strTargetId = (String)StringUtil.jsonNull2Def(attMap.get(KEY_TARGET), null);
		// The offset defaults to -1 when offSet is absent.
		_nOffSet = StringUtil.toInt(StringUtil.jsonNull2Def(attMap.get(KEY_OFF_SET), null), -1);
	
		_strFunctionName = (String)StringUtil.jsonNull2Def(attMap.get(KEY_FUNCTION_NAME), null);
		_strFunctionValue = (String)StringUtil.jsonNull2Def(attMap.get(KEY_FUNCTION_VALUE), null);
		_bFullChar = StringUtil.toBoolean(StringUtil.jsonNull2Def(attMap.get(KEY_FULL_CHAR), null));
		String strItemType = (String)StringUtil.jsonNull2Def(attMap.get(KEY_IMO_FIELD_TYPE), null);
		// Names are compared case-insensitively, and missing or unrecognised ones become FIELD.
		_imoDataType = "record".equalsIgnoreCase(strItemType) ? JexIMOType.RECORD : "byte".equalsIgnoreCase(strItemType) ? JexIMOType.BYTE : "common".equalsIgnoreCase(strItemType) ? JexIMOType.COMMON : "group".equalsIgnoreCase(strItemType) ? JexIMOType.COMMON : "match".equalsIgnoreCase(strItemType) ? JexIMOType.MATCH : "match_field".equalsIgnoreCase(strItemType) ? JexIMOType.MATCH_FIELD :JexIMOType.FIELD;
		if(_imoDataType == JexIMOType.MATCH && attMap.get(KEY_MATCH) != null){
			// The match table is taken only for match items that have a match entry; the object
			// from the map is stored through an unchecked cast, not copied.
			_mapMatchInfo = (Map<String, String>)attMap.get(KEY_MATCH);
		}
	}
}
