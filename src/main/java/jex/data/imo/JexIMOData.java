/*
 * Holds one IMO message: its raw bytes, a two-way link to the paired reverse message, fixed byte
 * values together with the bit flags they raise, and the item and method rules loaded for its id.
 * During construction the rule info is looked up for this object. By get_IOType it picks the
 * output or input item array, then asks the rule info for the method map that matches those items
 * and the class. set_FixData sends each known attribute key to set_FixValue with its flag, and
 * set_FixValue keeps the value map and _nFixType in step. Subclasses supply the IO direction and
 * the charset.
 */
package jex.data.imo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.data.JexDataAbstractImpl;
import jex.data.item.JexIMODataItem;
import jex.data.rule.JexDataRule;
import jex.data.rule.JexDataRuleInfo;
import jex.data.rule.JexDataRuleManager;
import jex.enums.JexType;
import jex.util.JexMethodInfo;

public abstract class JexIMOData extends JexDataAbstractImpl{
	private static final long serialVersionUID = -7495350904218962217L;
	/**是否推送交易*/
	private boolean _bPushService = false;
	/**定长定界类型*/
	int _nFixType = JexIMODataItem.FIX;
	/**返回电文的IMOData*/
	private JexIMOData _reversData = null;
	/**原始电文*/
	private byte[] _buffData = null;
	/**固定值*/
	private Map<String, byte[]> _fixAttribute = null;

	/**
	 * Item rules for this message's direction, set from the rule info or by a subclass.
	 */
	private JexIMODataItem[] _itemRule = null;
	/**
	 * Method info by name, built by the rule info for the same direction and items.
	 */
	private Map<String, JexMethodInfo> _methodInfoMap = null;

	/**
	 * Takes the items of the rule files for this data's id (JexDataRuleManager); without rule
	 * files a subclass keeps the items it sets itself.
	 */
	public JexIMOData(){
		// Runs inside the superclass construction step, so get_Id and the subclass's get_IOType
		// are called before any subclass field initialisers run; get_IOType must not depend on
		// such fields.
		set_JexDataRule(JexDataRuleManager.getDomainRuleInfo(this), getClass());
	}

	public void set_Data(byte[] buff){
		_buffData = buff;
	}

	public byte[] get_Data(){
		return _buffData;
	}

	public void set_ReverseData(JexIMOData data){
		_reversData = data;
		// Links both sides, so the given data's reverse becomes this object; passing null clears
		// only this side and leaves the old partner pointing here.
		if(data != null){
			data._reversData = this;
		}
	}

	public JexIMOData get_ReverseData(){
		return _reversData;
	}

	/**
	 * 所有地方已定长定界类型
	 */
	public void set_FixLengthType(){
		_nFixType |= JexIMODataItem.FIX;
	}

	public void set_VariableType(){
		_nFixType &= ~JexIMODataItem.FIX;
	}

	public int get_FixType(){
		return _nFixType;
	}

	@Override
	public JexType get_JexDataType(){
		return JexType.TYPE_IMO;
	}

	public abstract JexType get_IOType();

	/**
	 * Ids other than the eleven KEY_ATT_FIX_* keys are ignored; a null fixData removes that value
	 * and clears its flag.
	 */
	public void set_FixData(String id, byte[] fixData){
		if(JexIMODataItem.KEY_ATT_FIX_FIELD_PRE.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_FIELD_PRE, fixData);
		}else if(JexIMODataItem.KEY_ATT_FIX_FIELD_SUF.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_FIELD_SUF, fixData);
		}else if(JexIMODataItem.KEY_ATT_FIX_LENGTH.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_FIELD_LENGTH, fixData);
		}else if(JexIMODataItem.KEY_ATT_FIX_RECS_PRE.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_RECORDS_PRE, fixData);
		}else if(JexIMODataItem.KEY_ATT_FIX_RECS_SUF.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_RECORDS_SUF, fixData);
		}else if(JexIMODataItem.KEY_ATT_FIX_REC_PRE.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_RECORD_PRE, fixData);
		}else if(JexIMODataItem.KEY_ATT_FIX_REC_SUF.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_RECORD_SUF, fixData);
		}else if(JexIMODataItem.KEY_ATT_FIX_COMMON_PRE.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_COMMON_PRE, fixData);
		}else if(JexIMODataItem.KEY_ATT_FIX_COMMON_SUF.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_COMMON_SUF, fixData);
		}else if(JexIMODataItem.KEY_ATT_FIX_GROUP_PRE.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_GROUP_PRE, fixData);
		}else if(JexIMODataItem.KEY_ATT_FIX_GROUP_SUF.equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_GROUP_SUF, fixData);
		}
	}

	protected void set_FixValue(final String id, final int fixType, byte[] value){
		// Removing from a map that was never created needs no work, so the map is only allocated
		// for the first non-null value.
		if(_fixAttribute == null && value == null){
			return;
		}
		if(_fixAttribute == null){
			// ConcurrentHashMap rejects null keys, so a subclass calling this directly must pass a
			// non-null id.
			_fixAttribute = new ConcurrentHashMap<String, byte[]>();
		}
		if(value == null){
			_fixAttribute.remove(id);
			// Each flag is one bit: KEY_ATT_FIX_LENGTH sets 0x4, so with 0x2 already set _nFixType
			// becomes 0x6, and removing the length value brings it back to 0x2.
			_nFixType &= ~fixType;
		}else{
			_fixAttribute.put(id, value);
			_nFixType |= fixType;
		}
	}

	public byte[] get_FixValue(final String id){
		if(_fixAttribute == null){
			return null;
		}
		return _fixAttribute.get(id);
	}

	/**
	 * 返回连接超时，默认-1<br>
	 * @return 返回连接超时<br>
	 */
	public int getSoTimeout(){
		// Subclasses can override this to supply their own timeout.
		return -1;
	}

	@Override
	@Deprecated
	public void setSystemAttribute(Map<String, Object> att){
		super.setSystemAttribute(att);
	}

	@Override
	@Deprecated
	public Map<String, Object> getSystemAttribute(){
		return super.getSystemAttribute();
	}

	public void setPushTransaction(final boolean b){
		_bPushService = b;
	}

	public boolean isPushTransaction(){
		return _bPushService;
	}

	@Override
	protected void set_JexDataRule(JexDataRule info, Class<?> domainClass){
		// With no rule info the items and method map stay as they are, null unless a subclass has
		// set them.
		if(info == null){
			return;
		}
		// Rules are keyed by this message's id; an id missing from the rule info also leaves
		// everything unchanged.
		JexDataRuleInfo ruleInfo = info.getRuleInfo(get_Id());
		if(ruleInfo != null){
			if(this.get_IOType() == JexType.IO_OUTPUT){
				set_JexDataItems((JexIMODataItem[])ruleInfo.getOutputRule());
			}else{
				set_JexDataItems((JexIMODataItem[])ruleInfo.getInputRule());
			}
			// Reads the items set just above, so it must come after set_JexDataItems; the method
			// map is built for the same direction.
			set_JexMethodINfo(ruleInfo.getMethosInfos(this.get_IOType(), this.get_JexDataItems(), domainClass));
		}
	}

	protected void set_JexDataItems(final JexIMODataItem[] items){
		_itemRule = items;
	}

	@Override
	public JexIMODataItem[] get_JexDataItems(){
		return _itemRule;
	}

	protected void set_JexMethodINfo(Map<String, JexMethodInfo> infos){
		_methodInfoMap = infos;
	}

	@Override
	public JexMethodInfo get_MethodInfo(String name){
		// Returns null for an unknown name; a method map must have been set first.
		return _methodInfoMap.get(name);
	}

	public abstract String get_CharSet();

}
