/*
 * Builds a jar holding SvcPlugin.class under JEX_HOME/plugins/biz and redeploys the system so the
 * plug-in scan picks it up. It then runs SVC_PLUGIN as an ordinary service. The finally block
 * removes the jar and its folders whether or not the test passes.
 */
package jex.sys.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

import jex.biz.svc.SvcData;
import jex.biz.svc.SvcPlugin;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;

class JexBizPluginManagerTest {
	@Test
	void pluginJarUnderPluginsBizRunsAsAService() throws Exception {
		File dir = new File(System.getProperty("JEX_HOME"), "plugins/biz");
		File jar = new File(dir, "svc-plugin.jar");
		dir.mkdirs();
		try {
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new Manifest());
					InputStream in = SvcPlugin.class.getResourceAsStream("SvcPlugin.class")) {
				out.putNextEntry(new JarEntry("jex/biz/svc/SvcPlugin.class"));
				// Copies the compiled class bytes from the test classpath into an entry whose path
				// matches its package.
				in.transferTo(out);
			}
			// the plug-ins are scanned when the system starts and on redeploy
			JexSystem.getInstance().redepoly();
			SvcData out = (SvcData) JexTaskUtil.performService(SvcData.of(SvcData.SVC_PLUGIN.class, "x"));
			// The last field must read JexBizPluginLoader, the loader name expected when the class
			// comes from the plug-in jar.
			assertEquals("plugin:x:JexBizPluginLoader", out.out());
		} finally {
			jar.delete();
			dir.delete();
			// File.delete removes only empty folders, so plugins is removed only if nothing else
			// is left in it.
			dir.getParentFile().delete();
		}
	}
}
