package jex.data.ido;

import jex.data.item.JexIDODataItem;
import jex.data.rule.JexDataRule;
import jex.data.rule.JexDataRuleInfo;
import jex.data.rule.JexDataRuleManager;
import jex.enums.JexType;

/**
 * Input side of an IDO: the SQL to run, its CRUD type and the bind items.
 */
public abstract class JexIDOInputData extends JexIDOData {
	private static final long serialVersionUID = 5062712435185541029L;

	/**
	 * Takes the input items of the rule files for this data's id (JexDataRuleManager).
	 */
	public JexIDOInputData() {
		set_JexDataRule(JexDataRuleManager.getDomainRuleInfo(this), getClass());
	}

	/**
	 * The statement; items of type DYNAMIC fill its "??" marks (JexDynamicIDOData).
	 */
	public abstract String get_SQL();

	/**
	 * 0 query, 1-3 update, 4 callable, 6 execute (JexIDODefaultConnection).
	 */
	public abstract int get_CRUDType();

	/**
	 * With no rule, or no entry for this id, the items and method map are left unchanged.
	 */
	@Override
	protected void set_JexDataRule(JexDataRule info, Class<?> domainClass) {
		if(info == null) return;
		
		JexDataRuleInfo ruleInfo = info.getRuleInfo(get_Id());
		if(ruleInfo != null) {
			set_JexDataItems((JexIDODataItem[]) ruleInfo.getInputRule());
			set_JexMethodINfo(ruleInfo.getMethosInfos(JexType.IO_INPUT, get_JexDataItems(), domainClass));
		}
	}
}
