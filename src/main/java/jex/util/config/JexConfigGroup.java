/*
 * Combines several JexConfig sources into one, asking its members in the order they were added.
 * Each lookup first passes the group through makeKey, which adds the optional root tag. Single
 * values and whole groups come from the first member that yields one. Key lists, attribute keys,
 * list values and attributes are merged across all members. The member list is the only shared
 * state, so the order of addConfig calls sets priority.
 */
package jex.util.config;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;

public class JexConfigGroup extends JexConfig
{
	/**
	 * Insertion order is lookup priority: index 0 wins for single values and for attributes.
	 */
	private List<JexConfig>	_listConfig	= new Vector<JexConfig>();
	/**
	 * Null means group names are passed to members unchanged.
	 */
	private String			_strRootTag;

	public JexConfigGroup()
	{
		this(null);
	}

	public JexConfigGroup(String rootTag)
	{
		_strRootTag = rootTag;
	}

	public void setRootTag(String root)
	{
		_strRootTag = root;
	}

	public String getRootTag()
	{
		return _strRootTag;
	}

	public void addConfig(JexConfig config)
	{
		// Null is dropped silently, so a failed load can be passed straight in; the same config
		// added twice is kept twice.
		if (config == null) return;

		_listConfig.add(config);
	}

	/**
	 *  _strRootTag => "/root"
	 *  group => "/group"
	 *  result => "/root/group"
	 */
	private String makeKey(String group)
	{
		if (_strRootTag == null) return group;
		String result = _strRootTag;
		if (!StringUtil.isBlank(group))
		{
			// With root "/root", both "db" and "/db" become "/root/db"; a group that
			// StringUtil.isBlank accepts yields just "/root".
			if (group.charAt(0) == '/')
			{
				result = result + group;
			}
			else
			{
				result = result + "/" + group;
			}
		}
		return result;
	}

	@Override
	public String get(String group, String id)
	{
		String result = null;
		String strGroup = makeKey(group);
		for (JexConfig config : _listConfig)
		{
			result = config.get(strGroup, id);
			if (!StringUtil.isNull(result)) break;
		}
		if (StringUtil.isNull(result))
			result = null;
		return result;
	}

	@Override
	public String get(String group, String id, String def)
	{
		String result = null;
		String strGroup = makeKey(group);
		for (JexConfig config : _listConfig)
		{
			// Null goes down instead of def so that a member returning the default it was given
			// cannot end the search before later members are asked; def is applied once, after
			// every member misses.
			result = config.get(strGroup, id, null);
			if (!StringUtil.isNull(result))
				break;
		}
		if (StringUtil.isNull(result))
			result = def;
		return result;
	}

	@Override
	public Map<String,String> get(String group)
	{
		Map<String,String> result = null;
		String strGroup = makeKey(group);
		for (JexConfig config : _listConfig)
		{
			result = config.get(strGroup);
			if (!StringUtil.isNull(result))
				break;
		}
		if (StringUtil.isNull(result))
			result = null;
		return result;
	}

	@Override
	public Map<String, String> getAttributes(String group)
	{
		Map<String, String> result = new ConcurrentHashMap<String, String>();
		Map<String, String> mapTmp = null;
		String strGroup = makeKey(group);
		JexConfig config;
		// iterate backwards so that earlier configs override later ones
		for (int i = _listConfig.size(); i > 0; i--)
		{
			config = _listConfig.get(i - 1);

			mapTmp = config.getAttributes(strGroup);
			if (mapTmp != null)
			{
				result.putAll(mapTmp);
			}
		}
		return result;
	}

	@Override
	public List<String> getAttributeKeys(String group)
	{
		List<String> result = new Vector<String>();
		List<String> listTmp = null;
		String strGroup = makeKey(group);
		for (JexConfig config : _listConfig)
		{
			listTmp = config.getAttributeKeys(strGroup);
			if (!StringUtil.isNull(listTmp))
			{
				for (String s : listTmp)
					if (result.indexOf(s) == -1) result.add(s);
			}
		}
		return result;
	}

	@Override
	public List<String> keys(String group)
	{
		List<String> result = new Vector<String>();
		List<String> listTmp = null;
		String strGroup = makeKey(group);
		for (JexConfig config : _listConfig)
		{
			listTmp = config.keys(strGroup);
			if (!StringUtil.isNull(listTmp))
			{
				for (String s : listTmp)
					if (result.indexOf(s) == -1) result.add(s);
			}
		}
		return result;
	}

	@Override
	public void reload()
	{
		for (JexConfig config : _listConfig)
			config.reload();
	}

	@Override
	public List<String> getList(String group, String id)
	{
		List<String> result = new Vector<String>();
		List<String> listTmp = null;
		String strGroup = makeKey(group);
		for (JexConfig config : _listConfig)
		{
			listTmp = config.getList(strGroup, id);
			if (!StringUtil.isNull(listTmp))
			{
				for (String s : listTmp)
					if (result.indexOf(s) == -1) result.add(s);
			}
		}
		return result;
	}
}
