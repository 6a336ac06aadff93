/*
 * Output data that fills its fields from a stored-procedure call or a result set. The constructor
 * looks up the rule for this object and takes its output items and setter table. A single loadData
 * call then copies each item's value in through JexDomainUtil.setValue.
 */
package jex.data.ido;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jex.data.item.JexIDODataItem;
import jex.data.rule.JexDataRule;
import jex.data.rule.JexDataRuleInfo;
import jex.data.rule.JexDataRuleManager;
import jex.enums.JexType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.util.JexDomainUtil;

public abstract class JexIDOOutputData extends JexIDOData {
	private static final long serialVersionUID = -2184801033114536820L;
	private static final JexLogger LOG = JexLogFactory.getLogger(JexIDOOutputData.class);
	
	private boolean _bLoadData = false;
	
	/**
	 * Takes the output items of the rule files for this data's id (JexDataRuleManager).
	 */
	public JexIDOOutputData() {
		set_JexDataRule(JexDataRuleManager.getDomainRuleInfo(this), getClass());
	}
	
	@Override
	protected void set_JexDataRule(JexDataRule info, Class<?> domainClass) {
		// When no rule matches get_Id(), the items stay unset and loadData later returns without
		// copying anything.
		if(info == null) return;
		
		JexDataRuleInfo ruleInfo = info.getRuleInfo(get_Id());
		if(ruleInfo != null) {
			set_JexDataItems((JexIDODataItem[]) ruleInfo.getOutputRule());
			set_JexMethodINfo(ruleInfo.getMethosInfos(JexType.IO_OUTPUT, get_JexDataItems(), domainClass));
		}
	}
	
	public boolean isLoadData() {
		return _bLoadData;
	}
	
	/**
	 * Loading happens at most once per object. The flag is set before any work, so a second call
	 * throws JEXU3000001 even when the first call failed or found no items.
	 */
	public void loadData(CallableStatement state, JexIDOParameterAgent agent) throws SQLException {
		if(_bLoadData) throw new JexRuntimeException("JEXU3000001");
		_bLoadData = true;
		
		JexIDODataItem item = null;
		int nIndex = 0;
		try {
			JexIDODataItem[] items = get_JexDataItems();
			if(items == null) return;
			
			for(nIndex = 0; nIndex < items.length; nIndex++) {
				item = items[nIndex];
				if(item.isCallableResult()) {
					// The parameter index is the item's position plus one, which matches JDBC's
					// 1-based numbering and counts non-result items too. For example, a result
					// item at position 2 reads parameter 3.
					JexDomainUtil.setValue(this, item.getId(), agent.getIDOValue(item, state, nIndex + 1));
				}
			}
		}
		catch(Throwable t) {
			if(LOG.isError()) {
				if(item != null) {
					LOG.error("ido load error !! :: " + get_Id() + "::" + item.getId() + " ::" + (nIndex + 1), t);
				}
			}
			if(t instanceof SQLException) throw (SQLException) t;
			throw new SQLException(t);
		}
	}
	
	/**
	 * Unlike the callable form, every item is read here, each by its own column id.
	 */
	public void loadData(ResultSet result, JexIDOParameterAgent agent) throws SQLException {
		if(_bLoadData) throw new JexRuntimeException("JEXU3000001");
		_bLoadData = true;
		
		JexIDODataItem itemLog = null;
		try {
			JexIDODataItem[] items = get_JexDataItems();
			if(items == null) return;
			
			for(JexIDODataItem item : items) {
				itemLog = item;
				JexDomainUtil.setValue(
					this,
					item.getId(),
					agent.getIDOValue(item, result, item.getIDOColumnId())
				);
			}
		}
		catch(Throwable t) {
			if(LOG.isError()) {
				if(itemLog != null) {
					LOG.error("ido load error !! :: " + get_Id() + "::" + itemLog.getId(), t);
				}
			}
			if(t instanceof SQLException) throw (SQLException) t;
			throw new SQLException(t);
		}
	}
}
