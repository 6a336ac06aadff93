/*
 * Adapts a loaded business plugin into a service info: the id and name are copied from its task
 * info, and that task info is handed back, so plugins can be looked up like services.
 */
package jex.sys.plugin;

import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexServiceTaskInfo;

public class JexBizPluginInfo extends JexServiceInfo {
	private JexBizPluginTaskInfo _taskInfo = null;
	
	public JexBizPluginInfo(JexBizPluginTaskInfo taskInfo) {
		super(null, null);
		_taskInfo = taskInfo;
		_strId = taskInfo.getId();
		_strName = taskInfo.getName();
	}
	
	public IJexBizPlugin getBizPlugin() { return _taskInfo.getBizPlugin(); }

	@Override
	public JexServiceTaskInfo getTaskInfo() {
		return _taskInfo;
	}
}
