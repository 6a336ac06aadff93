package jex.biz.svc;

import jex.data.JexData;
import jex.sys.plugin.IJexBizPlugin;
import jex.sys.plugin.annotation.JexPluginForBiz;

/** Business plug-in SVC_PLUGIN: JexBizPluginManagerTest puts this class in a jar under JEX_HOME/plugins/biz. */
@JexPluginForBiz(id = "SVC_PLUGIN", name = "svc plug-in")
public class SvcPlugin implements IJexBizPlugin {
	public void init() {
	}

	public JexData execute(JexData in) {
		return ((SvcData) in).out("plugin:" + ((SvcData) in).in() + ":" + getClass().getClassLoader().getClass().getSimpleName());
	}

	public void destroy() {
	}
}
