/*
 * Describes a plugin as a service task whose entry point is its execute method. The constructor
 * looks up that method and its domain class by id through JexDomainUtil. It marks the task to
 * reuse the given plugin object as its cached instance, so calls go to the already initialised
 * plugin.
 */
package jex.sys.plugin;

import jex.sys.info.task.JexServiceTaskInfo;
import jex.util.JexDomainUtil;

public class JexBizPluginTaskInfo extends JexServiceTaskInfo {
	protected IJexBizPlugin _plugin = null;
	
	public JexBizPluginTaskInfo(String id, String name, IJexBizPlugin plugin) 
			throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException {
		super(id, name, "plugin", plugin.getClass().getName(), "execute", plugin.getClass());
		
		_strId = id;
		_strName = name;
		_plugin = plugin;
		
		_bCachinInstance = true;
		_methodService = JexDomainUtil.get_ServiceMethodInfo
				(id, plugin.getClass(), "execute");
		_classDomain = JexDomainUtil.get_ServiceDomainClass(id, _methodService);
		
		_objCachinInstance = _plugin;
		_strMethodName = "execute";
		_strClassName = plugin.getClass().getName();
	}
	
	public IJexBizPlugin getBizPlugin() { return _plugin; }
}
