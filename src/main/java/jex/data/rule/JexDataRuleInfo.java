/*
 * Describes one rule, identified by its COM_ID, of a parent component: its SQL, its input and
 * output item lists, and the files they were read from. The modification time captured when each
 * file is set is what isChanged compares against later. The method info maps derived from the item
 * lists are built once per direction and then cached.
 */
package jex.data.rule;

import java.io.File;
import java.util.Map;

import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;
import jex.util.StringUtil;

public class JexDataRuleInfo
{
	private String _strPrentId = null;
	private String _strId = null;
	
	private JexDataItem[] _itemsInput = null;
	private JexDataItem[] _itemsOutput = null;

	private Map<String, JexMethodInfo> _methodInfosInput = null;
	private Map<String, JexMethodInfo> _methodInfosOutput = null;
	
	private String _strSql = null;
	private File _fileInput = null;
	private long _lFileInputDate = 0;
	private File _fileOutput = null;
	private long _lFileOutputDate = 0;

    protected JexDataRuleInfo(String prentId, String id)
    {
        this(prentId, id, null);
    }
	protected JexDataRuleInfo(String prentId, String id, String sql)
	{
        _strPrentId = prentId;
        _strId = id;
		// A blank SQL is stored as null, so getSql never returns a blank string.
		if (!StringUtil.isBlank(sql))
		    _strSql = sql;
	}
	
	public String getPrentId()
	{
	    return _strPrentId;
	}
	public String getId()
	{
		return _strId;
	}
	
	public String getSql()
	{
		return _strSql;
	}

    protected void setInputRuleFile(File file)
    {
        _fileInput = file;
        // The time captured here is the baseline for isChanged; a null file stores 0, which turns
        // the check off for that side.
        if (_fileInput != null)
            _lFileInputDate = file.lastModified();
        else
            _lFileInputDate = 0;
    }
	public File getInputRuleFile()
	{
		return _fileInput;
	}

    protected void setOutputRuleFile(File file)
    {
        _fileOutput = file;
        if (_fileOutput != null)
            _lFileOutputDate = file.lastModified();
        else
            _lFileOutputDate = 0;
    }
	public File getOutputRuleFile()
	{
		return _fileOutput;
	}
	
	protected void setInputRule(JexDataItem[] input)
	{
		_itemsInput = input;
	}
	public JexDataItem[] getInputRule()
	{
		return _itemsInput;
	}
	
	protected void setOutputRule(JexDataItem[] output)
	{
		_itemsOutput = output;
	}
	public JexDataItem[] getOutputRule()
	{
		return _itemsOutput;
	}
	
	public Map<String, JexMethodInfo> getMethosInfos(JexType ioType, JexDataItem[] items, Class<?> domainClass)
	{
	    if (ioType == JexType.IO_OUTPUT)
	    {
	        // The first call for each direction fixes its map, and later items or domainClass
	        // arguments are ignored. Any ioType other than IO_OUTPUT uses the input cache. A
	        // reload builds new info objects, and that is what drops these caches.
	        if (_methodInfosOutput == null)
	            _methodInfosOutput = JexDomainUtil.loadMethodInfo(items, domainClass);
	        return _methodInfosOutput;
	    }
	    else
	    {
            if (_methodInfosInput == null)
                _methodInfosInput = JexDomainUtil.loadMethodInfo(items, domainClass);
            return _methodInfosInput;
	    }
	}
	
	public boolean isChanged()
	{
	    // A deleted file reports lastModified 0, which differs from the stored time, so deletion
	    // also counts as a change.
	    if ((_lFileInputDate != 0 && (_fileInput.lastModified() != _lFileInputDate))
            || (_lFileOutputDate != 0 && (_fileOutput.lastModified() != _lFileOutputDate)))
	        return true;
	    return false;
	}
}
