/*
 * Holds the rule infos loaded for one component id of one component type, finds an info by id, and
 * reports whether any of their rule files changed on disk; the rule manager creates it and fills
 * or replaces its infos.
 */
package jex.data.rule;

public class JexDataRule
{
	private String _strId = null;
	private String _strCmpTp = null;
	
	private JexDataRuleInfo[] _infos = null;
    
    protected JexDataRule(String cmpTp, String id)
	{
        _strCmpTp = cmpTp;
		_strId = id;
	}
    
    protected void setId(String id)
    {
        _strId = id;
    }
	
    public String getCmpTp()
    {
        return _strCmpTp;
    }
	public String getId()
	{
		return _strId;
	}

	/**
	 * Scans the infos in order; returns null when none are loaded or none has the id.
	 */
	public JexDataRuleInfo getRuleInfo(String id)
	{
	    if (_infos != null)
	    {
	        for (JexDataRuleInfo info : _infos)
	        {
	            if (info.getId().equals(id))
	                return info;
	        }
	        return null;
	    }
	    else
	        return null;
	}
	
	protected void putRuleInfo(JexDataRuleInfo[] infos)
	{
	    _infos = infos;
	}

	/**
	 * False while no infos are loaded, so a rule whose directory held no rule files never reports
	 * a change.
	 */
	public boolean isChanged()
	{
	    if (_infos == null)
	        return false;
	    
	    for (JexDataRuleInfo info : _infos)
	    {
	        if (info.isChanged())
	            return true;
	    }
	    return false;
	}
}
